/*
 * Provides the shared base for the Swing panels that show stock recaps in a sortable JXTable.
 * Subclasses supply the configuration key, the column catalogue and the way columns are added.
 * This class builds the column model from the stored layout string, falls back to defaults when
 * that string is missing or cannot be parsed, and writes layout and sort changes back to the tab's
 * DynamicTabModel. It also repaints the table while keeping the selection and scroll position, and
 * shows a spinner on a window's glass pane.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.painter.BusyPainter;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;

/**
 * Subclasses must assign table, scrollPane, tableModel, columnModel and configStore before calling
 * the refresh, column or sort helpers, because those helpers use these fields without null checks.
 */
@SuppressWarnings("serial")
public abstract class AbstractRecapTablePanel extends JPanel implements ActionListener, RowSorterListener {
	protected DynamicTabFrame screen;
	protected DynamicTabModel configStore;
	protected DefaultTableColumnModelExt columnModel;
	/**
	 * Null until a subclass sets it, and reset to null by clearRecapAndRefresh, so getStock also
	 * returns null in both cases.
	 */
	protected Recap recap;
	protected JXTable table;
	protected JScrollPane scrollPane;
	protected RecapTableModel tableModel;
	protected JXBusyLabel busyLabel;
	protected Color evenStripColor = ColorConfig.getColor("table.evenStrip");
	protected Color oddStripColor = ColorConfig.getColor("table.oddStrip");
	protected Logger logger = Logger.getLogger(this.getClass().getName());
	protected Configuration configuration;

	public AbstractRecapTablePanel() {
		// The data configuration is read once per panel, when the panel is created.
		configuration = PreferencesStore.getInstance().getDataConfiguration();
	}

	/**
	 * @return the stock
	 */
	public Stock getStock() {
		// Returns null while no recap is attached, so callers and the menu bar must handle a null
		// stock.
		return recap != null ? recap.getStock() : null;

	}

	/** La valeur de la ligne sélectionnée, null sans sélection. */
	public Stock getSelectedStock() {
		return getStock();
	}

	public abstract String getConfigKey();

	public void refreshRow(int viewRow) {
		// The same index is passed as both the first and the last row, so exactly one row is
		// reported as updated.
		tableModel.fireTableRowsUpdated(viewRow, viewRow);
	}

	public JXTable getTable() {
		return table;
	}

