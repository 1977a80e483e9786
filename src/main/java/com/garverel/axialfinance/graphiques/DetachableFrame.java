package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.KeyBindings;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.LazyIcon;
import com.garverel.commun.ui.events.WindowActivateListener;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.commun.ui.listeners.WindowFocusListener;
import com.garverel.commun.ui.listeners.WindowIconifyListener;
import com.garverel.commun.ui.listeners.WindowOpenListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.apache.commons.configuration.Configuration;

/**
 * Client window.
 *
 */
public class DetachableFrame extends JComponent implements PropertyChangeListener, KeyBindings {

	private BaseFrame graphManager;

	private JDesktopPane desktop;

	/**
	 * Frame settings. This is the "model" for this "controlled" component.
	 */
	private FrameModel frameSettings;

	/**
	 * Internal frame container.
	 */
	private JInternalFrame internalFrame;

	/**
	 * External frame container.
	 */
	private JFrame externalFrame;

	/**
	 * Client panel content.
	 */
	private JPanel contentPanel;

	/**
	 * Window style identified by icon.
	 */
	private LazyIcon frameStyle;

	/**
	 * Private input map use internally.
	 */
	private InputMap inputMap = new InputMap();

	/**
	 * Private action map use internally.
	 */
	private ActionMap actionMap = new ActionMap();
	
	/**
	 * Internal bounds listener.
	 */
	private ComponentListener boundsListener = new BoundsListener();
	
	/**
	 * Persistence The common place where user preference are saved.
	 */
	private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
	
	
	/**
	 * Log.
	 */
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Ctor.
	 * 
	 * @param manager
	 * @param desktopPane
	 */
	public DetachableFrame(BaseFrame manager, JDesktopPane desktopPane) {
		graphManager = manager;
		desktop = desktopPane;
		graphManager.addPropertyListener("frame.title", e -> {
			// The title is forwarded to whichever container currently exists, or dropped when
			// there is none.
			setFrameTitle((String) e.getNewValue());
		});
	}

	/**
	 * Update the window title, either internal or external window.
	 * 
	 * @param title
	 */
	private void setFrameTitle(String title) {
		if (internalFrame != null) {
			internalFrame.setTitle(title);
		} else if (externalFrame != null) {
			externalFrame.setTitle(title);
		}
	}

	@Override
	public JRootPane getRootPane() {
		if (internalFrame != null) {
			return internalFrame.getRootPane();
		} else if (externalFrame != null) {
			return externalFrame.getRootPane();
		}
		return null;
	}

	/**
	 * returns the external frame if detached, null otherwise.
	 * 
	 * @return
	 */
	public JFrame getExternalFrame() {
		return externalFrame;
	}

	/**
	 * Returns the internal frame if not detached, null otherwise.
	 * 
	 * @return
	 */
	public JInternalFrame getInternalFrame() {
		return internalFrame;
	}

	/**
	 * Sets a graphic style (an icon) for the frame.
	 * 
	 * @param frameStyle
	 */
	public void setFrameStyle(LazyIcon frameStyle) {
		this.frameStyle = frameStyle;
	}

	/**
	 * @return graphic frame style.
	 */
	public LazyIcon getFrameStyle() {
		return frameStyle;
	}

	

	/**
	 * returns frame settings.
	 * 
	 * @return
	 */
	public FrameModel getFrameSettings() {
		return frameSettings;
	}

	/**
	 * Sets the frame settings.
	 * 
	 * @param frameSettings
	 */
	public void setFrameSettings(FrameModel frameSettings) {
		// Each call adds another listener, so calling this twice with the same model toggles the
		// frame twice per change.
		this.frameSettings = frameSettings;
		// listen if graphic is detached
		frameSettings.addPropertyChangeListener("floatable", this);
	}

	/**
	 * Return the content panel.
	 * 
	 * @return
	 */
	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Removes the frame listeners, disposes the frame and releases the frame
	 * resources.
	 *
	 */
	public void disposeFrame() {
		// This relies on the floatable flag matching the container that currently exists. A null
		// container here would throw.
		if (frameSettings.isFloatable()) {
			removeWindowListeners(externalFrame);
			externalFrame.dispose();
		} else {
			removeInternalFrameListeners(internalFrame);
			internalFrame.dispose();
		}
		onFrameClosed();
	}

