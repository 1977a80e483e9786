package com.garverel.axialfinance.graphiques.timecursor;

import java.util.Date;

/**
 * Repr&#233;sente une intervalle de temps.
 * 
 */
public class TimeInterval implements Cloneable {

    /**
     * D&#233;but.
     */
    private long begin;

    /**
     * Fin.
     */
    private long end;

    /**
     * Constructeur par d&#233;faut.
     */
    public TimeInterval() {
    }

    /**
     * @param beginDate
     *            Date de d&#233;but
     * @param endDate
     *            Date de fin
     */
    public TimeInterval(Date beginDate, Date endDate) {
        // Dates are converted with DateConversions.fromMillis, so the long values are in that
        // class's units and not necessarily in milliseconds.
        this(DateConversions.fromMillis(beginDate.getTime()), DateConversions.fromMillis(endDate.getTime()));
    }

    /**
     * @param begin
     *            Date de d&#233;but
     * @param end
     *            Date de fin
     */
    public TimeInterval(long begin, long end) {
        super();

        // Only the constructor checks begin <= end. The setters and shift do not, so later changes
        // can leave begin after end.
        if (begin > end) {
            throw new IllegalArgumentException("Date de d\u00e9but apr\u00e8s la date de fin ("
                    + begin + " et " + end + ")");
        }

        this.begin = begin;
        this.end = end;
    }

    /**
     * @return D&#233;but
     */
    public long getBegin() {
        return begin;
    }

    /**
     * @param newBegin
     *            D&#233;but
     */
    public void setBegin(long newBegin) {
        begin = newBegin;
    }

    /**
     * @return D&#233;but en date
     */
    public Date getBeginDate() {
        return new Date(DateConversions.toMillis(begin));
    }

    /**
     * @param newBegin
     *            D&#233;but en date
     */
    public void setBeginDate(Date newBegin) {
        begin = DateConversions.fromMillis(newBegin.getTime());
    }

    /**
     * @return Fin
     */
    public long getEnd() {
        return end;
    }

    /**
     * @param newEnd
     *            Fin
     */
    public void setEnd(long newEnd) {
        end = newEnd;
    }

    /**
     * @return Fin en date
     */
    public Date getEndDate() {
        return new Date(DateConversions.toMillis(end));
    }

    /**
     * @param newEnd
     *            Fin en date
     */
    public void setEndDate(Date newEnd) {
        end = DateConversions.fromMillis(newEnd.getTime());
    }

    /**
     * @return Dur&#233;e
     */
    public long getDuration() {
        // Negative if begin was set after end through a setter.
        return end - begin;
    }

    /**
     * @param delta
     *            Duration.
     */
    public void shift(long delta) {
        // Moves both ends by the same delta, so the duration stays the same.
        begin += delta;
        end += delta;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#clone()
     */
    @Override
    public final TimeInterval clone() {
        TimeInterval newInterval = null;

        try {
            newInterval = (TimeInterval) super.clone();
            // The fields are primitives already copied by super.clone, so the clone shares no
            // state with this interval.
            newInterval.begin = begin;
            newInterval.end = end;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError("Couldn't clone TimeInterval");
        }

        return newInterval;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("[TimeInterval ");
        buffer.append("from='").append(getBeginDate()).append('\'');
        buffer.append(" to='").append(getEndDate()).append('\'');
        buffer.append(']');

        return buffer.toString();
    }
}
