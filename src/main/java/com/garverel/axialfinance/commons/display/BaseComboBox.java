package com.garverel.axialfinance.commons.display;

import com.garverel.commun.ui.ComboListCellRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * Specialisation de JComboBox avec separateurs de sections.
 * Par defaut, les separateurs de sections sont des chaines commencant par "SEPARATOR". Ils ne doivent
 * pas pouvoir etre selectionnes.
 * 
 */
public class BaseComboBox extends JComboBox
{
    public static final String SEPARATOR_PREFIX = "SEPARATOR";
    private Object lastValidItem;
    /* Le renderer des separateurs. */
    private ListCellRenderer baseRenderer = new SeparatorRenderer();

    @Override
    public void setRenderer(ListCellRenderer aRenderer)
    {
        // Every renderer is wrapped, so the one passed in never receives separator items. Those go
        // to baseRenderer.
        super.setRenderer(new SeparatorAwareRenderer(aRenderer));
    }

    public void setBaseRenderer(ListCellRenderer baseRenderer)
    {
        // baseRenderer is read at render time, so it can be changed after setRenderer without
        // wrapping again.
        this.baseRenderer = baseRenderer;
    }

    /** Same as setBaseRenderer, under the name the grouped combos use */
    public void setHeaderRenderer(ListCellRenderer headerRenderer)
    {
        setBaseRenderer(headerRenderer);
    }

    @Override
    protected void fireActionEvent()
    {
        Object o = getSelectedItem();
        int sel = getSelectedIndex();
        if (isSeparator(o)) // It's a section separator
        {
            // On cherche l'index suivant un separateur:
            // 1) On recherche l'index dans la liste a partir de la selection courante.
            // 2) Si aucun non separateur, on recherche un non separateur en partant de la selection courante et en
            // decrementant
            // 3) Si aucun trouve, on peut pas positionner le selectedIndex.
            int validIndex = findValidIndex(sel);
            // An action event is only fired for a non-separator item, and lastValidItem follows
            // every accepted selection.
            if (validIndex >= 0)
            {
                setSelectedIndex(validIndex);
                lastValidItem = getSelectedItem();
                super.fireActionEvent();
            } else
            { // Ca ne devrait jamais arriver!
                setSelectedItem(null);
            }
        } else
        {
            lastValidItem = o;
            super.fireActionEvent();
        }
    }

    private int findValidIndex(int from)
    {
        int count = getItemCount();
        // Example: with items A, SEP, B and SEP selected, the result is 2. With items A, SEP, the
        // backward pass gives 0. A model holding only separators gives -1.
        for (int nextSel = from; nextSel < count; nextSel++)
        {
            if (!isSeparator(getItemAt(nextSel))) return nextSel;
        }
        for (int nextSel = from; nextSel >= 0; nextSel--)
        {
            if (!isSeparator(getItemAt(nextSel))) return nextSel;
        }
        return -1;
    }

    /**
     * Utilise par defaut. Peut etre redefini par les sous classe.
     */
    protected boolean isSeparator(Object o)
    {
        // Overriding this also changes what the renderer wrapper and fireActionEvent treat as
        // separators.
        return (o instanceof String && o.toString().startsWith(SEPARATOR_PREFIX));
    }

    /**
     * Helper creation du DefaultComboBoxModel avec les separators de sections par une liste de liste.
     */
    public DefaultComboBoxModel buildModel(List[] elements)
    {
        boolean sectionContent = false;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        int idx = 0;
        while (idx < elements.length)
        {
            List l = elements[idx];
            if (sectionContent && !l.isEmpty())
            { // Doit on mettre un separator?
                // A separator goes only between two non-empty sections, never first or last. Its
                // value carries the section index, so lists [a], [], [b] give a, "SEPARATOR2", b,
                // and separators stay distinct values.
                model.addElement(SEPARATOR_PREFIX + idx);
                sectionContent = false;
            }
            for (Object o : l)
            {
                sectionContent = true;
                model.addElement(o);
            }
            idx++;
        }
        return model;
    }

    private class SeparatorAwareRenderer implements ListCellRenderer
    {

        private ListCellRenderer delegate = new ComboListCellRenderer();

        private SeparatorAwareRenderer(ListCellRenderer aDelegate)
        {
            delegate = aDelegate;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSeparator(value))
            {
                return baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            } else
            {
                return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }
    }

    /*
     * Renderer par defaut pour les separators.
     */
    private static class SeparatorRenderer implements ListCellRenderer
    {

        private JSeparator separator;
        private Class uiClass;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // A new separator is created whenever the list UI class changes.
            if (list.getUI().getClass() != uiClass)
            {
                uiClass = list.getUI().getClass();
                // The separator is rebuilt when the list UI class changes, such as after a
                // look-and-feel switch. Otherwise one instance serves every separator cell.
                separator = new JSeparator(JSeparator.HORIZONTAL);
                separator.putClientProperty("ComboBox.separator", Boolean.TRUE);

            }
            return separator;
        }
    }
}
