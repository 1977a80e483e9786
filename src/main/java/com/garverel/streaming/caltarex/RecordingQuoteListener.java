/*
 * Records quote updates to a stream in the record format ReplayResourceManager reads back. Each
 * update becomes the "ES01" marker, the current time in milliseconds, the payload length and a
 * Hessian request body encoding an onUpdate call on QuoteListener. Added, deleted and error
 * callbacks write nothing.
 */
package com.garverel.streaming.caltarex;

import com.garverel.caltarex.hessian.CaltaRexSerializerFactory;
import com.garverel.hessian.websocket.HessianCodec;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordingQuoteListener implements QuoteListener {
	
	private DataOutputStream out;
	private HessianCodec codec = new HessianCodec();
	
	public RecordingQuoteListener(OutputStream out) {
		// Uncompressed, with the same serializer factory as the replay side, so the payloads
		// decode there.
		codec.setCompressed(false);
		codec.getSerializerFactory().addFactory(new CaltaRexSerializerFactory());
		this.out = new DataOutputStream(out);
	}

	@Override
	public void onAdded(SymbolEvent event) { }

	@Override
	public void onDeleted(SymbolEvent event) { }

	public void onError(StatusEvent event) { }

	@Override
	public void onUpdate(final QuoteEvent quoteEvent) {
		try {
			out.write("ES01".getBytes());
			// Stamps the time of recording, not a time taken from the event.
			out.writeLong(System.currentTimeMillis());
			// Encodes the call the lambda makes on a QuoteListener, so a replay repeats onUpdate
			// with this event.
			byte[] req = codec.createRequestBody(QuoteListener.class, listener -> listener.onUpdate(quoteEvent));
			out.writeInt(req.length);
			out.write(req);
			// Flushed after each record so written records reach the stream without waiting for
			// close.
			out.flush();
		} catch (IOException e) {
			// Write failures reach the code delivering the update as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onError(SymbolEvent event) { }

}
