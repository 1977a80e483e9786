package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ProgressListener;
import com.garverel.axialfinance.commons.KeyBindings;
import com.garverel.axialfinance.commons.display.StockListener;
import com.garverel.stocksmanager.model.Stock;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Contrôleur d'une fenêtre de l'espace de travail (graphe, tableau, carnet...). Son contenu est
 * placé dans un {@link DetachableFrame}, fenêtre interne du bureau ou fenêtre détachée, qui lui
 * signale sa fermeture, ses déplacements et ses changements de taille ; il prévient à son tour
 * l'écran graphique, son écouteur.
 */
public abstract class BaseFrame implements StockListener, ProgressListener, MainActionListener {

	protected JDesktopPane desktopPane;
	protected Stock stock;
	protected DetachableFrame frameHolder;
	protected GraphEventListener frameListener;
	/** Le conteneur qui reçoit les raccourcis clavier de la fenêtre. */
	protected KeyBindings layoutSettings;
	/** Racine de la fenêtre hôte, pour un contenu placé hors d'un DetachableFrame (grille). */
	protected JRootPane rootPane;
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	protected Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Set on the first close notification and never reset, so a controller closes only once.
	 */
	private boolean closed;

	/**
	 * Le modèle de la fenêtre : par défaut celui de son DetachableFrame.
	 */
	public FrameModel getFrameType() {
		// The result is null when no DetachableFrame is attached; getSettings and getContent
		// follow the same rule.
		return frameHolder != null ? frameHolder.getFrameSettings() : null;
	}

	public FrameModel getSettings() {
		return getFrameType();
	}

	public FrameModel getContent() {
		return getFrameType();
	}

	/** Composant principal du contenu. */
	public JComponent getMainComponent() {
		return frameHolder != null ? frameHolder.getContentPanel() : null;
	}

	public JComponent getContentComponent() {
		return getMainComponent();
	}

	public DetachableFrame getFrameHolder() {
		return frameHolder;
	}

	public DetachableFrame getDetachableFrame() {
		return frameHolder;
	}

	public GraphEventListener getFrameListener() {
		return frameListener;
	}

	public void setFrameListener(GraphEventListener listener) {
		this.frameListener = listener;
	}

	/** La fenêtre hôte : la fenêtre détachée, ou la fenêtre principale. */
	public JFrame getFrame() {
		// Without a DetachableFrame, the main platform window is the host.
		return frameHolder != null ? frameHolder.getHostFrame() : ContexteBourse.getPlatform();
	}

	public void addPropertyListener(String property, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(property, listener);
	}

	/** Titre de la fenêtre. */
	protected String getTitle() {
		return getBaseTitle();
	}

	/** Titre de base : le libellé du type de fenêtre. */
	protected String getBaseTitle() {
		FrameModel model = getFrameType();
		// The title is empty when there is no model or the model has no type.
		return model != null && model.getType() != null ? model.getType().getLabel() : "";
	}

	/**
	 * Rattache la fenêtre au conteneur qui reçoit ses raccourcis clavier, puis les déclare.
	 */
	public void attachContainer(KeyBindings container) {
		this.layoutSettings = container;
		// Called after the container is stored, so subclasses can register their shortcuts on it.
		onLayoutChanged();
	}

	/** Déclare les raccourcis clavier de la fenêtre auprès de son conteneur. */
	protected void onLayoutChanged() {
	}

	// ----- Notifications du DetachableFrame -----

	/**
	 * La fenêtre hôte vient d'être fermée. Une fenêtre n'est fermée qu'une fois, même si sa
	 * fermeture referme son hôte.
	 */
	public void fireFrameClosed(FrameRequest request) {
		// Guards against re-entry when closing the content also closes its host, which then
		// notifies again.
		if (closed) {
			return;
		}
		closed = true;
		closeFrame(request);
	}

	public void fireFrameResized(FrameRequest request) {
		resizeFrame(request);
	}

	public void fireLayoutChanged(FrameRequest request) {
		// Shortcuts are redeclared only once a container has been attached through
		// attachContainer.
		if (layoutSettings != null) {
			onLayoutChanged();
		}
	}

	public void fireFrameMoved(FrameRequest request) {
		refreshFrame(request);
	}

	/** Libère la fenêtre fermée et prévient l'écran. */
	public void closeFrame(FrameRequest request) {
		// The data is released first; only then does the chain onAddDisplay → onClose notify
		// frameListener. A subclass overriding onAddDisplay(GraphEvent) changes what closing does.
		onClosed();
		onAddDisplay(request);
	}

	public void onAddDisplay(FrameRequest request) {
		// The cast selects the GraphEvent overload. Without it this call would resolve to this
		// same method and recurse.
		onAddDisplay((GraphEvent) request);
	}

	@Override
	public void onAddDisplay(GraphEvent event) {
		onClose(event);
	}

	/** Prévient l'écran de la fermeture de la fenêtre. */
	public void onClose(GraphEvent event) {
		if (frameListener != null) {
			frameListener.onFrameClosed(event);
		}
	}

	public void resizeFrame(FrameRequest request) {
	}

	public void refreshFrame(FrameRequest request) {
	}

	public void resetFrame(FrameRequest request) {
	}

	public void toggleFrameVisibility(FrameRequest request) {
	}

	// ----- Cycle de vie et évènements de l'écran -----

	/** La fenêtre est ouverte : elle s'abonne à ses données. */
	public void onOpened() {
	}

	/** La fenêtre est fermée : elle se désabonne de ses données. */
	public void onClosed() {
	}

	/** Changement d'espace de travail : la fenêtre est refermée. */
	public void onRefresh() {
		if (frameHolder != null) {
			// Only frames with a holder are disposed; without one, a workspace change leaves the
			// controller as it is.
			frameHolder.disposeFrame();
		}
	}

	public void onSelectionChanged(boolean selected) {
	}

	public void onFocusChanged(boolean focused) {
	}

	public void onDataChanged() {
	}

	public void setWindowState(int state) {
	}

	/** Une valeur déposée sur la fenêtre, ou choisie pour elle. */
	@Override
	public void onStockSelected(Stock stock) {
		this.stock = stock;
	}

	/** La valeur a été supprimée. */
	public void onStockRemoved(Stock stock) {
	}

	/** Les données de la valeur ont changé. */
	public void onStockUpdated(Stock stock) {
	}

	public void onAddChart(FrameRequest request) {
		// The cast selects the GraphEvent overload. Without it the call would recurse into this
		// method.
		onAddChart((GraphEvent) request);
	}

	/** La fenêtre affiche la valeur de l'évènement. */
	@Override
	public void onAddChart(GraphEvent event) {
		// An event without a stock sets the current stock to null.
		onStockSelected(event.getStock());
	}

	/** Détache la fenêtre, ou la rattache au bureau. */
	@Override
	public void onAddSummary(GraphEvent event) {
		FrameModel model = getFrameType();
		if (model != null) {
			// Each call flips the state, so two successive events return the frame to where it
			// was.
			model.setFloatable(!model.isFloatable());
		}
	}

	@Override
	public void onAddList(GraphEvent event) {
	}

	@Override
	public void onAddTable(GraphEvent event) {
	}

	@Override
	public void onAddSupport(GraphEvent event) {
	}

	/** Taille de police des graphes modifiée. */
	@Override
	public void setProgress(float ratio) {
	}

	@Override
	public void setProgressAnimated(float ratio, boolean saved) {
	}
}
