/*
 * Combo box of strings filled once, when it is built, from CurrencyDao.getCurrencies, showing up
 * to 18 rows. getSelectedText casts the selected item back to String and returns null when nothing
 * is selected.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.persistence.CurrencyDao;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Liste deroulante pour les devises
 */
public class TextComboBox extends JComboBox<String> {

    public TextComboBox() {
        super();
        setMaximumRowCount(18);
        List<String> cur = new CurrencyDao().getCurrencies();
        setModel(new DefaultComboBoxModel<String>(cur.toArray(new String[0])));
    }

    /**
     * Renvoie le texte selectionne
     */
    public String getSelectedText() {
        return (String) getSelectedItem();
    }
}
