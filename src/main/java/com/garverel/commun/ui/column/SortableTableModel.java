package com.garverel.commun.ui.column;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

/**
 * Tri des lignes d'un tableau par un clic sur l'en-tête d'une colonne (croissant, décroissant, puis
 * croissant...). L'ordre de deux lignes est donné par compareRows, que les sous-classes peuvent
 * redéfinir pour imposer un ordre quel que soit le sens du tri (une ligne toujours en tête, par
 * exemple).
 */
public class SortableTableModel<M extends TableModel> extends RowSorter<M> {

    private final M model;
    private List<SortKey> sortKeys = Collections.emptyList();
    /** viewToModel[i] : ligne du modèle affichée en i-ème position */
    private int[] viewToModel = new int[0];
    private int[] modelToView = new int[0];

    public SortableTableModel(M model) {
        this.model = model;
        // Sort keys are empty here, so compareRows is not called during construction and the
        // initial order is the model order.
        sort();
    }

    @Override
    public M getModel() {
        return model;
    }

    /**
     * @return l'ordre d'affichage des lignes : négatif si row1 vient avant row2. Par défaut, les
     *         valeurs de la colonne triée, dans le sens du tri (les textes dans l'ordre
     *         alphabétique de la langue, les valeurs absentes en dernier).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareRows(int row1, int row2) {
        for (SortKey key : sortKeys) {
            if (key.getSortOrder() == SortOrder.UNSORTED) {
                continue;
            }
            Object v1 = model.getValueAt(row1, key.getColumn());
            Object v2 = model.getValueAt(row2, key.getColumn());
            int result;
            if (v1 == null || v2 == null) {
                // This result is negated below in descending order, like every other result.
                result = v1 == v2 ? 0 : (v1 == null ? 1 : -1);
            } else if (v1 instanceof String && v2 instanceof String) {
                // Uses the collator of the default locale, so accents and case follow that
                // language's rules.
                result = Collator.getInstance().compare(v1, v2);
            } else if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
                result = ((Comparable) v1).compareTo(v2);
            } else {
                result = Collator.getInstance().compare(v1.toString(), v2.toString());
            }
            if (result != 0) {
                return key.getSortOrder() == SortOrder.DESCENDING ? -result : result;
            }
        }
        // Ties are broken by model index, which makes the order total and repeatable for equal
        // values.
        return Integer.compare(row1, row2);
    }

    @Override
    public void toggleSortOrder(int column) {
        SortOrder order = SortOrder.ASCENDING;
        // Only a second click on a column sorted ascending gives descending. A new column, or one
        // sorted descending, goes back to ascending.
        if (!sortKeys.isEmpty() && sortKeys.get(0).getColumn() == column && sortKeys.get(0).getSortOrder() == SortOrder.ASCENDING) {
            order = SortOrder.DESCENDING;
        }
        setSortKeys(Collections.singletonList(new SortKey(column, order)));
    }

    @Override
    public void setSortKeys(List<? extends SortKey> keys) {
        sortKeys = keys == null ? Collections.emptyList() : new ArrayList<>(keys);
        // The new keys are announced before the rows are re-sorted and their new order announced.
        fireSortOrderChanged();
        sortAndNotify();
    }

    @Override
    public List<? extends SortKey> getSortKeys() {
        return sortKeys;
    }

    @Override
    public int convertRowIndexToModel(int index) {
        // An index outside the current view throws ArrayIndexOutOfBoundsException.
        return viewToModel[index];
    }

    @Override
    public int convertRowIndexToView(int index) {
        // A model row added since the last sort has no view position yet and gives -1.
        return index < modelToView.length ? modelToView[index] : -1;
    }

    @Override
    public int getViewRowCount() {
        return viewToModel.length;
    }

    @Override
    public int getModelRowCount() {
        return model.getRowCount();
    }

    @Override
    public void modelStructureChanged() {
        // Sort keys are dropped because their column indices may no longer match the new columns.
        sortKeys = Collections.emptyList();
        sortAndNotify();
    }

    @Override
    public void allRowsChanged() {
        sortAndNotify();
    }

    @Override
    public void rowsInserted(int firstRow, int endRow) {
        sortAndNotify();
    }

    @Override
    public void rowsDeleted(int firstRow, int endRow) {
        sortAndNotify();
    }

    @Override
    public void rowsUpdated(int firstRow, int endRow) {
        sortAndNotify();
    }

    @Override
    public void rowsUpdated(int firstRow, int endRow, int column) {
        sortAndNotify();
    }

    private void sortAndNotify() {
        // The old mapping is passed with the event so that JTable can carry the selection over to
        // the new order.
        int[] previous = viewToModel.clone();
        sort();
        fireRowSorterChanged(previous);
    }

    private void sort() {
        int count = model.getRowCount();
        List<Integer> rows = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rows.add(i);
        }
        if (!sortKeys.isEmpty()) {
            // Every model change re-sorts all rows, at a cost of n log n comparisons.
            rows.sort((Comparator<Integer>) this::compareRows);
        }
        viewToModel = new int[count];
        modelToView = new int[count];
        for (int i = 0; i < count; i++) {
            viewToModel[i] = rows.get(i);
            // modelToView is kept as the exact inverse of viewToModel.
            modelToView[rows.get(i)] = i;
        }
    }
}