	/**
	 * sets outer frame container bounds.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (internalFrame != null) {
			internalFrame.setBounds(x, y, width, height);
		} else if (externalFrame != null) {
			externalFrame.setBounds(x, y, width, height);
		}
	}

	/**
	 * @return frame bounds.
	 */
	@Override
	public Rectangle getBounds() {
		// This assumes frameSettings has been set and that the container matching floatable
		// exists.
		if (frameSettings.isFloatable()) {
			return externalFrame.getBounds();
		}
		return internalFrame.getBounds();
	}

	/**
	 * @return true if frame is active.
	 */
	public boolean isFrameActive() {
		if (frameSettings.isFloatable()) {
			return externalFrame.isActive();
		}
		return internalFrame.isSelected();
	}

	/**
	 * Sets the frame focused.
	 * 
	 * @param focused the state.
	 */
	public void setFrameFocused(boolean focused) {
		if (frameSettings.isFloatable()) {
			externalFrame.transferFocus();
		} else {
			// A vetoed selection is ignored. For an external frame the focused flag is ignored and
			// focus is only transferred.
			try {
				internalFrame.setSelected(focused);
			} catch (PropertyVetoException e) {
			}
		}
	}

	/**
	 * Permet d'activer la possibilité d'iconifier la fenêtre.
	 * 
	 * @param iconifiable state if the frame is iconifiable.
	 */
	public void setFrameIconifiable(boolean iconifiable) {
		if (!frameSettings.isFloatable()) {
			internalFrame.setIconifiable(iconifiable);
		}
	}

	/**
	 * Permet d'activer la possibilité de fermer la fenêtre.
	 * 
	 * @param closable state if the frame is closable.
	 */
	public void setFrameClosable(boolean closable) {
		if (!frameSettings.isFloatable()) {
			internalFrame.setClosable(closable);
		}
	}

	/**
	 * @return hosting frame for the client panel, either client platform, or
	 *         detachable frame if detached.
	 */
	public JFrame getHostFrame() {
		if (frameSettings.isFloatable()) {
			return externalFrame;
		}
		// While docked, the client platform window hosts the panel.
		return ContexteBourse.getPlatform();
	}

	/**
	 * Restores a persisted frame at the given location and size.
	 * 
	 * @param point
	 * @param dim
	 */
	public void restoreFrame(Point point, Dimension dim) {
		if (frameSettings.isFloatable()) {
			createExternalFrame(point, dim);
		} else {
			createInternalFrame(point, dim);
		}
	}

	/**
	 * Disposes the current frame container, internal or external.
	 */
	public void releaseFrame() {
		if (frameSettings.isFloatable()) {
			disposeExternalFrame();
		} else {
			disposeInternalFrame();
		}
	}

	/**
	 * dispose internal frame.
	 */
	private void disposeInternalFrame() {
		internalFrame.dispose();
		internalFrame = null;
	}

	/**
	 * dispose external frame.
	 */
	private void disposeExternalFrame() {
		externalFrame.dispose();
		externalFrame = null;
	}

	/**
	 * Assign the client content to this frame.
	 * 
	 * @param panel
	 */
	public void setContentPanel(JPanel panel) {
		this.contentPanel = panel;
		// The model's display transform is updated whenever the panel moves to another screen
		// configuration. A null configuration, meaning the panel is not displayable, is skipped.
		contentPanel.addPropertyChangeListener("graphicsConfiguration", evt -> {
			if (panel.getGraphicsConfiguration() != null) {
				frameSettings.setDefaultTransform(panel.getGraphicsConfiguration().getDefaultTransform());
			}
		});
	}

	/**
	 * Transform internal frame into an external frame.
	 */
	private void toExternal() {
		// The screen location is read before the internal frame is disposed, because a disposed
		// frame has no screen position to give.
		Point location = internalFrame.getLocationOnScreen();
		Dimension size = internalFrame.getSize();
		removeInternalFrameListeners(internalFrame);
		// Listeners are removed before disposal so that disposing does not trigger onFrameClosed
		// and report the frame as closed while it is only being moved to a window.
		disposeInternalFrame();
		createExternalFrame(location, size);
		frameSettings.setFrameLocation(location);
		frameSettings.setFrameSize(size);
	}

