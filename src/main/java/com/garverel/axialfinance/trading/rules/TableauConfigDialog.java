/*
 * Builds a window for editing rule tables: a list to add, rename, delete and pick a table, and ten
 * rule rows that each pair a strategy with a weight. Picking a table sets selectedTableau, clears
 * the rows and loads that table's rules into them. Any row edit writes all rows back into
 * selectedTableau and has TableauStore update it. The list passed in is the caller's own, so
 * additions, removals, sorting and renames appear there too. Closing the window, by button or by
 * frame, sends the optional change listener an event whose source is the selected table.
 */
package com.garverel.axialfinance.trading.rules;

import static com.garverel.commun.i18n.Messages.getLocalizedString;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.ui.ComponentTitledBorder;
import com.garverel.commun.ui.SelectAllCellEditor;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class TableauConfigDialog {

	private PanelFrame frame;
	/**
	 * The caller's list, shared by reference; the list panel's rows index straight into it.
	 */
	private List<RuleSettings> tableaux;
	/**
	 * Table being edited; null until setTableau runs or a row is picked, and saveRules does
	 * nothing while it is null.
	 */
	private RuleSettings selectedTableau;
	private TableauListPanel listPanel;
	private RulesPanel rulesPanel;
	/**
	 * Optional; fireChange and the add and delete paths check it for null before calling it.
	 */
	private ActionListener changeListener;

	/**
	 * Number of rule rows built per dialog; it is static, so every instance shares it. resetRows
	 * and saveRules loop over this many rows, and loadRules can fill no more.
	 */
	private static int nombreRegle = 10;

	public TableauConfigDialog(List<RuleSettings> tableaux) throws HeadlessException {
		super();
		this.tableaux = tableaux;
		frame = new PanelFrame(getLocalizedString("titre.conftabs"));
		listPanel = new TableauListPanel();
		listPanel.setPreferredSize(new Dimension(400, 140));
		rulesPanel = new RulesPanel();
		rulesPanel.setBorder(new ComponentTitledBorder(getLocalizedString("word.configuration")));

		JButton boutonClose = Buttons.createButton(getLocalizedString("verb.close"));
		// Disposes the window first and then notifies, so the listener runs after the window is
		// gone.
		boutonClose.addActionListener(e -> {
			frame.dispose();

			fireChange();

		});

		this.frame.addCentre(listPanel, rulesPanel);
		this.frame.addBas(boutonClose);

		// Closing through the window frame notifies the listener the same way the close button
		// does.
		frame.addWindowListener(new WindowCloseListener2(e -> fireChange()));
	}

	public void show() {
		// Packs before centring, so the placement uses the final size.
		frame.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), frame);
		frame.setVisible(true);
	}

	public void setChangeListener(ActionListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Sets the table to edit, selects its row in the list, then loads its rules into the rows; a
	 * list selection that changes the selected row also reloads the rows through the selection
	 * listener.
	 */
	public void setTableau(RuleSettings tableau) {
		this.selectedTableau = tableau;
		this.listPanel.selectTableau(tableau);
		this.rulesPanel.loadRules();
	}

	/**
	 * Sends the selected table as the event source, with command "changeTableau", so the receiver
	 * can read which table ended up chosen; the source is null if no table was ever selected.
	 */
	private void fireChange() {
		if (changeListener != null) {
			changeListener.actionPerformed(new ActionEvent(selectedTableau, 0, "changeTableau"));
		}
	}

	private class TableauListPanel extends JPanel implements ActionListener {

		private TableauListModel model;
		private JTable table;

		public TableauListPanel() {
			super();
			model = new TableauListModel();
			table = new JTable(model);
			table.setFillsViewportHeight(true);
			table.setRowHeight(17);
			table.setTableHeader(null);
			table.setShowGrid(false);
			table.getColumnModel().getColumn(0).setCellEditor(new SelectAllCellEditor());
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(e -> {
				// Skips intermediate events while the selection is still moving, so the rows load
				// once per final choice.
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
				if (!selectionModel.isSelectionEmpty()) {
					// In single selection mode the minimum selected index is the one chosen row,
					// and it is read directly from the shared list.
					selectedTableau = tableaux.get(selectionModel.getMinSelectionIndex());
					// Clearing must come first because loadRules only touches rows up to the new
					// table's rule count. For example, going from a table with 4 rules to one with
					// 2, rows 3 and 4 are emptied only by this reset.
					rulesPanel.resetRows();
					rulesPanel.loadRules();
					rulesPanel.setBorder(new ComponentTitledBorder(
							getLocalizedString("word.configuration") + " : " + selectedTableau.getTitle()));
				}
			});

			JScrollPane scrollPane = new JScrollPane(table);
			scrollPane.setPreferredSize(new Dimension(180, 100));

			JButton boutonAdd = Buttons.createButton(getLocalizedString("verb.add"));
			// The action command routes the click in actionPerformed; it only has to match the
			// string checked there.
			boutonAdd.setActionCommand("entrer");
			boutonAdd.addActionListener(this);

			JButton boutonDelete = Buttons.createButton(getLocalizedString("verb.delete"));
			boutonDelete.setActionCommand("delete");
			boutonDelete.addActionListener(this);

			JPanel panelBoutons = new JPanel(new MigLayout("wrap 1, gapy 1u, ins 0", "[fill]"));
			panelBoutons.add(boutonAdd);
			panelBoutons.add(boutonDelete);

			this.setLayout(new MigLayout("wrap 2, fill, ins 0", "[push]1u[]", "[]0.5r[]"));
			this.add(new JLabel(getLocalizedString("lib.listtabs") + " :"), "span 2");
			this.add(scrollPane, "grow, push, spany");
			this.add(panelBoutons, "top");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("entrer")) {
				addTableau(getLocalizedString("word.new"));
			} else if (e.getActionCommand().equals("delete")) {
				// Delete is ignored while no table has been selected.
				if (selectedTableau != null) {
					deleteTableau();
				}
			}
		}

		/**
		 * Creates and registers a new table in the store, persists it, adds it to the shared list
		 * and re-sorts the list. It then makes the table the edited one, refreshes the list view
		 * and selects its row for title editing.
		 */
		private void addTableau(String str) {
			final RuleSettings tableau = TableauStore.getInstance().createTableau();
			tableau.setTitle(str);

			TableauStore.getInstance().saveTableau(tableau);
			tableaux.add(tableau);
			// The comparison is case-insensitive through lowercasing, so "beta" and "Alpha" sort
			// as "alpha" before "beta"; a pair in which either title is null counts as equal.
			tableaux.sort((first, second) -> {
				if (first.getTitle() != null && second.getTitle() != null) {
					String nom1 = first.getTitle().toLowerCase();
					String nom2 = second.getTitle().toLowerCase();
					return nom1.compareTo(nom2);
				} else {
					return 0;
				}
			});

			// Makes the new table the edited one, which loads its rules; createTableau gave it
			// empty lists.
			setTableau(tableau);

			if (changeListener != null) {
				// Here the event source is the list panel and the command is "updateComboTableau",
				// telling the listener that the set of tables has changed.
				changeListener.actionPerformed(new ActionEvent(TableauListPanel.this, 0, "updateComboTableau"));
			}
			// Refreshes the view after the shared list grew, then reselects the new table by
			// identity, since sorting may have moved its row.
			model.fireTableDataChanged();
			selectTableau(tableau);
		}

		/**
		 * Méthode qui supprime un tableau
		 */
		private void deleteTableau() {
			// Removes the table from the shared list and from the store; the store also deletes
			// its persisted copy.
			tableaux.remove(selectedTableau);
			TableauStore.getInstance().removeTableau(selectedTableau);
			// Keeps the list from being left empty after a delete by creating a fresh table with
			// the default new-table title.
			if (tableaux.isEmpty()) {
				RuleSettings tableau = TableauStore.getInstance().createTableau();
				tableau.setTitle(getLocalizedString("word.new"));
				TableauStore.getInstance().saveTableau(tableau);
				tableaux.add(tableau);
			}

			if (changeListener != null) {
				changeListener.actionPerformed(new ActionEvent(TableauListPanel.this, 0, "updateComboTableau"));
			}
			model.fireTableDataChanged();
			// Selects the first row, so the selection listener makes that table the edited one and
			// reloads the rows.
			table.changeSelection(0, 0, false, false);
		}

		/**
		 * Méthode qui sélectionne un tableau
		 *
		 * @param selection
		 *            Un tableau à sélectionner
		 */
		public void selectTableau(RuleSettings selection) {
			// Finds the row by identity, then editCellAt opens the title for editing right away.
			int row = indexOfTableau(selection);
			table.changeSelection(row, 0, false, false);
			table.editCellAt(row, 0);
		}

		/**
		 * Méthode qui permet d'obtenir l'index d'un tableau
		 *
		 * @param tab
		 *            Le tab dont on cherche l'index
		 * @return L'index du tableau, ou -1 s'il est absent
		 */
		private int indexOfTableau(RuleSettings tab) {
			for (int i = 0; i < tableaux.size(); i++) {
				// Compares references, not titles, so two tables with the same title stay
				// distinct.
				if (tab == tableaux.get(i))
					return i;
			}
			return -1;
		}

		private class TableauListModel extends AbstractTableModel {

			@Override
			public int getRowCount() {
				// Reads the shared list live, so callers must fire a data change after altering
				// that list.
				return tableaux.size();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return getLocalizedString("word.name");
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return tableaux.get(rowIndex).getTitle();
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				RuleSettings tab = tableaux.get(rowIndex);
				// A rename is saved through the store at once; the list is not re-sorted here.
				tab.setTitle((String) aValue);
				TableauStore.getInstance().saveTableau(tab);
			}
		}
	}

	private class RulesPanel extends JPanel {

		private List<RuleRow> rows;

		public RulesPanel() {
			super();
			// Five columns match the five components each RuleRow adds to this panel (number,
			// check box, combo, spinner, percent label), so each rule takes one line. The header
			// labels span 2, 1 and 2 columns for the same reason.
			this.setLayout(new MigLayout("wrap 5, fill, ins 0.5r", "[right]1u[left][center, push]"));
			this.add(new JLabel(getLocalizedString("word.columns")), "span 2, center");
			this.add(new JLabel(getLocalizedString("word.rules")), "center");
			this.add(new JLabel(getLocalizedString("word.weightR")), "span 2");
			this.rows = new ArrayList<>();

			for (int i = 0; i < TableauConfigDialog.nombreRegle; i++) {
				// Each row adds its components to this panel during construction, so rows must be
				// built in order after the header labels.
				rows.add(new RuleRow(i, this));
			}
		}

		public RuleRow getRow(int i) {
			return rows.get(i);
		}

		/**
		 * Charge les rules du Tableau choisi dans l'interface
		 */
		public void loadRules() {

			// Rule i goes to row i, paired by position with codes entry i as its weight. This
			// needs codes to be at least as long as rules, and rules no longer than nombreRegle.
			// An entry whose rule or weight is null leaves its row as it was.
			for (int i = 0; i < selectedTableau.getRules().size(); i++) {
				final Strategy2 ruleStrategy = selectedTableau.getRules().get(i);
				final Integer weigth = selectedTableau.getCodes().get(i);
				if (ruleStrategy != null && weigth != null) {
					rows.get(i).setRule(ruleStrategy, weigth);
				}
			}
		}

		/**
		 * Remet les lignes à zéro (pour clear les données)
		 */
		public void resetRows() {
			for (int i = 0; i < nombreRegle; i++) {
				rows.get(i).clearRule();
			}
		}
	}

	private class RuleRow implements ActionListener, ChangeListener {

		/**
		 * Current rule and weight, read by saveRules; a null rule marks the row as unused.
		 */
		private Strategy2 rule;
		private Integer weight;

		private JCheckBox box;
		private JSpinner spinner;
		private JComboBox<Strategy2> comboRegles;

		public RuleRow(int index, JComponent parent) {
			super();
			box = new JCheckBox();
			box.setActionCommand("box");

			// Each row gets its own combo filled with every strategy from the registry, in the
			// order sortedRules returns them.
			List<Strategy2> strategies = RuleRegistry.getInstance().sortedRules();
			comboRegles = new JComboBox<>(strategies.toArray(new Strategy2[0]));

			comboRegles.setMaximumRowCount(24);
			comboRegles.setActionCommand("regles");
			comboRegles.setEnabled(false);

			// A dummy strategy with a long tag serves only as the prototype value, so the combo's
			// width is computed from it rather than from every item.
			Strategy2 prot = new Strategy2(0);

			prot.setTag("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			comboRegles.setPrototypeDisplayValue(prot);
			comboRegles.setRenderer(new ComboItemRenderer<>(Strategy2::getTag));

			// Initial value 5, minimum 5, maximum 100, step 5.
			SpinnerNumberModel modelSpinner = new SpinnerNumberModel(5, 5, 100, 5);
			spinner = new JSpinner(modelSpinner);
			spinner.setEnabled(false);

			parent.add(new JLabel(String.valueOf(index + 1)));
			parent.add(box, "growx");
			parent.add(comboRegles);
			parent.add(spinner, "grow");
			parent.add(new JLabel("%"));

			// Only the check box listens from the start. The combo and spinner listeners are
			// attached at the end of setRule or clearRule, so they react only after one of those
			// has run for this row.
			box.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("box")) {
				if (box.isSelected()) {
					// Checking the box takes the combo's current item with a default weight of 5;
					// if the combo is empty, the rule stays null and the row is saved as unused.
					rule = (Strategy2) comboRegles.getSelectedItem();
					if (rule != null) {
						setRule(rule, 5);
					}
				} else {
					clearRule();
				}
				spinner.setEnabled(box.isSelected());
			} else if (e.getActionCommand().equals("regles")) {
				this.rule = (Strategy2) comboRegles.getSelectedItem();
			}

			// Every change, including unchecking, rewrites the whole selected table.
			saveRules();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// The spinner model was built from int arguments, so its value is an Integer and the
			// cast holds.
			this.weight = (Integer) spinner.getValue();
			saveRules();

		}

		/**
		 * Insère une rule dans le tableau
		 *
		 * @param strategy
		 *            La rule à insérer
		 * @param weight
		 *            Le poids de la rule
		 */
		public void setRule(Strategy2 strategy, Integer weight) {
			// Listeners are detached while the widgets are set from code, so these changes do not
			// trigger saveRules in the middle of loading a table; they are reattached at the end.
			comboRegles.removeActionListener(this);
			spinner.removeChangeListener(this);

			this.rule = strategy;
			this.weight = weight;
			this.box.setSelected(true);
			this.comboRegles.setEnabled(true);
			this.spinner.setEnabled(true);
			comboRegles.setSelectedItem(strategy);

			// Poids refusé par le spinner : on revient à la valeur par défaut
			try {
				this.spinner.setValue(weight);
			} catch (Exception e) {
				// SpinnerNumberModel throws for a null value, so a null weight lands here; the
				// weight field still keeps the value that was passed in.
				this.spinner.setValue(5);
			}

			comboRegles.addActionListener(this);
			spinner.addChangeListener(this);
		}

		/**
		 * Efface une rule du tableau
		 */
		public void clearRule() {

			comboRegles.removeActionListener(this);
			spinner.removeChangeListener(this);

			this.box.setSelected(false);
			this.comboRegles.setEnabled(false);
			this.spinner.setEnabled(false);
			// Resets to the default weight and the first strategy before the listeners are
			// reattached, so a later check of the box starts from the combo's first item.
			spinner.setValue(5);
			if (comboRegles.getItemCount() > 0) {
				comboRegles.setSelectedIndex(0);
			}
			// A null rule makes saveRules skip this row; the weight goes back to 5 to match the
			// spinner.
			this.rule = null;
			this.weight = 5;

			comboRegles.addActionListener(this);
			spinner.addChangeListener(this);
		}

		public Strategy2 getRule() {
			return rule;
		}

		public Integer getWeight() {
			return weight;
		}
	}

	/**
	 * Sauvegarde les rules du tableau choisis dans l'interface
	 */
	private void saveRules() {
		if (selectedTableau == null) {
			return;
		}
		// The signals are replaced with an empty list on every save.
		selectedTableau.setSignals(new ArrayList<>());
		selectedTableau.getRules().clear();
		selectedTableau.getCodes().clear();
		// Rules and codes are rebuilt in row order, skipping unused rows, so the stored lists are
		// compact. With rules only in rows 2 and 5, they are saved at positions 0 and 1, and
		// loadRules later shows them in rows 1 and 2.
		for (int i = 0; i < nombreRegle; i++) {
			final RuleRow row = rulesPanel.getRow(i);
			final Strategy2 strategy = row.getRule();
			if (strategy != null) {
				selectedTableau.getRules().add(strategy);
				selectedTableau.getCodes().add(row.getWeight());
			}
		}

		// Persists the whole table each time any row changes.
		TableauStore.getInstance().updateTableau(selectedTableau);
	}

	/**
	 * Vérifie si un nom existe déjà
	 *
	 * @param str
	 *            Le nom à vérifier
	 * @return true si il existe
	 */
	private boolean nameExists(String str) {
		for (RuleSettings tab : tableaux) {
			if (tab.getTitle().equals(str))
				return true;
		}
		return false;
	}

}
