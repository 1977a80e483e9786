/*
 * News window panel holding a toolbar, a tab strip and one news table. refresh rebuilds the tabs:
 * an all-feeds tab first, then one tab per stored feed that is in the window's feed selection.
 * tabFeeds keeps each tab's feed id at the same index. The one scroll pane holding the table moves
 * into whichever tab is selected, and its rows are reloaded from ScreenRegistry filtered by that
 * tab's feed. The feeds menu, the add and delete dialogs and the refresh button pass changes on to
 * the FeedListener. setFilter is how a finished feed read triggers a reload.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.persistence.RssFeedDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Contenu de la fenetre des news : la barre d'outils (choix des flux, mise a jour), un onglet par
 * flux lu en plus de l'onglet de tous les flux, et la table des news de l'onglet choisi. Un double
 * clic sur une news ouvre son article.
 */
public class RssToolbar extends JPanel {

    private final NewsFrame frame;
    private final NewsModel model;
    /**
     * Set from outside through setItemListener. Only the refresh button checks it for null.
     */
    private FeedListener itemListener;
    /**
     * Read through a supplier by the detach button, so it can be set after the button is created.
     */
    private MainActionListener listener;

    private final JToolBar bar = new JToolBar();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JScrollPane scrollPane;
    private final DataTableModel<RssItem> itemsModel;
    private final DataTable<RssItem> table;

    /** Identifiant du flux de chaque onglet ; null pour l'onglet de tous les flux */
    private final List<Integer> tabFeeds = new ArrayList<>();
    /**
     * While true, the tab change listener does nothing. Otherwise removeAll and each addTab would
     * reload the table several times during one refresh.
     */
    private boolean rebuilding;

