/*
 * Builds a dialog that moves the price levels drawn on a future's chart by a user-entered spread.
 * When the symbol ends in "!", validation shifts the first point of the stock's type 13 and type
 * 33 objects in place. Otherwise it copies those objects, shifted, onto the next-expiring future
 * found by symbol and exchange, with alerts copied only when the checkbox is ticked. The spread
 * field is written by the text field listeners and read by the transfer, duplicate-check and copy
 * methods when Validate is pressed. The chart is then redrawn.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.alert.AlertManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class CarryLevelsDialog {
	private Component owner;
	private final DialogFrame dialog;
	/**
	 * Starts at 0 and changes only when the text field fires an action or loses focus, so a value
	 * typed but never committed is not used.
	 */
	private double spread;
	/**
	 * Stays null when no next future is found, but Validate is then disabled, so the transfer code
	 * never reads it.
	 */
	private JCheckBox includeAlerts;

	public CarryLevelsDialog(Component owner, Stock stock) {
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.carry.levels"), owner);
		Icons.applyIcon(dialog, Icons.plainGcIcon);

		this.owner = owner;
		Stock nextFuture = findNextFuture(stock);
		// A trailing "!" selects the in-place mode, where no next future is needed.
		boolean nextIsContinuous = stock.getMnemo().endsWith("!");
		DecimalFormat format = PriceFormats.formatForStock(stock);

		JPanel panel = new JPanel(new MigLayout("wrap 2, ins 0", "[right]2u[left]"));
		final JButton btnCancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		btnCancel.addActionListener(new CloseWindowAction(dialog));
		final JButton btnValider = Buttons.createButton(Messages.getLocalizedString("verb.validate"));
		// The mode chosen at construction decides the action; the dialog is disposed after either
		// one.
		btnValider.addActionListener(l -> {
			if (nextIsContinuous)
				applySpread(stock);
			else
				transferLevels(stock, nextFuture);
			dialog.dispose();
		});

		// Without a target future there is nothing to transfer to, so only a message is shown and
		// validation is blocked.
		if (nextFuture == null && !nextIsContinuous) {
			btnValider.setEnabled(false);
			panel.add(new JLabel(Messages.getLocalizedString("lib.unknown.next.future")),
					"span 2, gaptop 1u, gapbottom 1u, center");
		} else {
			JTextField txtSpread = new JTextField(6);
			txtSpread.setHorizontalAlignment(SwingConstants.CENTER);
			txtSpread.setText(format.format(0L));
			// The typed value is parsed, rounded to the stock's current scale, and written back
			// formatted, so the field shows exactly the spread that will be applied.
			txtSpread.addActionListener(l -> {
				spread = NumberParser.parseDouble(txtSpread.getText());
				spread = stock.getCurrentEchelle().round(spread);
				txtSpread.setText(format.format(spread));
			});
			txtSpread.addFocusListener(new SelectAllOnFocus());
			// Repeats the action handler on focus loss, so leaving the field commits the value
			// just as Enter does.
			txtSpread.addFocusListener(new ActionFocusListener(l -> {
				spread = NumberParser.parseDouble(txtSpread.getText());
				spread = stock.getCurrentEchelle().round(spread);
				txtSpread.setText(format.format(spread));
			}));

			includeAlerts = new JCheckBox(Messages.getLocalizedString("lib.include.alerts.tr"));
			panel.add(new JLabel(Messages.getLocalizedString("lib.from.future") + ":"));
			panel.add(new JLabel(stock.getName()));
			// The target row appears only in transfer mode, where nextFuture is known to be
			// non-null.
			if (!nextIsContinuous) {
				panel.add(new JLabel(Messages.getLocalizedString("lib.to.future") + ":"));
				panel.add(new JLabel(nextFuture.getName()));
			}
			panel.add(new JLabel("Spread:"), "gaptop 1u");
			panel.add(txtSpread);
			panel.add(includeAlerts, "span 2, center, gaptop 1u");
		}

		dialog.addCentre(panel);
		dialog.addBas(btnValider, btnCancel);
	}

	/**
	 * Shows the dialog box
	 */
	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(owner, dialog);
		dialog.setVisible(true);
	}

	/**
	 * Futures with no expiration date are left out. A duplicate date keeps its first position in
	 * the map but takes the last future with that date. The result is the first future, in the
	 * repository's order, whose expiry day falls after the current stock's expiry day, or null if
	 * none does.
	 */
	private Stock findNextFuture(Stock stock) {
		List<Stock> futures = StockRepository.getInstance().searchByMnemo(stock.getMnemo(), stock.getExchange());
		futures.removeIf(s -> !s.isType(SegmentType.FUT));
		Map<Date, Stock> futuresMap = new LinkedHashMap<>();
		for (Stock future : futures) {
			if (future.getDateExpiration() != null)
				futuresMap.put(future.getDateExpiration(), future);
		}

		Stock nextFuture = null;
		// Dates are compared by day, so a future expiring on the same day as the current one is
		// never chosen.
		Date stockDate = DateHelper.startOfDay(stock.getDateExpiration());
		List<Date> dates = new ArrayList<>(futuresMap.keySet());
		for (Date date : dates) {
			if (DateHelper.startOfDay(date).after(stockDate)) {
				nextFuture = futuresMap.get(date);
				break;
			}
		}
		return nextFuture;
	}

	/**
	 * Matching objects are collected first and then copied. Each duplicate check reads the
	 * target's current objects, so copies added earlier in this loop also count as existing.
	 */
	private void transferLevels(Stock stock, Stock newStock) {
		List<ObjetGraphique> graphics = new ArrayList<>();
		for (ObjetGraphique graphic : GraphicCache.getInstance().getAllObjects(stock)) {
			if (graphic.getType() == 13 || graphic.getType() == 33)
				graphics.add(graphic);
		}

		for (ObjetGraphique graphic : graphics) {
			if (graphic.getPoints().isEmpty())
				continue;
			ObjetGraphique copy = copyToStock(graphic, newStock);
			if (graphic.getType() == 13) {
				// Type 13 objects with a real-time alert are skipped unless alerts are included.
				if (graphic.getAlertRealTime() > 0 && (graphic.getAlertRealTime() > 0 && !includeAlerts.isSelected()))
					continue;
				if (alreadyExists(GraphicCache.getInstance().getAllObjects(newStock), graphic))
					// ignore if a line with the same level already exists
					continue;
				GraphicCache.getInstance().addObject(newStock, copy);
				if (graphic.getAlertRealTime() > 0 && includeAlerts.isSelected())
					AlertManager.getInstance().createPriceReachAlert(copy);
			} else if (graphic.getType() == 33) {
				// only transfer GC with alerts
				if (!includeAlerts.isSelected())
					continue;
				if (alreadyExists(GraphicCache.getInstance().getAllObjects(newStock), graphic))
					// ignore if a GC with the same level already exists
					continue;
				GraphicCache.getInstance().addObject(newStock, copy);
				AlertManager.getInstance().createPriceReachAlert(copy);
			}
		}

		// Repaints the target future's graphs so the new objects appear.
		ContexteBourse.getEcranListener().redrawGraphs(new FrameRequest(this, AbstractGraphPanel.repaintMode, newStock));
	}

	/**
	 * Returns true when the source level minus the spread exactly equals the first-point level of
	 * a target object of the same kind being transferred. For example, source 105 with spread 2
	 * tests 103, which matches an existing line at 103. An empty point list on either side also
	 * returns true, which blocks the copy.
	 */
	private boolean alreadyExists(List<ObjetGraphique> graphics, ObjetGraphique newGc) {
		if (newGc.getPoints().isEmpty())
			return true;
		double testedLevel = newGc.getPoints().get(0).getYValue() - spread;
		for (ObjetGraphique graphic : graphics) {
			if (graphic.getType() == 13) {
				if (graphic.getAlertRealTime() > 0 && (graphic.getAlertRealTime() > 0 && !includeAlerts.isSelected()))
					continue;
				if (!graphic.getPoints().isEmpty()) {
					if (testedLevel == graphic.getPoints().get(0).getYValue())
						return true;
				} else {
					return true; // invalid level
				}
			} else if (graphic.getType() == 33) {
				// GC are only compared when alerts are included
				if (!includeAlerts.isSelected())
					continue;
				if (!graphic.getPoints().isEmpty()) {
					if (testedLevel == graphic.getPoints().get(0).getYValue())
						return true;
				} else {
					return true; // invalid level
				}
			}
		}
		return false;
	}

	/**
	 * Shifts only the first point of each type 13 or type 33 object on the same stock. For
	 * example, a level at 105 with spread 2 moves to 103; objects with no points are left as they
	 * are.
	 */
	private void applySpread(Stock stock) {
		for (ObjetGraphique graphic : GraphicCache.getInstance().getAllObjects(stock)) {
			if ((graphic.getType() == 13 || graphic.getType() == 33)
					&& !graphic.getPoints().isEmpty()) {
				PointObjet point = graphic.getPoints().get(0);
				point.setYValue(point.getYValue() - spread);
			}
		}
		ContexteBourse.getEcranListener().redrawGraphs(new FrameRequest(this, AbstractGraphPanel.repaintMode, stock));
	}

	/**
	 * Expects at least one point, which the caller guarantees. Only the first point is carried
	 * over, with its date and delta kept and its value lowered by the spread. The style is passed
	 * to a new LineStyle rather than assigned directly.
	 */
	private ObjetGraphique copyToStock(ObjetGraphique oldGc, Stock stock) {
		ObjetGraphique newGc = new ObjetGraphique(oldGc.getType());
		newGc.setStock(stock);
		newGc.setHorizon(oldGc.getHorizon());
		newGc.setStyle(new LineStyle(oldGc.getStyle()));
		newGc.setFontStyle(oldGc.getFontStyle());
		newGc.setFontFamily(oldGc.getFontFamily());
		newGc.setCodeIndic(oldGc.getCodeIndic());
		newGc.setLog(oldGc.isLog());
		newGc.setLibelle(oldGc.getLibelle());
		newGc.setPeriodicite(oldGc.getPeriodicite());
		newGc.setAlertDaily(oldGc.getAlertDaily());
		newGc.setLocked(oldGc.isLocked());

		PointObjet oldPoint = oldGc.getPoints().get(0);
		PointObjet newPoint = new PointObjet();
		newPoint.setDate(oldPoint.getDate());
		newPoint.setDelta(oldPoint.getDelta());
		newPoint.setYValue(oldPoint.getYValue() - spread);
		newGc.setPoints(new ArrayList<>());
		newGc.addPoint(newPoint);
		return newGc;
	}

}
