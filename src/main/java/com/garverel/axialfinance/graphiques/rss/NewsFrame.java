/*
 * Internal frame that shows the selected RSS feeds through an RssToolbar and listens as a
 * FeedListener on the shared ScreenRegistry. The constructor uses the given NewsModel or a fresh
 * one and builds the toolbar. When a desktop is given, it places the toolbar in a DetachableFrame.
 * It then registers itself with the registry and passes in readers for the selected feeds, which
 * restarts the download service. A selection change is saved through the model, and the registry's
 * readers are then rebuilt from the database. Download results come back through setFilter, which
 * passes them to the toolbar.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.RssFeedDao;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.KeyStroke;

/**
 * Fenetre affichant des flux RSS de news.
 */
public class NewsFrame extends BaseFrame implements FeedListener {

    private NewsModel model;
    private RssToolbar toolbar;

    public NewsFrame(JDesktopPane desktop, NewsModel model) {
        desktopPane = desktop;
        // chargement des predilections d'utilisateur
        if (model != null) {
            this.model = model;
        } else {
            this.model = new NewsModel();
        }

        // mise en place de la barre d'outils et de son affichage (positionnement, taille, etc.)
        toolbar = new RssToolbar(this);
        // Without a desktop no holder is created, which is why onRefresh checks frameHolder for
        // null.
        if (desktop != null) {
            frameHolder = new DetachableFrame(this, desktop);
            frameHolder.setFrameSettings(this.model);
            frameHolder.setContentPanel(toolbar);
            frameHolder.setFrameStyle(Icons.colorSwatchIcon);
            frameHolder.restoreFrame(this.model.getLocation(), this.model.getSize());
        }

        // lancement de la mise a jour automatique des flux lus
        toolbar.setItemListener(this);
        toolbar.setListener(this);
        // The screen is registered as a listener before the readers are added, so the download
        // started by the restart already reaches this screen.
        ScreenRegistry.getInstance().addListener(this);
        ScreenRegistry.getInstance().addReaders(buildReaders(), true);
        toolbar.refresh();

        // souscription aux changements de taille de fonte
        FontSizeNotifier.getInstance().addListener(this);
    }

    @Override
    public JComponent getContentComponent() {
        return toolbar;
    }

    @Override
    public FrameModel getFrameType() {
        return model;
    }

    @Override
    public void onRefresh() {
        if (frameHolder != null) {
            frameHolder.disposeFrame();
        }
    }

    @Override
    public void onClose(GraphEvent e) {
        // The registry is left only when a frame listener is set. Removing the last listener stops
        // the download service and clears all readers.
        if (frameListener != null) {
            frameListener.onFrameClosed(e);
            // deregistration des flux lus
            ScreenRegistry.getInstance().removeListener(this);
        }
    }

    @Override
    public void setFilter(RssFeedReader feed) {
        toolbar.setFilter(feed);
    }

    /**
     * Selection des flux lus sur la frame.
     * @param feedIds Liste d'identifiant de flux en base de donnees.
     */
    @Override
    public void setSelection(Set<Integer> feedIds, boolean save) {
        // The given ids are merged into the saved selection and never replace it. An empty set
        // skips the save but still rebuilds the readers.
        if (!feedIds.isEmpty()) {
            // ajout de la selection actuelle a celle donnee
            Set<Integer> selected = model.selectedFeedIds();
            selected.addAll(feedIds);
            model.saveSelectedFeedIds(selected);
        }
        // All readers are dropped and rebuilt from the database, so a feed that is no longer
        // selected loses its reader. The download service restarts only when save is true and at
        // least one reader was added.
        ScreenRegistry.getInstance().getReaders().clear();
        ScreenRegistry.getInstance().addReaders(buildReaders(), save);
    }

    @Override
    public void removeFeed(RssFeed feed) {
        ScreenRegistry.getInstance().removeFeed(feed.getId());
    }

    @Override
    public void refreshFeed(int feedId) {
        ScreenRegistry.getInstance().refreshFeeds(feedId);
    }

    /**
     * Decharge l'onglet associe au flux donne.
     */
    public void removeFromSelection(int feedId) {
        Set<Integer> selected = model.selectedFeedIds();
        // Changes only the saved selection. The feed's reader stays in the registry until the
        // readers are rebuilt.
        selected.removeIf(feedId2 -> feedId2 == feedId);
        model.saveSelectedFeedIds(selected);
        toolbar.refresh();
    }

    @Override
    public void setProgress(float ratio) {
        // The ratio passed here is applied as the toolbar's font ratio.
        toolbar.setFontRatio(ratio);
    }

    public void repaintToolbar() {
        toolbar.repaintItems();
    }

    @Override
    public void onFocusChanged(boolean show) {
        toolbar.setToolbarVisible(show);
    }

    @Override
    protected String getTitle() {
        return Messages.getLocalizedString("titre.fluxRSS");
    }

    @Override
    protected String getBaseTitle() {
        return getTitle();
    }

    /**
     * Constitution des lecteurs des flux selectionnes.
     */
    private List<RssFeedReader> buildReaders() {
        List<RssFeedReader> readers = new ArrayList<>();
        // chargement de la liste des flux enregistres en base et creation de leur lecteur
        RssFeedDao dao = new RssFeedDao();
        List<RssFeed> feeds = dao.loadFeeds();
        for (RssFeed feed : feeds) {
            // A feed gets a reader only when its id is in the current selection and it has an
            // address, because the reader opens that address as a URL.
            if (isSelected(model.selectedFeedIds(), feed) && feed.getAddress() != null) {
                readers.add(new RssFeedReader(feed));
            }
        }
        return readers;
    }

    private boolean isSelected(Set<Integer> selected, RssFeed feed) {
        for (Integer id : selected) {
            if (id == feed.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onLayoutChanged() {
        // Ctrl+M toggles the toolbar through action id 1 of ToolbarVisibilityAction.
        layoutSettings.bindKey(KeyStroke.getKeyStroke("ctrl M"), "rssNewsAction1");
        layoutSettings.bindAction("rssNewsAction1", new ToolbarVisibilityAction(this, 1));
    }
}
