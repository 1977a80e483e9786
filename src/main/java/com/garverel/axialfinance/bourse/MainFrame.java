/*
 * Builds the main window and registers it, its stock model, stock panel, menu bar and tab pane in
 * ContexteBourse so other components can reach them. The menu bar and tab pane are looked up by
 * key from the component manager. The stock list panel is docked on the west side, shown in its
 * own always-on-top frame, or hidden, as stored in the configuration. Listeners write window size,
 * position and state back to the configuration, and closing, a JVM shutdown or a macOS quit
 * request all end up starting the ShutdownThread. Callers must call restoreSession after
 * construction to reload panels and clear the initializing flag.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.bourse.logo.SplashWindow;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ScreenLayout;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ComponentMoveListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.commun.ui.listeners.WindowIconifyListener;
import com.garverel.commun.ui.listeners.WindowOpenListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.SystemUtils;
import org.madlonkay.desktopsupport.DesktopSupport;

/**
 * Fenetre principale
 * 
 */
public class MainFrame extends JFrame {
  
  /** Le panel liste des valeurs */
  private StocksPanel panelStocks;
  /**
   * Tab pane looked up under "onglet.general"; restoreSession selects the stored tab in it.
   */
  private MainTabbedPane2 ongletGeneral;
  private MainMenuBar menuBourse;
  /**
   * True from the start of initialize until restoreSession has restored the stock panel and menu
   * preferences; read through isInitializing.
   */
  private boolean initializing;

  /** Le thread capable d'interrompre l'application */
  protected ShutdownThread shutdownTask;
  /**
   * Holds the screen in the center and, when docked, the stock list panel in the west.
   */
  private JPanel mainPanel;
  /**
   * Wraps panelStocks; setListVisibility moves this one panel between mainPanel and
   * stocksListFrame.
   */
  private JPanel stocksListPanel;
  private JFrame stocksListFrame;
  protected SplashWindow splash; 

  /** configuration */
  protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

  protected Logger logger = Logger.getLogger(getClass().getName());
  

  /**
   * Rï¿½cupere la configuration et lance l'initialisation
   */
  public MainFrame() {
    // The splash must already be in the context, because initialize writes progress messages to
    // it.
    splash = ContexteBourse.getSplash();
    initialize();
  }
  
  public void onLoaded() {
    
  }
  
  /**
   * Initialisation des composants
   */
  protected void initialize() {
    splash.setMessage(Messages.getLocalizedString("mes.brs.2"));
    
    // Enregistre la frame principale dans le contexte
    ContexteBourse.setPlatform(this);
    // Stays true until restoreSession has run.
    initializing = true;
    
    // Fixe l'icone et le titre 
    Icons.applyDefaultIcons(this);
    setTitle(PlatformInfo.getFullTitle());
    
    logger.info("Instantie stocksModel et panelStocks");
    // Model and panel are stored in the context before the menu and tabs are looked up.
    StockSelection stocksModel = new StockSelection();
    ContexteBourse.setStocksModel(stocksModel);
    panelStocks = new StocksPanel(stocksModel);
    ContexteBourse.setPanelStocks(panelStocks);

    logger.info("Instantie le menu general");
    // The casts assume the component manager returns these concrete types for these keys.
    menuBourse = (MainMenuBar) ContexteBourse.getComponentManager().lookup("menu.bourse");
    ContexteBourse.setMenuBourse(menuBourse);

    setJMenuBar(menuBourse);

    logger.info("Instantie panelOnglets");
    // conteneur des onglets
    JPanel panelOnglet = new JPanel();
    panelOnglet.setLayout(new GridLayout(1,1));

    ongletGeneral = (MainTabbedPane2)ContexteBourse.getComponentManager().lookup("onglet.general");
    panelOnglet.add(ongletGeneral);
    ContexteBourse.setOngletGeneral(ongletGeneral);
    
    stocksListPanel = new JPanel(new GridLayout(1,1));
    // Docked width comes from ScreenLayout.sideWidth, the same default width the detached frame
    // uses.
    stocksListPanel.setPreferredSize(new Dimension(ScreenLayout.sideWidth, 500));
    stocksListPanel.add(panelStocks);
    // The detached frame is created before setListVisibility runs, because that method may move
    // the panel into it.
    stocksListFrame = createListFrame();
    
    // Conteneur de l'ecran
    JPanel panelEcran = new JPanel(new BorderLayout());
    panelEcran.add(panelOnglet, BorderLayout.CENTER);
    
    mainPanel = new JPanel(new BorderLayout());
    
    try {
      // Both flags default to true, which docks the list; if reading them throws, the list is
      // docked anyway. setListVisibility also writes the flags back.
      setListVisibility(config.getBoolean("listepersoon", true), config.getBoolean("listepersofixe", true));
    } catch (Exception ex) {
      setListVisibility(true, true);
    }
    mainPanel.add(panelEcran, BorderLayout.CENTER);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Bounds are restored before setVisible so the window first appears at its saved place.
    restoreWindowBounds();

    // visible
    setVisible(true);
    // Keeps the splash above the frame that was just shown.
    splash.toFront();

    // Listener sur la fermeture
    addWindowListener(new WindowCloseListener2(e->{
      // Closing the window shuts down with saving skipped.
      logger.info("Fermeture de l'application par la frame...");
      shutdown();
    }));
    // Listener sur l'icone de la fenetre & sur l'ouverture de la fenetre
    addWindowListener(new WindowIconifyListener(e->setScreenMode(1)));
    // Iconifying passes mode 1 and opening passes mode 0 to setScreenMode.
    addWindowListener(new WindowOpenListener(e->setScreenMode(0)));
    // Listener sur l'etat de la fenetre
    addWindowStateListener(e->config.setProperty("bourse.ext.state", getExtendedState()));
    addComponentListener(new ComponentResizeListener(e->{
        config.setProperty("bourse.width", getWidth());
        config.setProperty("bourse.height", getHeight());
    }));
    addComponentListener(new ComponentMoveListener(e->{
        config.setProperty("bourse.org.x", getX());
        config.setProperty("bourse.org.y", getY());
    }));

    // When the JVM stops, the ShutdownThread runs with saving enabled, unless it has already
    // finished.
    Runtime.getRuntime().addShutdownHook(new Thread(()->{
        // Interruption par le systeme
        if (!shutdownTask.isFinished()) {
          logger.info("Fermeture de l'application par interruption");
          shutdownTask.setSkipSave(false);
          shutdownTask.start();
        }
    }));

    // On macOS, sudden termination is disabled and quit requests go through AppQuitHandler; a
    // failure here is only logged.
    if (SystemUtils.IS_OS_MAC_OSX) {
      try {
        logger.info("Enregistrement de l'ApplicationListener");
        DesktopSupport.getSupport().disableSuddenTermination();
        DesktopSupport.getSupport().setQuitHandler(new AppQuitHandler(this));
      } catch (Exception ex) {
        logger.log(Level.SEVERE, "Impossible d'enregistrer l'ApplicationListener", ex);
      }
    }

    // recupere le thread d'interruption
    shutdownTask = (ShutdownThread)ContexteBourse.getComponentManager().lookup("theend");

    // si la version de démo
    if (PlatformInfo.isDemo()) {
      com.garverel.axialfinance.commons.DemoDialog demoDialog = new com.garverel.axialfinance.commons.DemoDialog();
      // The splash is disposed before the demo dialog is shown.
      splash.dispose();
      demoDialog.show();
    }
  }

