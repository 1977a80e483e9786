/*
 * Swing panel that collects strategy runs as they are reported and lists them in a table with 19
 * columns. The columns form four groups: 4 general, then 5 for all positions, 5 for long and 5 for
 * short. Runs arrive through onChange, which appends to the results list on the event thread and
 * refreshes the model. deleteSelected removes runs after the user confirms. A double click opens a
 * report dialog for the first selected run. The inner HeaderPanel paints each group title centred
 * over its column span and is repainted whenever a column width changes. It also holds a button
 * that exports the current results.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.strategies.StrategyListener2;
import com.garverel.axialfinance.trading.strategies.StrategyReportDialog;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.events.KeyActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.font.TextLayout;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class StrategyResultsPanel2 extends JPanel implements StrategyListener2 {
	private HeaderPanel header;

	/**
	 * Rows change only by mutating this list and then calling fireTableDataChanged, and every such
	 * mutation happens on the event thread.
	 */
	private List<StrategyRun> results = new ArrayList<StrategyRun>();
	private DataTable<StrategyRun> table;
	private DataTableModel<StrategyRun> tableModel;

	/**
	 * Set by the double-click handler to the run whose report was last opened.
	 */
	private StrategyRun selectedStrategy; // Selected for display

	public StrategyResultsPanel2() {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Fixed two fraction digits in the default locale, so 1.5 shows as "1.50"; used for the
		// profit-ratio and mean win/loss columns.
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		header = new HeaderPanel();
		header.setOpaque(false);
		this.add(header, BorderLayout.NORTH);

		// Column order matters: HeaderPanel.paint sums widths for indices 0-3, 4-8, 9-13 and
		// 14-18, so adding or moving a column shifts the group titles.
		this.tableModel = new DataTableModel<StrategyRun>(
				// General infos
				new Column2<StrategyRun>().setLocalizedTitle("lib.ref").setWidth(50).setColumnClass(String.class).alignLeft().setValueGetter(s -> s.getRunId()),
				new Column2<StrategyRun>().setLocalizedTitle("word.stock").setWidth(100).setColumnClass(String.class).bold()
						.setValueGetter(s -> s.getStock().getName())
						.setComparator(Collator.getInstance()),
				new Column2<StrategyRun>().setLocalizedTitle("word.strategy").setWidth(100).setColumnClass(String.class).setValueGetter(s -> s.getStrategy().getLibelle()),
				new Column2<StrategyRun>().setTitle("Param").setWidth(80).setColumnClass(String.class).alignLeft().setValueGetter(s -> s.formatVariators()),

				// All postions
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.all").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getPositions().size())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getYellow(), ColorPalette.getPaleYellow()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.win").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getMetrics().getWinCount())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getYellow(), ColorPalette.getPaleYellow()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.pc.win").setWidth(80).setColumnClass(Double.class).alignLeft().setValueGetter(s -> s.getMetrics().getWinPercent())
						.setFormatter(PriceFormats.getPercent()).setStripes(ColorPalette.getYellow(), ColorPalette.getPaleYellow()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.profit").setWidth(80).setColumnClass(Double.class).alignLeft().setValueGetter(s -> s.getMetrics().getProfitRatio())
						.setFormatter(nf).setStripes(ColorPalette.getYellow(), ColorPalette.getPaleYellow()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.mw.ml").setWidth(80).setColumnClass(Double.class).alignLeft()
						.setValueGetter(s -> s.getMetrics().getMeanWinLossRatio()).setFormatter(nf)
						.setStripes(ColorPalette.getYellow(), ColorPalette.getPaleYellow()),

				// Long position
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.all").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getMetrics().getLongCount())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getMintWhite(), ColorPalette.getVeryPaleGreen()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.win").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getMetrics().getLongWinCount())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getMintWhite(), ColorPalette.getVeryPaleGreen()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.pc.win").setWidth(80).setColumnClass(Double.class).alignLeft().setValueGetter(s -> s.getMetrics().getLongWinPercent())
						.setFormatter(PriceFormats.getPercent()).setStripes(ColorPalette.getMintWhite(), ColorPalette.getVeryPaleGreen()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.profit").setWidth(80).setColumnClass(Double.class).alignLeft()
						.setValueGetter(s -> s.getMetrics().getLongProfitRatio()).setFormatter(nf)
						.setStripes(ColorPalette.getMintWhite(), ColorPalette.getVeryPaleGreen()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.mw.ml").setWidth(80).setColumnClass(Double.class).alignLeft()
						.setValueGetter(s -> s.getMetrics().getLongMeanWinLossRatio()).setFormatter(nf)
						.setStripes(ColorPalette.getMintWhite(), ColorPalette.getVeryPaleGreen()),

				// Short position
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.all").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getMetrics().getShortCount())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getOffWhite(), ColorPalette.getPalePink()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.qty.win").setWidth(60).setColumnClass(Integer.class).alignLeft().setValueGetter(s -> s.getMetrics().getShortWinCount())
						.setFormatter(PriceFormats.getInteger()).setStripes(ColorPalette.getOffWhite(), ColorPalette.getPalePink()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.pc.win").setWidth(80).setColumnClass(Double.class).alignLeft().setValueGetter(s -> s.getMetrics().getShortWinPercent())
						.setFormatter(PriceFormats.getPercent()).setStripes(ColorPalette.getOffWhite(), ColorPalette.getPalePink()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.profit").setWidth(80).setColumnClass(Double.class).alignLeft()
						.setValueGetter(s -> s.getMetrics().getShortProfitRatio()).setFormatter(nf)
						.setStripes(ColorPalette.getOffWhite(), ColorPalette.getPalePink()),
				new Column2<StrategyRun>().setLocalizedTitle("lib.ratio.mw.ml").setWidth(80).setColumnClass(Double.class).alignLeft()
						.setValueGetter(s -> s.getMetrics().getShortMeanWinLossRatio()).setFormatter(nf)
						.setStripes(ColorPalette.getOffWhite(), ColorPalette.getPalePink()));
		tableModel.setRows(results);
		table = new DataTable<StrategyRun>(this.tableModel);
		table.setColumnControlVisible(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Converts the view row to a model index before indexing results, since sorting can
		// reorder the view; with several rows selected, only the first is opened.
		table.addMouseListener(new DoubleClickListener(2, e -> {
			if (table.getSelectedRow() >= 0) {
				selectedStrategy = results.get(table.convertRowIndexToModel(table.getSelectedRow()));
				StrategyReportDialog report = new StrategyReportDialog(selectedStrategy);
				report.show();
			}
		}));

		// A fresh popup is built on each trigger, and its single item deletes whatever is selected
		// at that moment.
		table.addMouseListener(new ContextMenuMouseListener(e -> {
			JPopupMenu menu = new JPopupMenu();
			JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.delete"));
			menu.add(item);
			item.addActionListener(e2 -> {
				deleteSelected();
			});
			menu.show(e.getComponent(), e.getX(), e.getY());
		}));

		table.setRowHeight(18);
		// The Delete key does nothing on an empty table; with rows present, the confirmation
		// dialog still appears even if no row is selected.
		table.addKeyListener(new KeyActionListener(KeyEvent.VK_DELETE, event -> {
			if (!results.isEmpty())
				deleteSelected();
		}));
		table.getTableHeader().setReorderingAllowed(false);
		this.add(new JScrollPane(table), BorderLayout.CENTER);

		// Each column's width change repaints the header so the group titles stay centred over
		// their columns.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).addPropertyChangeListener(event -> {
				if ("width".equals(event.getPropertyName()))
					header.repaint();
			});
		}
	}

	/**
	 * May be called off the event thread; invokeLater keeps the list append and the table refresh
	 * together on the event thread, in arrival order.
	 */
	@Override
	public void onChange(StrategyRun s, Object data) {
		SwingUtilities.invokeLater(() -> {
			results.add(s);
			tableModel.fireTableDataChanged();
		});
	}
	
	/**
	 * All selected runs are collected as objects before any removal, because removing by index
	 * would shift later model indices: deleting model rows 2 and 3 by index in turn would remove
	 * the old rows 2 and 4. remove(Object) drops the first element equal to each run.
	 */
	private void deleteSelected() {
		if (JOptionPane.showConfirmDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("word.confirm") + " ?",
				Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			int[] selectedIdx = table.getSelectedRows();
			List<StrategyRun> selectedStrats = new ArrayList<StrategyRun>();
			for (int idx : selectedIdx)
				selectedStrats.add(results.get(table.convertRowIndexToModel(idx)));
			for (StrategyRun s : selectedStrats)
				results.remove(s);
			tableModel.fireTableDataChanged();
		}
	}

	/**
	 * Inner class, so it reads the outer panel's table and results directly.
	 */
	private class HeaderPanel extends JPanel {
		private HeaderPanel() {
			this.setLayout(new MigLayout("ins 0, fill"));
			this.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 1));

			JButton export = new JButton(Icons.circleIcon.getIcon());
			export.setPreferredSize(new Dimension(25, 25));
			export.setMargin(new Insets(0, 0, 0, 0));
			export.setToolTipText(Messages.getLocalizedString("verb.export") + " " + Messages.getLocalizedString("onglet.optim.report"));
			export.setOpaque(false);
			// Passes the live results list to the writer when the button is pressed, so the export
			// holds the runs present at that moment.
			export.addActionListener(e -> new OptimReportWriter(Messages.getLocalizedString("onglet.optim.report"), results).showExportDialog());
			this.add(export, "right");
		}

		/**
		 * Text is drawn after super.paint so it sits on top of the export button and the
		 * background; y = 17 is the shared baseline for all three titles.
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setFont(FontFactory.getLabelFont());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());

			float y = 17;

			float tableX = 0;
			// tableX is the left edge of the next group, starting after the four general columns:
			// 50+100+100+80 = 330 at the default widths.
			for (int i = 0; i < 4; i++)
				tableX += table.getColumnModel().getColumn(i).getWidth();

			TextLayout allPoslayout = new TextLayout(Messages.getLocalizedString("lib.all.positions"), g2.getFont(), g2.getFontRenderContext());
			float allPosWidth = 0;
			for (int i = 4; i < 9; i++)
				allPosWidth += table.getColumnModel().getColumn(i).getWidth();

			// Centres the title in its span: start + (span - text width) / 2; with start 330, span
			// 360 and text 100 wide, it is drawn at x = 460.
			allPoslayout.draw(g2, tableX + (float) (allPosWidth - allPoslayout.getBounds().getWidth()) / 2, y);
			tableX += allPosWidth;

			TextLayout longlayout = new TextLayout(Messages.getLocalizedString("lib.long.positions"), g2.getFont(), g2.getFontRenderContext());
			float longPosWidth = 0;
			for (int i = 9; i < 14; i++)
				longPosWidth += table.getColumnModel().getColumn(i).getWidth();
			longlayout.draw(g2, tableX + (float) (longPosWidth - longlayout.getBounds().getWidth()) / 2, y);
			// Advances past the long group so the short group title starts at column 14.
			tableX += longPosWidth;

			TextLayout shortlayout = new TextLayout(Messages.getLocalizedString("lib.short.positions"), g2.getFont(), g2.getFontRenderContext());
			float shortPosWidth = 0;
			for (int i = 14; i < 19; i++)
				shortPosWidth += table.getColumnModel().getColumn(i).getWidth();
			shortlayout.draw(g2, tableX + (float) (shortPosWidth - shortlayout.getBounds().getWidth()) / 2, y);
		}
	}
}