	/**
	 * Transform external frame into an internal frame.
	 */
	private void toInternal() {
		// save frame state
		Rectangle deskBounds = new Rectangle(desktop.getLocationOnScreen(), desktop.getSize());
		Point location = externalFrame.getLocationOnScreen();

		// Is this frame bounds is totally outside the desktop bounds.
		Rectangle bounds = externalFrame.getBounds();
		Dimension size = externalFrame.getSize();

		// When the window fits on the desktop it keeps its size and is only shifted back toward
		// the desktop on an axis where it lies entirely outside. With the desktop spanning x
		// 0..1000 and the window spanning 1200..1500, tx = 1000 - 1500 = -500, so the window then
		// spans 700..1000.
		if (bounds.width <= deskBounds.width && bounds.height <= deskBounds.height) {
			double tx = 0, ty = 0;
			if (bounds.getMinX() > deskBounds.getMaxX()) {
				tx = (deskBounds.getMaxX() - bounds.getMaxX());
			} else if (bounds.getMaxX() < deskBounds.getMinX()) {
				tx = (deskBounds.getMinX() - bounds.getMinX());
			}

			if (bounds.getMinY() > deskBounds.getMaxY()) {
				ty = (deskBounds.getMaxY() - bounds.getMaxY());
			} else if (bounds.getMinY() < deskBounds.getMinY()) {
				ty = (deskBounds.getMinY() - bounds.getMinY());
			}

			location.translate((int) tx, (int) ty);
		} else {

			// When the window is wider or taller than the desktop, each side is clamped to the
			// desktop and the window is placed at the desktop origin.
			size = new Dimension((int) Math.min(deskBounds.getWidth(), bounds.getWidth()),
					(int) Math.min(deskBounds.getHeight(), bounds.getHeight()));
			location = desktop.getLocationOnScreen();
		}

		// release resources
		location.translate((int) -(desktop.getLocationOnScreen().getX()),
				(int) -(desktop.getLocationOnScreen().getY()));
		// Window listeners are removed first so that disposing the external frame does not run the
		// closing listener and fire a frame-closed event during a detach toggle.
		removeWindowListeners(externalFrame);
		disposeExternalFrame();
		// The location was converted above from screen coordinates to coordinates relative to the
		// desktop, which is what the internal frame's reshape expects.
		createInternalFrame(location, size);
		frameSettings.setFrameLocation(location);
		frameSettings.setFrameSize(size);
		((JFrame) (internalFrame.getTopLevelAncestor())).setState(JFrame.NORMAL);
		((JFrame) (internalFrame.getTopLevelAncestor())).toFront();
	}

	/**
	 * Creates the frame container.
	 * 
	 * @param location
	 * @param size
	 */
	private void createExternalFrame(Point location, Dimension size) {
		externalFrame = new JFrame(graphManager.getTitle());
		externalFrame.toFront();
		// graphic frame size
		externalFrame.setSize(size);
		// frame location
		externalFrame.setLocation(location);
		// frame icon
		if (frameStyle != null) {
			Icons.applyIconImages(externalFrame, frameStyle.getImages());
		}
		// content
		externalFrame.getContentPane().setLayout(new BorderLayout());
		externalFrame.getContentPane().add(contentPanel);

		externalFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// set opened frame state according to stored settings
		if (frameSettings.getFrameState() == FrameState.ICONIFIED) {
			iconifyFrame();
		} else if (frameSettings.getFrameState() == FrameState.EXTENDED) {
			externalFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}

		// finally show frame
		externalFrame.setVisible(true);

		logger.info( "createExternalFrame id=" + graphManager.getSettings().getId()
														+ " " + graphManager.getTitle() + " at x=" + graphManager.getSettings().getFrameLocation().getX()
														+ "  y=" + graphManager.getSettings().getFrameLocation().getY() + "  dim w="
														+ graphManager.getSettings().getFrameSize().getWidth() + "  h="
														+ graphManager.getSettings().getFrameSize().getHeight() + "  etat="
														+ frameSettings.getFrameState());

		externalFrame.addWindowFocusListener(new WindowFocusListener(e -> {
			ContexteBourse.setSelectedFrameDetachable(this);
		}));

		// copy the registered key and action bindings to the frame root pane
		copyInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap, externalFrame.getRootPane());
		copyActionMap(actionMap, externalFrame.getRootPane());

