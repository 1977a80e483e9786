/*
 * Non-modal dialog that downloads intraday history, either for the stocks shown in open chart
 * frames or for every stock in the current list, over the chosen duration. The download button
 * collects the stocks, resets the progress bar to their count, swaps the button states and starts
 * a new DownloadHistoIntraday that is given this dialog as its progress view. That worker reports
 * back through log, setDownloadEnabled, setStopEnabled and getProgressBar, which queue their Swing
 * changes with invokeLater so they can be called from any thread. Stop and Close only ask the
 * current download to stop through setRunning(false).
 */
package com.garverel.axialfinance.graphiques.intraday;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.downloads.DownloadHistoIntraday;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Telechargement de l'historique intraday : des stocks des graphes ouverts ou de la liste
 * courante, sur la duree choisie. Le telechargement tourne dans un {@link DownloadHistoIntraday}
 * qui rend compte ici (journal, progression, boutons).
 */
public class IntradayDownloadDialog {

	/**
	 * The combo box shows these durations in this order, so the first one, one day, is selected by
	 * default.
	 */
	private static final Duration[] DURATIONS = { Duration.ONE_DAY, Duration.TWO_DAYS, Duration.THREE_DAYS,
			Duration.FOUR_DAYS, Duration.ONE_WEEK, Duration.TWO_WEEKS, Duration.ONE_MONTH };

	private final GraphScreen screen;
	private final Component parent;
	private final DialogFrame dialog;
	private final JTextArea logArea = new JTextArea(12, 50);
	private final JProgressBar progressBar = new JProgressBar();
	private final JRadioButton chartsRadio = new JRadioButton(Messages.getLocalizedString("lib.stocks.charts"), true);
	private final JRadioButton listRadio = new JRadioButton(Messages.getLocalizedString("lib.stocks.list"));
	private final JComboBox<Duration> durationBox = new JComboBox<>(DURATIONS);
	private final JButton downloadButton = new JButton(Messages.getLocalizedString("verb.download"));
	private final JButton stopButton = new JButton(Messages.getLocalizedString("verb.stop"));
	/**
	 * Null until the first start, then replaced by each new start. Stop and Close act on the
	 * latest one only.
	 */
	private DownloadHistoIntraday download;

	public IntradayDownloadDialog(GraphScreen screen, Component parent) {
		this.screen = screen;
		this.parent = parent;
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.download.intraday"), parent);
		dialog.setModal(false);

		ButtonGroup group = new ButtonGroup();
		group.add(chartsRadio);
		group.add(listRadio);
		// The renderer shows each duration through toShortLabel instead of its toString.
		durationBox.setRenderer(new ComboItemRenderer<>(Duration::toShortLabel));

		JPanel options = new JPanel(new MigLayout("wrap 2", "[][grow]"));
		options.add(chartsRadio, "span 2");
		options.add(listRadio, "span 2");
		options.add(new javax.swing.JLabel(Messages.getLocalizedString("word.duration")));
		options.add(durationBox);

		logArea.setEditable(false);
		JPanel center = new JPanel(new MigLayout("wrap 1, fill", "[grow]", "[grow][]"));
		center.add(new JScrollPane(logArea), "grow");
		center.add(progressBar, "growx");

		downloadButton.addActionListener(e -> startDownload());
		stopButton.addActionListener(e -> {
			if (download != null) {
				download.setRunning(false);
			}
		});
		stopButton.setEnabled(false);
		JButton close = new JButton(Messages.getLocalizedString("verb.close"));
		// Any running download is asked to stop before the window is disposed, so it does not keep
		// reporting to a closed dialog.
		close.addActionListener(e -> {
			if (download != null) {
				download.setRunning(false);
			}
			dialog.dispose();
		});

		dialog.addCentre(options, center);
		dialog.addBas(downloadButton, stopButton, close);
	}

	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(parent, dialog);
		dialog.setVisible(true);
	}

	private void startDownload() {
		Collection<Stock> stocks = getSelectedStocks();
		// With no stock to download, only a message is logged and the button states stay
		// unchanged.
		if (stocks.isEmpty()) {
			log(Messages.getLocalizedString("mes.no.stock"));
			return;
		}
		progressBar.setMinimum(0);
		// The bar runs from 0 to the number of stocks. For example, 3 distinct charted stocks give
		// a range of 0 to 3.
		progressBar.setMaximum(stocks.size());
		progressBar.setValue(0);
		// These setters go through invokeLater even on the event thread, so the buttons change
		// just after this handler returns.
		setDownloadEnabled(false);
		setStopEnabled(true);
		download = new DownloadHistoIntraday();
		download.setProgressView(this);
		download.setContext((Duration) durationBox.getSelectedItem());
		download.setChart(screen);
		download.start();
	}

	/** Stocks a telecharger : ceux des graphes ouverts, ou ceux de la liste courante. */
	public Collection<Stock> getSelectedStocks() {
		// Keyed by stock id, so a stock open in two charts is counted once, and insertion order
		// keeps the order in which stocks were first met.
		Map<Long, Stock> stocks = new LinkedHashMap<>();
		if (chartsRadio.isSelected()) {
			WorkspaceManager workspace = (WorkspaceManager) ContexteBourse.get("ecranModel");
			// With no workspace registered under ecranModel, the chart option yields an empty list
			// and startDownload only logs a message.
			if (workspace != null) {
				for (BaseFrame frame : workspace.getFramesOfType(FrameType.GRAPHE)) {
					Stock stock = frame.getSettings().getStock();
					// Chart frames with no stock are skipped.
					if (stock != null) {
						stocks.put(stock.getId(), stock);
					}
				}
			}
		} else {
			for (Stock stock : ContexteBourse.getStocksModel().getStocks()) {
				stocks.put(stock.getId(), stock);
			}
		}
		return new ArrayList<>(stocks.values());
	}

	/** Ajoute une ligne au journal, depuis n'importe quel fil. */
	public void log(String line) {
		SwingUtilities.invokeLater(() -> {
			logArea.append(line + "\n");
			// Moving the caret to the end keeps the newest line scrolled into view.
			logArea.setCaretPosition(logArea.getDocument().getLength());
		});
	}

	public void setDownloadEnabled(boolean enabled) {
		SwingUtilities.invokeLater(() -> downloadButton.setEnabled(enabled));
	}

	public void setStopEnabled(boolean enabled) {
		SwingUtilities.invokeLater(() -> stopButton.setEnabled(enabled));
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}
}