    public RssToolbar(NewsFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        this.model = (NewsModel) frame.getFrameType();

        // Identifiers 0, 1 and 2 name the columns in the configuration string saved through
        // model.setColumns and applied on the next line's applyColumnConfig.
        itemsModel = new DataTableModel<>(
                new Column2<RssItem>().setIdentifier("0").setLocalizedTitle("word.date").setWidth(70)
                        .setValueGetter(RssItem::getDate).setFormatter(new SimpleDateFormat("dd/MM HH:mm")),
                new Column2<RssItem>().setIdentifier("1").setLocalizedTitle("word.source").setWidth(90)
                        .setValueGetter(item -> item.getFeed().getOrigin()),
                new Column2<RssItem>().setIdentifier("2").setLocalizedTitle("word.title").setWidth(400)
                        .setValueGetter(RssItem::getTitle));
        table = new DataTable<>(itemsModel);
        // With sorting off, rows stay in the order visibleItems gives.
        table.setSortable(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.applyColumnConfig(model.getColumns());
        table.addConfigurationListener(e -> model.setColumns((String) e.getNewValue()));
        // rowAtPoint returns -1 for a click below the last row, which openArticle ignores.
        table.addMouseListener(new DoubleClickListener(e -> openArticle(table.rowAtPoint(e.getPoint()))));
        // One scroll pane serves every tab. Swing allows a component only one parent, so adding it
        // to a tab's panel moves it there.
        scrollPane = new JScrollPane(table);

        bar.setFloatable(false);
        if (!ContexteBourse.isDockingFrameMode()) {
            bar.add(new SwitchFrameButton(model, () -> listener));
        }
        JButton feedsButton = new JButton(Messages.getLocalizedString("titre.fluxRSS"));
        // The menu is rebuilt on each click, so it reflects the feeds and selection at that
        // moment.
        feedsButton.addActionListener(e -> buildFeedsMenu().show(feedsButton, 0, feedsButton.getHeight()));
        bar.add(feedsButton);
        JButton refreshButton = new JButton(Messages.getLocalizedString("word.refresh"));
        refreshButton.addActionListener(e -> {
            if (itemListener != null) {
                Integer feedId = selectedFeedId();
                // The all-feeds tab has a null feed id, which is sent as 0.
                itemListener.refreshFeed(feedId == null ? 0 : feedId);
            }
        });
        bar.add(refreshButton);
        bar.setVisible(model.getOption("toolbar.onoff", true));

        tabs.addChangeListener(e -> {
            if (!rebuilding) {
                showSelectedTab();
            }
        });
        add(bar, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    public void setItemListener(FeedListener itemListener) {
        this.itemListener = itemListener;
    }

    /** Destinataire des commandes du bouton de detachement de la fenetre. */
    public void setListener(MainActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reconstruit les onglets d'apres la selection de flux de la fenetre, puis la table.
     */
    public void refresh() {
        Set<Integer> selected = model.selectedFeedIds();
        // The selected feed is read before the tabs are removed, so the same feed can be selected
        // again afterwards.
        Integer current = selectedFeedId();
        rebuilding = true;
        tabs.removeAll();
        tabFeeds.clear();
        addTab(Messages.getLocalizedString("word.all"), null);
        // Tabs follow the DAO's feed order. A selected id with no stored feed gets no tab.
        for (RssFeed feed : new RssFeedDao().loadFeeds()) {
            if (selected.contains(feed.getId())) {
                addTab(feed.getOrigin(), feed.getId());
            }
        }
        rebuilding = false;
        // indexOf(null) finds the all-feeds tab at 0. A feed that lost its tab gives -1, which
        // Math.max turns into 0. Example: feed 7 was shown and then deselected, so the all-feeds
        // tab is selected.
        int index = tabFeeds.indexOf(current);
        tabs.setSelectedIndex(Math.max(index, 0));
        showSelectedTab();
    }

    private void addTab(String title, Integer feedId) {
        tabFeeds.add(feedId);
        tabs.addTab(title, new JPanel(new BorderLayout()));
    }

    /** Flux de l'onglet choisi, null pour tous les flux. */
    private Integer selectedFeedId() {
        int index = tabs.getSelectedIndex();
        // With no tab, the result is null, the same as the all-feeds tab.
        return index < 0 ? null : tabFeeds.get(index);
    }

    private void showSelectedTab() {
        int index = tabs.getSelectedIndex();
        if (index < 0) {
            return;
        }
        ((JPanel) tabs.getComponentAt(index)).add(scrollPane, BorderLayout.CENTER);
        reloadItems();
    }

    /**
     * Les news d'un flux viennent d'etre lues : la table est rechargee si l'onglet choisi les montre.
     */
    public void setFilter(RssFeedReader reader) {
        // The table model and tabs are only touched on the event thread, whatever thread announces
        // the read.
        SwingUtilities.invokeLater(() -> {
            Integer feedId = selectedFeedId();
            if (feedId == null || feedId == reader.getId()) {
                reloadItems();
            }
        });
    }

    /** Les news de l'onglet choisi, de la plus recente a la plus ancienne. */
    List<RssItem> visibleItems() {
        Integer feedId = selectedFeedId();
        List<RssItem> items = new ArrayList<>();
        for (RssItem item : ScreenRegistry.getInstance().getAllItems()) {
            // The null test comes first, so feedId is unboxed for the id comparison only when it
            // refers to a feed. The registry's order is kept.
            if (feedId == null || item.getFeed().getId() == feedId) {
                items.add(item);
            }
        }
        return items;
    }

    private void reloadItems() {
        itemsModel.setRows(visibleItems());
        itemsModel.fireTableDataChanged();
    }

    private void openArticle(int row) {
        if (row < 0) {
            return;
        }
        // Converting the view row to a model index keeps this right even though sorting is off.
        RssItem item = itemsModel.getRows().get(table.convertRowIndexToModel(row));
        new ArticleDialog(frame.getFrame(), Messages.getLocalizedString("titre.fluxRSS"), item).show(this);
    }

    /**
     * Menu des flux enregistres : une case par flux pour le lire ou non, l'ajout d'un flux et la
     * suppression d'un flux.
     */
    private JPopupMenu buildFeedsMenu() {
        JPopupMenu menu = new JPopupMenu();
        RssFeedDao dao = new RssFeedDao();
        Set<Integer> selected = model.selectedFeedIds();
        List<RssFeed> feeds = dao.loadFeeds();
        for (RssFeed feed : feeds) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(feed.getOrigin() + " (" + feed.getAddress() + ")",
                    selected.contains(feed.getId()));
            // Checking a feed adds it to the selection and rebuilds the tabs. Unchecking removes
            // it from the frame's selection and tells the listener to drop it.
            item.addActionListener(e -> {
                if (item.isSelected()) {
                    itemListener.setSelection(Collections.singleton(feed.getId()), true);
                    refresh();
                } else {
                    frame.removeFromSelection(feed.getId());
                    itemListener.removeFeed(feed);
                }
            });
            menu.add(item);
        }
        menu.addSeparator();
        JMenuItem add = new JMenuItem(Messages.getLocalizedString("verb.add") + "...");
        add.addActionListener(e -> addFeed(dao));
        menu.add(add);
        JMenuItem delete = new JMenuItem(Messages.getLocalizedString("verb.delete") + "...");
        delete.addActionListener(e -> {
            // The choices are the feeds loaded when the menu was built, shown by their source name
            // through RssFeed.toString. A cancelled dialog returns null.
            RssFeed feed = (RssFeed) JOptionPane.showInputDialog(this, Messages.getLocalizedString("verb.delete"),
                    Messages.getLocalizedString("titre.fluxRSS"), JOptionPane.QUESTION_MESSAGE, null,
                    feeds.toArray(), null);
            if (feed != null) {
                // The feed is deleted from storage first, then taken out of the selection and the
                // listener.
                dao.deleteFeed(feed);
                frame.removeFromSelection(feed.getId());
                itemListener.removeFeed(feed);
            }
        });
        menu.add(delete);
        return menu;
    }

    private void addFeed(RssFeedDao dao) {
        String address = JOptionPane.showInputDialog(this, Messages.getLocalizedString("word.address"),
                "https://");
        // Cancelling or leaving the address blank, including the prefilled prefix when it is only
        // erased, adds nothing. A blank name on the next prompt also stops.
        if (address == null || address.trim().isEmpty()) {
            return;
        }
        String name = JOptionPane.showInputDialog(this, Messages.getLocalizedString("word.name"));
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        // New feeds take the default locale's language and start enabled. The id passed on to
        // setSelection is feed.getId() as it stands after dao.addFeed.
        RssFeed feed = new RssFeed(0, name.trim(), address.trim(), java.util.Locale.getDefault().getLanguage(), true);
        dao.addFeed(feed);
        itemListener.setSelection(Collections.singleton(feed.getId()), true);
        refresh();
    }

    /** Taille de police relative de la table. */
    public void setFontRatio(float ratio) {
        Font font = FontFactory.scaleFont(ratio);
        table.setFont(font);
        // The row height follows the scaled font, plus one pixel.
        table.setRowHeight(getFontMetrics(font).getHeight() + 1);
    }

    public void repaintItems() {
        table.repaint();
    }

    public void setToolbarVisible(boolean visible) {
        bar.setVisible(visible);
    }
}
