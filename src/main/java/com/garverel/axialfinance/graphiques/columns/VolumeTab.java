/*
 * Panel showing a sortable JXTable over RecapState rows taken from the host frame's volume panel.
 * Its DynamicTableModel is also handed to that volume panel. Columns come from PreOpenColumns
 * definitions, and each gets a renderer chosen by its model index. Row selection is tracked to
 * expose the chosen stock, a double click opens it in the charts screen under the tab's link
 * group, and context-menu mouse events go to onMouseEvent.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.cells.BarRenderer;
import com.garverel.axialfinance.graphiques.cells.BaseRenderer;
import com.garverel.axialfinance.graphiques.cells.DelayedRenderer;
import com.garverel.axialfinance.graphiques.cells.FlashCellRenderer;
import com.garverel.axialfinance.graphiques.cells.FormattedRenderer;
import com.garverel.axialfinance.graphiques.cells.IconRenderer;
import com.garverel.axialfinance.graphiques.cells.NumberRenderer;
import com.garverel.axialfinance.graphiques.cells.PriceCellRenderer;
import com.garverel.axialfinance.graphiques.cells.TimeRenderer;
import com.garverel.axialfinance.graphiques.cells.VolumeCellRenderer;
import com.garverel.axialfinance.graphiques.commons.RecapState;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class VolumeTab extends AbstractRecapTablePanel{
	private List<RecapState> rows;
	private int selectedRow = -1;
	private RecapState selectedItem;

	private Color positiveColor = ColorConfig.getColor("table.sensPlus");
	private Color negativeColor = ColorConfig.getColor("table.sensMinus");

	public VolumeTab(DynamicTabFrame tabFrame) {
		super.screen = tabFrame;
		// configStore is the tab model. It is set as the table model's tab, feeds recaps to the
		// sorter and is the recap provider of every renderer.
		this.configStore = tabFrame.getTab();		

		// The same list reference is kept in rows for the selection listener, which indexes it by
		// model row.
		this.rows = tabFrame.getVolumePanel().getVolumeRows();
		tableModel = new DynamicTableModel(rows);
		tableModel.setTable(tabFrame.getTab());
		
		tabFrame.getVolumePanel().setTableModel(tableModel);
		table = new JXTable(tableModel);
		table.setColumnControlVisible(true);
		table.setColumnControl(new ColumnVisibilityButton(table));		

		new StockDragDropHandler(tabFrame,table);
		
		table.setRowHeight(18);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Columns are not derived from the model; the column model built below supplies them. With
		// sortsOnUpdates off, updated cells do not re-sort the rows.
		table.setAutoCreateColumnsFromModel(false);
		table.setSortable(true);
		table.setSortsOnUpdates(false);
		table.setShowVerticalLines(false);
		// Apply table theme
		table.getColumnControl().setForeground(table.getTableHeader().getForeground());
		table.getColumnControl().setBackground(table.getTableHeader().getBackground());
		// The sorter maps each recap to its stock through configStore.getRecaps(). This panel
		// listens for sort changes.
		table.setRowSorter(new IndustryFirstRowSorter<>(tableModel,(recap) -> configStore.getRecaps().get(recap).getStock()));
		table.getRowSorter().addRowSorterListener(this);
		applySortKeys(table);
		
		columnModel = createColumnModel();
		// enregistrer les classes graphiques par colonne (utilise modelIndex)
		table.setColumnModel(columnModel);
		table.setColumnMargin(0);

		// track the selected row
		table.getSelectionModel().addListSelectionListener(e -> {
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			// ignore empty selection
			if (!lsm.isSelectionEmpty()) {
				// selectedRow is a view index. It is converted to a model index because sorting
				// reorders rows, and the bounds check skips indices outside rows. An empty
				// selection keeps the previous selectedItem and recap.
				selectedRow = lsm.getMinSelectionIndex();
				// get position in case of reorder
				int index = table.convertRowIndexToModel(selectedRow);
				if ((index >= 0) && (index < rows.size())) {
					selectedItem = rows.get(index);
					recap = selectedItem.getRecap();
				}
			}
		});

		//double clic ouvre le graphique
		table.addMouseListener(new DoubleClickListener(2, e ->{
			// Uses selectedItem from the last non-empty selection, not the row under the pointer.
			ContexteBourse.getEcranGraphiques().showStock(selectedItem.getRecap().getStock(), this.configStore.getLinkGroup());
		}));
		
		// add popup menu listener
		table.addMouseListener(new ContextMenuMouseListener(this::onMouseEvent));
		this.setLayout(new BorderLayout());

		scrollPane = new JScrollPane(table);
		this.add(scrollPane, BorderLayout.CENTER);

		installListeners();
	}

	public String getConfigKey() {
		return "volume";
	}

	@Override
	public Stock getSelectedStock() {
		// Null until a row has been selected. After that it is the last selected row's stock, even
		// once the selection is cleared.
		if (selectedItem != null) {
			return selectedItem.getRecap().getStock();
		} else {
			return null;
		}
	}

	public void refreshData() {
		// Tells all table model listeners that any row may have changed.
		tableModel.fireTableDataChanged();
	}

	
	protected void addColumn(DefaultTableColumnModel cm, ColumnData data,boolean selected){

		// The ColumnData itself becomes the identifier, so a column's definition can be recovered
		// from the column.
		TableColumnExt col = new TableColumnExt(data.getIndex());
		col.setTitle(data.getName());
		col.setPreferredWidth(data.getWidth());
		col.setVisible(selected);
		
		col.setIdentifier(data);
		
		// Columns whose model index matches a PreOpenColumns entry below get a specialised
		// renderer; the rest keep this BaseRenderer.
		BaseRenderer defaultRenderer = new BaseRenderer(ColorPalette.getLightGreen(), this.evenStripColor, 0);

		if (col.getModelIndex() == PreOpenColumns.nameColumn.getIndex()) {
			defaultRenderer = new DelayedRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());		
		} else if (col.getModelIndex() == PreOpenColumns.avgVolColumn.getIndex()) {
			defaultRenderer = new NumberRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.iconOpenColumn.getIndex()) {
			defaultRenderer = new IconRenderer(ColorPalette.getLightGreen(), this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.hourOpenColumn.getIndex()) {
			defaultRenderer = new TimeRenderer(ColorPalette.getLightGreen(), this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.volCumColumn.getIndex()) {
			defaultRenderer = new VolumeCellRenderer(ColorPalette.getLightGreen(), this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.pcAvanceColumn.getIndex()) {
			defaultRenderer = new FormattedRenderer(this.oddStripColor, this.evenStripColor, data.getDataType(),PriceFormats.getPercentTwoDecimals());
			defaultRenderer.setColorIndex(2);
		} else if (col.getModelIndex() == PreOpenColumns.avanceColumn.getIndex()) {
			// The bar renderer reads from the host's volume panel and is set on the column
			// directly.
			BarRenderer barRenderer =new BarRenderer(ColorPalette.getGray(),Color.WHITE);
			barRenderer.setSource(screen.getVolumePanel());
			col.setCellRenderer(barRenderer);
		} else if (col.getModelIndex() == PreOpenColumns.iconAvanceColumn.getIndex()) {
			defaultRenderer = new IconRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());
			defaultRenderer.setUpDownColors(ColorConfig.getColor("table.sensPlus"), ColorConfig.getColor("table.sensMinus"));	
			defaultRenderer.setColorIndex(2);
	  } else  if (col.getModelIndex() == PreOpenColumns.hourAvanceColumn.getIndex()) {
			defaultRenderer = new TimeRenderer(ColorPalette.getLightPink(), this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.hourColumn.getIndex()) {
			defaultRenderer = new TimeRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());
		} else if (col.getModelIndex() == PreOpenColumns.lastColumn.getIndex()) {
			defaultRenderer = new FlashCellRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());
			defaultRenderer.setUpDownColors(this.positiveColor, this.negativeColor);
		} else if (col.getModelIndex() == PreOpenColumns.varSensColumn.getIndex()) {
			defaultRenderer = new IconRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());			
		} else if (col.getModelIndex() == PreOpenColumns.varPcCloseColumn.getIndex()) {
			defaultRenderer = new PriceCellRenderer(this.oddStripColor, this.evenStripColor, data.getDataType());
			defaultRenderer.setUpDownColors(this.positiveColor, this.negativeColor);
			defaultRenderer.setColorIndex(2);
		}

	
		// Skipped for the bar column, so the BarRenderer set above is not overwritten by the
		// default.
		if (col.getModelIndex() != PreOpenColumns.avanceColumn.getIndex()) {
			col.setCellRenderer(defaultRenderer);
		}
		
		// Renderers read their recaps from the tab model.
		defaultRenderer.setRecapProvider(this.configStore);
		
		cm.addColumn(col);
		
	}

	@Override
	protected Map<Integer, ColumnData> getColumnMap() {
		return PreOpenColumns.getColumnMap();
	}

	@Override
	protected ColumnData createColumn(int modelIndex) {
		return PreOpenColumns.getColumnByIndex(modelIndex);
		
	}

	
	@Override
	protected ColumnData[] getDefaultColumns() {
		return PreOpenColumns.getAllColumns();
	}

	@Override
	protected ColumnData[] getOptionalColumns() {
		// No optional columns, so every column comes from getDefaultColumns.
		return PreOpenColumns.getNoColumns();
	}


}
