package com.garverel.axialfinance.downloads;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for every quote server on this machine: the JVM's HTTP proxy setting sends the
 * program's requests, whatever their host, to it. Each request URI is recorded and answered by
 * the given function (null gives 404).
 */
class LocalQuoteServer implements AutoCloseable {

	final List<URI> requests = new ArrayList<>();
	private final HttpServer server;
	private final String proxyHost = System.getProperty("http.proxyHost");
	private final String proxyPort = System.getProperty("http.proxyPort");

	LocalQuoteServer(Function<URI, byte[]> answers) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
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
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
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
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		server.stop(0);
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
