package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Secteur;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

/**
 * Liste deroulante des secteurs
 */
public class SectorComboBox extends BaseComboBox {
    /**
     * When set, the model starts with an "all sectors" label line before the real sectors.
     */
    private boolean includeAll = false;
    //-------------------------------------------------------------------//

    public SectorComboBox(boolean includeAll) {
        super();

        // On met le flag a jour
        this.includeAll = includeAll;

        // Renderer de liste qui permet d'afficher en rouge les secteurs mis a jour par l'utilisateur
        setRenderer(new SectorRenderer());

        // Chargement de la liste des secteurs dans la combobox
        reloadSectors();
    }

    //-------------------------------------------------------------------//

    /**
     * Renvoie le secteur actuellement selectionne. Attention ce n'est pas le nom du secteur qui est renvoye !
     */
    public Secteur getSelectedSector() {
        // On traite le cas si "tous les secteurs" est selectionne
        if (includeAll && getSelectedIndex() == 0) {
            return new Secteur();
        }
        else if (getSelectedIndex() >= 0) {
            return (Secteur) getSelectedItem();
        }
        return null;
    }

    //-------------------------------------------------------------------//

    public void selectSectorById(int secId) {
        // Id 0 clears the selection; an id not found leaves the selection unchanged.
        if (secId != 0) {
            for (int i = 0; i < getModel().getSize(); i++) {
                Object o = getModel().getElementAt(i);
                if (o instanceof Secteur) {
                    Secteur s = (Secteur) o;
                    if (s.getId() == secId) {
                        setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        else {
            setSelectedItem(null);
        }
    }

    //-------------------------------------------------------------------//

    public void reloadSectors() {
        // On charge la liste des secteurs depuis le cache
        List<Secteur> liste = SectorCache.getInstance().getSortedSectors();

        List<?>[] mlist;

        if (includeAll) {
            // The label line goes first, so it is index 0, as getSelectedSector expects.
            mlist = new List<?>[]{buildAllSectorsList(), liste};
        }
        else {
            mlist = new List<?>[]{liste};
        }

        setModel(buildModel(mlist));

    }

    //-------------------------------------------------------------------//

    /**
     * Construit une liste contenant le label pour tous les secteurs
     */
    private List<String> buildAllSectorsList() {
        List<String> list = new ArrayList<>();
        list.add(Messages.getLocalizedString("lib.allsectors"));
        return list;
    }

    //-------------------------------------------------------------------//

    /**
     * Renderer pour ecrire en rouge les secteurs personnalises
     */
    static class SectorRenderer extends ComboListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // On recupere la chaine
            String s;
            Secteur secteur = null;
            if (value instanceof Secteur) {
                secteur = (Secteur) value;
                // The name in the current locale's language is tried first, then the English one;
                // both can still be null.
                s = secteur.getNom(ContexteBourse.getLocale().getLanguage());
                if (s == null) {
                    s = secteur.getNom("en");
                }

            }
            else {
                if (value == null) {
                    s = "";
                }
                else {
                    s = String.valueOf(value);
                }
            }

            // The text is passed to the parent renderer instead of the Secteur, so it shows the
            // name and not toString.
            Component cpt = super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);

            // Only user-defined sectors are shown in red; the label line and null never are.
            if (secteur != null && secteur.isUserDefined()) {
                // On ecrit en rouge
                cpt.setForeground(Color.RED);
            }

            return cpt;

        }

    }

    //-------------------------------------------------------------------//

}
