/*
 * Shows the alerts as a tree table with one node per stock and that stock's alerts under it; the
 * root is hidden. It updates its model through AlertListener callbacks and expands the stock of an
 * alert when that alert changes. It acts on mouse input: a click in the delete column removes the
 * alert, and a double click or the context menu on the name or value column opens the edit dialog.
 * Clicking the name header expands or collapses every node. The constructor configures the table,
 * then loads the model and columns, then installs the listeners.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listener.ClickListener;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.renderer.CellContext;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class AlertTreeTable extends JXTreeTable implements AlertListener {

	private AlertTreeModel treeModel;
	/**
	 * Tracks the state set by header clicks; only loadAlerts and the header listener change it, so
	 * expanding nodes one by one does not update it.
	 */
	private boolean expanded = true;

	/**
	 * Create new treetable and load alerts from the alert manager
	 */
	public AlertTreeTable() {
		configureTable();
		// loadAlerts replaces this model with a new one that it fills and installs.
		treeModel = new AlertTreeModel();
		loadAlerts();
		installHeaderListener();
		installMouseListeners();
	}

	@Override
	public void onAlertChanged(Alert alert){
		// After adding the alert, every top-level child whose Stock has the same id as the alert's
		// stock is expanded; the cast assumes each root child holds a Stock.
		treeModel.addItem(alert);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
		for(int i = 0; i < root.getChildCount(); i++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
			Stock stock = (Stock) node.getUserObject();
			if( stock.getId() == alert.getStock().getId()){
				expandPath(new TreePath(node.getPath()));
			}
		}
	}

	@Override
	public void onAlertSelected(Alert alert){
		// This callback passes the alert to updateItem.
		treeModel.updateItem(alert);
	}

	@Override
	public void onAlertUpdated(Alert alert) {
		// This callback removes the alert's item from the model.
		treeModel.removeItem(alert);
	}


	/**
	 * Load alerts from the alert manager
	 */
	private void loadAlerts() {
		Map<Long, Map<Integer, Alert>> elements = AlertManager.getInstance().getAlertsByStock();
		treeModel = new AlertTreeModel();
		// Fills the model from AlertManager's map, keyed by stock id and then by an integer key
		// per alert.
		treeModel.reload(elements);
		this.setTreeTableModel(treeModel);
		// The custom column model is set after the tree model so that it is the one in use.
		setColumnModel(createColumnModel());
		expandAll();
		// Kept in step with expandAll so the first header click collapses all nodes.
		expanded = true;
	}

	protected void configureTable() {
		setRootVisible(false);
		setRowHeight(18);
		setIntercellSpacing(new Dimension(1,0));
		// Only one contiguous block of rows can be selected.
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setShowsRootHandles(true);
		this.setTreeCellRenderer(new AlertTreeCellRenderer());
		putClientProperty("JTree.lineStyle", "Angled");
		putClientProperty("useDTCRColorMemoryHack",null);
		setColumnControlVisible(false);
		setShowVerticalLines(true);
		setShowHorizontalLines(false);
		getColumnControl().setForeground(getTableHeader().getForeground());
		getColumnControl().setBackground(getTableHeader().getBackground());
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				onTreeExpanded(event);
			}

			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});
	}

	private void onTreeExpanded(TreeExpansionEvent event){
		// A path of two components is the hidden root plus a stock node, so only expanding a stock
		// triggers the child expansion.
		if (event.getPath().getPathCount() == 2){
			DefaultMutableTreeNode node =  (DefaultMutableTreeNode) event.getPath().getPathComponent(1);
			expandChildPaths(event.getPath(), node);
		}
	}


	/**
	 * A PriceAlert is reset in GraphicCache and an IndicatorAlert's object is deleted, both by
	 * object id. Any other alert type returns before the repaint request. Exceptions are printed
	 * and otherwise ignored.
	 */
	private void fireAlertChart(Alert alert){
		try {
			if( alert instanceof PriceAlert ){
				PriceAlert pa = (PriceAlert) alert;
				long objectId = pa.getObjectId();
				GraphicCache.getInstance().resetAlert(alert.getStock(), objectId);
			}
			else if( alert instanceof IndicatorAlert ){
				IndicatorAlert ia = (IndicatorAlert) alert;
				long idIndicator = ia.getIdObject();
				GraphicCache.getInstance().deleteObjectById(alert.getStock(), idIndicator );
			}
			else
				return;

			// Asks for a repaint of the alert's stock so the chart no longer shows the removed
			// alert.
			FrameRequest request = new FrameRequest(this, AbstractGraphPanel.repaintMode, alert.getStock());	
			ContexteBourse.getEcranListener().onFrameRequest(request);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void expandChildPaths(TreePath path, Object node) {
		if (node instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
			for (Object o : treeNode.getUserObjectPath()) {
				if (o != null) {
					TreePath childPath = path.pathByAddingChild(o);
					expandPath(childPath);
					expandChildPaths(childPath, o);
				}
			}
		}
	}

	/**
	 * Header listener to expand or collapse nodes
	 */
	private void installHeaderListener() {
		getTableHeader().addMouseListener(new ClickListener(event ->{
			TableColumnModel cols = getColumnModel();
			int index = cols.getColumnIndexAtX(event.getX());
			// The view position is converted to a model index, so clicking the name header works
			// wherever that column is shown.
			int modelIndex = cols.getColumn(index).getModelIndex();
			if (modelIndex == 0) { // clicked in name column, expand or collapse
				if (!expanded)
					expandAll();
				else
					collapseAll();
				expanded = !expanded;
			}
		}));
	}

	/**
	 * Mouse listeners for deleting, editing and the context menu
	 */
	private void installMouseListeners() {

		addMouseListener(new ClickListener(event -> {
			CellContext<Alert> ctx = rowAtMouse(event);
			// The alert is removed on a single click, with no confirmation; rows without an alert,
			// such as stock rows, have a null item and are ignored.
			if(ctx.item != null && ctx.column == AlertColumns.deleteColumn.getIndex() ){ // delete column
				registerAlert(ctx.item);
			}
		}));
		// Built with 2, this listener opens the edit dialog for alerts in the name or value
		// columns.
		addMouseListener(new ClickListener(2, (event) ->{
			CellContext<Alert> ctx = rowAtMouse(event);
			if(ctx.item != null && (ctx.column == AlertColumns.nameColumn.getIndex() || ctx.column == AlertColumns.alertValueColumn.getIndex()) ){ // edit columns
				editAlert(ctx.item);
			}
		}));
		addMouseListener(new ContextMenuMouseListener(event ->{
			CellContext<Alert> ctx = rowAtMouse(event);
			if(ctx.item != null && (ctx.column == AlertColumns.nameColumn.getIndex() || ctx.column == AlertColumns.alertValueColumn.getIndex()) ){ // edit columns
				// The popup is shown at the click position, relative to the component that
				// received the event.
				buildPopupMenu(ctx.item, event.getPoint()).show(event.getComponent(), event.getX(), event.getY());
			}
		}));
	}


	/**
	 * Get selected 'Alert'
	 * @param e mouse event
	 */
	private CellContext<Alert> rowAtMouse(MouseEvent e) {
		TableColumnModel cols = getColumnModel();			
		int index = cols.getColumnIndexAtX(e.getX());
		// The view index reads the cell value and the model index identifies the column, so checks
		// against AlertColumns work with either column layout. For example, in the default layout
		// view column 11 has model index 9, which is deleteColumn.
		int modelIndex = cols.getColumn(index).getModelIndex();

		// default
		Alert item = null;

		// The row comes from the mouse, -1 below the last row; the value is read at the view column
		// index.
		int row = rowAtPoint(e.getPoint());
		// An item is set only when the cell value is a tree node whose user object is an Alert;
		// stock rows and clicks outside the rows leave it null.
		Object obj = row < 0 ? null : getValueAt(row, index);
		// cast
		if(obj instanceof DefaultMutableTreeNode){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
			if(node.getUserObject() instanceof Alert){
				item = (Alert) node.getUserObject();
			}
		}
		// ctx.column holds the model index and ctx.row the view row, which is -1 when the mouse is
		// outside the rows.
		CellContext<Alert> ctx = new CellContext<Alert>(row, modelIndex, item, true, true);
		ctx.item = item;
		return ctx;
	}

	/**
	 * Removes the alert and triggers refresh of graphic for price and indicator alerts
	 * @param alert alert to remove
	 */
	private void registerAlert(Alert alert){
		// Removal goes through AlertManager; the chart is refreshed only for the two alert types
		// that fireAlertChart handles.
		AlertManager.getInstance().removeAlert(alert.getStock(), alert);

		if( alert instanceof PriceAlert || alert instanceof IndicatorAlert )
			fireAlertChart(alert);
	}

	/**
	 * Build context menu for alert table cell
	 * @param item Alert selected
	 * @return JPopupMenu JPopupMenu instance
	 */
	private JPopupMenu buildPopupMenu(Alert item, Point pt) {
		// The menu holds a single Modify item, which opens the same dialog as a double click.
		JPopupMenu popup = new JPopupMenu();
		JMenuItem modify = new JMenuItem(Messages.getLocalizedString("verb.modify"));
		popup.add(modify);
		modify.addActionListener(ev ->{
			editAlert(item);
		});
		return popup;
	}

	private void editAlert(Alert alert){
		// The edit dialog is placed over the window that contains the table.
		AlertModifyDialog dlog =  new AlertModifyDialog(this.getTopLevelAncestor(), alert, alert.getStock());
		dlog.show();
	}

	/**
	 * Create the treetable column model
	 * @return DefaultTableColumnModelExt instance
	 */
	private DefaultTableColumnModelExt createColumnModel() {
		// The platform uses the summary layout, which has no period or detection type column.
		ColumnData[] allColumns = (!PlatformInfo.isPlatform()) ? AlertColumns.getDefaultColumns() : AlertColumns.getSummaryColumns();
		DefaultTableColumnModelExt colModel = new DefaultTableColumnModelExt();
		for (int i=0; i < allColumns.length; i++) {
			// Each TableColumnExt is bound to the model column by its ColumnData index; the array
			// order only sets the display order.
			TableColumnExt colExt = new TableColumnExt(allColumns[i].getIndex() );
			colExt.setTitle(allColumns[i].getName());
			colExt.setPreferredWidth(allColumns[i].getWidth());
			// Renderers are chosen by model index. The value, detection type and period columns
			// use AlertCellRenderer, the activate column and the six notification columns use
			// check boxes, and delete uses a button. The name column gets no renderer here.
			if( colExt.getModelIndex() == AlertColumns.alertValueColumn.getIndex() ){
				colExt.setCellRenderer(new AlertCellRenderer());
			}
			else if( colExt.getModelIndex() == AlertColumns.activateColumn.getIndex() ){
				colExt.setCellRenderer(new CheckBoxCellRenderer());
			}
			else if( colExt.getModelIndex() == AlertColumns.aroColumn.getIndex()
					|| colExt.getModelIndex() == AlertColumns.bipColumn.getIndex()
					|| colExt.getModelIndex() == AlertColumns.mailColumn.getIndex() 
					|| colExt.getModelIndex() == AlertColumns.popupColumn.getIndex()
					|| colExt.getModelIndex() == AlertColumns.trayColumn.getIndex()
					|| colExt.getModelIndex() == AlertColumns.recColumn.getIndex()){
				colExt.setCellRenderer(new CheckBoxCellRenderer());
			}
			else if( colExt.getModelIndex() == AlertColumns.detectionTypeColumn.getIndex() 
					|| colExt.getModelIndex() == AlertColumns.periodColumn.getIndex()){
				colExt.setCellRenderer(new AlertCellRenderer());
			}
			else if( colExt.getModelIndex() == AlertColumns.deleteColumn.getIndex()){
				colExt.setCellRenderer(new DeleteButtonCellRenderer());				
			}
			colModel.addColumn(colExt);
		}

		return colModel;
	}
}