	public void repaintTable() {
		table.repaint();
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	public void clearRecapAndRefresh() {
		recap = null;
		// Dropping the recap before firing the event means the redraw already reflects an empty
		// state.
		tableModel.fireTableDataChanged();
	}

	public void setFontSize(float fontSize) {
		Font font = FontFactory.createFont(fontSize);

		table.setFont(font);
		// Row height follows the new font's line height, so larger fonts do not clip text.
		table.setRowHeight(getFontMetrics(font).getHeight());

	}

	/* Columns */

	protected DefaultTableColumnModelExt createColumnModel() {
		// There are two lookups. A null from getColumnConfig hands over to
		// createDefaultColumnModel, which still tries getColumnConfigString before falling back to
		// the built-in defaults.
		String tx = configStore.getColumnConfig(getConfigKey());
		if (tx == null) {
			return createDefaultColumnModel();
		}
		return createColumnModelFromConfig(tx);
	}

	protected abstract Map<Integer, ColumnData> getColumnMap();

	protected abstract ColumnData createColumn(int number);

	/**
	 * Parses a layout such as "3|120;1|80": column 3 is added visible at width 120, then column 1
	 * visible at width 80, and every map entry not listed is added hidden. Listed columns keep
	 * their stored order.
	 */
	protected DefaultTableColumnModelExt createColumnModelFromConfig(String tx) {
		DefaultTableColumnModelExt columnModel;

		try {
			columnModel = new DefaultTableColumnModelExt();

			Map<Integer, ColumnData> columnMap = getColumnMap();

			// entries are "number|width" separated by ';'
			String[] columnsData = tx.split(";");

			for (String colData : columnsData) {
				String[] tabs = colData.split("\\|");
				int number = Integer.parseInt(tabs[0]);
				int width = Integer.parseInt(tabs[1]);
				ColumnData columnData = createColumn(number);
				columnData.setWidth(width);
				// The entry is removed by its index so that the final loop adds only the unlisted
				// columns, as hidden ones. A number listed twice would be added twice.
				columnMap.remove(columnData.getIndex());
				addColumn(columnModel, columnData, true);
			}

			for (ColumnData columnData : columnMap.values()) {
				addColumn(columnModel, columnData, false);
			}
		} catch (Exception e) {
			// error in stored pref, go on with defaults
			logger.warning("Impossible restorer la config des colonnes de la table " + getConfigKey());
			// Any failure, such as a missing "|" (array index error) or a non-numeric field,
			// discards the partly built model and rebuilds the full default set: default columns
			// visible, optional columns hidden.
			columnModel = new DefaultTableColumnModelExt();
			for (final ColumnData columnData : getDefaultColumns()) {
				addColumn(columnModel, columnData, true);
			}
			for (final ColumnData columnData : getOptionalColumns()) {
				addColumn(columnModel, columnData, false);
			}

		}

		return columnModel;
	}

	protected abstract ColumnData[] getDefaultColumns();

	protected abstract ColumnData[] getOptionalColumns();

	protected DefaultTableColumnModelExt createDefaultColumnModel() {
		// When stored text exists here, it goes through the same parser, so a malformed value
		// still ends in the defaults.
		String columnsStr = configStore.getColumnConfigString(getConfigKey());
		DefaultTableColumnModelExt columnModel = new DefaultTableColumnModelExt();
		if (columnsStr == null) {

			for (ColumnData columnData : getDefaultColumns()) {
				addColumn(columnModel, columnData, true);
			}
			for (ColumnData columnData : getOptionalColumns()) {
				addColumn(columnModel, columnData, false);
			}
		} else {
			columnModel = createColumnModelFromConfig(columnsStr);
		}
		return columnModel;
	}

	protected abstract void addColumn(DefaultTableColumnModel columnModel, ColumnData columnData, boolean visible);

	protected void installListeners() {
		// A resize of the table saves the layout, which captures column widths changed by
		// auto-resizing.
		table.addComponentListener(new ComponentResizeListener(e -> saveColumnModel(columnModel)));
		columnModel.addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnAdded(TableColumnModelEvent e) {
				saveColumnModel(columnModel);
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				saveColumnModel(columnModel);
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
				// Swing's column model fires columnMoved with equal indexes while a header is
				// being dragged, so only real position changes are saved.
				if (e.getFromIndex() != e.getToIndex())
					saveColumnModel(columnModel);
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				// Margin changes happen for many reasons. Saving only when the header shows a
				// horizontal-resize cursor limits saves to the user dragging a column edge.
				int i = table.getTableHeader().getCursor().getType();
				if (i == Cursor.E_RESIZE_CURSOR || i == Cursor.W_RESIZE_CURSOR) {
					saveColumnModel(columnModel);
				}
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
		});
	}

	protected void saveColumnModel(DefaultTableColumnModelExt columnModel) {
		configStore.saveColumns(getConfigKey(), columnModel);
	}

	/* Sort */