  public void shutdown() {
    // shutdownTask is null until it is looked up near the end of initialize.
    if (shutdownTask != null) {
      shutdownTask.setSkipSave(true);
      shutdownTask.start();
    }
  }
  
  /**
   * Restores the stock panel and menu preferences, then the portfolio, charting, stored tab,
   * trading aid and day-by-day screens, in that order.
   */
  public void restoreSession(SplashWindow splashWindow) {   
    splashWindow.setMessage(Messages.getLocalizedString("mes.brs.3"));
    
    // restaure la liste des valeurs
    logger.info("Restore liste des valeurs");
    panelStocks.restoreState();
    menuBourse.loadPreferences();
    // From here on isInitializing reports false, before the screens are restored.
    initializing = false;
    
    if (ContexteBourse.getEcranPortfolio()!=null) {
      // restaure l'ecran portfolio
      logger.info("Restore EcranPortfolio");
      ContexteBourse.getEcranPortfolio().restore();
    }

    // restaure l'ecran charting
    logger.info("Restore EcranGraphiques");
    ContexteBourse.getEcranGraphiques().reloadWorkspace();
    
    // sélectionne l'onglet enregistré, sinon le premier
    if (ongletGeneral.getTabCount() > config.getInt("ongletmain", 0)) {
      // The saved tab is used only if it exists; for example, with 3 tabs and a saved index of 5,
      // tab 0 is selected.
      ongletGeneral.setSelectedIndex(config.getInt("ongletmain", 0));
    } else {
      ongletGeneral.setSelectedIndex(0);
    }

    // restaure l'aide trading
    logger.info("Restore EcranAideTrading");
    ContexteBourse.getEcranAideTrading().initialize();
    
    if (PlatformInfo.isDayByDay()) {
      // restaure l'ecran DBD
      logger.info("Restore EcranDBD");
      ongletGeneral.onShow();
    }

  }
  
  public void onDispose() {
    
  }
  
  public boolean isInitializing() {
    return initializing;
  }

  /**
   * Switches to the charts tab before selecting the stock in the list.
   */
  public void selectStock(Stock foseValeur) {
    ongletGeneral.selectCharts();
    panelStocks.selectStock(foseValeur);
  }

  /**
   * Selects the fundamental-analysis tab and its first sub-tab, then the stock.
   */
  public void selectStockAnalysis(Stock foseStock) {
    // je selectionne l'onglet Analyse Fondamentale et l'onglet Synthèse
    ongletGeneral.selectFundamental();
    ContexteBourse.getEcranAnalyseFondamentale().selectTab(0);
    panelStocks.selectStock(foseStock);
  }

