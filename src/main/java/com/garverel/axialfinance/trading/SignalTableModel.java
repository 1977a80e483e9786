/*
 * Table model that lists Signal3 and Strategy2 rows with a name column and, when
 * PlatformInfo.isPlatform() is false, a second column that shows the row's kind as an icon.
 * setRows keeps the caller's list itself and fires no table event. getValueAt and findRow dispatch
 * on each row's runtime class, and any other row type shows a plain Object and never matches a
 * search.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class SignalTableModel<T> extends AbstractTableModel {
    private List<T> rows = new ArrayList();
    private String[] columnNames;
    /**
     * Column 1 is declared as ImageIcon so the table renders the icons returned by getValueAt;
     * with a single column only index 0 is ever asked for.
     */
    private Class<?>[] columnClasses = new Class[]{String.class, ImageIcon.class};

    public SignalTableModel() {
        if (PlatformInfo.isPlatform()) {
            this.columnNames = new String[]{Messages.getLocalizedString("word.name")};
        } else {
            this.columnNames = new String[]{Messages.getLocalizedString("word.name"), Messages.getLocalizedString("word.type")};
        }
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // In both branches, column 0 gives the name and column 1 gives an icon chosen by kind. A
        // kind or mode that matches no case falls out of the switch to the final return, as does a
        // row of any other class.
        if (rows.get(row) instanceof Signal3) {
            Signal3 signal = (Signal3) rows.get(row);
            switch (col) {
                case 0:
                    return signal.getName();
                case 1:
                    if (signal.getType() == Signal3.KIND_PREDEFINED_A) {
                        return Icons.blankIcon.getIcon();
                    } else if (signal.getType() == Signal3.KIND_PREDEFINED_B) {
                        return Icons.labelIcon.getIcon();
                    } else if (signal.getType() == Signal3.KIND_DIRECT) {
                        return Icons.warningIcon.getIcon();
                    } else if (signal.getType() == Signal3.KIND_USER_A) {
                        return Icons.infoIcon.getIcon();
                    } else if (signal.getType() == Signal3.KIND_USER_B) {
                        return Icons.copyIcon.getIcon();
                    }
            }
        } else if (rows.get(row) instanceof Strategy2) {
            Strategy2 signal = (Strategy2) rows.get(row);
            switch (col) {
                case 0:
                    return signal.getTag();
                case 1:
                    // Modes 0, 1 and 2 map to the info, copy and hidden icons; the first two are
                    // the same icons Signal3 uses for KIND_USER_A and KIND_USER_B.
                    if (signal.getMode() == 0) {
                        return Icons.infoIcon.getIcon();
                    } else if (signal.getMode() == 1) {
                        return Icons.copyIcon.getIcon();
                    } else if (signal.getMode() == 2) {
                        return Icons.hiddenIcon.getIcon();
                    }
            }
        }
        // A new Object, not null, is returned for every unmatched case.
        return new Object();
    }

    public T getRow(int row) {
        return this.rows.get(row);
    }

    /**
     * Signal3 rows are matched on getIdentifier and Strategy2 rows on getName, so the same text
     * can match a different field depending on the row's class; the first match in row order wins.
     */
    public int findRow(String name) {
        for (int i = 0; i < getRowCount(); ++i) {
            if (rows.get(i) instanceof Signal3) {
                if (((Signal3) rows.get(i)).getIdentifier().equals(name)) {
                    return i;
                }
            } else if (rows.get(i) instanceof Strategy2) {
                if (((Strategy2) rows.get(i)).getName().equals(name)) {
                    return i;
                }
            }
        }
        // No match returns -1, which is never a valid row index, so callers can tell the two
        // apart.
        return -1;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return this.columnClasses[col];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Nothing is stored; the model only fires a cell update. Because isCellEditable returns
        // false, table editing never calls this method.
        this.fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
