/*
 * Shows a non-modal dialog with two tabs of indicator selection, one for the main chart and one
 * for secondary panes, both panels taken from the component manager. The chosen tab is stored in
 * the data configuration and restored the next time the dialog is built. refreshIndicators fills
 * the main tab with the indicators available for the chart's periodicity and the second tab with
 * all indicators, each checked against the settings' current lists. Closing the window passes
 * every indicator whose index is 0 to WorkspaceDao. Only the two-argument constructor builds the
 * dialog; after the no-argument one, every field except config is null.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.help.ManualFrame;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ActionListenerAction;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowCloseListener;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.apache.commons.configuration.Configuration;

public class IndicatorDialog {

	protected Component parent;
	protected BaseChartPanel graphContext;
	protected DialogFrame dialog;

	protected JTabbedPane tabs;
	protected IndicatorPanel3 mainPanel;
	protected IndicatorPanel secondPanel;
	protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public IndicatorDialog() {
	}

	public IndicatorDialog(Component parent, BaseChartPanel graphContext) {
		this.parent = parent;
		this.graphContext = graphContext;

		dialog = DialogFrame.createDialog(Messages.getLocalizedString("word.indics"), this.parent);
		dialog.setModal(false);
		Icons.applyIcon(dialog, Icons.indicatorsIcon);

		mainPanel = (IndicatorPanel3) ContexteBourse.getComponentManager().getComponent("panel.select.indicMain");

		secondPanel = (IndicatorPanel) ContexteBourse.getComponentManager().getComponent("panel.select.indicSecond");

		tabs = new JTabbedPane();

		tabs.addTab(Messages.getLocalizedString("lib.maingraphe"), mainPanel);
		tabs.addTab(Messages.getLocalizedString("lib.secondgraphes"), secondPanel);

		// Restores the last tab, defaulting to 0. A stored index outside the two tabs makes
		// setSelectedIndex throw IndexOutOfBoundsException.
		tabs.setSelectedIndex(config.getInt("onglet.frm.select.indic", 0));
		// Each tab switch is written immediately, so no save step is needed when the dialog
		// closes.
		tabs.addChangeListener(e -> config.setProperty("onglet.frm.select.indic", tabs.getSelectedIndex()));

		ActionListenerAction helpAction = new ActionListenerAction(e -> new ManualFrame().setVisible(true));

		JButton helpBtn = Buttons.createButton(Messages.getLocalizedString("word.help"));
		helpBtn.addActionListener(helpAction);

		// Binding F1 in the root pane's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes it work
		// whichever child has focus. The shared name "helpAction" links this key to the action-map
		// entry below.
		dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "helpAction");
		dialog.getRootPane().getActionMap().put("helpAction", helpAction);

		JButton okBtn = Buttons.createButton(Messages.getLocalizedString("verb.close")); 
		okBtn.addActionListener(new CloseWindowAction(dialog));

		dialog.addCentre(tabs);
		
		// The help button is added only for French, but the F1 binding stays installed for every
		// language.
		if (ContexteBourse.getLocale().getLanguage().equals("fr")) {
			dialog.addBas(okBtn, helpBtn);
		} else {
			dialog.addBas(okBtn);	
		}
		
		dialog.addWindowListener(new WindowCloseListener(event -> configureNewIndicators()));

	}

	public void show() {
		dialog.setPack();
		WindowPlacement.placeNearComponentClamped(parent, dialog);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}

	public void showAt(Rectangle bounds) {
		dialog.setPack();

		// Centres the dialog over the parent: a parent at x=100 that is 800 wide, with a 400-wide
		// dialog, gives x=300. Only y is corrected: if the centred top lies above bounds, for
		// example y=-100 with bounds.y=0, it becomes 20.
		int x = parent.getX() + (parent.getWidth() - dialog.getWidth()) / 2;
		int y = parent.getY() + (parent.getHeight() - dialog.getHeight()) / 2;

		if (y < bounds.getY()) {
			y = (int) bounds.getY() + 20;
		}

		dialog.setLocation(x, y);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}

	public void refreshIndicators() {
		List factoryList = ContexteBourse.getIndicateurViewFactory()
				.getIndicatorsFor(graphContext.getSettings().getPeriodicite());
		List modelList = graphContext.getSettings().getPanes().getMainIndicators();
		mainPanel.initialize(graphContext, factoryList, modelList);

		List factoryList2 = ContexteBourse.getIndicateurViewFactory().getAllIndicators();
		List modelList2 = graphContext.getSettings().getPanes().getIndicators();
		secondPanel.initialize(graphContext, factoryList2, modelList2);
	}

	private void configureNewIndicators() {
		List<IndicatorWrapper> allIndicators = graphContext.getSettings().getPanes().getIndicators();
		List<IndicatorWrapper> modifiedIndicators = new ArrayList<>();

		// Save the indicators whose index is still 0
		for (IndicatorWrapper wrapper : allIndicators) {
			if (wrapper.getIndex() == 0) {
				modifiedIndicators.add(wrapper);
			}
		}
		// The DAO is looked up only when at least one indicator qualifies, and the trailing 1 is
		// passed along unchanged.
		if (!modifiedIndicators.isEmpty()) {
			WorkspaceDao ecrandao = ((WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao"));
			ecrandao.addIndicators(graphContext.getSettings(), modifiedIndicators, 1);
		}
	}
}
