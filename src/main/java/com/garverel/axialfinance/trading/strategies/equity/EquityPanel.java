package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.CreateListDialog;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

// Ecran Backtest
public class EquityPanel extends JPanel {
	// Panels, controles
	private ControlPanel controlPanel;
	private LiquidateShortDialog scanSettings; // popup Selections
	private EquityChartPanel chartPanel;
	private AxisPanel infoPanel;
	private ChartScale dataController;
	private StrategyResultsPanel globalReport;
	private StrategyResultsPanel2 optimReport;
	// Donnees
	private List<StrategyRun> results; // resultats une strategie/action
	private JButton recordButton; // enregistre la liste des actions
	private List<Date> dates;
	private int startIndex, endIndex;
	// Status de fonctionnement
	private boolean scanning; // activation du BT
	private boolean echHorizontal;
	private MarketSchedule marketSchedule = new MarketSchedule(); // ajustement minutes
	private ProgressDialog2 progressDialog;
	// Constantes type scan
	public static final int SCAN_BY_STRATEGY = 0;
	public static final int SCAN_BY_LIST = 1;
	public static final int SCAN_BY_OPTIM = 2;
	
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructeur de base.
	 */
	public EquityPanel() {
		this.setOpaque(false);
		this.setLayout(new BorderLayout());

		// The panel is registered in the shared context under this key before its children are
		// built.
		ContexteBourse.put("EcranEquity", this);

		this.dataController = new ChartScale(this);
		AxisScale axisScale = new AxisScale();
		this.results = new ArrayList<>();
		this.dates = new ArrayList<>();
		this.scanSettings = new LiquidateShortDialog(this);
		// Creation des controles & panels droit (info)
		this.controlPanel = new ControlPanel();
		this.controlPanel.setTopText(this.scanSettings.buildTitle());
		this.controlPanel.setBottomText(this.scanSettings.buildSummary());
		// Panels Centre & droit
		this.chartPanel = new EquityChartPanel(this.dataController, axisScale);
		this.infoPanel = new AxisPanel(axisScale);
		this.infoPanel.setPreferredSize(new Dimension(AxisPanel.axisWidth, 500));
		// Combine info panel & cursor panel
		JPanel southPanel = new JPanel(new BorderLayout());
		JPanel blankPanel = new JPanel();
		blankPanel.setPreferredSize(new Dimension(AxisPanel.axisWidth, 25));
		southPanel.add(blankPanel, "East");
		EquityCursorPanel cursorPanel = new EquityCursorPanel(this, this.dataController);
		cursorPanel.setPreferredSize(new Dimension(500, 25));
		southPanel.add(cursorPanel, "Center");
		// Attach cursor panel to  main chart panel
		this.dataController.attach(cursorPanel, this.chartPanel);
		// Onglet principal
		JPanel backtestTab = new JPanel(new BorderLayout(0, 5));
		backtestTab.setOpaque(false);
        backtestTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		backtestTab.add(this.controlPanel, "North");
		backtestTab.add(this.chartPanel, "Center");
		backtestTab.add(this.infoPanel, "East");
		backtestTab.add(southPanel, "South"); // south
		// Resultats ... I18N
		this.globalReport = new StrategyResultsPanel();
		this.globalReport.setOpaque(false);
		this.optimReport = new StrategyResultsPanel2();
		this.optimReport.setOpaque(false);
		// Onglets ... I18N
		JTabbedPane tabsHolder = new JTabbedPane();
		tabsHolder.addTab(Messages.getLocalizedString("onglet.backtest"), backtestTab);
		tabsHolder.addTab(Messages.getLocalizedString("onglet.global.report"), this.globalReport);
		tabsHolder.addTab(Messages.getLocalizedString("onglet.optim.report"), this.optimReport);
		this.add(tabsHolder, "Center");
		// Listeners are attached after the panel is added to the tabs, and refresh then starts
		// with an empty display.
		this.chartPanel.addListeners();
		this.refresh();
	}

