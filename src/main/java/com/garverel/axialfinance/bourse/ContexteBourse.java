/*
 * Holds application-wide state in static fields so that any class can reach the main window,
 * menus, screens, factories and flags without passing references around. Startup code fills it
 * through the setters and the rest of the program reads it through the getters. Only the locale,
 * the data path and the two maps start with values, so every other getter returns null until its
 * setter has run. A string-keyed map stores further objects by name, and detachable frames are
 * remembered per frame type through weak references.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.bourse.logo.SplashWindow;
import com.garverel.axialfinance.graphiques.AbstractGraphScreen;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.fundamentals.FundamentalPanel2;
import com.garverel.axialfinance.panels.AnalysisViewer;
import com.garverel.axialfinance.panels.BasePanel;
import com.garverel.axialfinance.portfolios.PortfolioScreen;
import com.garverel.axialfinance.trading.rules.RulesEditor;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.commun.AppDirectories;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declared abstract and made only of static members, so it serves as a holder and is never
 * instantiated.
 */
public abstract class ContexteBourse {

	protected static Locale locale = Locale.FRENCH;
	/**
	 * Relative to the process working directory. The data archiver in the sync code reads this
	 * path when it is constructed, so the path must be set before then.
	 */
	protected static String dataPath = "./data/";
	protected static SplashWindow splash;
	protected static MainFrame platform;
	protected static MainMenuBar menuBourse;
	protected static ComponentManager componentManager;
	protected static GraphRegistry indicateurViewFactory;
	protected static IndicateurFactory indicateurFactory;
	protected static SignalFactory signalFactory;

	protected static StockSelection stocksModel;
	protected static StocksPanel panelStocks;

	protected static AbstractGraphScreen ecranGraphiques;
	protected static GraphEventListener ecranListener;
	protected static RulesEditor reglesScreeningEditor;
	protected static PortfolioScreen ecranPortfolio;
	protected static BasePanel ecranAideTrading;
	protected static FundamentalPanel2 ecranAnalyseFondamentale;

	protected static MainTabbedPane2 ongletGeneral;

	protected static boolean modeDownAutoWorking;
	protected static AnalysisViewer frameShowAnalyse;
	protected static boolean brokerIBselected;

	protected static ProgressListener2 statusMessageListener;

	/**
	 * Keyed by frame type, so each type holds at most one frame. The weak references let a closed
	 * frame be garbage-collected instead of being kept alive by this registry.
	 */
	private static Map<FrameType, WeakReference<DetachableFrame>> selectedFrameDetachables =
	        new EnumMap<FrameType, WeakReference<DetachableFrame>>(FrameType.class);

	/**
	 * Raw, untyped map shared through put and get. Callers cast what they read back, as the
	 * shutdown sequence does for the journal frames.
	 */
	private static Map values = new HashMap();

	public static Locale getLocale() {
		return locale;
	}

	public static void setLocale(Locale locale) {
		ContexteBourse.locale = locale;
	}

	public static String getDataPath() {
		return dataPath;
	}

	public static void setDataPath(String dataPath) {
		ContexteBourse.dataPath = dataPath;
	}

	/**
	 * Picks the log directory from the build flavour. The platform build gets a per-user
	 * application data folder named after the window title, and the commodities build gets its own
	 * fixed folder. Any other case falls back to the working directory. The platform branch is
	 * tested first, so the commodities folder is used only when that first condition fails.
	 */
	public static File getLogDirectory() {
		if (PlatformInfo.isPlatform() && !System.getProperties().contains("dev")) {
			return new File(AppDirectories.buildAppDataPath("Fortuneo", PlatformInfo.getWindowTitle()));
		}
		else if (PlatformInfo.isCommodities()) {
			return new File(AppDirectories.buildAppDataPath("Ariane Software", "Commodities"));
		}

		return new File(".");
	}

	public static MainFrame getPlatform() {
		return platform;
	}

	public static void setPlatform(MainFrame platform) {
		ContexteBourse.platform = platform;
	}

	/**
	 * True when either the commodities flag or the platform flag is set.
	 */
	public static boolean isDockingFrameMode() {
		return PlatformInfo.isCommodities() || PlatformInfo.isPlatform();
	}

	public static GraphRegistry getIndicateurViewFactory() {
		return indicateurViewFactory;
	}

	public static void setIndicateurViewFactory(GraphRegistry indicateurViewFactory) {
		ContexteBourse.indicateurViewFactory = indicateurViewFactory;
	}

	public static IndicateurFactory getIndicateurFactory() {
		return indicateurFactory;
	}

	public static void setIndicateurFactory(IndicateurFactory indicateurFactory) {
		ContexteBourse.indicateurFactory = indicateurFactory;
	}

	public static SignalFactory getSignalFactory() {
		return signalFactory;
	}

	public static void setSignalFactory(SignalFactory signalFactory) {
		ContexteBourse.signalFactory = signalFactory;
	}

