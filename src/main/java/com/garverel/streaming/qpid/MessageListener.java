/*
 * Adapts a BiConsumer of session and transfer into a Qpid session listener: only message events
 * reach the consumer, while open, resume, exception and close events are ignored.
 */
package com.garverel.streaming.qpid;

import java.util.function.BiConsumer;

import org.apache.qpid.transport.MessageTransfer;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.SessionException;
import org.apache.qpid.transport.SessionListener;

/**
 * Ecouteur de messages.
 * 
 */
class MessageListener implements SessionListener {

    /**
     * Receives every transfer unchanged; QpidStreaming passes its message method, which
     * deserializes the body and marks the transfer processed.
     */
    private final BiConsumer<Session, MessageTransfer> consumer;

    public MessageListener(BiConsumer<Session, MessageTransfer> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void opened(Session session) {
    }

    @Override
    public void resumed(Session session) {
    }

    @Override
    public void message(Session ssn, MessageTransfer xfr) {
        this.consumer.accept(ssn, xfr);
    }

    @Override
    public void exception(Session session, SessionException exception) {
    }

    @Override
    public void closed(Session session) {
    }

}