		addWindowListeners(externalFrame);
		addStateListener(externalFrame);

		// bounds listener
		addBoundsListeners();

		// The newly created frame becomes the selected detachable frame.
		ContexteBourse.setSelectedFrameDetachable(this);
	}

	/**
	 * Create the frame container.
	 * <p/>
	 * 
	 * @param point
	 * @param dim
	 */
	private void createInternalFrame(Point point, Dimension dim) {

		boolean isFrameInconifiable = ContexteBourse.isFrameInconifiable(graphManager.getSettings().getKind());

		// create internal frame
		internalFrame = new JInternalFrame(graphManager.getTitle(), true, true, true, isFrameInconifiable);
		// The internal frame is added to the desktop and selected before it is given content and
		// bounds. Its state is restored last, after its listeners are attached, so iconifying goes
		// through the normal path.
		internalFrame.putClientProperty("JInternalFrame.frameType", "normal");
		setVisible(true);
		desktop.add(internalFrame);
		try {
			internalFrame.setSelected(true);
		} catch (PropertyVetoException e1) {
			e1.printStackTrace();
		}

		// content
		internalFrame.getContentPane().setLayout(new BorderLayout());
		internalFrame.getContentPane().add(contentPanel, BorderLayout.CENTER);

		// frameStyle must be set before an internal frame is created, because it is dereferenced
		// here without a null check, unlike in createExternalFrame.
		internalFrame.setFrameIcon(frameStyle.getIcon());
		internalFrame.setBackground(Color.WHITE);

		// graphic frame size
		internalFrame.reshape((int) point.getX(), (int) point.getY(), (int) dim.getWidth(), (int) dim.getHeight());
		internalFrame.show();
		internalFrame.toFront();

		// add listeners
		addInternalFrameListeners(internalFrame);
		addBoundsListeners();

		copyInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap, internalFrame.getRootPane());
		copyActionMap(actionMap, internalFrame.getRootPane());

		ContexteBourse.setSelectedFrameDetachable(this);

		// set opened frame state
		if (frameSettings.getFrameState() == FrameState.ICONIFIED) {
			iconifyFrame();
		} else if (frameSettings.getFrameState() == FrameState.EXTENDED) {
			try {
				internalFrame.setMaximum(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
	}

	private void copyInputMap(int condition, InputMap map, JRootPane rootPane) {
		KeyStroke[] keys = map.allKeys();
		if (keys != null) {
			for (KeyStroke stroke : keys) {
				rootPane.getInputMap(condition).put(stroke, map.get(stroke));
			}
		}
	}

	private void copyActionMap(ActionMap map, JRootPane rootPane) {
		Object[] keys = map.keys();
		if (keys != null) {
			for (Object key : keys) {
				rootPane.getActionMap().put(key, map.get(key));
			}
		}
	}

	@Override
	public void bindKey(KeyStroke key, Object command) {
		inputMap.put(key, command);
		// Bindings are also stored in the private maps so that they can be copied onto the new
		// root pane after each internal/external switch. This line needs a live container, because
		// getRootPane returns null when neither frame exists.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, command);
	}

	@Override
	public void bindAction(Object key, Action value) {
		// As with bindKey, the binding is kept locally so it survives recreation of the container.
		actionMap.put(key, value);
		getRootPane().getActionMap().put(key, value);
	}

	@Override
	public void setLocation(Point point) {
		if (internalFrame != null) {
			internalFrame.setLocation(point);
		} else if (externalFrame != null) {
			externalFrame.setLocation(point);
		}
	}

	/**
	 * Sets the window size.
	 * 
	 * @param dimension
	 */
	public void setFrameSize(Dimension dimension) {
		if (internalFrame != null) {
			internalFrame.setSize(dimension);
		} else if (externalFrame != null) {
			externalFrame.setSize(dimension);
		}
	}

	/**
	 * Allows window resizing.
	 * 
	 * @param resizable
	 */
	public void setFrameResizable(boolean resizable) {
		if (internalFrame != null) {
			internalFrame.setResizable(resizable);
			internalFrame.setMaximizable(resizable);
		} else if (externalFrame != null) {
			externalFrame.setResizable(resizable);
		}
	}

	/**
	 * Disable drag if necessary.
	 * 
	 * @param draggable
	 */
	public void setFrameDraggable(boolean draggable) {
		if (internalFrame != null) {
			if (!draggable) {
				// removes drag listener
				BasicInternalFrameUI internalUI = (BasicInternalFrameUI) internalFrame.getUI();
				Component component = internalUI.getNorthPane();
				MouseMotionListener[] listeners = component.getListeners(MouseMotionListener.class);
				for (MouseMotionListener listener : listeners) {
					component.removeMouseMotionListener(listener);
				}
			}
		}
	}

	/**
	 * Sets the window maximized or normalized according to the given parameter.
	 * 
	 * @param state flag to maximize or normalize window.
	 */
	public void setFrameMaximized(boolean state) {
		if (internalFrame != null) {
			try {
				internalFrame.setMaximum(state);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		} else if (externalFrame != null) {
			externalFrame.setExtendedState(state ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
		}
	}

	
	/**
	 * Adds the bounds listener to the current frame container.
	 */
	private void addBoundsListeners() {
		if (internalFrame != null) {
			internalFrame.addComponentListener(boundsListener);
		} else if (externalFrame != null) {
			// Both the content pane and the frame are observed, so one resize of an external frame
			// can fire this listener twice.
			externalFrame.getContentPane().addComponentListener(boundsListener);
			externalFrame.addComponentListener(boundsListener);
		}
	}

	/**
	 * Marks this frame as the selected one when it gets the focus.
	 *
	 */
	private void activateFrame() {
		ContexteBourse.setSelectedFrameDetachable(this);
	}

	/**
	 * Notifies the frame closing and stops listening to the floatable setting.
	 */
	private void onFrameClosed() {
		graphManager.fireFrameClosed(new FrameRequest(graphManager, "closeframe"));
		// The listener added in setFrameSettings is removed, so a closed frame no longer reacts to
		// floatable changes.
		frameSettings.removePropertyChangeListener("floatable", this);
	}

	/**
	 * Iconfy the window if necessary.
	 */
	private void iconifyFrame() {
		if (internalFrame != null) {

			// An iconified internal frame is closed on the desktop and shown in the iconified
			// frames bar instead of the usual desktop icon.
			ContexteBourse.getEcranGraphiques().getTaskBar().addFrame(internalFrame, frameSettings);

			// close the internal frame
			desktop.getDesktopManager().closeFrame(internalFrame);
		} else if (externalFrame != null) {
			// The maximized bits are kept, so de-iconifying restores a maximized window as
			// maximized.
			externalFrame.setExtendedState((externalFrame.getExtendedState() & JFrame.MAXIMIZED_BOTH) | JFrame.ICONIFIED);
		}

		// put graphic to iconified state
		frameSettings.setFrameState(FrameState.ICONIFIED);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("floatable".equals(evt.getPropertyName())) {
			// Only Boolean values switch the container. A null value or a value of another type is
			// ignored.
			if (Boolean.TRUE.equals(evt.getNewValue())) {
				toExternal();
			} else if (Boolean.FALSE.equals(evt.getNewValue())) {
				toInternal();
			}
		}
	}

	/**
	 * Adds the iconify, reopen, closing and activation listeners to the external frame.
	 * 
	 * @param externalFrame
	 */
	private void addWindowListeners(JFrame externalFrame) {

		// iconify listener
		externalFrame.addWindowListener(new WindowIconifyListener(e -> {
			iconifyFrame();
			if (graphManager.getFrameListener() != null) {
				graphManager.getFrameListener().frameIconified(new FrameRequest(DetachableFrame.this,
						frameSettings.getKind().getCode(), frameSettings.getId()));
			}
		}));

		// reopen listener
		externalFrame.addWindowListener(new WindowOpenListener(e -> {
			frameSettings.setFrameState(FrameState.OPEN);
			if (graphManager.getFrameListener() != null) {
				graphManager.getFrameListener().frameDeiconified(new FrameRequest(DetachableFrame.this,
						frameSettings.getKind().getCode(), frameSettings.getId()));
			}
		}));

		// closing listener
		externalFrame.addWindowListener(new WindowCloseListener(e -> {
			onFrameClosed();
		}));

		// Active/Deactivated listener
		externalFrame.addWindowListener(new WindowActivateListener(e -> {
			activateFrame();
		}));
	}

	/**
	 * Capture external frame state
	 * 
	 * @param externalFrame
	 */
	private void addStateListener(JFrame externalFrame) {
		externalFrame.addWindowStateListener(e -> {
			if (e.getNewState() == JFrame.NORMAL) {
				frameSettings.setFrameState(FrameState.OPEN);
			} else if (e.getNewState() == JFrame.ICONIFIED) {
				frameSettings.setFrameState(FrameState.ICONIFIED);
			} else if (e.getNewState() == JFrame.MAXIMIZED_BOTH) {
				frameSettings.setFrameState(FrameState.EXTENDED);
			}
		});
	}

	/**
	 * Remove all window listeners.
	 * 
	 * @param externalFrame
	 */
	private void removeWindowListeners(JFrame externalFrame) {
		WindowListener[] listeners = externalFrame.getWindowListeners();
		for (WindowListener listener : listeners) {
			externalFrame.removeWindowListener(listener);
		}
	}

	/**
	 * Adds the activation, closing and iconify listeners to the internal frame.
	 * 
	 * @param internalFrame
	 */
	private void addInternalFrameListeners(JInternalFrame internalFrame) {

		internalFrame.addInternalFrameListener(new InternalFrameAdapter() {

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				activateFrame();
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				onFrameClosed();
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				iconifyFrame();
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
				frameSettings.setFrameState(FrameState.OPEN);
			}

		});
	}

	/**
	 * Remove all internal frame listeners.
	 * 
	 * @param internalFrame
	 */
	private void removeInternalFrameListeners(JInternalFrame internalFrame) {
		InternalFrameListener[] listeners = internalFrame.getInternalFrameListeners();
		for (InternalFrameListener listener : listeners) {
			internalFrame.removeInternalFrameListener(listener);
		}
	}

	
	/**
	 * Listener used to capture- frame resize and move events
	 * 
	 */

	private class BoundsListener implements ComponentListener {
		
		@Override
		public void componentResized(ComponentEvent e) {

			// Re-dispatching the event on this component lets listeners registered on the
			// DetachableFrame see the container's bounds changes.
			dispatchEvent(e);

			if (internalFrame != null) {
				if (internalFrame.isMaximum()) {
					frameSettings.setFrameState(FrameState.EXTENDED);
				} else {
					frameSettings.setFrameLocation(internalFrame.getLocation());
					frameSettings.setFrameSize(internalFrame.getSize());
					frameSettings.setFrameState(FrameState.OPEN);
				}
			} else if (externalFrame != null) {
				// While maximized, the last normal bounds are kept, so restoring the window
				// returns to the size the user chose.
				if (externalFrame.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
					frameSettings.setFrameLocation(externalFrame.getLocation());
					frameSettings.setFrameSize(externalFrame.getSize());
				}
			}

			// The last size is stored per frame kind. Any failure to persist it is ignored, so a
			// resize never fails because of preferences.
			try {
				configuration.setProperty("last.dim.w." + frameSettings.getKind().getCode(),
						(int) frameSettings.getFrameSize().getWidth());
				configuration.setProperty("last.dim.h." + frameSettings.getKind().getCode(),
						(int) frameSettings.getFrameSize().getHeight());
			} catch (Exception e2) { }

			// broadcast resize event
			graphManager.fireFrameResized(new FrameRequest(this, ""));
			graphManager.fireLayoutChanged(new FrameRequest(this, "")); 
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			dispatchEvent(e);

			if (internalFrame != null) {
				if (!internalFrame.isMaximum()) {
					frameSettings.setFrameLocation(internalFrame.getLocation());
				}
			} else if (externalFrame != null) {
				if (externalFrame.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
					frameSettings.setFrameLocation(externalFrame.getLocation());
				}
			}
			graphManager.fireFrameMoved(new FrameRequest(graphManager, "move"));
		}

		@Override
		public void componentShown(ComponentEvent e) {
			dispatchEvent(e);
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			dispatchEvent(e);
		}
	}
}
