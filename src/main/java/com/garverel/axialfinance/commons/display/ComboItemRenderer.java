/*
 * Renders combo entries as text. A non-null value goes through the labeler function and a null
 * value shows nullText. The resulting string is then passed to ComboListCellRenderer, which draws
 * it.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.commun.ui.ComboListCellRenderer;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JList;

public class ComboItemRenderer<E> extends ComboListCellRenderer<E>
{
    private Function<E, ?> labeler;
    private String nullText;

    public ComboItemRenderer(Function<E, String> labeler)
    {
        this.labeler = labeler;
    }

    public ComboItemRenderer(Function<E, String> labeler, String nullText)
    {
        this.labeler = labeler;
        this.nullText = nullText;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // With the one-argument constructor nullText stays null, so a null entry is passed on as
        // null.
        return super.getListCellRendererComponent(list, value != null ? labeler.apply((E)value) : nullText, index, isSelected, cellHasFocus);
    }
    
}