  /**
   * Saves both flags, then applies one of three layouts: onPerso false hides the list everywhere;
   * onPerso and onFixe true dock it west; onPerso true with onFixe false moves the panel into the
   * separate frame and shows that frame.
   */
  public void setListVisibility(boolean onPerso, boolean onFixe) {
    config.setProperty("listepersoon", onPerso);
    config.setProperty("listepersofixe", onFixe);
    
    // affiche ou supprime le panneau fixe 
    if (!onPerso) {
      // Masque le widget liste
      mainPanel.remove(stocksListPanel);
      stocksListFrame.setVisible(false);
    } else if (onFixe) {
      mainPanel.add(stocksListPanel, BorderLayout.WEST);
      stocksListFrame.setVisible(false);
    } else {
      // Detache et attache
      mainPanel.remove(stocksListPanel);
      stocksListFrame.getContentPane().add(stocksListPanel, BorderLayout.CENTER);
      stocksListFrame.setVisible(true);
    }
    
    // Refreshes the layout after the panel was added or removed.
    mainPanel.updateUI();
  }
  
  /**
   * Creation du frame pour la liste des valeurs 
   */
  private JFrame createListFrame() {
    // Defaults are x 0, y 80, width sideWidth and height screen height minus 105, so a 1080-pixel
    // screen gives 975. ensureVisibleOnScreen then adjusts the stored bounds to the screen.
    final JFrame frame = new JFrame(Messages.getLocalizedString("lib.liststocks"));
    Icons.applyDefaultIcons(frame);
    int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
    int x = config.getInt("liste.valeur.x0", 0);
    int y = config.getInt("liste.valeur.y0", 80);
    int width = config.getInt("liste.valeur.w", ScreenLayout.sideWidth);
    int height = config.getInt("liste.valeur.h", screenHeight-105);
    frame.setSize(new Dimension(width, height));
    frame.setLocation(x, y);
    WindowPlacement.ensureVisibleOnScreen(frame);
    frame.setAlwaysOnTop(true);
    frame.getContentPane().setLayout(new BorderLayout());
    
    // Closing this frame only records the list as hidden and reloads the menu preferences; it does
    // not call setListVisibility.
    frame.addWindowListener(new WindowCloseListener2(e->{
        // Demande de fermeture /false pour la visibilite  
        config.setProperty("listepersoon", Boolean.FALSE);
        menuBourse.loadPreferences();
    }));

    // A resize also stores the position, because resizing from a left or top edge moves the
    // origin.
    frame.addComponentListener(new ComponentResizeListener(e->{
      /** La taille de la fenetre liste a change */
      config.setProperty("liste.valeur.w", frame.getWidth());
      config.setProperty("liste.valeur.h", frame.getHeight());
      config.setProperty("liste.valeur.x0", frame.getX());
      config.setProperty("liste.valeur.y0", frame.getY());
    }));

    frame.addComponentListener(new ComponentMoveListener(e->{
      /** La fenetre liste a ete deplacee */
      config.setProperty("liste.valeur.x0", frame.getX());
      config.setProperty("liste.valeur.y0", frame.getY());
    }));
    
    return frame;
  }
  
  /**
   * Bounds are applied to a throwaway frame that is never shown, so ensureVisibleOnScreen can
   * correct them before they are copied. Defaults are 0,0 and 800x600 with a maximized state.
   */
  protected void restoreWindowBounds() {
    // Restaure la taille et la position enregistrees de la fenetre
    JFrame frame = new JFrame();
    frame.setLocation(config.getInt("bourse.org.x", 0), config.getInt("bourse.org.y", 0));
    frame.setSize(config.getInt("bourse.width", 800), config.getInt("bourse.height", 600));
    WindowPlacement.ensureVisibleOnScreen(frame);
    setLocation(frame.getLocation());
    int w = frame.getWidth();
    int h = frame.getHeight();
    // A width of 100 or less, or a height of 30 or less, is treated as unset: the window is
    // maximized and its current size is stored.
    if ((w > 100) && (h > 30)) {
      setSize(w, h);
      setExtendedState(config.getInt("bourse.ext.state", Frame.MAXIMIZED_BOTH));
    } else {
      // La taille de la fenetre n'est pas fixï¿½e (!!)
      setExtendedState(Frame.MAXIMIZED_BOTH);
      config.setProperty("bourse.width", getWidth());
      config.setProperty("bourse.height", getHeight());
    }

  }
  
  public GraphContext getChartPanel() {
    return ContexteBourse.getEcranGraphiques().getGraphContext();
  }
  
  protected void setScreenMode(int mode) {
    // The workspace manager is fetched from the context under "ecranModel"; the cast assumes that
    // type.
    WorkspaceManager ecranModel = (WorkspaceManager)ContexteBourse.get("ecranModel");
    ecranModel.moveAllFrames(mode);
  }
 
  
}
