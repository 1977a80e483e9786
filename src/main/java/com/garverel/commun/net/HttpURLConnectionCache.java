/*
 * Returns the body of a URL request, saving each fetched body on disk under the cache directory.
 * Each body goes in a subfolder named after the host, in a file named from a SHA-1 of the URL,
 * request method and request headers. A saved file younger than the expiration time is returned
 * instead of making a new request. File URLs skip the cache.
 */
package com.garverel.commun.net;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class HttpURLConnectionCache {
	
	protected Logger log = Logger.getLogger(getClass().getName());
	private File cacheDir;
	private long expirationTime;
	
	public HttpURLConnectionCache() {
		// The default expiration is 82,800,000 ms, so an entry fetched 10 hours ago (36,000,000
		// ms) is still reused.
		this(new File("cache"), 23 * 60 * 60 * 1000l); // 23 heures
	}

	public HttpURLConnectionCache(File cacheDir, long expirationTime) {
		this.cacheDir = cacheDir;
		this.expirationTime = expirationTime;
	}

	public InputStream getInputStream(URL url) throws IOException {
		return getInputStream(url.openConnection());
	}
	
	public InputStream getInputStream(URLConnection conn) throws IOException {
		URL url = conn.getURL();
		if ("file".equals(url.getProtocol())) {
			return url.openConnection().getInputStream();
		}
		// The hash is taken before the connection is used, since
		// URLConnection.getRequestProperties throws once connected.
		File cacheFile = new File(cacheDir, url.getHost() + "/" + getRequestHash(conn) + ".cache");
		// Age is measured from the file's modification time, which each new fetch resets by
		// rewriting the file.
		if (cacheFile.exists() && (System.currentTimeMillis() - cacheFile.lastModified() < expirationTime)) {
			log.fine("Réutilisation du cache pour " + url);
			// la requête a déjà été faite, on utilise le cache
			return new FileInputStream(cacheFile);
		} else {
			log.fine("Nouvelle requête pour " + url);
		}
		
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).setInstanceFollowRedirects(true);
			// Error statuses throw before anything is written, so a failed response never becomes
			// a cache entry.
			if (((HttpURLConnection) conn).getResponseCode() >= 400) {
				throw new IOException("Impossible de lire " + url + " : " + ((HttpURLConnection) conn).getResponseCode() + " - " + ((HttpURLConnection) conn).getResponseMessage());
			}
		}
		
		InputStream in = conn.getInputStream();
		// The whole body is held in memory so the same bytes can be both saved and returned.
		byte[] response = IOUtils.toByteArray(in);
		in.close();
		
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
		
		cacheFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cacheFile);
		out.write(response);
		out.close();
		
		return new ByteArrayInputStream(response);
	}
	
	String getRequestHash(URLConnection conn) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		}
		
		digest.update(conn.getURL().toString().getBytes());
		
		if (conn instanceof HttpURLConnection) {
			digest.update(((HttpURLConnection) conn).getRequestMethod().getBytes());
		}
		
		// Header names and values feed the hash, so one URL sent with different headers gets its
		// own cache file.
		for (Map.Entry<String, List<String>> entry : conn.getRequestProperties().entrySet()) {
			digest.update(entry.getKey().getBytes());
			if (entry.getValue() != null) {
				for (String value : entry.getValue()) {
					digest.update(value.getBytes());
				}
			}
		}
		
		byte[] hash = digest.digest();
		return Hex.encodeHexString(hash);
	}

}
