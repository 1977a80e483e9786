package com.garverel.commun.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Editeur qui commence par tout sélectionner afin de remplacer directement le texte.
 */
public class SelectAllCellEditor
    extends DefaultCellEditor
{
    public SelectAllCellEditor()
    {
        super(new JTextField());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // Tout sélectionner une fois l'éditeur affiché
        SwingUtilities.invokeLater(() ->
        {
            textField.requestFocus();
            textField.selectAll();
        });

        return textField;
    }
}
