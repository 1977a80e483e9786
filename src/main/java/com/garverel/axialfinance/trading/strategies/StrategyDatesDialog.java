/*
 * Builds a dialog in which the user picks the date range for backtesting a strategy on a chart:
 * either the full span of the chart's ticks or a custom span that is remembered in the data
 * configuration. The two radio buttons both trigger refreshDates, which refills the two date
 * pickers and makes them editable only in custom mode. Both buttons save the custom range before
 * disposing the dialog, and only the compute button then passes the picker dates to the chart
 * frame to run the strategy. Callers construct the dialog, then call show.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.StockChartFrame;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class StrategyDatesDialog {

	private DialogFrame dialog;

	private JFrame frame;

	/**
	 * In chart mode these pickers show the chart bounds and are disabled. In custom mode they are
	 * editable, and their values are what computeStrategy passes on.
	 */
	private DatePickerPanel dateDebut, dateFin;

	private BaseChartPanel graphShape;

	/**
	 * These hold the first and last tick dates of the chart. refreshDates sets them only when the
	 * chart has ticks, so they stay null for an empty chart, which leaves the read-only labels
	 * blank.
	 */
	private Date finalStartDate, finalEndDate;

	private JRadioButton rdBoutonTout, rdBoutonSpecif;

	/**
	 * The saved custom range is stored here under strategy.graph.main.debut and
	 * strategy.graph.main.fin as millisecond longs.
	 */
	private Configuration config;

	public StrategyDatesDialog(JFrame f, Strategy strategy, BaseChartPanel graph) {

		config = PreferencesStore.getInstance().getDataConfiguration();

		this.dialog = new DialogFrame(Messages.getLocalizedString("lib.time.apply.strategy"), f);
		this.frame = f;
		this.graphShape = graph;

		// titre
		JLabel labelTitre = new JLabel(graph.getSettings().getStock().getName());
		labelTitre.setFont(FontFactory.getLabelFont());

		JLabel labelCours = new JLabel();
		// The text depends on the periodicity: daily, or intraday with its label appended. Any
		// other periodicity leaves the label empty.
		if (graph.getSettings().getPeriodicite().isDaily()) {
			labelCours.setText(Messages.getLocalizedString("lib.dailyquotes"));
		} else if (graph.getSettings().getPeriodicite().isIntraday()) {
			labelCours.setText(Messages.getLocalizedString("lib.intraquotes") + " - " + graph.getSettings().getPeriodicite().getLabel());
		}

		// calendrier
		dateDebut = new DatePickerPanel(true);
		dateFin = new DatePickerPanel(true);

		// période du graphique
		this.rdBoutonTout = new JRadioButton(Messages.getLocalizedString("lib.pergraph"));
		// Both radio buttons share refreshDates, so selecting either mode reloads the pickers and
		// switches whether they are enabled.
		this.rdBoutonTout.addActionListener(arg0 -> {
			StrategyDatesDialog.this.refreshDates();
		});

		// période spécifique
		this.rdBoutonSpecif = new JRadioButton(Messages.getLocalizedString("lib.perspecif"));
		this.rdBoutonSpecif.addActionListener(arg0 -> {
			StrategyDatesDialog.this.refreshDates();
		});

		ButtonGroup gp = new ButtonGroup();
		gp.add(this.rdBoutonTout);
		gp.add(this.rdBoutonSpecif);
		// Chart mode must be selected before the first refreshDates call. With neither button
		// selected, that call fills only the bounds and leaves the pickers untouched.
		this.rdBoutonTout.setSelected(true);

		this.refreshDates();

		// label
		JLabel labelDeb = new JLabel();
		JLabel labelFin = new JLabel();

		// These labels are formatted once, here, from the chart bounds, and are not refreshed
		// afterwards. The format is date-time for intraday and date only for daily. They stay
		// empty when the chart had no ticks.
		if (this.finalStartDate != null) {
			if (graph.getSettings().getPeriodicite().isIntraday()) {
				labelDeb = new JLabel(PriceFormats.getDateTimeText().format(this.finalStartDate));
				labelFin = new JLabel(PriceFormats.getDateTimeText().format(this.finalEndDate));

			} else if (graph.getSettings().getPeriodicite().isDaily()) {
				labelDeb = new JLabel(PriceFormats.getDashDate().format(this.finalStartDate));
				labelFin = new JLabel(PriceFormats.getDashDate().format(this.finalEndDate));
			}
		}

		// bouton annuler
		JButton annuler = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		// Cancel still saves the dates, so a custom range entered before cancelling is kept for
		// the next opening.
		annuler.addActionListener(e -> {

			saveDates();
			dialog.dispose();

		});

		// bouton calculer
		JButton boutonCalculer = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.compute"), Messages.getLocalizedString("tip.computestrat"));
		// The dates are saved before computing. computeStrategy reads the pickers after the dialog
		// is disposed, which still works because the picker objects remain referenced.
		boutonCalculer.addActionListener(e -> {

			saveDates();
			dialog.dispose();
			computeStrategy(strategy);

		});

		JPanel main = new JPanel(new MigLayout("fill, wrap 2, ins 0", "[center]1r[center]"));

		main.add(labelTitre, "span 2, center");
		main.add(labelCours, "span 2, center");

		main.add(new JLabel(Messages.getLocalizedString("lib.select.time.strategy")), "span 2, left, gaptop 10");
		main.add(this.rdBoutonTout, "span 2, left, gapleft 10");
		main.add(new JLabel(Messages.getLocalizedString("word.begin")), "left, gapleft 30");
		main.add(labelDeb, "left, gapleft 5");
		main.add(new JLabel(Messages.getLocalizedString("word.end")), "left, gapleft 30");
		main.add(labelFin, "left, gapleft 5");

		main.add(this.rdBoutonSpecif, "span 2, left, gapleft 10");
		main.add(new JLabel(Messages.getLocalizedString("word.begin")), "left, gapleft 30");
		main.add(this.dateDebut, "left, gapleft 5");
		main.add(new JLabel(Messages.getLocalizedString("word.end")), "left, gapleft 30");
		main.add(this.dateFin, "left, gapleft 5");

		this.dialog.addCentre(main);
		this.dialog.addBas(boutonCalculer, annuler);

	}

	public void show() {
		this.dialog.setPack();
		WindowPlacement.centerOnComponent(this.frame, this.dialog);
		this.dialog.setVisible(true);
	}

	/**
	 * The chart passed to the constructor must be a StockChartFrame for this cast to succeed.
	 */
	private void computeStrategy(Strategy strategy) {

		// When strategy.existVariateurs() is true, no run starts and only a warning dialog is
		// shown.
		if (!strategy.existVariateurs()) {
			((StockChartFrame) this.graphShape).runStrategy(strategy, this.getBeginDate(), this.getFinishDate());
		} else {
			JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("mes.error.backtest"), Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
		}

	}

	private Date getBeginDate() {
		return this.dateDebut.getDate();
	}

	private Date getFinishDate() {
		return this.dateFin.getDate();
	}

	/**
	 * Met à jour les dates en fonction du graphique
	 */
	private void refreshDates() {

		// The ticks are taken for the chart's current periodicity, so the bounds follow whatever
		// bar size the chart displays.
		List<Tick> ticks = this.graphShape.getSettings().getTicks().getTicks(this.graphShape.getSettings().getPeriodicite());

		if (!ticks.isEmpty()) {
			this.finalStartDate = ticks.get(0).getDate();
			this.finalEndDate = ticks.get(ticks.size() - 1).getDate();
		}

		// In chart mode an empty chart sets both pickers to the current time.
		if (this.rdBoutonTout.isSelected()) {
			Date dateD;
			Date dateF;

			if (!ticks.isEmpty()) {
				dateD = ticks.get(0).getDate();
				dateF = ticks.get(ticks.size() - 1).getDate();
			} else {
				dateD = new Date();
				dateF = new Date();

			}

			this.dateDebut.setDate(dateD);
			this.dateFin.setDate(dateF);

			this.dateDebut.setEnabled(false);
			this.dateFin.setEnabled(false);
		} else if (this.rdBoutonSpecif.isSelected()) {
			try {
				// Saved values are stored in milliseconds. When none is saved, the graph's first
				// and last tick dates (read above) are used.
				this.dateDebut.setDate(new Date(this.config.getLong("strategy.graph.main.debut", this.finalStartDate.getTime())));
				this.dateFin.setDate(new Date(this.config.getLong("strategy.graph.main.fin", this.finalEndDate.getTime())));

			} catch (Exception e) {
				// This fallback is reached when getTime throws, for example when the chart never
				// had ticks and the bounds are still null. Missing saved values then default to
				// epoch zero for the start and to now for the end.
				this.dateDebut.setDate(new Date(this.config.getLong("strategy.graph.main.debut", 0)));
				this.dateFin.setDate(new Date(this.config.getLong("strategy.graph.main.fin", new Date().getTime())));
			}

			this.dateDebut.setEnabled(true);
			this.dateFin.setEnabled(true);

		}

	}

	// sauvegarde
	private void saveDates() {
		// Only custom mode writes to the configuration, so chart-mode bounds never overwrite the
		// remembered custom range.
		if (this.rdBoutonSpecif.isSelected()) {

			this.config.setProperty("strategy.graph.main.debut", this.dateDebut.getDate().getTime());
			this.config.setProperty("strategy.graph.main.fin", this.dateFin.getDate().getTime());
		}
	}

}
