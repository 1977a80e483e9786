package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Fenetre unique de saisie des supports et resistances du stock du graphe actif. Elle suit le
 * graphe qui l'a ouverte ou qui prend la main ({@link #bindChart}), et se retire du contexte a la
 * fermeture.
 */
public class ResSupDialog {

	private final DialogFrame dialog;
	private final StockResSupPanel panel;
	private BaseChartPanel chart;
	private Stock stock;

	/**
	 * @param chart   graphe lie
	 * @param panel   panneau des niveaux, deja initialise ou initialise juste apres
	 * @param onTop   fenetre toujours au premier plan
	 */
	public ResSupDialog(BaseChartPanel chart, StockResSupPanel panel, boolean onTop) {
		this.chart = chart;
		// The stock is kept apart from the chart so that bindChart can tell a stock change on the
		// same chart from a change of chart.
		this.stock = chart.getSettings().getStock();
		this.panel = panel;
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.ressup"), chart.getChartArea());
		dialog.setModal(false);
		dialog.setAlwaysOnTop(onTop);
		Icons.applyIcon(dialog, Icons.resSupIcon);
		dialog.addCentre(panel);
		JButton close = new JButton(Messages.getLocalizedString("verb.close"));
		// Disposing closes the window, which fires windowClosed below, so the button and the
		// window's own close button both clear the context entry.
		close.addActionListener(e -> dialog.dispose());
		dialog.addBas(close);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Clears the "FrameEnterResSup" entry so the closed dialog is no longer registered
				// in the context.
				ContexteBourse.put("FrameEnterResSup", null);
			}
		});
		panel.setChartListener(chart.getFrameListener());
	}

	/**
	 * Le graphe donne prend la fenetre : ses niveaux sont affiches, sur le thread Swing. Les niveaux
	 * du stock deja affiche restent tels que saisis.
	 */
	public void bindChart(BaseChartPanel newChart) {
		Stock newStock = newChart.getSettings().getStock();
		if (newChart == chart && newStock.getId() == stock.getId()) {
			return;
		}
		// The fields change at once on the calling thread, but the panel only changes later on the
		// Swing thread, so getChart can return the new chart before its levels are shown.
		this.chart = newChart;
		this.stock = newStock;
		SwingUtilities.invokeLater(() -> {
			panel.setChartListener(newChart.getFrameListener());
			panel.setStock(newStock);
			dialog.setPack();
		});
	}

	public BaseChartPanel getChart() {
		return chart;
	}

	public void show() {
		dialog.setPack();
		// Called after pack so that placement clamps the window at its real size.
		WindowPlacement.placeNearComponentClamped(chart.getChartArea(), dialog);
		dialog.setVisible(true);
	}

	public void bringToFront() {
		dialog.setVisible(true);
		dialog.toFront();
	}
}
