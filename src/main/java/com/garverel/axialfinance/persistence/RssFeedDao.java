/*
 * Reads and writes the RSSFEED table over JDBC, turning each row into an RssFeed and back. Each
 * method takes its own connection from the inherited data source, closes it quietly in finally,
 * and logs any failure instead of throwing, so callers get an empty or partial result, or no
 * change. loadFeeds seeds the table with the platform's default feeds on first use, guarded by a
 * preference flag. syncDefaultFeeds and presentDefaultFeedIds compare stored rows with the
 * built-in defaults by ID only.
 */
package com.garverel.axialfinance.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.dbutils.DbUtils;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.rss.RssFeed;

/**
 * 
 * Classe Data Access Object pour la gestion des listes de flux actualités RSS.
 *
 */
public class RssFeedDao extends JdbcSupport {
	
	/**
	 * Retourne la liste de tous les feeds RSS enregistrés en base de données.
	 * Au premier appel, initialise la table avec des valeurs par défaut.
	 * 
	 * @return la liste des feeds
	 */
	public List<RssFeed> loadFeeds() {
	    PreparedStatement s = null;
	    Connection co = null;
	    List<RssFeed> feeds = new ArrayList<RssFeed>();
		try {
			co = getDataSource().getConnection();
			// Rows come back sorted by name, but after first-run seeding the returned list is in
			// defaultFeeds order instead.
			s = co.prepareStatement("SELECT * FROM RSSFEED ORDER BY NOM");
			ResultSet rs = s.executeQuery();
			while (rs.next()) {
				RssFeed feed = new RssFeed(rs.getInt("ID"));
				feed.setOrigin(rs.getString("NOM"));
				feed.setAddress(rs.getString("URL"));
				feed.setLanguage(rs.getString("LANGUE"));
				// The DIR_ACC column is read as the feed's enabled flag, and addFeed and
				// updateFeed write the same flag to it.
				feed.setEnabled(rs.getBoolean("DIR_ACC"));
				feeds.add(feed);
			}
		} catch (Exception ex) {
			// After a failed read the list can be empty, and it then reaches the seeding step
			// below the same way an empty table would.
			logger.log(Level.SEVERE, "Impossible de lire les feeds RSS", ex);
		} finally {
			DbUtils.closeQuietly(co,s,null);
		}
		// Initialise la table si c'est la premiere fois.
		Configuration props=PreferencesStore.getInstance().getDataConfiguration();
		// A missing key counts as false, so seeding is tried until the flag has been set once.
		if (!props.getBoolean("rss.feed.initialized",false)) {
			// If the table already has rows, nothing is inserted but the flag is still set, so
			// later defaults come only through syncDefaultFeeds.
			if (feeds.isEmpty()) {
				logger.info("Initialisation des flux RSS par défaut...");
				// The returned list is the default objects themselves, not a re-read of the table,
				// so it holds them even if some inserts fail.
				feeds.addAll(defaultFeeds());
				for (RssFeed f:feeds) {
					insertFeedWithId(f, f.getId());
				}
			}
			// The flag is set whether or not the inserts above succeeded, because insertFeedWithId
			// logs its errors and does not report them.
			props.setProperty("rss.feed.initialized", "true");
		}
		return feeds;
	}

