/*
 * Swing panel showing the user's personal lists in a sorted, single-column table that allows
 * multiple selection. The rows are loaded once from PersonComboModel when the panel is built.
 * getSelectedLists maps selected view rows to model rows, and getSelectedStocks loads each
 * selected list's stocks through ListePersoDao and merges them.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.ui.column.ColumnDefinition;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableRowSorter;

/**
 * Panneau de sélection des listes perso. 
 */
public class PersonalListsPanel extends JPanel {
	private DataTable<ListePerso> table;
	private DataTableModel<ListePerso> listModel;
	
	public PersonalListsPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		listModel = new DataTableModel<>(
			new ColumnDefinition<ListePerso>()
				.setLocalizedTitle("lib.listesperso")
				.setValueGetter(ListePerso::getNom)
		);
		// Rows are read only here, so a list created later appears only in a newly built panel.
		listModel.setRows(PersonComboModel.create().getPersons());
		table = new DataTable<>(listModel);
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		table.setShowVerticalLines(false);
		table.setRowSorter(new TableRowSorter<>(table.getModel()));
		// One toggle on the name column sorts the lists in ascending order.
		table.getRowSorter().toggleSortOrder(0);
		table.setColumnControlVisible(false);
		table.setTableHeader(null);
		add(new JScrollPane(table));
	}
	
	/**
	 * Retourne les listes de valeurs sélectionnées
	 */
	public List<ListePerso> getSelectedLists() {
		List<ListePerso> lists = new ArrayList<>();
		for(int selectedRow : table.getSelectedRows())
			lists.add(listModel.getRows().get(
				table.convertRowIndexToModel(selectedRow)));
		return lists;
	}

	/**
	 * Retourne les stocks contenus dans les listes sélectionnées
	 * Pas de doublons : une valeur présente dans deux listes n'est retournée qu'une fois
	 */
	public Set<Stock> getSelectedStocks() {
		// The comparator decides both uniqueness and order, so a stock present in two lists is
		// kept once and the result comes out sorted by that comparator.
		Set<Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);
		for(ListePerso list : getSelectedLists()) {
			// One loadStocks call is made for each selected list; with no selection, no call is
			// made and the set is empty.
			stocks.addAll(new ListePersoDao().loadStocks(list));
		}
		return stocks;
	}
}
