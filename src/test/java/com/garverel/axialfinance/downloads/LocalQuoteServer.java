package com.garverel.axialfinance.downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for every quote server on this machine: the JVM's proxy settings send the program's
 * requests, whatever their host, to it. Plain HTTP goes through http.proxyHost/http.proxyPort;
 * HTTPS through https.proxyHost/https.proxyPort, whose CONNECT tunnel ends on a TLS server holding
 * a certificate for the quote servers' names, which the JVM trusts while the stand-in runs (as
 * javax.net.ssl.trustStore would). Each request URI is recorded and answered by the given
 * function (null gives 404).
 */
class LocalQuoteServer implements AutoCloseable {

	private static final String[] SETTINGS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };
	private static SSLContext tls;

	final List<URI> requests = new ArrayList<>();
	private final HttpServer server;
	private final HttpsServer httpsServer;
	private final ServerSocket tunnels;
	private final String[] saved = new String[SETTINGS.length];
	private final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	LocalQuoteServer(Function<URI, byte[]> answers) throws IOException {
		for (int i = 0; i < SETTINGS.length; i++)
			saved[i] = System.getProperty(SETTINGS[i]);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler(answers, "http"));
		server.start();
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		httpsServer.createContext("/", handler(answers, "https"));
		httpsServer.start();
		tunnels = new ServerSocket(0, 0, server.getAddress().getAddress());
		Thread proxy = new Thread(this::acceptTunnels, "CONNECT");
		proxy.setDaemon(true);
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	private HttpHandler handler(Function<URI, byte[]> answers, String scheme) {
		return (HttpExchange exchange) -> {
			// Behind a proxy, a plain HTTP request names the whole URI; through a tunnel only the
			// path, the host being in the Host header.
			URI uri = exchange.getRequestURI();
			if (uri.getHost() == null)
				uri = URI.create(scheme + "://" + exchange.getRequestHeaders().getFirst("Host") + uri);
			synchronized (requests) {
				requests.add(uri);
			}
			byte[] body = answers.apply(uri);
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		};
	}

	/** The proxy's side of HTTPS: each CONNECT becomes a tunnel to the local TLS server. */
	private void acceptTunnels() {
		while (!tunnels.isClosed()) {
			try {
				Socket client = tunnels.accept();
				InputStream in = client.getInputStream();
				// The CONNECT request ends with an empty line.
				for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0;)
					last = last << 8 | c;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				Socket target = new Socket(httpsServer.getAddress().getAddress(), httpsServer.getAddress().getPort());
				pump(in, target.getOutputStream(), target);
				pump(target.getInputStream(), client.getOutputStream(), client);
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void pump(InputStream in, OutputStream out, Socket closing) {
		Thread thread = new Thread(() -> {
			try (Socket socket = closing) {
				in.transferTo(out);
			} catch (IOException e) {
				// the other side closed
			}
		}, "tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	/** A certificate for the quote servers' names, made once with the JDK's keytool. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			File store = File.createTempFile("quotes", ".p12");
			store.delete();
			store.deleteOnExit();
			char[] password = "changeit".toCharArray();
			try {
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "quotes", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=quotes.provider.example", "-ext", "SAN=dns:quotes.provider.example,dns:quotes.vendor.example")
						.redirectErrorStream(true).start();
				keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, password);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, password);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	/**
	 * The stock list reads the trading hours from an HTTPS server unless its day-long cache in
	 * java.io.tmpdir is fresh: an empty list there keeps the tests on this machine.
	 */
	static void cacheTradingHours() throws IOException {
		File cache = new File(System.getProperty("java.io.tmpdir"), DigestUtils.shaHex("trading-hours") + ".json");
		if (!cache.exists() || System.currentTimeMillis() - cache.lastModified() > 3600 * 1000L)
			Files.write(cache.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
	}

	static byte[] gzip(byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	@Override
	public void close() {
		for (int i = 0; i < SETTINGS.length; i++) {
			if (saved[i] == null)
				System.clearProperty(SETTINGS[i]);
			else
				System.setProperty(SETTINGS[i], saved[i]);
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
		try {
			tunnels.close();
		} catch (IOException e) {
			// already closed
		}
		httpsServer.stop(0);
		server.stop(0);
	}
}
