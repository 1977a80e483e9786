package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Affiche les parametres de l'ecran graphique.
 *
 */

public class GraphSettingsDialog implements ActionListener {

	private Container container;
	private WorkspaceDao graphConfig;
	private MainGraphTab mainTab;
	private SecondGraphTab secondTab;
	private ChartMain currentGraph;
	private ChartPanel chartSettings;
	private JComboBox<Duration> durationBox;
	private JComboBox<Periodicite> periodBox;
	private DialogFrame dialog;
	private IndicatorParametersPanel mainChart; // panel for the main indicator
												// parameters
	private GraphQuantityPanel secondChart; // panel for the second indicator
											// parameters
	private JButton addIndicatorButton;

	/**
	 * Constructeur du panel de control parallelement graphique.
	 *
	 * @param container
	 *            Fenetre parente
	 */
	public GraphSettingsDialog(Container container) {
		this.container = container;
		dialog = new DialogFrame(Messages.getLocalizedString("menu.pref.param.graph"));
		Icons.applyIcon(dialog, Icons.clockIcon);
		dialog.setModal(false);
		graphConfig = (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");

		// initialisation de chartSettings
		chartSettings = graphConfig.loadDefaultGraphModel(new Stock());

		// A negative candle count is written into the model before the dialog is built; the
		// meaning of -1 depends on ChartPanel, but it is set once here and never changed by this
		// dialog.
		chartSettings.setVisibleBars(-1);

		// Cree les boites d'options de periodes
		durationBox = createDurationBox();
		// The duration is selected before this dialog registers as listener, so this initial
		// selection does not reach actionPerformed.
		durationBox.setSelectedItem(chartSettings.getDuration());
		periodBox = createPeriodBox();

		// Initialise modele de periode
		periodBox.setModel(new DefaultComboBoxModel<Periodicite>(PeriodicityResolver.getAvailablePeriodicities(chartSettings.getDuration())));
		periodBox.setSelectedItem(chartSettings.getPeriodicite());

		// Ecoute les changements de durations et periodes
		durationBox.addActionListener(this);
		// Listeners are added only after both boxes hold their initial values, so setup never
		// writes back into chartSettings.
		periodBox.addActionListener(this);

		// Cree les deux cases a cocher
		JCheckBox BMenu = new JCheckBox(Messages.getLocalizedString("menu.ecrangraph.menu.on"));
		// The action command, not the source, is what actionPerformed uses to tell the two check
		// boxes apart; keep these strings in step with it.
		BMenu.setActionCommand("boxMenu");
		BMenu.setSelected(chartSettings.isShowLabels());
		BMenu.addActionListener(this);
		BMenu.setOpaque(false);
		JCheckBox BZoom = new JCheckBox(Messages.getLocalizedString("menu.ecrangraph.cursor.on"));
		BZoom.setSelected(chartSettings.isShowGrid());
		BZoom.setActionCommand("boxZoom");
		BZoom.addActionListener(this);
		BZoom.setOpaque(false);

		// Implante le choix de la durées et de la périodes et des cases à
		// cocher
		JPanel c1 = new JPanel(new MigLayout("wrap 3, ins 0, center", "[right]1u[fill]8u[left]"));
		c1.setOpaque(false);
		JLabel label1 = new JLabel(Messages.getLocalizedString("word.duration"));
		c1.add(label1);
		c1.add(durationBox);
		c1.add(BMenu);

		JLabel label2 = new JLabel(Messages.getLocalizedString("word.frequency"));
		c1.add(label2);
		c1.add(periodBox);
		c1.add(BZoom);

		// Cree les parties pour chaque onglet
		mainTab = new MainGraphTab();
		secondTab = new SecondGraphTab();
		ColorSettingsPanel colorSettings = new ColorSettingsPanel(null);
		TimezonePanel timezoneSettings = new TimezonePanel(null);
		GraphSettingsPanel graphSettings = new GraphSettingsPanel(null);

		// Cree les onglets
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Messages.getLocalizedString("lib.maingraphe"), mainTab);
		tabs.addTab(Messages.getLocalizedString("lib.secondgraphes"), secondTab);
		tabs.addTab(Messages.getLocalizedString("word.style"), colorSettings);
		tabs.addTab(Messages.getLocalizedString("word.params"), graphSettings);
		// The timezone panel is always created but only shown when the platform is not
		// commodities.
		if (!PlatformInfo.isCommodities()) {
			tabs.addTab(Messages.getLocalizedString("word.timezone"), timezoneSettings);
		}

		// Implante le bouton de fermeture
		JButton close = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		// Disposing the dialog is not enough to keep changes: close() copies the secondary graph
		// count into the model and saves it.
		close.addActionListener(evt -> {
			dialog.dispose();
			// Sauve la configuration
			close();
		});

		// Implante chaque partie du panel créé precedemment
		JPanel c2 = new JPanel(new GridLayout(1, 1));
		c2.setOpaque(false);
		c2.add(tabs);
		dialog.addCentre(c1, c2);
		dialog.addBas(close);
	}

