/*
 * Shows an undecorated window holding the application's parameter panel for one chart indicator,
 * with buttons to hide or remove that indicator. The constructor wires the panel to the chart
 * settings and to this object, places the window under the given frame bounds and disposes it when
 * it loses focus. show then packs and displays the window. Commands from the panel come back
 * through actionPerformed as chart redraws or a stock reload.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.icons.EyeIcon;
import com.garverel.axialfinance.commons.icons.VisibilityOffIcon;
import com.garverel.axialfinance.graphiques.commons.Association;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowFocusLostListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class IndicatorSettingsPopup implements ActionListener {
	protected Window popup;
	protected BaseChartPanel chart;
	protected IndicatorWrapper indicator;
	/**
	 * Static and overwritten by each new popup, so every popup uses the latest owner found.
	 */
	protected static Window sharedOwner;
        public IndicatorSettingsPopup() {
        }
	public IndicatorSettingsPopup(BaseChartPanel chart, IndicatorWrapper indicator, FrameState bounds) {
		this.chart = chart;
 		this.indicator = indicator;
		// The panel is looked up in the component manager rather than created here. Each popup
		// reconfigures whatever instance the manager returns.
		GraphParametersPanel params = (GraphParametersPanel)ContexteBourse.getComponentManager().find("panel.parametrage");
		params.setChartContext(chart.getSettings());
		params.setActionListener(this);
		if(indicator != null)
			params.showGraph(indicator);
		sharedOwner = findWindowAncestor(chart.getChartArea());
		if(sharedOwner == null) {
			// Invisible fallback owner when the chart area is not inside a window
			Window helperForPopup = new Window(findWindowAncestor(chart.getChartArea()));
			helperForPopup.setLocation(-10, -10);
			helperForPopup.setSize(0, 0);
			helperForPopup.setVisible(true);
			sharedOwner = helperForPopup;
		}
		JWindow window = new JWindow(sharedOwner);
		popup = window;
		((JPanel) window.getContentPane()).setBorder(new LineBorder(Color.lightGray));

		if (bounds != null) {
			Rectangle frameBounds = bounds.getBounds();
			Point chartLocation = chart.getChartArea().getLocationOnScreen();
			// The frame bounds are relative to the chart area, and getLocationOnScreen needs that
			// area to be showing. Example: bounds x 40, y 100, height 20 with the chart at screen
			// (200, 300) place the popup at (240, 423), 3 pixels below the frame.
			popup.setLocation((int) (frameBounds.getX() + chartLocation.getX()),
					(int) (chartLocation.getY() + frameBounds.getY() + frameBounds.getHeight()) + 3); 
		}
		
		params.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		window.getContentPane().setLayout(new MigLayout("wrap 1, ins 0 0 2 2",
				"[]", "[]0[]"));
		window.getContentPane().add(params);

		// Indicators drawn with custom bars get no buttons. The hide toggle appears only for
		// left-aligned drawing styles, and then it shares one right-aligned cell with the remove
		// button.
		if (indicator != null && !indicator.usesCustomBars()) {
			if (indicator.getIndicator().getDrawingStyle().getAlignment() == GraphIndicatorFormat.ALIGN_LEFT)
				window.getContentPane().add(createToggleButton(), "right, split 2");
			window.getContentPane().add(createRemoveButton(), "right");
		}
		popup.addWindowFocusListener(new WindowFocusLostListener(e -> popup.dispose()));
	}
	public void show() {
		popup.pack();
		// A window still at (0, 0), as when no bounds were given, is centred on screen.
		if (popup.getLocation().equals(new Point(0, 0))) {
			WindowPlacement.centerOnScreen(popup);
		}
		popup.setVisible(true);
		popup.transferFocus();
	}
	public Window getWindow() {
		return popup;
	}
	public IndicatorWrapper getIndicator() {
		return indicator;
	}
	
        private JButton createRemoveButton() {
		JButton button = new JButton(Icons.helpIcon.getIcon());
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new Dimension(22, 22));

		// Disposes the popup first. For a complete association that is not linked, it then clears
		// the association of the first member's chart. Finally it removes the indicator from the
		// panes and redraws in NONE mode.
		button.addActionListener(event -> {
			popup.dispose();
			Association assoc = indicator.getChart().getAssociation();
			if(assoc.isComplete() && !assoc.isLinked())
				assoc.getFirst().getChart().getAssociation().clear();
			chart.getSettings().getPanes().remove(indicator);
			chart.redraw(RedrawMode.NONE);
		});
		return button;
	}
	private JButton createToggleButton() {
		int rawIcon = 16;
		JButton button = new JButton();
		button.setIcon(new EyeIcon(rawIcon, rawIcon, ColorPalette.getButtonIconColor()));
		button.setSelectedIcon(new VisibilityOffIcon(rawIcon, rawIcon,
				ColorPalette.getButtonIconColor()));
		button.setSelected(!indicator.isVisible());
		button.setFocusable(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new Dimension(22, 22));

		button.addActionListener(event -> {
			// A plain JButton does not toggle its own selection, so the selection is flipped here.
			// Selected means hidden, and that state shows VisibilityOffIcon.
			button.setSelected(!button.isSelected());
			indicator.setVisible(!button.isSelected());
			chart.redraw(RedrawMode.PARTIAL);
		});
		return button;
	}
        @Override
	public void actionPerformed(ActionEvent e) {
        	// Maps the panel's commands: updateparam and redrawGraph redraw in PARTIAL mode,
        	// repaintGraph in NONE mode, and updateGraph reloads the current stock. change.indic
        	// also repacks the window to fit the new content.
        	if("updateparam".equals(e.getActionCommand())) {
			chart.redraw(RedrawMode.PARTIAL);
		}
        	else if("repaintGraph".equals(e.getActionCommand())) {
			chart.redraw(RedrawMode.NONE);
        	} else if("redrawGraph".equals(e.getActionCommand()))
			chart.redraw(RedrawMode.PARTIAL);
			else if("updateGraph".equals(e.getActionCommand()))
			chart.onStockChanged(chart.settings.getStock());
		else if("change.indic".equals(e.getActionCommand())) {
			chart.redraw(RedrawMode.PARTIAL);
			popup.pack();
			popup.validate();
			popup.repaint();
		}
	}
	protected Window findWindowAncestor(JComponent invoker) {
		// The search starts at the parent, so the invoker itself is never returned. The result is
		// null when no ancestor is a Window.
		Container component = invoker.getParent();
		while (component != null) {
			if (component instanceof Window)
				return (Window) component;
			component = component.getParent();
		}
		return null;
	}
}
