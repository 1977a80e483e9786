/*
 * Keeps the public holidays per segment or exchange in a static map. load downloads the holiday
 * JSON into a cache file in the temp directory when it needs refreshing, then parses that file
 * with HolidayParser. If the map is still empty afterwards, load parses the copy bundled in the
 * resources instead. isHoliday answers lookups from the map and does no loading itself, so load
 * must run first for it to find any dates.
 */
package com.garverel.axialfinance.commons;

import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@Deprecated
public class PublicHolidayCache
{
	private static final Logger logger = Logger.getLogger(PublicHolidayCache.class.getName());
	
	/**
	 * Keys are "S" plus a segment id or "E" plus an exchange id; putAll merges, so a new load
	 * replaces entries with the same key and keeps the rest.
	 */
	private static final Map<String, Set<Date>> holidaysByKey = new HashMap<>();
	/**
	 * The JVM temporary directory, so the cache file outlives the process.
	 */
	private static final String cacheDirectory = new File(System.getProperty("java.io.tmpdir")).getPath();
	private static final long minLastModified = 0;
	
	private static final String holidaysUrl = "https://data.vendor.example/public-holidays.json";
	private static boolean cacheEnabled = true;

	/**
	 * lecture des jours fériés au format json depuis Internet avec mise en cache;
	 * si aucun jour férié n'a pu être lu, le fichier json des ressources locales sera utilisé
	 */
	public synchronized static void load()
	{
		try
		{
			// A failed download skips reading the cache file; the exception is logged and handling
			// falls through to the fallback below.
			download();
			logger.info("Utilisation du fichier public-holidays.json mis en cache");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getCacheFile()), "UTF-8")))
			{
				String content = IOUtils.toString(reader);
				holidaysByKey.putAll(new HolidayParser().parseHolidays(content));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Impossible de lire le fichier public-holidays.json", e);
		}

		// Any entry already in the map, even one from an earlier call, means the bundled file is
		// skipped.
		if (!holidaysByKey.isEmpty())
			return;

		logger.info("Utilisation des trading-hours du fichier json des ressources locales");
		URL url = PublicHolidayCache.class.getClassLoader().getResource("fichiers/public-holidays.json");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8")))
		{
			String content = IOUtils.toString(reader);
			holidaysByKey.putAll(new HolidayParser().parseHolidays(content));
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Impossible de lire le fichier public-holidays.json", e);
		}
	}

	private static void download() throws IOException
	{
		// The remote HEAD check runs only when the cache counts as fresh, because ||
		// short-circuits; otherwise the file is downloaded straight away.
		if (!isCacheFresh() || getRemoteLastModified(new URL(holidaysUrl)) > getCacheFile().lastModified())
		{
			logger.info("Téléchargement de " + holidaysUrl);
			FileUtils.toFile(new URL(holidaysUrl));
			HttpURLConnection con = (HttpURLConnection)new URL(holidaysUrl).openConnection();
			// Download timeouts are 10 s to connect and 20 s to read; the HEAD check uses 5 s to
			// connect.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);

			// The cache file is overwritten with the raw response bytes, not with JSON written by
			// Gson.
			try (FileOutputStream fos = new FileOutputStream(getCacheFile()))
			{
				logger.info("Mise en cache du fichier public-holidays.json");
				IOUtils.copy(con.getInputStream(), fos);
			}
			con.disconnect();
		}
	}

	public static boolean isHoliday(Stock stock, Date date)
	{
		// The segment's set wins; the exchange's set is used only when the segment has no entry.
		// contains matches the stored Date instants exactly, to the millisecond.
		Set<Date> holidays = holidaysByKey.get("S" + stock.getSegment().getId());
		if (holidays == null)
			holidays = holidaysByKey.get("E" + stock.getExchange().getId());
		return holidays != null && holidays.contains(date);
	}

	private static void writeCache(List<Map> json) throws IOException
	{
		// Serialises the list with Gson into the same cache file, encoded as UTF-8.
		Gson gson = new Gson();
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getCacheFile()), "UTF-8")))
		{
			JsonWriter jsonWriter = gson.newJsonWriter(writer);
			gson.toJson(json, List.class, jsonWriter);
			writer.flush();
		}
	}

	private static boolean isCacheFresh() throws IOException
	{
		File cacheFile = getCacheFile();
		return cacheEnabled && cacheFile != null && cacheFile.exists()
				&& System.currentTimeMillis() - cacheFile.lastModified() < minLastModified;
	}

	private static File getCacheFile() throws IOException
	{
		// The file name is the SHA-1 hex of a fixed string plus ".json", so every run uses the
		// same file.
		String string = DigestUtils.shaHex("public-holidays") + ".json";
		
		return new File(cacheDirectory, string);
	}

	private static long getRemoteLastModified(URL url) throws IOException
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("HEAD");
			con.setConnectTimeout(5000);
			// An error status becomes an IOException, which load catches and logs.
			if (con.getResponseCode() >= 400)
				throw new IOException("Impossible d'obtenir la date de modification de " + url + ": " + con.getResponseCode() + " - " + con.getResponseMessage());
			// URLConnection returns 0 when there is no Last-Modified header, so the remote copy
			// then never counts as newer.
			return con.getLastModified();
		}
		finally
		{
			con.disconnect();
		}
	}

}
