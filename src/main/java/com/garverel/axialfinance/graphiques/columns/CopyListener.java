/*
 * Copies the selected block of a JTable to the system clipboard as spreadsheet DDE formulas, one
 * per cell, with tabs between cells and a line break after each row. actionPerformed first checks
 * that the selection is a single contiguous rectangle and takes the DDE service name from the
 * shared ContexteBourse registry. For each selected cell it converts view indices to model
 * indices, fetches that row's stock from the DynamicTabModel, and asks DdeFormulaBuilder for an
 * Excel formula built from the stock locator key and the column header name. isCopyableColumn uses
 * the kind of panel to decide which columns produce a formula.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.dde.DdeAdviser;
import com.garverel.axialfinance.graphiques.dde.DdeFormulaBuilder;
import com.garverel.axialfinance.graphiques.dde.StockLocator;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

public class CopyListener implements ActionListener
{
    /**
     * Rows are looked up here through getRecaps() with model indices, not view indices, so sorting
     * or filtering the table does not change which stock is copied.
     */
    private DynamicTabModel model;

    private JTable table;

    /**
     * Only the runtime type of this panel matters: it decides which columns isCopyableColumn lets
     * through.
     */
    private JPanel panel;

    // Objet retournant le nom de la colonne
    private Function<Integer, String> headerNames;


    public CopyListener (DynamicTabModel model, JTable table, JPanel panel, Function<Integer, String> headerNames)
    {
        this.model = model;
        this.table = table;
        this.panel = panel;
        this.headerNames = headerNames;
    }


    @Override
    public void actionPerformed (ActionEvent e)
    {
        StringBuilder sbf = new StringBuilder();
        // Check to ensure we have selected only a contiguous block of cells
        int numcols = table.getSelectedColumnCount();
        int numrows = table.getSelectedRowCount();
        int[] rowsselected = table.getSelectedRows();
        int[] colsselected = table.getSelectedColumns();
        // On this platform the column selection is replaced by every column, 0 to count-1, so
        // whole rows are copied whatever columns were picked; rows still come from the selection.
        if (PlatformInfo.isPlatform()) {
            colsselected = new int[table.getColumnCount()];
            numcols = colsselected.length;
            for (int i = 0; i < colsselected.length; i++)
            {
                colsselected[i] = i;
            }
        }


        // An empty selection is tested first so the [length - 1] lookups never run on an empty
        // array. Contiguity means the count equals last minus first plus one: rows 3,4,5 give 3
        // and 5-3+1=3 and pass, while rows 3 and 5 give 2 against 3 and are rejected.
        if (rowsselected.length == 0 || colsselected.length == 0
                || !(numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
                && numrows == rowsselected.length
                && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]
                && numcols == colsselected.length)))
        {
            JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Falls back to "Axial" unless a DDE server object has been registered under
        // "DDEServerAxial".
        String serviceName = "Axial";
        if (ContexteBourse.get("DDEServerAxial") != null)
            serviceName = ((DdeAdviser) ContexteBourse.get("DDEServerAxial")).getServiceName();

        // On boucle sur les lignes et les colonnes sélectionnées
        for (int i = 0; i < numrows; i++)
        {
            for (int j = 0; j < numcols; j++)
            {
                // On récupère l'indice de la colonne sélectionnée
                int colIndex = table.convertColumnIndexToModel(colsselected[j]);
                // A skipped column appends nothing, not even a tab. For any panel type that
                // isCopyableColumn rejects, the clipboard therefore receives only line breaks.
                if (isCopyableColumn(panel, colIndex))
                {
                    // On récupère le stock et sa clé
                    int rowIndex = table.convertRowIndexToModel(rowsselected[i]);
                    Stock stock = model.getRecaps().get(rowIndex).getStock();
                    StockLocator stockLocator = new StockLocator(stock);
                    String quoteId = stockLocator.getKey();
                    String headerName = headerNames.apply(colIndex);

                    //Ajout de la formule dde
                    sbf.append(DdeFormulaBuilder.formula(DdeFormulaBuilder.SpreadsheetType.EXCEL,serviceName, quoteId, headerName));
                    // The tab is written only between columns, never after the last one.
                    if (j < numcols - 1) sbf.append("\t");
                }
            }
            sbf.append("\n");
        }
        StringSelection stringSelection = new StringSelection(sbf.toString());
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        // The same StringSelection is passed as both the contents and the clipboard owner.
        clipboard.setContents(stringSelection, stringSelection);
    }


    /**
     * col is a model index. Quote tables, matched either by class or by the exact class name, copy
     * every column except the five icon and graph columns. PreOpenPanel copies every column, and
     * any other panel copies none.
     */
    private boolean isCopyableColumn (JPanel panel, int col)
    {
        if (panel instanceof QuoteTable || panel.getClass().getName().equals("com.garverel.platform.listestocks.PricesView"))
        {
            return !(col == Columns.NOTA.getIndex() || col == Columns.VAR_SENS.getIndex()
                    || col == Columns.VAR_FST_YEAR.getIndex() || col == Columns.BUYSELL.getIndex()
                    || col == Columns.GRAPH.getIndex());
        }
        if (panel instanceof PreOpenPanel)
        {
            // On copie tout pour la pré-ouverture
            return true;
        }
        // On ne copie pas les autres tableaux
        return false;
    }
}