	public static void setOngletGeneral(MainTabbedPane2 ongletGeneral) {
		ContexteBourse.ongletGeneral = ongletGeneral;
	}

	public static MainTabbedPane2 getOngletGeneral() {
		return ongletGeneral;
	}

	public static MainMenuBar getMenuBourse() {
		return menuBourse;
	}

	public static void setMenuBourse(MainMenuBar bourseMenu) {
		ContexteBourse.menuBourse = bourseMenu;
	}

	/**
	 * Stores the screen both as the chart screen and as the current graph event listener. A later
	 * setEcranListener call replaces only the listener, while a later setEcranGraphiques call
	 * overwrites any listener set before it.
	 */
	public static void setEcranGraphiques(AbstractGraphScreen ecranGraphiques) {
		ContexteBourse.ecranGraphiques = ecranGraphiques;
		ContexteBourse.ecranListener = ecranGraphiques;
	}

	public static AbstractGraphScreen getEcranGraphiques() {
		return ecranGraphiques;
	}

	public static void setEcranListener(GraphEventListener ecranListener) {
		ContexteBourse.ecranListener = ecranListener;
	}

	public static GraphEventListener getEcranListener() {
		return ecranListener;
	}

	public static void setReglesScreeningEditor(RulesEditor screen) {
		ContexteBourse.reglesScreeningEditor = screen;
	}

	public static RulesEditor getReglesScreeningEditor() {
		return reglesScreeningEditor;
	}

	public static void setEcranAideTrading(BasePanel panelStrategies) {
		ContexteBourse.ecranAideTrading = panelStrategies;
	}

	public static BasePanel getEcranAideTrading() {
		return ecranAideTrading;
	}

	public static SplashWindow getSplash() {
		return splash;
	}

	public static void setSplash(SplashWindow splash) {
		ContexteBourse.splash = splash;
	}

	public static ComponentManager getComponentManager() {
		return componentManager;
	}

	public static void setComponentManager(ComponentManager componentManager) {
		ContexteBourse.componentManager = componentManager;
	}

	public static StocksPanel getPanelStocks() {
		return panelStocks;
	}

	public static void setPanelStocks(StocksPanel panelStocks) {
		ContexteBourse.panelStocks = panelStocks;
	}

	public static StockSelection getStocksModel() {
		return stocksModel;
	}

	public static void setStocksModel(StockSelection stocksModel) {
		ContexteBourse.stocksModel = stocksModel;
	}

	public static PortfolioScreen getEcranPortfolio() {
		return ecranPortfolio;
	}

	public static void setEcranPortfolio(PortfolioScreen panelportefeuille) {
		ContexteBourse.ecranPortfolio = panelportefeuille;
	}

	public static FundamentalPanel2 getEcranAnalyseFondamentale() {
		return ecranAnalyseFondamentale;
	}

	public static void setEcranAnalyseFondamentale(FundamentalPanel2 ecranAnalyseFondamentale) {
		ContexteBourse.ecranAnalyseFondamentale = ecranAnalyseFondamentale;
	}

	public static boolean isModeDownAutoWorking() {
		return modeDownAutoWorking;
	}

	public static void setModeDownAutoWorking(boolean modeDownAutoWorking) {
		ContexteBourse.modeDownAutoWorking = modeDownAutoWorking;
	}

	public static AnalysisViewer getFrameShowAnalyse() {
		return frameShowAnalyse;
	}

	public static void setFrameShowAnalyse(AnalysisViewer frameShowAnalyse) {
		ContexteBourse.frameShowAnalyse = frameShowAnalyse;
	}

	public static boolean isBrokerIBselected() {
		return brokerIBselected;
	}

	public static void setBrokerIBselected(boolean brokerIBselected) {
		ContexteBourse.brokerIBselected = brokerIBselected;
	}

	public static DetachableFrame getSelectedFrameDetachable(FrameType type) {
		WeakReference<DetachableFrame> ref = selectedFrameDetachables.get(type);
		// Returns null both when no frame of this type was ever recorded and when the recorded
		// frame has since been collected.
		return (ref == null) ? null : ref.get();
	}

	public static void setSelectedFrameDetachable(DetachableFrame frame) {
		// A null frame is ignored, leaving the previous selection in place. Otherwise the frame
		// replaces whatever frame of the same type was stored.
		if (frame != null) {
			selectedFrameDetachables.put(frame.getFrameSettings().getType(), new WeakReference<DetachableFrame>(frame));
		}
	}

	public static ProgressListener2 getStatusMessageListener() {
		return statusMessageListener;
	}

	public static void setStatusMessageListener(ProgressListener2 statusMessageListener) {
		ContexteBourse.statusMessageListener = statusMessageListener;
	}

	public static void put(String key, Object value) {
		values.put(key, value);
	}

	public static Object get(String key) {
		return values.get(key);
	}

	/**
	 * The argument is not consulted; the answer depends only on whether the commodities flag is
	 * set.
	 */
	public static boolean isFrameInconifiable(FrameType frameType) {
		return !PlatformInfo.isCommodities();
	}

}
