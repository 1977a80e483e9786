/*
 * Table model for one tableau. Rows come from its stock row list, column 0 is the stock name,
 * columns 1 to n show the rules' values in rule order, and the last column shows the score.
 * setTableau must run before rendering, since getColumnName and getValueAt read the tableau and
 * rows without null checks. The inner header listener shows a rule's indicator tree popup and
 * closes it after two seconds.
 */
package com.garverel.axialfinance.trading.rules;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;

public class TableauTableModel extends AbstractTableModel {

	private TableauPanel		    tableauPanel;
	private RuleSettings 		    tableau;
	private List<StockRow>  		rows;

	public TableauTableModel(TableauPanel tableauPanel) {
		this.tableauPanel = tableauPanel;
	}

    public void setTableau(RuleSettings tableau) {
		this.tableau=tableau;
		// Keeps the tableau's own list. After setSignals replaces that list, setTableau must be
		// called again, as TableauPanel.clearRules does.
		this.rows=tableau.getSignals();
    }

    @Override
	public int getRowCount() {
		return rows != null ? rows.size():0;
	}

	@Override
	public int getColumnCount() {

		// The name and last columns always count, so with no tableau or no rule list the count is
		// 2.
		return 2 + (tableau!=null && tableau.getRules() != null ? tableau.getRules().size():0);
	}

	@Override
	public String getColumnName(int columnIndex) {

		List<Strategy2> rules =  tableau.getRules();

		if (columnIndex==0) {
			return Messages.getLocalizedString("word.stockname");
		}
		else if(columnIndex < 1+rules.size()) {
			Strategy2 rule = rules.get(columnIndex-1);
			return rule.getTag();
		}
		else {
      		return Messages.getLocalizedString("word.cumul");
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		StockRow row = rows.get(rowIndex);
		if(columnIndex==0) {
			return row.getStock().getName();
		}
		else {
			// Column c returns value c-1 while c is within the values length, and the score beyond
			// it. With 3 values, columns 1 to 3 are values and column 4 is the score.
			if(columnIndex<=row.getValues().length) {
				return row.getValue(columnIndex-1);
			}
			else {
				return row.getScore();
			}
		}
	}

    class HeaderPopupListener extends MouseAdapter {

        private JTable table;
        private IndicatorTreePopup	popup;
        private Timer	hideTimer;

        public HeaderPopupListener(JTable table) {
            this.table=table;
			// Closes the popup 2000 ms after it opens, then stops itself so it fires only once.
			hideTimer = new Timer(2000, e -> {
				((Timer)e.getSource()).stop();
				if(popup!=null) popup.dispose();
			} );
        }

		@Override
        public void mousePressed(MouseEvent e) {

			TableColumnModel columnModel = table.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = columnModel.getColumn(viewColumn).getModelIndex();

			// The popup trigger is checked on both press and release because Swing platforms
			// differ on which event carries it. The name column and the last column never open a
			// popup.
			if (column > 0 && column < getColumnCount()-1 && e.isPopupTrigger()) {
				Strategy2 rule = tableau.getRules().get(column-1);
				popup = new IndicatorTreePopup(rule, e);
				popup.updatePosition(tableauPanel);
				popup.setVisible(true);
				hideTimer.start();
			}
        }

		@Override
        public void mouseReleased(MouseEvent e) {

			// Any open popup is closed on release before a new one may open.
			if(popup!=null) popup.dispose();

			TableColumnModel columnModel = table.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = columnModel.getColumn(viewColumn).getModelIndex();

			if (column > 0 && column < getColumnCount()-1 && e.isPopupTrigger()) {
				Strategy2 rule = tableau.getRules().get(column-1);
				popup = new IndicatorTreePopup(rule, e);
				popup.updatePosition(tableauPanel);
				popup.setVisible(true);
				hideTimer.start();
			}
        }
    }

}
