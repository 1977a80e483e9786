/*
 * Lets the user pick one personal stock list, shown by name, from the model
 * PersonComboModel.create builds, and can select a list by its id.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;

import javax.swing.JComboBox;

public class PersoComboBox extends JComboBox<ListePerso>
{
    
    public PersoComboBox()
    {
        super();
        
        setRenderer(new ComboItemRenderer<>(ListePerso::getNom));
        
        setModel(PersonComboModel.create());
    }
    
    public ListePerso getSelectedPerso()
    {
        // Casts whatever the model holds as its selection; the result is null when nothing is
        // selected.
        return (ListePerso) getSelectedItem();
    }
    
    /**
     * Selectionne un item par l'id de sa liste d'action
     */
    /** Same as getSelectedPerso, under the name the fundamentals screen uses */
    public ListePerso getSelectedList()
    {
        return getSelectedPerso();
    }

    /**
     * Selects the first entry with that id. If none matches, the first entry is selected instead;
     * an empty model leaves the selection unchanged.
     */
    public void selectById(long specialListId)
    {
        for(int i = 0; i < getModel().getSize(); ++i)
        {
            if(getModel().getElementAt(i).getId()==specialListId)
            {
                setSelectedIndex(i);
                return;
            }
        }
        
        if(getModel().getSize() > 0) setSelectedIndex(0);
    }
    
}
