/*
 * Checks that DataTable tracks the hovered row in view order, so a hidden column whose value
 * depends on the hovered row shows on the row under the mouse once the table is sorted.
 */
package com.garverel.commun.ui.column;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DataTableTest {

	/**
	 * A field rather than a local, because the second column's getter refers to the table while it
	 * is still being built.
	 */
	private DataTable<String> table;

	@Test
	void theHiddenColumnShowsOnTheHoveredRowOfASortedTable() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			table = new DataTable<>(new Column2<String>().setTitle("Nom").setValueGetter((Function<String, Object>) s -> s),
					new Column2<String>().setTitle("").setValueGetter((BiFunction<Integer, String, Object>) (row, s) -> row == table.getHoveredRow() ? "x" : "").setHidden(true));
			((DataTableModel<String>) table.getModel()).setRows(new ArrayList<>(Arrays.asList("b", "a")));
			// An ascending sort on the name column shows model row 1, "a", first.
			table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
			// A size is needed for getCellRect to return a real area to point the mouse at.
			table.setSize(200, 100);
			Rectangle first = table.getCellRect(0, 0, true);
			// A mouse move 5 pixels inside the first cell marks view row 0 as hovered.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, first.x + 5, first.y + 5, 0, false));
		});
		// the first row shown is "a", the model's second
		assertEquals("a", table.getValueAt(0, 0));
		// Expects the row handed to the getter and the hovered row to be counted alike, so view
		// row 0 gives "x".
		assertEquals("x", table.getValueAt(0, 1));
	}
}
