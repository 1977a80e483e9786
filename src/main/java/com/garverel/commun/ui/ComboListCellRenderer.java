package com.garverel.commun.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Rendu des éléments d'une liste déroulante : le texte de l'élément avec une petite marge à
 * gauche et à droite, et une ligne vide (pas une ligne réduite) pour un élément null.
 */
public class ComboListCellRenderer<E> extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A single space keeps the normal row height, where null would give a row of reduced
        // height.
        super.getListCellRendererComponent(list, value == null ? " " : value, index, isSelected, cellHasFocus);
        // Set after the super call because that call resets the border on every cell.
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        return this;
    }
}