	/**
	 * Enregistre un nouveau flux RSS.
	 * 
	 * @param feed le flux à enregistrer
	 */
	public void addFeed(RssFeed feed) {
		PreparedStatement s = null;
	    Connection co = null;
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("INSERT INTO RSSFEED (NOM,URL,LANGUE,DIR_ACC) VALUES (?,?,?,?)");
			int p = 1;
			s.setString(p++, feed.getOrigin());
			s.setString(p++, feed.getAddress());
			// The LANGUE column stores the language code, which loadFeeds passes back through
			// setLanguage.
			s.setString(p++, feed.getLanguageCode());
			s.setBoolean(p, feed.isEnabled());
			s.executeUpdate();
			// The statement is closed before reading the generated key on the same connection; the
			// second close in finally is quiet.
			s.close();
			// The new ID is set on the caller's object only when the insert succeeded; after a
			// failure the feed keeps its old ID.
			feed.setId(lastInsertId(co));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Impossible d'ajouter le feed RSS", ex);
		} finally {
			DbUtils.closeQuietly(co,s,null);
		}
	}
	
	/**
	 * Enregistre un nouveau flux RSS avec un ID imposé (initialisation des valeurs par défaut).
	 */
	private void insertFeedWithId(RssFeed feed, int id) {
		PreparedStatement s = null;
	    Connection co = null;
		try {
			co = getDataSource().getConnection();
			// The ID column is given explicitly so that default feeds keep the fixed IDs that the
			// sync and presence checks look for.
			s = co.prepareStatement("INSERT INTO RSSFEED (ID,NOM,URL,LANGUE,DIR_ACC) VALUES (?,?,?,?,?)");
			int p = 1;
			s.setInt(p++, id);
			s.setString(p++, feed.getOrigin());
			s.setString(p++, feed.getAddress());
			s.setString(p++, feed.getLanguageCode());
			s.setBoolean(p, feed.isEnabled());
			s.executeUpdate();
			s.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Impossible d'ajouter le feed RSS", ex);
		} finally {
			DbUtils.closeQuietly(co,s,null);
		}
	}

	/**
	 * Modifie les propriétés d'un feed RSS existant en base de données.
	 * 
	 * @param feed le flux avec ses nouvelles valeurs
	 */
	public void updateFeed(RssFeed feed) {
		PreparedStatement s = null;
	    Connection co = null;
		try {
			co = getDataSource().getConnection();
			// The row is found by ID, so an ID with no row changes nothing, and the update count
			// is not checked.
			s = co.prepareStatement("UPDATE RSSFEED SET NOM = ?, URL = ?, LANGUE = ?, DIR_ACC = ?  WHERE ID = ?");
			int p = 1;
			s.setString(p++, feed.getOrigin());
			s.setString(p++, feed.getAddress());
			s.setString(p++, feed.getLanguageCode());
			s.setBoolean(p++, feed.isEnabled());
			s.setInt(p, feed.getId());
			s.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Impossible de mettre à jour le feed RSS", ex);
		} finally {
			DbUtils.closeQuietly(co,s,null);
		}
	}

	/**
	 * Supprime une flux RSS de la table.
	 * 
	 * @param feed le flux à supprimer
	 */
	public void deleteFeed(RssFeed feed) {
		PreparedStatement s = null;
	    Connection co = null;
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("DELETE FROM RSSFEED WHERE ID = ?");
			// Only the ID is used, so other fields of the passed feed do not matter.
			s.setInt(1, feed.getId());
			s.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Impossible de supprimer le feed RSS", ex);
		} finally {
			DbUtils.closeQuietly(co,s,null);
		}
	}
	
	/**
	 * Insère les flux par défaut manquants, sans toucher à l'existant.
	 */
	public void syncDefaultFeeds() {
		// This call can itself seed the table on first use, and the loop below then finds every
		// default already present.
		List<RssFeed> current = loadFeeds();
		for (RssFeed f : defaultFeeds()) {
			// Matching is by ID only, so an edited default still counts as present, while a
			// deleted one is inserted again. Example: a non-commodities table holding IDs 1 to 9
			// gets 13, 14, -8 and -9 added.
			if (!containsFeedId(current, f.getId())) {
				insertFeedWithId(f, f.getId());
			}
		}
	}
	
	/**
	 * Linear scan that returns true at the first feed with the given ID.
	 */
	private boolean containsFeedId(List<RssFeed> list, int id) {
		for (RssFeed f : list) {
			if (f.getId() == id) { return true; }
		}
		return false;
	}
	
	/**
	 * Retourne la liste des feeds par défaut selon la plateforme courante.
	 */
	public List<RssFeed> defaultFeeds() {
		List<RssFeed> feeds = new ArrayList<RssFeed>();
		// The two platforms get separate lists, and only IDs 4 and 7 are shared between them, with
		// different addresses.
		if (!PlatformInfo.isCommodities()) {
			feeds.add(new RssFeed(1,"Les Echos","https://services.lesechos.fr/rss/les-echos-finance-marches.xml","fr"));	
			feeds.add(new RssFeed(2,"Les Echos","https://services.lesechos.fr/rss/investir-actualites-valeurs.xml","fr"));
			feeds.add(new RssFeed(3,"ABC Bourse","https://www.abcbourse.com/RSS/lastanalysisrss.aspx?utm_source=axialfinance","fr",true));
			feeds.add(new RssFeed(4,"Nasdaq","https://www.nasdaq.com/feed/rssoutbound?category=Futures","en"));
			feeds.add(new RssFeed(5,"BourseReflex","http://www.boursereflex.com/rss/actu/point_de_marche.xml","fr"));
			feeds.add(new RssFeed(6,"Les Echos","https://services.lesechos.fr/rss/investir-conseils-boursiers.xml","fr"));
			feeds.add(new RssFeed(7,"MarketWatch","https://feeds.content.dowjones.io/public/rss/mw_marketpulse","en"));
			feeds.add(new RssFeed(8,"Yahoo","https://finance.yahoo.com/rss/industry/","en"));
			feeds.add(new RssFeed(9,"CercleFinance","http://www.cerclefinance.com/rss/rss.asp","fr",true));
			feeds.add(new RssFeed(13,"L'Expansion (eco)","https://lexpansion.lexpress.fr/rss/economie.xml","fr"));
			feeds.add(new RssFeed(14,"L'Expansion (ent)","https://lexpansion.lexpress.fr/rss/entreprise.xml","fr"));
			feeds.add(new RssFeed(-8,"LYNX Broker","https://www.lynxbroker.fr/feed/","fr",true));
			// La langue du flux Actusnews suit la langue système.
			if ("fr".equals(java.util.Locale.getDefault().getLanguage())) {
				feeds.add(new RssFeed(-9,"Actusnews","https://www.actusnews.com/rss/partenaires/axial-finance/?langue=FR","fr",true));
			} else {
				feeds.add(new RssFeed(-9,"Actusnews","https://www.actusnews.com/rss/partenaires/axial-finance/?langue=EN","en",true));
			}
		} else {
			feeds.add(new RssFeed(4,"Nasdaq","https://www.nasdaq.com/feed/rssoutbound?category=Commodities","en"));
			feeds.add(new RssFeed(7,"MarketWatch","http://feeds.marketwatch.com/marketwatch/bulletins","en"));
			feeds.add(new RssFeed(15,"USDA (News)","https://www.usda.gov/rss/latest-releases.xml","en"));
			feeds.add(new RssFeed(16,"USDA (Blogs)","https://www.usda.gov/rss/latest-blogs.xml","en"));
			feeds.add(new RssFeed(18,"Gain Central","https://www.graincentral.com/markets/feed","en"));
			feeds.add(new RssFeed(19,"World Grain","https://www.world-grain.com/rss/topic/1024-commodities","en"));
		}
		return feeds;
	}
	
	/** Retourne les identifiants des flux par défaut réellement présents en base. */
	public java.util.Set<Integer> presentDefaultFeedIds() {
		List<RssFeed> current = loadFeeds();
		// These IDs are checked separately from defaultFeeds, so adding a default there does not
		// make it reported here unless this array is edited too.
		Integer[] defaults = PlatformInfo.isCommodities()
				? new Integer[] { 4, 7, 15, 16, 18, 19 }
				: new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 13, 14, -8 };
		// A HashSet keeps no order, so callers should not rely on the order of the returned IDs.
		java.util.Set<Integer> present = new java.util.HashSet<Integer>();
		for (Integer id : defaults) {
			if (hasFeedId(current, id)) { present.add(id); }
		}
		return present;
	}
	
	/**
	 * Same linear scan by ID as containsFeedId.
	 */
	private boolean hasFeedId(List<RssFeed> list, int id) {
		for (RssFeed f : list) {
			if (f.getId() == id) { return true; }
		}
		return false;
	}

}