	/**
	 * Affiche le dialogue.
	 */
	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(container, dialog);
		dialog.setVisible(true);
	}

	/**
	 * Actualise les données du dialogue
	 */
	public void refresh() {
		// refresh() must run before the dialog is used: it sets currentGraph, which the chart type
		// handler and refreshSelection dereference.
		currentGraph = chartSettings.getPanes().getMainChart();
		currentGraph.setChartType(chartSettings.getPanes().getMainChartType());
		// Envoi également les indicateurs disponible et utilisé
		List<Indicator> mainTabAllIndicators = ContexteBourse.getIndicateurViewFactory().getMainIndicators();
		// The selected lists are handed to the tabs as they are, so adding indicators in the tabs
		// acts on these lists.
		List<IndicatorWrapper> mainTabSelectedIndicators = this.chartSettings.getPanes().getMainChart().getIndicators();
		mainTab.load(chartSettings, mainTabAllIndicators, mainTabSelectedIndicators); // main
																						// chart
																						// indicators
		// Envoi également les indicateurs disponible et utilisé pour les
		// graphes secondaire
		List<Indicator> secondTabAllIndicators = ContexteBourse.getIndicateurViewFactory().getSecondaryIndicators();
		List<IndicatorWrapper> secondTabSelectedIndicators = this.chartSettings.getPanes().getSubIndicators();
		secondTab.load(chartSettings, secondTabAllIndicators, secondTabSelectedIndicators); // second
																							// chart
																							// indicators
	}

	/**
	 * Ecoute les evenements declenches par les deux boites a options et les
	 * deux boites a cocher.
	 *
	 * @param evt
	 *            Evenement
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// cas de la duree
		if (evt.getSource() == durationBox) {
			chartSettings.setDuration((Duration) durationBox.getSelectedItem());
			// For bar-based durations the period list and the periodicity are left unchanged; only
			// other durations get a new list and default period.
			if (!chartSettings.getDuration().isBars()) {
				refreshPeriods(); // mise a jour de la list des periodes
			}
		}
		// cas de la periode
		else if (evt.getSource() == periodBox) {
			chartSettings.setPeriodicite((Periodicite) periodBox.getSelectedItem());
		}
		// cas de l'activation du menu
		else if ("boxMenu".equals(evt.getActionCommand())) {
			JCheckBox box = (JCheckBox) evt.getSource();
			chartSettings.setShowLabels(box.isSelected());
		}
		// cas de l'activation du fond
		else if ("boxZoom".equals(evt.getActionCommand())) {
			JCheckBox box = (JCheckBox) evt.getSource();
			chartSettings.setShowGrid(box.isSelected());
		}
	}

	private void close() {
		// The selected index of the secondary panel is stored as the graph count, replacing any
		// count set while adding secondary indicators.
		chartSettings.setGraphCount(secondChart.getSelectedIndex());
		graphConfig.saveDefaultGraphModel(chartSettings);
	}

	/**
	 * Panneaux des parametres pour le graphique principal.
	 */
	private class MainGraphTab extends BasePanel implements ActionListener {

		private MainGraphOptionsPanel optionsPanel;

		/**
		 * Constructeur de ce panneau.
		 */
		public MainGraphTab() {
			this.setOpaque(false);
			optionsPanel = new MainGraphOptionsPanel();
			// Building this tab also fills the outer mainChart and addIndicatorButton fields, so
			// the dialog depends on MainGraphTab being constructed first.
			mainChart = new IndicatorParametersPanel(this);
			mainChart.addParamListener(this);
			addIndicatorButton = new JButton(Icons.addIcon.getIcon());
			addIndicatorButton.addActionListener(event -> optionsPanel.addSelectedIndicators());
			setLayout(new MigLayout("fill, ins 1r"));
			add(optionsPanel, "growy, width 300, height 375");
			add(addIndicatorButton, "top, gaptop 80, width 28!, height 28!");
			add(mainChart, "growy");
		}

		/**
		 * Permet de charger le modele ChartPanel dans ce panneau et de
		 * sauvegarder l'etat
		 *
		 * @param chartPanelModel
		 *            Modele parent
		 */
		public void load(ChartPanel chartPanelModel, List<Indicator> allIndicators, List<IndicatorWrapper> selectedIndicators) {
			this.chartModel = chartPanelModel;
			this.indicators = selectedIndicators;
			optionsPanel.setIndicators(allIndicators); // rempli du TIIndicateur
														// disponible a
														// l'utilisation dans le
														// panel parameter
			mainChart.setChartAndIndicators(chartPanelModel, selectedIndicators); // Load
																					// the
																					// graphe
																					// modele
																					// in
																					// the
																					// indicator
																					// tab
			mainChart.handleUpdate(chartPanelModel.getPanes().getMainChart()); // Update
																				// the
																				// graphe
																				// and
																				// typebox
			optionsPanel.refreshSelection(); // show the graph type
			// Selection is skipped on an empty list, since index 0 would not exist.
			if (!selectedIndicators.isEmpty()) {
				mainChart.selectIndex(0);
			}
		}

		public List<IndicatorWrapper> getSelectedIndicators() {
			return this.indicators;
		}

		/**
		 * Ecoute les evenements des comportements de la combo et met a jour le
		 * graphique en cas d'evenement.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			mainChart.repaint();
		}
	}

	/**
	 * Panneaux d'option pour les indicateurs du graphique principal.
	 */
	private class MainGraphOptionsPanel extends JPanel implements ActionListener {

		private StockListTable indicatorList;
		private ChartTypeComboBox typeBox;

		/**
		 * Constructeur du panneau
		 */
		public MainGraphOptionsPanel() {
			this.setOpaque(false);
			indicatorList = new StockListTable(e -> addSelectedIndicators());
			typeBox = new ChartTypeComboBox();
			setLayout(new MigLayout("gapy 0.5r, wrap 2, insets 0, fill", "[]1u[]"));
			add(new JLabel(Messages.getLocalizedString("lib.typegraphe")));
			add(typeBox, "growx, gapbottom 1u");
			add(new JLabel(Messages.getLocalizedString("lib.biblioindics") + " :"), "span 2");
			add(new JScrollPane(indicatorList), "span 2, grow");
		}

		/**
		 * Rempli la liste avecs les indicateurs
		 *
		 * @param indicators
		 */
		public void setIndicators(List<Indicator> indicators) {
			indicatorList.setStocks(indicators);
			// The type listener is registered on each call, so a repeated load adds one more
			// listener and each type change is then handled once per load.
			typeBox.addActionListener(this);
		}

		/**
		 * Ecoute les evenements des comportements de la combo et met a jour le
		 * graphique en cas d'evenement.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			ChartType type = (ChartType) ((JComboBox<?>) evt.getSource()).getSelectedItem();
			currentGraph.setChartType(type);
			chartSettings.getPanes().setMainChartType(type);
			// Indicators can only be added to the basic chart type; both the list and the add
			// button are disabled for any other type.
			indicatorList.setEnabled(type == ChartType.BASIC); // A simplifier
			addIndicatorButton.setEnabled(type == ChartType.BASIC); // A
																	// simplifier
			mainChart.handleUpdate(currentGraph);

		}

		/**
		 * Rempli la table du panneau de parametres avec les indicateurs
		 * selectionnes dans l'affichage
		 */
		public void addSelectedIndicators() {
			for (Indicator indicator : indicatorList.getSelectedStocks()) {
				IndicatorWrapper indicatorWrapper = new IndicatorWrapper(indicator);
				indicatorWrapper.setParamValues(IndicatorParams.paramsFromDefinitions(indicator.getParameters()));
				mainChart.addIndicator(indicatorWrapper);
			}
			// Clearing the selection keeps the same indicators from being added a second time on
			// the next click.
			indicatorList.clearSelection();
		}

		/**
		 * Selectionne le type de graphe adequat
		 */
		public void refreshSelection() {
			// This selection runs after setIndicators has registered the listener, so it also
			// passes through actionPerformed and re-applies the type.
			typeBox.setSelectedItem(currentGraph.getChartType());
		}
	}

	/**
	 * Panneaux des parametres pour le graphique secondaire
	 */
	private class SecondGraphTab extends BasePanel implements ActionListener {

		private SecondGraphOptionsPanel optionsPanel;

		/**
		 * Constructeur du panneau
		 */
		public SecondGraphTab() {
			this.setOpaque(false);
			optionsPanel = new SecondGraphOptionsPanel();
			secondChart = new GraphQuantityPanel(this);
			secondChart.addParamListener(this);
			// This local button hides the outer addIndicatorButton field, so changing the chart
			// type never disables it.
			JButton addIndicatorButton = new JButton(Icons.addIcon.getIcon());
			addIndicatorButton.addActionListener(event -> optionsPanel.addSelectedIndicators());
			setLayout(new MigLayout("fill, ins 1r"));
			add(optionsPanel, "growy, width 300");
			add(addIndicatorButton, "top, gaptop 80, width 28!, height 28!");
			add(secondChart, "growy");
		}

		/**
		 * Permet de charger le modele ChartPanel dans ce panneau et de
		 * sauvegarder l'etat
		 *
		 * @param chartPanelModel
		 *            Modele parent
		 */
		public void load(ChartPanel chartPanelModel, List<Indicator> allIndicators, List<IndicatorWrapper> selectedIndicators) {
			this.chartModel = chartPanelModel;
			this.indicators = selectedIndicators;
			optionsPanel.setIndicators(allIndicators); // rempli du
														// TIIndicateur
														// disponible a
														// l'utilisation
														// dans le panel
														// parameter
			secondChart.setChartAndIndicators(chartPanelModel, selectedIndicators); // Load
																					// the
																					// graphe
																					// modele
																					// in
																					// the
																					// indicator
																					// tab
			if (!selectedIndicators.isEmpty()) {
				secondChart.selectIndex(0);
			}
		}

		/**
		 * Ecoute les evenements des comportements de la combo et met a jour le
		 * graphique en cas d'evenement.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			secondChart.repaint();
		}

		public List<IndicatorWrapper> getSelectedIndicators() {
			return this.indicators;
		}
	}

	/**
	 * Panneaux d'option pour les indicateurs du graphique secondaire
	 */
	private class SecondGraphOptionsPanel extends JPanel {

		private StockListTable indicatorList;

		/**
		 * Constructeur du panneau
		 */
		public SecondGraphOptionsPanel() {
			setLayout(new MigLayout("wrap 1, gapy 0.5r, insets 0, fill"));
			this.setOpaque(false);
			indicatorList = new StockListTable(e -> addSelectedIndicators());
			add(new JLabel(Messages.getLocalizedString("lib.biblioindics") + " :"));
			add(new JScrollPane(indicatorList), "pushy, grow");
		}

		/**
		 * Rempli la liste avecs les indicateurs
		 *
		 * @param indicators
		 */
		public void setIndicators(List<Indicator> indicators) {
			indicatorList.setStocks(indicators);
		}

		/**
		 * Rempli la table du panneau de parametres avec les indicateurs
		 * selectionnes dans l'affichage
		 */
		public void addSelectedIndicators() {
			for (Indicator indicator : indicatorList.getSelectedStocks()) {
				IndicatorWrapper indicatorWrapper = new IndicatorWrapper(indicator);
				indicatorWrapper.setParamValues(IndicatorParams.paramsFromDefinitions(indicator.getParameters()));
				secondChart.addIndicator(indicatorWrapper);
				// The graph count is raised to at least 4; for example with 2 panes it becomes 4
				// and with 6 panes it stays 6. The ratios are then reset to that count.
				chartSettings.setGraphCount(Math.max(4, chartSettings.getPanes().getPaneCount()));
				chartSettings.resetRatios(chartSettings.getGraphCount());
			}
			indicatorList.clearSelection();
		}
	}

	/**
	 * Actualise les periodes en fonction de la durees.
	 */
	private void refreshPeriods() {
		periodBox.setModel(new DefaultComboBoxModel<Periodicite>(PeriodicityResolver.getAvailablePeriodicities(chartSettings.getDuration())));
		// The listener is taken off while the selection changes, so setting the default period
		// does not trigger actionPerformed again; it is set on the model directly instead.
		periodBox.removeActionListener(this);
		// Detecte la périodes adequate
		Periodicite periodicite = PeriodicityResolver.getPeriodicityFor(chartSettings.getDuration());
		chartSettings.setPeriodicite(periodicite);
		periodBox.setSelectedItem(periodicite);
		periodBox.addActionListener(this);
	}

	/**
	 * Cree la boite multiple des durees.
	 *
	 * @return Nouvelle boite
	 */
	private JComboBox<Duration> createDurationBox() {
		JComboBox<Duration> combo = new JComboBox<Duration>(new DefaultComboBoxModel<Duration>(DurationPresets.getExtendedDurationChoices()));
		// Shows up to 24 rows so a long list of durations needs little scrolling.
		combo.setMaximumRowCount(24);
		combo.setToolTipText(Messages.getLocalizedString("tip.choose.duration"));
		combo.setActionCommand("duree");
		combo.setRenderer(new ComboItemRenderer<Duration>(Duration::toDisplayString));
		return combo;
	}

	/**
	 * Cree la boite multiple des periodes.
	 *
	 * @return Nouvelle boite
	 */
	private JComboBox<Periodicite> createPeriodBox() {
		JComboBox<Periodicite> combo = new JComboBox<Periodicite>();
		combo.setMaximumRowCount(20);
		combo.setToolTipText(Messages.getLocalizedString("tip.choose.period"));
		combo.setActionCommand("periode");
		combo.setRenderer(new ComboItemRenderer<Periodicite>(Periodicite::getLabel));
		return combo;
	}
}
