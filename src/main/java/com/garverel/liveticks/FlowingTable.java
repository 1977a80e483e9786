/*
 * A header-less, non-selectable JTable that lays a list of trades out across a grid of cells
 * through FlowingTableModel.
 */
package com.garverel.liveticks;

import javax.swing.JTable;
import javax.swing.ListModel;

public class FlowingTable extends JTable {

    public void setModel(ListModel<Trade> model) {
		 
        setModel(new FlowingTableModel(model));
    }

	public ListModel<Trade> getListModel() {
	
		// Works only after setModel(ListModel) has installed a FlowingTableModel; otherwise the
		// cast fails.
		return ((FlowingTableModel)getModel()).getModel();
	}

    @SuppressWarnings("deprecation")
	public FlowingTable() {

        setTableHeader(null);
        setRowSelectionAllowed(false);

    }
    
    
}
