/*
 * Runs as a periodic background service that downloads every feed held by ScreenRegistry and
 * passes the results to the open screens. The constructor registers the instance with
 * ServiceRegistry. The scheduler first calls runTask after one second and then at the configured
 * period. Each run fetches all readers in parallel, stores their items in the registry and tells
 * each listener which reader has new data.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.b.ScheduledService;
import com.garverel.commun.b.ServiceRegistry;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

/**
 * Service de lecture des flux RSS.
 */
public class FeedDownloadService extends ScheduledService {

    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    private Logger logger = Logger.getLogger(getClass().getName());

    public FeedDownloadService() {
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public String getLabel() {
        return "Téléchargement des flux RSS";
    }

    @Override
    public int getInitialDelayMillis() {
        return 1000;
    }

    @Override
    public int getPeriodMillis() {
        // The period is stored in minutes, with a default of 15, and converted to milliseconds: 15
        // * 60 * 1000 = 900000.
        return config.getInt("rssfeed.freq.download", 15) * 60 * 1000;
    }

    @Override
    protected void runTask() throws Exception {
        logger.info("Téléchargement des flux de news...");
        // Readers run on a parallel stream, so a slow feed does not delay the others. A failure is
        // logged for that reader only, and the other readers continue.
        ScreenRegistry.getInstance().getReaders().values().stream().parallel().forEach(reader -> {
            try {
                // memorisation des articles lus et rafraichissement de chaque ecran concerne
                List<RssItem> items = reader.fetchItems();
                logger.info(items.size() + " news obtenues de " + reader.getOrigin());
                for (FeedListener screen : ScreenRegistry.getInstance().getListeners()) {
                    ScreenRegistry.getInstance().storeItems(reader, items);
                    screen.setFilter(reader);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Impossible de lire le flux de news " + reader.getOrigin(), e);
            }
        });
    }
}
