package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Fenetre de telechargement des cours.
 *
 * @see com.garverel.axialfinance.downloads.QuoteDownloadThread
 */
public class DownloadDialog extends DialogFrame implements DownloadListener {

    private JTabbedPane marketTabs;
    private Exchange exchange;
    private MarketsPanel marketsPanel;
    private PersonalListsPanel listsPanel;
    private MarketStocksPanel stocksPanel;
    
    private DownloadPeriodPanel periodPanel;
    private JButton closeButton;
    private JButton downloadButton;
    private QuoteDownloadThread downloader;
    private Timer progressTimer;
    
    private JPanel contentPanel = new JPanel();
    private JProgressBar progressBar;
	 
	private Map<Object, List<Abonnement>> connectedSubscriptions = new HashMap<>();
	private Map<Object, List<Abonnement>> expiredSubscriptions = new HashMap<>();
	private Map<Object, List<Abonnement>> pendingSubscriptions = new HashMap<>();

    private Configuration config;

    private Logger logger = Logger.getLogger(getClass().getName());
    
    public static int MARKETS_TAB = 0;
    public static int LISTS_TAB = 1;
    public static int STOCKS_TAB = 2;
    

    /**
     * Cree une fenetre de téléchargement.
     *
     * @param title titre de la fenetre
     * @param parent composant parent
     */
    public DownloadDialog(String title, Frame parent) {
        super(title, parent);
        setModal(false);
        Icons.applyIcon(this, Icons.chevronIcon);
        
        loadConfig();
        
        JPanel topPanel = new JPanel(new MigLayout("center, ins 0", "[]1u[]"));
        
        JLabel flagLabel = new JLabel();
        topPanel.add(flagLabel);

        ExchangeComboBox2 exchangeBox = new ExchangeComboBox2();
        exchangeBox.setMaximumRowCount(20);
        topPanel.add(exchangeBox);
        
        try {
            // pays par defaut
            exchangeBox.selectExchangeById(config.getInt("clicquotes.exchange", 3));
        } catch (Exception e) {
            if (exchangeBox.getItemCount() > 1) {
                exchangeBox.setSelectedIndex(1);
            }
        }
        exchange = exchangeBox.getSelectedExchange();
        flagLabel.setIcon(FlagIcons.getFlagIconForExchange(exchange));
        // The listener reads periodPanel, which is assigned further down; that is fine only
        // because no selection event fires before the constructor finishes.
        exchangeBox.addActionListener(e-> {
            exchange = exchangeBox.getSelectedExchange();
            flagLabel.setIcon(FlagIcons.getFlagIconForExchange(exchange));
            marketsPanel.loadSegments(exchange, false);
            stocksPanel.selectExchange(exchange, config);
            periodPanel.load(exchange, config);
            // Autosave is on in loadConfig, so each exchange change is written to down.properties
            // straight away.
            config.setProperty("clicquotes.exchange", exchange.getId());
        });
        marketTabs = createMarketTabs();
        contentPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.add(marketTabs, BorderLayout.CENTER);
        // These loads must follow createMarketTabs, because marketsPanel and stocksPanel are only
        // created there.
        marketsPanel.loadSegments(exchange, false);
        stocksPanel.selectExchange(exchange, config);

        periodPanel = new DownloadPeriodPanel();
        periodPanel.load(exchange, config);

        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        
        closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(e-> {
                dispose();
                if (downloader != null) {
                    downloader.cancel();
                }
            });

        downloadButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.download"),
                Messages.getLocalizedString("tip.downquotes"));
        downloadButton.addActionListener(e-> {
            if (!ContexteBourse.isModeDownAutoWorking()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The download is prepared on the event thread; the downloader runs on its own
                // thread. The wait cursor stays until startDownload's finally block resets it.
                startDownload();
            } else {
                JOptionPane.showMessageDialog(DownloadDialog.this,
                        Messages.getLocalizedString("mes.downrefused2"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        getRootPane().setDefaultButton(downloadButton);
        addCentre(topPanel, contentPanel, periodPanel, progressBar);
        addBas(downloadButton, closeButton);

        pack();
        WindowPlacement.centerOnComponent(parent, this);
        setResizable(false);
        // Closing the window cancels a running download in the same way as the Close button.
        addWindowListener(new WindowCloseListener2(e-> {
            if (downloader != null) {
                downloader.cancel();
            }
        }));
    }
    
    private JTabbedPane createMarketTabs() {
        marketsPanel = new MarketsPanel();
        listsPanel = new PersonalListsPanel();
        stocksPanel = new MarketStocksPanel();
        // Fixed preferred size for the tab area; the dialog is packed around it and then made
        // non-resizable, so this sets the final window size.
        JTabbedPane tabs = new JTabbedPane();
        tabs.setPreferredSize(new Dimension(316 , 245));
        tabs.add(marketsPanel, Messages.getLocalizedString("word.markets"), MARKETS_TAB);
        tabs.add(listsPanel, Messages.getLocalizedString("word.lists"), LISTS_TAB);
        tabs.add(stocksPanel, Messages.getLocalizedString("word.stocks"), STOCKS_TAB);
        tabs.addChangeListener(e-> {
                JTabbedPane source = (JTabbedPane) e.getSource();
                if (source.getSelectedComponent() == marketsPanel) {
                    config.setProperty("onglet.down.eod", String.valueOf(MARKETS_TAB));
                } else if (source.getSelectedComponent() == listsPanel) {
                    config.setProperty("onglet.down.eod", String.valueOf(LISTS_TAB));
                } else if (source.getSelectedComponent() == stocksPanel) {
                    config.setProperty("onglet.down.eod", String.valueOf(STOCKS_TAB));
                }
            });
        // The saved tab index is restored after the change listener is attached, so restoring it
        // also writes the same value back to the config. A stored value outside 0 to 2 makes
        // setSelectedIndex throw.
        tabs.setSelectedIndex(config.getInt("onglet.down.eod", MARKETS_TAB));
        return tabs;
    }

    /**
     * Stocke un abonnement qui a pu etre souscri via la connection.
     *
     * @param connection connection associee a l'abonnement
     * @param subscription infos sur l'abonnement qui est souscrit
     */
	@Override
    public void addConnectedSubscription(Object connection, Abonnement subscription) {
        addSubscription(connectedSubscriptions, connection, subscription);
    }

	@Override
    public void addExpiredSubscription(Object connection, Abonnement subscription) {
        addSubscription(expiredSubscriptions, connection, subscription);
    }

	@Override
    public void addPendingSubscription(Object connection, Abonnement subscription) {
        addSubscription(pendingSubscriptions, connection, subscription);
    }

    private void addSubscription(Map<Object, List<Abonnement>> subs, Object connection, Abonnement subscription) {
        // Keeps one list per connection; repeated calls for the same connection append to the same
        // list, duplicates included.
        subs.computeIfAbsent(connection, o-> {
        	return new ArrayList<>();
        }).add(subscription);
    }

    /**
     * Indique que la connection est demarre.
     */
	@Override
    public void showConnecting() {
        SwingUtilities.invokeLater(()-> showStatus(Messages.getLocalizedString("mes.opencon")));
    }

    /**
     * Met a jour le pourcentage de progression du telechargements des cours.
     * Cette methode est appelee par les threads qui telecharge les cours.
     *
     * @param progress le pourcentage de telechargement effectue
     */
	@Override
    public void updateProgress(int progress) {
        SwingUtilities.invokeLater(()-> setProgressValue(progress));
    }

    /**
     * Met a jour le texte de progression du telechargements des cours.
     * Cette methode est appelee par les threads qui telecharge les cours.
     *
     * @param current nombre de telechargement effectue
     * @param total nombre total de telechargements
     */
	@Override
    public void setProgressRatio(int current, int total) {
        SwingUtilities.invokeLater(()-> {
                // The text ratio is shown only once a real progress value has arrived. Before that
                // the bar stays indeterminate and keeps its login text.
                if (progressBar.getValue() > 0) {
                    progressBar.setString(current + " / " + total);
                }
            });
    }

    /**
     * Rapport a l'utilisateur du résultat du telechargement (ferme, expire, etc)
     * et termine l'etat de la barre de progression.
     */
	@Override
    public void onDownloadFinished(boolean success, String message) {
        // Shown on the event thread after the progress the download has queued, and before its
        // thread ends and the timer closes the dialog. A cancelled download has interrupted its
        // thread: the end is still queued, without waiting for it.
        try {
            SwingUtilities.invokeAndWait(() -> showEnd(success, message));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void showEnd(boolean success, String message) {
        // The status follows a priority order. Any connected subscription means a normal close.
        // Otherwise, any expired subscription gives the expired message, and only pending
        // subscriptions, or none at all, give the no-subscription message.
        if (success) {
                setProgressValue(100);
                if (!connectedSubscriptions.isEmpty())  {
                    showStatus(Messages.getLocalizedString("mes.closecon"));
                } else {
                    if (pendingSubscriptions.isEmpty() && expiredSubscriptions.isEmpty())  {
                        showStatus(Messages.getLocalizedString("mes.abon.none"));
                    } else {
                        if (pendingSubscriptions.isEmpty() && ! expiredSubscriptions.isEmpty()) {
                            showStatus(Messages.getLocalizedString("mes.abon.expired"));
                        } else {
                            if (! pendingSubscriptions.isEmpty() && expiredSubscriptions.isEmpty()) {
                                showStatus(Messages.getLocalizedString("mes.abon.none"));
                            } else {
                                showStatus(Messages.getLocalizedString("mes.abon.expired"));
                            }
                        }
                    }
                }
            } else {
            showStatus(message);
        }
        // painted now: the timer's tick may come next and keep the event thread for its pause
        progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());
    }

    /**
     * Lance une thread pour telecharger les cours, affiche un message d'erreur
     * si la date de debut choisie est dans le futur.
     */
    private void startDownload() {
        // This runs on the event thread, so it may touch Swing components and show dialogs
        // directly.
        try {
            Date today = new Date();
            // test date future pas d'auto down dans le futur
            Date startDate = periodPanel.getStartDate();
            // A start date later than now is refused. A start date equal to now is allowed.
            if (startDate.compareTo(today) > 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(DownloadDialog.this,
                        Messages.getLocalizedString("mes.wrongrequest"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
                    
            
            if (!checkSelection()) {
                return;
            }
            // nette cache des abonnements
            connectedSubscriptions.clear();
            expiredSubscriptions.clear();
            pendingSubscriptions.clear();

            // In day-by-day mode the downloader class is loaded by name from this package. That
            // path never registers this dialog as the finish listener, so onDownloadFinished is
            // not called here.
            if (PlatformInfo.isDayByDay()) {
                Class<?> cl = this.getClass();
                cl = Class.forName(cl.getPackage().getName()+".DownloadDayByDay");
                downloader = (QuoteDownloadThread) cl.newInstance();
            } else {
                downloader = new QuoteDownloadThread();
                downloader.setFinishListener(this);
            }

            // prevenir l'utilisateur que la connection s'etablie
            WindowPlacement.disableRecursively(marketTabs);
            WindowPlacement.disableRecursively(periodPanel);
            progressBar.setIndeterminate(true);
            progressBar.setString(Messages.getLocalizedString("mes.loginon"));
        
            if (marketTabs.getSelectedIndex() == MARKETS_TAB) {
                downloader.setSegments(getSelectedSegments());
            } else {
                downloader.setStocks(getSelectedStocks());
            }
            
            // The end of the period is the same "today" that was checked against the start date
            // above.
            downloader.setFullDownload(true);
            downloader.setPeriod(periodPanel.getStartDate(), today);
            
            setButtonsEnabled(false);
            downloader.start();
        
            // Every 400 ms the timer checks whether the thread has ended. When it has, it restores
            // the buttons, records the download date for the exchange and closes the dialog. The
            // 1.5 s sleep runs on the event thread, so the final status stays visible but the UI
            // freezes meanwhile.
            progressTimer = new Timer(400, event-> {
                if (! downloader.isRunning()) {
                    if (downloader.isStalled()) {
                        downloader.cancel();
                    }

                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    setButtonsEnabled(true);
                    progressTimer.stop();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        
                    }
                    // The last download date is stored per exchange under the key "last_" plus the
                    // exchange id, for example last_3.
                    config.setProperty("last_"+exchange.getId(), PriceFormats.getSlashDate().format(today));
                    dispose();
                }
            });
            progressTimer.start();
        } catch (Exception e) {
            logger.log(Level.SEVERE,e.getMessage(), e);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Definit l'etat des boutons.
     *
     * @param enable <code>true</code> pour activer les boutons,
     * <code>false</code> pour les desactiver.
     */
    public void setButtonsEnabled(boolean enable) {
        downloadButton.setEnabled(enable);
        closeButton.setEnabled(enable);
	}

    /**
     * Selectionne l'onglet correspondant a l'index indique
     *
     * @param tab numero d'onglet
     * @see #MARKETS_TAB
     * @see #LISTS_TAB
     * @see #STOCKS_TAB
     */
    public void selectTab(int tab) {
        marketTabs.setSelectedIndex(tab);
    }

    /**
     * Retourne les segments qui sont selectionnes dans l'onglet
     * Marches.
     *
     * @return les segments selectionnes dans l'onglet marches
     */
    public List<Segment> getSelectedSegments() {
        List<Segment> segments = new ArrayList<>(marketsPanel.getSelectedSegments());
        // Segments are sorted by id so the downloader gets them in a stable order, whatever order
        // the panel returns.
        segments.sort(Comparator.comparing(Segment::getId));
        return segments;
    }

    /**
     * Retourne les stocks qui sont choisis pour le telechargement. Si l'onglet selectionne
     * est celui des listes, ce sont les titres appartenant aux listes qui sont retournes.
     * Si c'est celui des titres, ce sont les titres selectionnes. Sinon, l'ensemble est vide.
     *
     * @return les stocks qui sont choisis pour le telechargement
     */
    public Set<Stock> getSelectedStocks() {
        if (marketTabs.getSelectedIndex() == LISTS_TAB) {
            return listsPanel.getSelectedStocks();
        } else if (marketTabs.getSelectedIndex() == STOCKS_TAB) {
            return stocksPanel.getSelectedStocks();
        } else {
            // On the markets tab, stocks are not used; segments are sent instead.
            return Collections.emptySet();
        }
    }
    
    // gestion des parametres
    private void loadConfig() {
        try {
            Configuration configuration = new PropertiesConfiguration();
            File source = new File(ContexteBourse.getDataPath(), "props_var/down.properties");
            ((PropertiesConfiguration)configuration).setFile(source);
            // A missing file is not an error. The config starts empty and autosave creates the
            // file on the first setProperty.
            if (source.exists()) {
                ((PropertiesConfiguration)configuration).load();
            }
            ((PropertiesConfiguration)configuration).setAutoSave(true);
            config = configuration;
        } catch (ConfigurationException e1) {
            // If this fails, config stays null and the constructor fails on its first config
            // access.
            logger.log(Level.SEVERE,e1.getMessage(), e1);
        }
    }

    private boolean checkSelection() {
        // An empty selection is refused before anything is cleared or disabled, so the dialog
        // stays usable.
        if (marketTabs.getSelectedIndex() == MARKETS_TAB && marketsPanel.getSelectedSegments().isEmpty()) {
                JOptionPane.showMessageDialog(DownloadDialog.this,
                        Messages.getLocalizedString("mes.frmleverage"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((marketTabs.getSelectedIndex() == LISTS_TAB || marketTabs.getSelectedIndex() == STOCKS_TAB) && getSelectedStocks().isEmpty()) {
                JOptionPane.showMessageDialog(DownloadDialog.this,
                        Messages.getLocalizedString("mes.noselstock"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private void showStatus(String text) {
        progressBar.setString(text);
	}

    private void setProgressValue(int value) {
        // Any real value takes the bar out of indeterminate mode, which was turned on while the
        // connection opens.
        progressBar.setIndeterminate(false);
        progressBar.setValue(value);
    }


}
