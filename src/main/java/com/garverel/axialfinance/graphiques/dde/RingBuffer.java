package com.garverel.axialfinance.graphiques.dde;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A ring buffer implementation using an array internally.
 * This implementation is lossy meaning that once the buffer is full new elements are simply dropped and counted.
 * <p>
 * Putting a value for a key that is still pending replaces its value, allowing pending updates to merge.
 *
 */
final class RingBuffer<K, V> implements UpdateBuffer<K, V> {
    private final AtomicLong writeCursor;
    private final AtomicLong consumedCursor;

    private volatile long readCursor;
    private long clearedCursor;

    private final AtomicLong droppedCount;
    private final int mask;
    private final int capacity;

    private final K[] slots;
    private final AtomicReferenceArray<V> values;
    /**
     * A private sentinel object, so values added without a key never equal any caller's key in
     * put.
     */
    private final K emptyKey;

    @SuppressWarnings("unchecked")
    public RingBuffer(int capacity) {
        // This must be a fresh object, because put compares keys with equals against every pending
        // slot.
        this.emptyKey = (K) new Object();

        // The write cursor starts one ahead of the consumed cursor, so an empty buffer has a size of zero.
        this.writeCursor = new AtomicLong(1);
        this.readCursor = 1;
        this.clearedCursor = 0;
        this.consumedCursor = new AtomicLong(0);


        this.droppedCount = new AtomicLong(0);

        // capacity is rounded up to a power of two so positions can be masked
        this.capacity = roundUpToPowerOfTwo(capacity);
        this.mask = this.capacity - 1;

        this.slots = (K[]) new Object[this.capacity];
        this.values = new AtomicReferenceArray<>(this.capacity);
    }

    private int roundUpToPowerOfTwo(int x) {
        // For x = 100, x - 1 = 99 has 25 leading zeros, so 1 << 7 = 128.
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }

    @Override
    public int size() {
        long read, write;
        // Retries until consumedCursor is stable, so the two cursors come from one consistent
        // moment.
        do {
            read = consumedCursor.get();
            write = writeCursor.get();
        } while (read != consumedCursor.get());

        // Minus one because the write cursor starts one ahead, so an empty buffer gives 1 - 0 - 1
        // = 0.
        return (int) (write - read) - 1;
    }

    @Override
    public int capacity() {
        return capacity;
    }

    public long getDroppedCount() {
        return droppedCount.get();
    }

    public long getWriteCursor() {
        return writeCursor.get();
    }

    public long getReadCursor() {
        return readCursor;
    }

    @Override
    public boolean isEmpty() {
        // readCursor is set as soon as a drain starts, so the buffer can count as empty while
        // values are still being copied out.
        return readCursor == writeCursor.get();
    }

    @Override
    public boolean isFull() {
        return size() == capacity;
    }

    @Override
    public boolean add(V value) {
        return tryAdd(emptyKey, value);
    }

    @Override
    public boolean put(K instance, V value) {
        // Scans the pending entries from readCursor to writeCursor, so the cost grows with the
        // number of pending entries.
        for (long read = readCursor, write = writeCursor.get(); read < write; read++) {
            int pos = indexOf(read);
            // instance must not be null.
            if (instance.equals(slots[pos])) {
                values.set(pos, value);
                // If the consumer passed this slot during the scan, the new value may never be
                // drained, so it is also appended.
                if (read < readCursor) {
                    // The consumer moved past this entry meanwhile and might already have drained the old
                    // value, so the value is enqueued again.
                    break;
                } else {
                    return true;
                }
            }
        }

        return tryAdd(instance, value);
    }

    ///------------------------------------
    /// internal methods
    ///------------------------------------
    private boolean tryAdd(K key, V value) {
        // check for full buffer
        if (isFull()) {
            // This get-then-set is not atomic, so it assumes a single producer, and concurrent
            // drops could be undercounted.
            droppedCount.lazySet(droppedCount.get() + 1);
            return false;
        } else {
            // Slots the consumer has finished are cleared only here, on the producer side, before
            // they are reused.
            evictConsumed();
            writeSlot(key, value);
            return true;
        }
    }

    private void evictConsumed() {
        long consumedHead = consumedCursor.get();
        if (consumedHead == clearedCursor) {
            return;
        }

        while (clearedCursor < consumedHead) {
            // get the bucket position of the current clearCursor position
            int pos = indexOf(++clearedCursor);
            // null out the key and value to prepare for next write
            slots[pos] = null;
            values.lazySet(pos, null);
        }
    }

    private void writeSlot(K key, V value) {
        // calculate position in buckets using mask
        long writeCurrent = writeCursor.get();
        // This assumes a single producer, because the read-then-lazySet of the cursor is not
        // atomic.
        int pos = indexOf(writeCurrent);

        // store key and value
        slots[pos] = key;
        values.set(pos, value);

        // lazy set the next write position and increase size
        writeCursor.lazySet(writeCurrent + 1);
    }

    @Override
    public int drainTo(Collection<? super V> sink) {
        return drainToPosition(sink, writeCursor.get());
    }

    @Override
    public int drainTo(Collection<? super V> sink, int limit) {
        // limit is counted from readCursor, not from consumedCursor.
        return drainToPosition(sink, Math.min(readCursor + limit, writeCursor.get()));
    }

    private int drainToPosition(Collection<? super V> sink, long toReadExclusive) {
        // readCursor is published before copying, so a put running at the same time sees the
        // entries as taken and enqueues again.
        readCursor = toReadExclusive;
        long consumedHead = consumedCursor.get();
        for (long read = consumedHead + 1; read < toReadExclusive; read++) {
            int pos = indexOf(read);
            sink.add(values.get(pos));
            // Only the value is cleared here, and keys stay until evictConsumed, so put can still
            // find them in the window.
            values.set(pos, null);
        }
        // Marks everything before toReadExclusive as consumed, which lets the producer reclaim
        // those slots.
        consumedCursor.lazySet(toReadExclusive - 1);
        return (int) (toReadExclusive - consumedHead - 1);
    }

    private int indexOf(long writeCursor) {
        return (int) writeCursor & mask;
    }
}
