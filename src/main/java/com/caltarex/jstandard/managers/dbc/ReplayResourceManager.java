/*
 * Replays a capture file into a subclass's client delegate, in place of a live connection. connect
 * only reports success to the listener passed in; start, called by subclasses, launches one daemon
 * worker that reads the file twice. The first pass counts records and notes the first and last
 * timestamps for a log line; the second decodes each record's payload as a call on the delegate. A
 * record is a 4-byte "ES01" marker, an 8-byte timestamp, a 4-byte length and that many payload
 * bytes, read through gzip when the file name ends in ".gz". Records are delivered one after
 * another as they are decoded; their timestamps are not used for pacing.
 */
package com.caltarex.jstandard.managers.dbc;

import com.garverel.caltarex.hessian.CaltaRexSerializerFactory;
import com.garverel.hessian.websocket.HessianCodec;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.caltarex.jstandard.managers.ResourceManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Rejoue le flux de données d'un fichier ES01
 *
 * @param <M> Manager
 * @param <L> Listener
 */
public abstract class ReplayResourceManager<M extends ResourceManager, L extends ConnectionListener> extends AbstractResourceManager {

	protected Logger log = Logger.getLogger(this.getClass().getName());
	
	protected File file;
	protected ReplayResourceManager<M, L>.Worker worker;
	protected ResourceStatus status = new ResourceStatus();
	
	/**
	 * 
	 * @param file fichier de l'enregistrement de flux (format ES01)
	 */
	public ReplayResourceManager(File file) {
		// Nothing in this class changes the state except disconnect, which sets it to CLOSED
		// again, so getStatus reports CLOSED throughout a replay.
		status.setConnectionState(DbcApiStatus.CLOSED.name());
		this.file = file;
	}
	
	protected abstract L getClientDelegate();
	
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		if (connectionListener != null) {
			// Always reports success, taking the host from the settings, so connectionSettings
			// must be non-null whenever a listener is given.
			connectionListener.onConnected(new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectionSettings.getHost()));
		}
	}
	
	protected void start() {
		// Only the first call creates a worker; the field stays set after run() ends, so a file is
		// replayed at most once per manager.
		if (worker == null) {
			worker = new Worker();
			worker.start();
		}
	}
	
	
	private class Worker extends Thread {

		public Worker() {
			super("replay-resource-manager-worker");
			// Daemon, so an unfinished replay does not keep the JVM alive.
			this.setDaemon(true);
		}
		
		public void run() {
			try {
				DataInputStream in = open(file);
				long capStart = -1, capEnd = -1;
				
				ReplayMessage msg;
				int count = 0;
				//Scan 
				while ((msg = ReplayMessage.parse(in)) != null) {
					count++;
					if (capStart == -1)
						capStart = msg.timestamp;
					capEnd = msg.timestamp;
				}
				in.close();
				
				// An empty file is logged and run() ends without a second pass.
				if (count == 0) {
					log.warning("Aucun message capturé dans " + file);
					return;
				}
				log.info("Relecture de " + count + " messages du flux capturés de " + new Date(capStart) + " à " + new Date(capEnd));
				
				in = open(file);
				
				while ((msg = ReplayMessage.parse(in)) != null) {
					// Each record's payload is decoded and handed to the delegate through execute.
					msg.execute(getClientDelegate());
				}
				
			} catch (Exception e) {
				log.log(Level.SEVERE, "Erreur de relecture des données du flux", e);
			}
		}
		
		private DataInputStream open(File file) throws IOException {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			// The gzip stream wraps the buffered file stream, and DataInputStream reads the
			// decompressed bytes.
			if (file.getName().endsWith(".gz"))
				in = new GZIPInputStream(in);
			return new DataInputStream(in);
		}
	}
	
	private static class ReplayMessage {
		private long timestamp;
		private byte[] hessianPayload;
		
		public static ReplayMessage parse(DataInputStream in) throws IOException {
			ReplayMessage message = new ReplayMessage();
			byte[] header = new byte[4];
			try {
				// End of file before a marker means a clean end of the capture; an EOF later in a
				// record, after the marker, escapes to run(), which logs it and stops.
				in.readFully(header);
			} catch (EOFException e) {
				return null;
			}
			// Compares the four bytes decoded with the platform default charset.
			if (!new String(header).equals("ES01"))
				throw new IOException("Entête du message non valide : " + new String(header));
			message.timestamp = in.readLong();
			// The length is read as a signed int; a negative value fails at the array allocation
			// and ends the replay.
			int payloadLength = in.readInt();
			message.hessianPayload = new byte[payloadLength];
			in.readFully(message.hessianPayload);
			
			return message;
		}
		
		public void execute(Object listener) {
			// A fresh codec per record, uncompressed and given the same serializer factory that
			// RecordingQuoteListener uses when writing.
			HessianCodec codec = new HessianCodec();
			codec.setCompressed(false);
			codec.getSerializerFactory().addFactory(new CaltaRexSerializerFactory());
			
			try {
				// The payload is passed to the codec together with the delegate and its runtime
				// class; any failure is printed and the replay moves on to the next record.
				codec.createResponseBody(hessianPayload, listener.getClass(), listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void disconnect() throws ResourceManagerException {
		// Only the status and the connection listener are touched; a running worker is not
		// stopped.
		status.setConnectionState(DbcApiStatus.CLOSED.name());
		if (getConnectionListener() != null)
			getConnectionListener().onDisconnected(new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));
	}

	public ResourceStatus getStatus() {
		return status;
	}

	
}