	@Override
	public void sorterChanged(RowSorterEvent e) {
		// Only sort order changes are handled, and only the primary key is saved. A sort by column
		// 2 descending stores "2" under sort.col and "0" under sort.asc.
		if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
			List<? extends SortKey> sortKeys = e.getSource().getSortKeys();
			if (!sortKeys.isEmpty()) {
				saveSortColumn(getConfigKey(), sortKeys.get(0).getColumn());
				saveSortDirection(getConfigKey(), sortKeys.get(0).getSortOrder() == SortOrder.ASCENDING);
			}
		}

	}

	protected void applySortKeys(JXTable table) {
		int columnIndex = getSortColumn(getConfigKey());
		// Installs a single sort key from stored preferences. With nothing stored, this is column
		// 0 ascending.
		SortKey key = new SortKey(columnIndex, isSortAscending(getConfigKey()) ? SortOrder.ASCENDING : SortOrder.DESCENDING);
		table.getRowSorter().setSortKeys(Collections.singletonList(key));
	}

	protected boolean isSortAscending(String tabKey) {
		String s = configStore.getSortConfig().get(tabKey + "." + "sort.asc");
		// A missing value counts as ascending. Only "1" and absence give true, so "0" or any other
		// text gives descending.
		return (s == null || "1".equals(s)) ? true : false;
	}

	protected void saveSortDirection(String tabKey, boolean sortAscending) {
		if (sortAscending)
			configStore.getSortConfig().put(tabKey + "." + "sort.asc", "1");
		else
			configStore.getSortConfig().put(tabKey + "." + "sort.asc", "0");
	}

	protected int getSortColumn(String tabKey) {
		String v = configStore.getSortConfig().get(tabKey + "." + "sort.col");
		// A missing value means column 0. Non-numeric text makes Integer.parseInt throw
		// NumberFormatException to the caller.
		if (v != null)
			return Integer.parseInt(v);
		else
			return 0;
	}

	protected void saveSortColumn(String tabKey, int columnViewIndex) {
		configStore.getSortConfig().put(tabKey + "." + "sort.col", String.valueOf(columnViewIndex));
	}

	/* functional plumbing */

	public void refreshKeepingSelection() {
		// The scroll value and selection are captured before fireTableDataChanged, because that
		// event clears the table's selection.
		JScrollBar sb = scrollPane.getVerticalScrollBar();
		int value = sb.getValue();
		int rowCount = table.getSelectedRowCount();
		int selectedRow = table.getSelectedRow();
		int selectedColumn = table.getSelectedColumn();
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		tableModel.fireTableDataChanged();
		if (selectedRow >= 0 && selectedColumn >= 0) {

			table.changeSelection(selectedRow, selectedColumn, false, false);
			// Rebuilds a contiguous block from the first selected index and the count. For
			// example, rows 2 to 4 selected gives selectedRow 2 and length 3, so the interval is
			// 2..4.
			table.setRowSelectionInterval(selectedRow, selectedRow + selectedRows.length - 1);
			table.setColumnSelectionInterval(selectedColumn, selectedColumn + selectedColumns.length - 1);
		}
		// Restoring the scroll value last undoes any scrolling caused by changeSelection.
		sb.setValue(value);

	}

	protected void onMouseEvent(MouseEvent e) {
	}

	public String getRowLabel(int modelIndex) {
		return null;
	}

	// true when the event point lies inside a selection of several cells
	protected boolean isInSelection(MouseEvent e) {
		// A single cell or an empty selection never counts, so plain clicks return false.
		int colCount = table.getSelectedColumnCount();
		int rowCount = table.getSelectedRowCount();
		if (colCount <= 1 && rowCount <= 1) {
			return false;
		}

		int col = table.columnAtPoint(e.getPoint());
		int row = table.rowAtPoint(e.getPoint());
		int firstCol = table.getSelectedColumn();
		int firstRow = table.getSelectedRow();
		// Assumes the selection is a rectangle starting at the first selected row and column. With
		// rows 3..5 and columns 1..2 selected, a point at row 4, column 2 gives true, and a point
		// at row 6 gives false.
		return !(col < firstCol || col >= firstCol + colCount || row < firstRow || row >= firstRow + rowCount);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "table.repaint" command has an effect. All other commands are ignored.
		if ("table.repaint".equals(e.getActionCommand())) {
			table.repaint();
		}
	}

	public void showBusy(JRootPane rootPane) {
		// The root pane's glass pane must be a JPanel, otherwise the cast throws
		// ClassCastException. Its existing children are removed before the spinner is added.
		JPanel glassPane = (JPanel) rootPane.getGlassPane();
		glassPane.removeAll();
		glassPane.setLayout(new MigLayout("fill"));
		glassPane.setVisible(true);

		busyLabel = createBusyLabel();
		glassPane.add(busyLabel, "center, center");
	}

	public void hideBusy(JRootPane rootPane) {
		// Does nothing if showBusy was never called on this panel. After the first call, busyLabel
		// stays set, so later calls still clear the glass pane.
		if (busyLabel != null) {
			busyLabel.setBusy(false);
			JPanel glassPane = (JPanel) rootPane.getGlassPane();
			glassPane.setVisible(false);
			glassPane.removeAll();
		}
	}

	private JXBusyLabel createBusyLabel() {

		// Each spinner point is a 9 by 2.6 rounded bar. The points circle a 24-unit disc offset by
		// 5, which fits the 34 by 34 label with 5 units of margin on each side.
		RoundRectangle2D.Float track = new RoundRectangle2D.Float(0.0f, 0.0f, 9f, 2.6f, 10f, 10f);
		Ellipse2D.Float area = new Ellipse2D.Float(5f, 5f, 24f, 24f);
		BusyPainter painter = new BusyPainter(track, area);
		painter.setTrailLength(5);
		painter.setPoints(10);
		painter.setFrame(6);
		painter.setBaseColor(new Color(0x5f5f5f));
		painter.setHighlightColor(Color.WHITE);

		JXBusyLabel busy = new JXBusyLabel(new Dimension(34, 34));
		busy.setBusyPainter(painter);
		busy.setBusy(true);
		return busy;
	}

}
