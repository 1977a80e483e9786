package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.GraphEventListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Enregistrement des lecteurs de flux RSS en cours.
 */
public class ScreenRegistry {

    /**
     * Eager singleton: loading the class creates and starts the download service, which also
     * registers itself with the ServiceRegistry.
     */
    private final static ScreenRegistry instance = new ScreenRegistry();
    private FeedDownloadService downloader;

    /**
     * Concurrent maps, because the download service fetches on parallel threads while screens add
     * and remove readers.
     */
    private final Map<Integer, RssFeedReader> readers = new ConcurrentHashMap<>();
    private final Map<Integer, List<RssItem>> itemsByFeed = new ConcurrentHashMap<>();

    // ecouteurs associes au lecteur
    private final List<FeedListener> listeners = new CopyOnWriteArrayList<>();
    private GraphEventListener eventListener;

    private ScreenRegistry() {
        // Service qui va telecharger tous les flux de news configures
        downloader = new FeedDownloadService();
        downloader.startService();
    }
    
    /**
     * Ecouteur des evenements internes.
     */
    public void setEventListener(GraphEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Enregistrement de l'ecran graphique, qui recoit les evenements internes.
     */
    public void register(GraphEventListener screen) {
        setEventListener(screen);
    }

    public static ScreenRegistry getInstance() {
        return instance;
    }

    /**
     * Enregistrement d'un ecouteur.
     */
    public void addListener(FeedListener screen) {
        listeners.add(screen);
    }

    /**
     * Desenregistrement de l'ecouteur donne.
     * Le service de telechargement s'arrete apres le retrait du dernier ecouteur.
     */
    public void removeListener(FeedListener screen) {
        // Removing the last listener stops updates and clears the readers; items already stored in
        // itemsByFeed are kept.
        listeners.remove(screen);
        if (listeners.isEmpty()) {
            // arret total de la mise a jour en l'absence d'ecran
            downloader.stop();
            readers.clear();
        }
    }

    public List<FeedListener> getListeners() {
        // Returns the live copy-on-write list, so callers can iterate while listeners are added or
        // removed.
        return listeners;
    }

    public Map<Integer, RssFeedReader> getReaders() {
        // Returns the live map; screens clear and fill it directly.
        return readers;
    }

    /**
     * Enregistrement du lecteur d'un flux donne.
     * @param reader Lecteur de flux, non nul.
     */
    public void addReader(RssFeedReader reader) {
        // A registered id keeps its existing reader. Only a new id restarts the service, so the
        // new feed is fetched right away.
        if (readers.get(reader.getId()) == null) {
            readers.put(reader.getId(), reader);
            // relance immediate de la mise a jour
            downloader.stop();
            downloader.startService();
        }
    }

    /**
     * Relance la mise a jour des flux referencees
     */
    public void reload() {
        downloader.stop();
        downloader.startService();
    }
    
    /**
     * Decharge les onglets associes au flux donne sur l'ensemble des ecrans enregistres.
     * @param feedId Identifiant du flux.
     */
    public void removeFeed(Integer feedId) {
        // Only the reader is removed; items stored for the feed stay. The event is sent only when
        // a listener is set.
        readers.remove(feedId);
        if (eventListener != null){        	
        	eventListener.removeNewsFeed(new GraphEvent(this, "rssfeed.removed", feedId));
        }
    }

    /**
     * Enregistrement de lecteurs donnes.
     * @param readList Lecteurs de flux, non nuls.
     * @param restartService true une fois la liste des lecteurs memorisee, demarre le service de mise a jour des lecteurs en cours.
     */
    public void addReaders(List<RssFeedReader> readList, boolean restartService) {
        boolean toAdd = false;
        for (RssFeedReader reader : readList) {
            if (readers.get(reader.getId()) == null) {
                readers.put(reader.getId(), reader);
                toAdd = true;
            }
        }
        // The service restarts only when a new id was actually added and a restart was requested.
        if (toAdd && restartService) {
            // relance immediate de la mise a jour
            downloader.stop();
            downloader.startService();
        }
    }

    /**
     * Cumul des items lus par le lecteur d'un flux donne.
     */
    public void storeItems(RssFeedReader reader, List<RssItem> items) {
        List<RssItem> newsList = itemsByFeed.get(reader.getId());
        if (newsList == null) {
            // The first batch is stored as received, so duplicates inside it remain. Later batches
            // add only unseen titles: stored A, B plus incoming B, C gives A, B, C.
            itemsByFeed.put(reader.getId(), items);
        } else {
            // elimination des 'NEWS' deja connues (meme titre)
            for (RssItem item : items) {
                if (!hasItem(newsList, item)) {
                    newsList.add(item);
                }
            }
            itemsByFeed.put(reader.getId(), newsList);
        }
    }

    private boolean hasItem(List<RssItem> items, RssItem item) {
        for (RssItem i : items) {
            // Stored items with a null title never match, so incoming items are compared by title
            // only.
            if (i.getTitle() != null && i.getTitle().equals(item.getTitle())) {
                return true;
            }
        }
        return false;
    }

    public List<RssItem> getAllItems() {
        List<RssItem> items = new ArrayList<>();
        for (Integer feedId : itemsByFeed.keySet()) {
            items.addAll(itemsByFeed.get(feedId));
        }
        // Newest first by date; every stored item must have a non-null date.
        items.sort(Comparator.comparing(RssItem::getDate).reversed());
        return items;
    }

    /**
     * Lance la mise a jour immediate des lecteurs du serveur.
     */
    public void refreshFeeds(int i) {
        downloader.stop();
        downloader.startService();
    }
}