	/**
	 * Mise à jour graphique
	 */
	public void refresh() {
		// With no results, the scale is reset and the chart image is redrawn empty. Nothing below
		// runs, so the date list and indexes keep their earlier values.
		if (this.results.isEmpty()) {
			this.clearDisplay();
			return;
		}
		// Merger les dates
		if (this.scanSettings.getPeriodicity().isDaily()) {
			this.buildDateRange();
		} else {
			this.mergeAllDates(); // periodicites horair
		}
		// Mode d'echelle horizontal
		this.echHorizontal = PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.equit.echhoriz",
				false);
		// The shared dates are pushed to the scale only in the default mode. Horizontal mode
		// resets the scale instead.
		if (!this.echHorizontal) {
			this.dataController.setDates(this.dates);
		} else {
			this.dataController.reset();
		}
		// Regeneration du canvas
		this.chartPanel.setData(this.results, this.dates);
		
		// Mise a jour de l'echelle
		this.infoPanel.repaint();
	}

	private void clearDisplay() {
		this.dataController.reset();
		this.chartPanel.regenerateImage();
	}

	/**
	 * Getters
	 */
	public MarketSchedule getMarketSchedule() {
		return marketSchedule;
	}

	public Periodicite getPeriodicity() {
		return this.scanSettings.getPeriodicity();
	}

	public EquityChartPanel getChartPanel() {
		return chartPanel;
	}

	public AxisPanel getInfoPanel() {
		return infoPanel;
	}

	public DatePickerPanel getStartDate() {
		return this.scanSettings.getStartDate();
	}

	public DatePickerPanel getEndDate() {
		return this.scanSettings.getEndDate();
	}

	public StrategyResultsPanel getGlobalReport() {
		return globalReport;
	}

	public StrategyResultsPanel2 getOptimReport() {
		return optimReport;
	}

	public void setTopStatus(final String status) {
		if (this.controlPanel != null)
			this.controlPanel.setTopText(status);
	}

	public void setBottomStatus(final String status) {
		if (this.controlPanel != null)
			this.controlPanel.setBottomText(status);
	}

	public boolean isEchHorizontal() {
		return echHorizontal;
	}

	public List<StrategyRun> computeTrades(Strategy pSt, Stock action) {
		return this.globalReport.findResults(pSt, action);
	}

	// Plage horaire (minutes) englobant les horaires de toutes les actions
	private void computeMarketSchedule() {
		List<Stock> stocks = this.scanSettings.getListeStocks();
		int open = 1440;
		int close = 0;
		TimeZone zone = TimeZone.getDefault();
		for (Stock stock : stocks) {
			// Index 2 is passed to every stock's schedule. The result is the widest window, from
			// the earliest open to the latest close, in minutes between 0 and 1440. The time zone
			// is taken from the last stock. With no stocks, open stays 1440 and close stays 0.
			open = Math.min(open, stock.getCurrentSchedule().getOpen(2));
			close = Math.max(close, stock.getCurrentSchedule().getClose(2));
			zone = stock.getCurrentSchedule().getTimeZone();
		}
		this.marketSchedule = new MarketSchedule(zone, open, close);
	}

	private class ControlPanel extends javax.swing.JPanel implements ActionListener {
		private JLabel lblTop;
		private JLabel lblBottom;

		/**
		 * Constructeur.
		 */
		public ControlPanel() {
			this.setOpaque(false);
			// Define Strategy Button
			JButton barStrategyButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.define"),
					Messages.getLocalizedString("tip.selectstrat"));
			barStrategyButton.setActionCommand("select");
			barStrategyButton.addActionListener(this);
			// Scan button
			JButton barStartButton = Buttons.createButton(Messages.getLocalizedString("verb.compute"));
			barStartButton.setActionCommand("scan");
			barStartButton.addActionListener(this);
			// Export de la liste d'actions
			EquityPanel.this.recordButton = new JButton(Icons.chartIcon.getIcon());
			EquityPanel.this.recordButton.setEnabled(false);
			EquityPanel.this.recordButton.setToolTipText(Messages.getLocalizedString("tip.screenlisteperso"));
			EquityPanel.this.recordButton.setActionCommand("record");
			EquityPanel.this.recordButton.addActionListener(this);
			// Labels titre
			this.lblTop = new JLabel();
			this.lblTop.setFont(FontFactory.getLabelFont());
			this.lblTop.setHorizontalAlignment(SwingConstants.CENTER);
			this.lblBottom = new JLabel();
			this.lblBottom.setFont(FontFactory.getLabelFont());
			this.lblBottom.setHorizontalAlignment(SwingConstants.CENTER);
			// Texts vertical panel
			JPanel textPanel = new JPanel(new MigLayout("ins 0, fill, wrap 1"));
			textPanel.setOpaque(false);
			textPanel.add(this.lblTop);
			textPanel.add(this.lblBottom);
			// Bouton de selection
			JPanel rightPanel = new JPanel(new MigLayout("ins 0, fill, wrap 1"));
			rightPanel.setOpaque(false);
			rightPanel.setPreferredSize(new java.awt.Dimension(100, 35));
			rightPanel.add(barStrategyButton);
			// Boutons calcul et export
			JPanel centerLeftPanel = new JPanel(new MigLayout("ins 0, fill, wrap 2"));
			centerLeftPanel.setOpaque(false);
			centerLeftPanel.add(barStartButton);
			centerLeftPanel.add(EquityPanel.this.recordButton, "gapleft 1u");
			// -- ajout
			this.setLayout(new MigLayout("ins 0, fill"));
			this.add(rightPanel);
			this.add(new JLabel(), "pushx");
			this.add(textPanel);
			this.add(new JLabel(), "pushx");
			this.add(centerLeftPanel);
		}

		public void setTopText(final String text) {
			this.lblTop.setText(text);
		}

		public void setBottomText(final String text) {
			this.lblBottom.setText(text);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("scan")) {
				runScan();
			} else if (command.equals("select")) { // choix de la strategie
				scanSettings.show();
			} else if (command.equals("record")) { // record results
				recordResults();
			}
		}
	}

	// Corps : core ici
	/**
	 * Performs all strategy runs based on the selections made in the select
	 * strategy dialog.
	 */
	public void runScan() {
		// Verification
		if ((scanSettings.getScanMode() != SCAN_BY_LIST) && (scanSettings.getSelectedStrategy() == null)) {
			JOptionPane.showMessageDialog(EquityPanel.this, Messages.getLocalizedString("mes.ecreqynostrat"),
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		scanning = true;
		results.clear(); // Clear previous results
		// The list-export button is enabled only for the strategy-over-stock-list mode, since only
		// there do results span several stocks.
		recordButton.setEnabled(scanSettings.getScanMode() == SCAN_BY_STRATEGY); // Only list export
		// Build runner
		final AbstractBacktest backtest;
		switch (scanSettings.getScanMode()) {
			case SCAN_BY_STRATEGY: {
				StockListStrategyRun runner = new StockListStrategyRun();
				runner.setStocks(scanSettings.getSelectedListeStocks());
				runner.setStrategy(scanSettings.getSelectedStrategy());
				backtest = runner;
				break;
			}
			case SCAN_BY_LIST: {
				EquityStrategyRunner runner = new EquityStrategyRunner();
				runner.setStock(scanSettings.getSelectedStock()); // one stock -> all strategies
				runner.setStrategies(scanSettings.getSelectedStrategies());
				backtest = runner;
				break;
			}
			case SCAN_BY_OPTIM: {
				ParameterizedStrategyRun runner = new ParameterizedStrategyRun();
				runner.setStock(scanSettings.getSelectedStock());	// one strategy -> all parameters
				runner.setStrategy(scanSettings.getSelectedStrategy());
				backtest = runner;
				break;
			}
			default: {
				logger.warning("Scan Impossible : type ScanAction non défini");
				return;
			}
		}
		// Date range
		Date startDate = this.scanSettings.getStartDate().getDate();
		Date endDate = this.scanSettings.getEndDate().getDate();
		backtest.setDateRange(startDate, endDate);
		backtest.setPeriodicity(this.scanSettings.getPeriodicity());
		// Computer market Schedule Arbitrary for backtest range
		if (this.scanSettings.getPeriodicity().isIntraday()) {
			this.computeMarketSchedule();
		}
		// Progres bar display
		progressDialog = new ProgressDialog2();
		backtest.addListener(progressDialog);
		// Fin du Backtest
		backtest.addListener(notice -> { // update common results ... refresh
			if (notice.isComplete()) {
				results.addAll(backtest.getResults());
				// additional EDT updates
				SwingUtilities.invokeLater(() -> {
					progressDialog.onText(Messages.getLocalizedString("mes.frmprogreqc2"));
					refresh();
					progressDialog.dispose();
				});
			}
		});
		// Finally
		progressDialog.setVisible(true);
		progressDialog.onText(Messages.getLocalizedString("mes.frmprogreqc1"));
		// run() is called on the current thread, so the dates below are saved only once it
		// returns.
		backtest.run(); // run scan in same task
		// sauvegarde des dates
		Configuration dateProperties = PreferencesStore.getInstance().getDataConfiguration();
		// Dates are stored as epoch milliseconds.
		dateProperties.setProperty("strategy.equity.debut", startDate.getTime());
		dateProperties.setProperty("strategy.equity.fin", endDate.getTime());
	}

	public void endScan() {
		this.scanning = false;
	}

	public boolean isScanning() {
		return scanning;
	}

	public ProgressDialog2 getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Records the stocks of the results into a personal list.
	 */
	private void recordResults() {
		List<Stock> expurge = new ArrayList<>();
		for (StrategyRun r : results) {
			Stock s = r.getStock();
			// Stocks with id 0 are left out. Nothing is shown when none remain.
			if (s.getId() != 0) // On rejette les actions qui ne sont pas enregistrees
				expurge.add(s);
		}
		// Ecran de saisie
		if (!expurge.isEmpty()) {
			CreateListDialog dlg = new CreateListDialog(null);
			dlg.setStocks(expurge);
			dlg.show();
		}
	}

	/**
	 * Build date range from results specifically, If earliest is not equal to
	 * latest
	 */
	private void buildDateRange() {
		// Build range from earliest to latest date using results displayed
		this.dates.clear();
		// Both indexes must be set before the range is built. When the earliest and latest runs
		// are the same, that single run's dates form the whole axis.
		this.findEarliestIndex();
		this.findLatestIndex();
		// Buidd range
		if (this.startIndex == this.endIndex) {
			// Transactions
			for (PositionSummary pos : this.results.get(this.startIndex).getIndicators()) {
				this.dates.add(pos.getDate());
			}
		}
		else { // construction des deux sans doublon dates
			// This assumes each run's indicators are in date order and that the later run overlaps
			// or follows the earlier one. Dates held only by other runs are not added.
			List<PositionSummary> sx1 = this.results.get(this.startIndex).getIndicators();
			List<PositionSummary> ex1 = this.results.get(this.endIndex).getIndicators();
			// Accelerateur : se positionne a la derniere date du plus ancien
			Date lastDate = sx1.get(sx1.size() - 1).getDate();
			// Walk back from the end of the newest run's list to the last entry that is not after
			// the oldest run's final date, so only later dates get appended and nothing is
			// duplicated at the junction. For example, if the oldest run ends on the 10th and the
			// newest holds the 8th to the 12th, endx stops on the 10th and only the 11th and 12th
			// are appended.
			int endx = ex1.size() - 1;
			for (; endx >= 0 && ex1.get(endx).getDate().after(lastDate); endx--);
			// 1.Transactions plus ancienne
			for (PositionSummary pos : sx1) {
				this.dates.add(pos.getDate());
			}
			// 2. Ajout fin liste des transactions
			for (int i = endx + 1; i < ex1.size(); i++) { // endx on a deja pris
				this.dates.add(ex1.get(i).getDate());
			}
		}
	}

	private void findEarliestIndex() {
		// Index of first stock containing earliest date.
		// If other stocks contain this date, select one with greatest number of results.
		Calendar calendar = Calendar.getInstance();
		this.startIndex = 0;
		int maxnum = 0;
		for (int i = 0; i < this.results.size(); i++) {
			StrategyRun res = this.results.get(i);
			try {
				PositionSummary pos = res.getIndicators().get(0);
				// The calendar starts at the current time, so any first date before now replaces
				// it. A run whose indicator list is null or empty throws here and is skipped,
				// which leaves startIndex at 0.
				if (calendar.getTime().after(pos.getDate())) {
					calendar.setTime(pos.getDate());
					this.startIndex = i;
					maxnum = res.getIndicators().size();
				} else if (calendar.getTime().equals(pos.getDate())) {
					if (res.getIndicators().size() > maxnum) {
						this.startIndex = i;
					}
				}
			} catch (Exception ignored) {
			} // Not available if results not properly written by strategy runs
		}
	}

	private void findLatestIndex() {
		// And for most recent Date calendar
		Calendar cal2 = Calendar.getInstance();
		this.endIndex = 0;
		int maxnum = 0;
		// The first run seeds the latest date. If it has no positions, the first later run
		// with positions seeds it instead.
		StrategyRun res = this.results.get(0);
		boolean seeded = false;
		try {
			// L'indicateur peut etre nul -> aucune position = pas plantage
			List<PositionSummary> indx = res.getIndicators();
			PositionSummary pos = indx.get(indx.size() - 1);
			cal2.setTime(pos.getDate());
			seeded = true;
		} catch (Exception ignored) {}
		for (int i = 1; i < this.results.size(); i++) {
			res = this.results.get(i);
			List<PositionSummary> indx = res.getIndicators();
			try {
				PositionSummary pos = indx.get(indx.size() - 1); // last
				if (!seeded || cal2.getTime().before(pos.getDate())) {
					cal2.setTime(pos.getDate());
					seeded = true;
					this.endIndex = i;
					maxnum = res.getIndicators().size();
				} else if (cal2.getTime().equals(pos.getDate())) {
					if (res.getIndicators().size() > maxnum) {
						this.endIndex = i;
					}
				}
			} catch (Exception ignored) {
			} // liste vide
		}
	}

	/**
	 * Fusionne pour periodicites != D : ajoute des dates dans l'ordre, par rapport
	 * a chque resultat.
	 */
	private void mergeAllDates() {
		this.dates.clear();
		if (this.results.isEmpty()) return;
		// On prend la premiere liste comme base
		List<PositionSummary> indx = this.results.get(0).getIndicators();
		for (PositionSummary pos : indx) {
			this.dates.add(pos.getDate());
		}
		// Pas ajustement pour (1) : une action (2) et Optim
		if ((this.scanSettings.getScanMode() == SCAN_BY_LIST)
				||(this.scanSettings.getScanMode() == SCAN_BY_OPTIM)) {
			return;
		}
		// sinon merger les autres une par une
		for (int rm = 1; rm < this.results.size(); rm++) {
			indx = this.results.get(rm).getIndicators(); // nouveau dans merge
			// Runs whose dates already span the same bounds with the same count are skipped. This
			// avoids the quadratic insertion below.
			if (!this.needsDateUpdate(this.dates, indx)) continue;
			for (PositionSummary tr : indx) {
				Date dateToInsert = tr.getDate();
				if (this.dates.isEmpty()) this.dates.add(dateToInsert);
				// Boucle pour positionnement, arret si deja insere
				int pos;
				// The scan stops as soon as the date is already present, so merged dates stay
				// unique. Otherwise the date is inserted before the first later entry or after the
				// last earlier one, which keeps the list sorted.
				for (pos = 0; pos < this.dates.size() && !dateToInsert.equals(this.dates.get(pos)); pos++) {
					// Inserer avant
					if (dateToInsert.before(this.dates.get(pos))) {
						this.dates.add(pos, dateToInsert);
						break;
					}
					if (dateToInsert.after(this.dates.get(pos))) { // pos < this.dates.size()
						// pos+1 <= this.dates.size()
						if (pos >= this.dates.size() - 1) { // fin de liste
							this.dates.add(dateToInsert);
						}
						// Inserer apres
						else if (dateToInsert.before(this.dates.get(pos + 1))) {
							this.dates.add(pos + 1, dateToInsert);
							break;
						} // sinon : suite de la boucle
					}
				}
			}
		}
	}

	private boolean needsDateUpdate(final List<Date> dates, final List<PositionSummary> indx) {
		// (1) La liste sur laquelle merger est vide
		if (dates.isEmpty() && !indx.isEmpty()) return true;
		// (2) Les deux listes sont vides
		if (dates.isEmpty() && indx.isEmpty()) return false;
		// A single merged date against an empty run gives nothing to add.
		if (dates.size() == 1 && indx.isEmpty()) return false;
		// (3) Les deux listes ont un debut et une fin identique (au mieux)
		if (dates.size() == indx.size()) {
			Date debut1 = dates.get(0);
			Date fin1 = dates.get(dates.size() - 1);
			PositionSummary deb2 = indx.get(0);
			PositionSummary fin2 = indx.get(indx.size() - 1);
			// Here Date is compared with PositionSummary through equals, so these two conditions
			// hold only if PositionSummary's equals accepts a Date.
			if (debut1.equals(deb2) && fin1.equals(fin2)) return false;
		}
		return true;
	}
}
