package com.garverel.commun.ui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Utility class wrapping the default ListCellRender depending on {@link JList}'s LookAndFeel and
 * applying it to <code>JComboBox</code> and <code>JList</code>
 *
 * @param <E> element of the collection to render
 */
public class StockMapper<E> implements ListCellRenderer<E> {

	private ListCellRenderer delegate;
	private Class<?> uiClass;
	
	@Override
	public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    // The delegate is rebuilt only when the list's UI class changes, so a LookAndFeel switch
	    // picks up the new default renderer; the first call always builds it because uiClass
	    // starts null.
	    if (list.getUI().getClass() != uiClass) {
		uiClass = list.getUI().getClass();
		// Lists named "ComboBox.list" take the combo box default renderer rather than the plain
		// list one.
		if ("ComboBox.list".equals(list.getName())) {
		    delegate = new JComboBox<Object>().getRenderer();
		} else {
		    delegate = new JList<Object>().getCellRenderer();
		}
	    }
	    return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

    }
