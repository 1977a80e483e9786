/*
 * Serializable base of the messages carried on the stream, holding the stock id while subclasses
 * supply the topic. send publishes the Java-serialized object to amq.topic with the routing key
 * stock id, dot, topic, the key subscribers bind, and QpidStreaming reads it back with
 * ObjectInputStream.
 */
package com.garverel.streaming.qpid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.qpid.transport.DeliveryProperties;
import org.apache.qpid.transport.Header;
import org.apache.qpid.transport.MessageAcceptMode;
import org.apache.qpid.transport.MessageAcquireMode;
import org.apache.qpid.transport.MessageDeliveryMode;
import org.apache.qpid.transport.Option;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.Struct;

public abstract class StreamingMessage implements Serializable {
    
    /**
     * Fixed so sender and receiver agree; changing it makes peers holding the old value reject
     * messages with an InvalidClassException.
     */
    private static final long serialVersionUID = -7366079874021917365L;
    
    protected long stockId;
    
    public long getStockId() {
        return this.stockId;
    }
    
    public void setStockId(long stockId) {
        this.stockId = stockId;
    }
    
    /**
     * Envoi le message.
     * 
     * @param session
     *            session AMQP.
     */
    public void send(Session session) {
        String routingKey = this.stockId + "." + getTopic();
        
        DeliveryProperties deliveryProps = new DeliveryProperties();
        deliveryProps.setDiscardUnroutable(true);
        // Non-persistent and dropped when no queue is bound to the key, so a message with no
        // subscriber is lost.
        deliveryProps.setDeliveryMode(MessageDeliveryMode.NON_PERSISTENT);
        deliveryProps.setRoutingKey(routingKey);
        
        session.messageTransfer("amq.topic", MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED, new Header(new Struct[]{deliveryProps}), createPayload(), new Option[0]);
    }

    protected abstract String getTopic();
    
    private byte[] createPayload() {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(payload);
            // Writes the whole object graph including subclass fields, each of whose classes must
            // also pass the receiver's class filter.
            out.writeObject(this);
            return payload.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Impossible de serialiser le message", e);
        }
    }
    
}
