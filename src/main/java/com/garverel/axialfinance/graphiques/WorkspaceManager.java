package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.persistence.WorkspaceDao;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.apache.commons.configuration.Configuration;

/**
 * Modèle de l'écran graphique : l'espace de travail courant (les modèles de ses fenêtres) et les
 * fenêtres ouvertes, par type. Une seule instance est partagée (clé de configuration
 * "ecrangraph.model").
 * <p>
 * L'espace de travail affiché est toujours enregistré sous l'identifiant 0 ; l'index d'écran
 * retient l'espace enregistré dont il provient.
 * </p>
 */
public class WorkspaceManager {

	/** Préférence qui retient l'espace de travail affiché. */
	public static final String SCREEN_INDEX_KEY = "ecran.config.index";

	/** Nombre maximal de fenêtres d'un même type temps réel. */
	private static final int MAX_FRAMES_PER_TYPE = 10;

	private final Logger logger = Logger.getLogger(getClass().getName());
	private final Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	private ScreenConfig currentScreen;
	private InternalFrameTaskBar listener;

	/**
	 * Indique si les fenêtres de ce type sont proposées dans cette édition : sans flux temps réel
	 * (Premier, Day By Day), seuls les graphes, grilles et actualités le sont.
	 */
	public static boolean isFrameTypeVisible(FrameType type) {
		// In these two editions every other frame type is hidden and can never be opened, whatever
		// the count.
		if (PlatformInfo.isPremier() || PlatformInfo.isDayByDay()) {
			return type == FrameType.GRAPHE || type == FrameType.GRID || type == FrameType.NEWS;
		}
		return true;
	}

	public void setListener(InternalFrameTaskBar listener) {
		this.listener = listener;
	}

	public ScreenConfig getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(ScreenConfig currentScreen) {
		this.currentScreen = currentScreen;
	}

	public int getScreenIndex() {
		// With no data configuration the index always reads 0, and setScreenIndex is silently
		// ignored.
		return config != null ? config.getInt(SCREEN_INDEX_KEY, 0) : 0;
	}

	public void setScreenIndex(int index) {
		if (config != null) {
			config.setProperty(SCREEN_INDEX_KEY, index);
		}
	}

	/** Nom de l'espace de travail enregistré d'où vient l'écran, "?" s'il n'existe plus. */
	public String getScreenName() {
		for (ScreenConfig screen : getDao().listWorkspacesByRank()) {
			// Matching is by stored index, which is reread from the configuration on each pass;
			// with no match the loop ends and "?" is returned.
			if (screen.getIndex() == getScreenIndex()) {
				return screen.getName();
			}
		}
		return "?";
	}

	private WorkspaceDao getDao() {
		return (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");
	}

	/**
	 * Relit l'espace de travail affiché lors de la dernière session ; sans enregistrement, l'écran
	 * part vide.
	 */
	public void restoreWorkspace() {
		// The displayed workspace always lives under id 0, so that is what is reloaded; the screen
		// index only names the saved workspace it came from.
		ScreenConfig screen = getDao().loadWorkspace(0);
		if (screen == null) {
			logger.info("Pas d'espace de travail enregistré, écran vide");
			// The empty fallback also takes id 0, the slot of the displayed workspace.
			screen = new ScreenConfig(0);
			screen.setName("Default");
		}
		currentScreen = screen;
	}

	/** Ajoute une fenêtre ouverte et met à jour les compteurs de la barre des tâches. */
	public void addFrame(BaseFrame frame, FrameType type) {
		register(frame, type);
		fireFramesChanged();
	}

	public void removeFrame(BaseFrame frame, FrameType type) {
		unregister(frame, type);
		fireFramesChanged();
	}

	/** Enregistre une fenêtre sans toucher aux compteurs (graphes d'une grille). */
	public void register(BaseFrame frame, FrameType type) {
		GraphRegistry.getInstance().add(frame, type);
	}

	public void unregister(BaseFrame frame, FrameType type) {
		GraphRegistry.getInstance().remove(frame, type);
	}

	private void fireFramesChanged() {
		if (listener != null) {
			listener.updateCounters(this);
		}
	}

	public List<BaseFrame> getFramesOfType(FrameType type) {
		return GraphRegistry.getInstance().getGraphs(type);
	}

	public List<BaseFrame> getAllFrames() {
		return GraphRegistry.getInstance().getAll();
	}

	public int countFrames(FrameType type) {
		return GraphRegistry.getInstance().countOf(type);
	}

	public boolean isFrameAllowed(FrameType type) {
		// The limit counts every frame in the registry for that type, including those added with
		// register, which does not touch the counters.
		return isFrameTypeVisible(type) && countFrames(type) < MAX_FRAMES_PER_TYPE;
	}

	/**
	 * Oublie toutes les fenêtres ouvertes, avant l'affichage d'un autre espace de travail.
	 */
	public void closeAllFrames() {
		GraphRegistry.getInstance().clear();
		if (listener != null) {
			// The counters are reset directly because the registry was just emptied;
			// updateCounters would only recount nothing.
			listener.resetCounters();
		}
	}

	/**
	 * Réduit (mode 1) ou rétablit (mode 0) les fenêtres détachées, avec la fenêtre principale.
	 */
	public void moveAllFrames(int mode) {
		for (BaseFrame frame : getAllFrames()) {
			setExternalState(frame, mode);
		}
	}

	/**
	 * Réduit (mode 1) ou rétablit (mode 0) les fenêtres détachées du type de code donné, sauf
	 * celle d'identifiant donné, qui vient de changer d'état.
	 */
	public void moveFramesOfType(int id, String typeCode, int mode) {
		for (BaseFrame frame : getFramesOfType(FrameType.fromCode(typeCode))) {
			// Frames with no type are always moved; only the frame whose type id equals id is
			// skipped.
			if (frame.getFrameType() == null || frame.getFrameType().getId() != id) {
				setExternalState(frame, mode);
			}
		}
	}

	private void setExternalState(BaseFrame frame, int mode) {
		DetachableFrame holder = frame.getFrameHolder();
		// A frame that was never detached has no external window and is left as it is.
		JFrame external = holder != null ? holder.getExternalFrame() : null;
		if (external != null) {
			// Only the maximized bits are kept, so any mode other than 1 restores the window but
			// keeps it maximized. Example: MAXIMIZED_BOTH | ICONIFIED with mode 0 becomes
			// MAXIMIZED_BOTH.
			int maximized = external.getExtendedState() & JFrame.MAXIMIZED_BOTH;
			external.setExtendedState(mode == 1 ? maximized | JFrame.ICONIFIED : maximized);
		}
	}
}
