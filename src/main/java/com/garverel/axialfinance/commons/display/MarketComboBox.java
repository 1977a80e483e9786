/*
 * Fills a combo box with the indices of one exchange followed by two lists of its futures and
 * options segments, optionally preceded by a localized "all markets" label. loadForExchange
 * replaces the whole model through the inherited buildModel, so any selection must be made after
 * it. The selection methods scan the model row by row and match items by runtime class (Segment or
 * Index) and id, passing over rows of any other type such as the label.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * Combobox presentant la liste des segments et les indices d'un exchange
 */
public class MarketComboBox extends BaseComboBox {

    //-------------------------------------------------------------------//

    public MarketComboBox() {
        super();

        setRenderer(new MarketListCellRenderer(true));
    }

    /**
     * exchId goes unchanged to both lookups, so an exchange with no indices and no FUT or OPT
     * segments yields a model holding at most the label row.
     */
    public void loadForExchange(int exchId, boolean includeAll) {

        // Chargement de la liste des indices

        List<Index> idxList = IndexRepository.getInstance().getIndicesByExchange(exchId);

        // The two segment lookups differ only in the boolean flag, which gives two lists that are
        // appended one after the other.
        List<Segment> fixList = SegmentCache.getInstance().filterSegments(exchId, false, new SegmentType[] {
                SegmentType.FUT, SegmentType.OPT });

        List<Segment> varList = SegmentCache.getInstance().filterSegments(exchId, true, new SegmentType[] {
                SegmentType.FUT, SegmentType.OPT });

        // The array order sets the row order: the optional label first, then indices, then the
        // false-flag segments, then the true-flag segments.
        List<?>[] mlist;

        // Il faut inclure la premiere ligne dans la liste
        if (includeAll) {
            // With includeAll, the first row is a plain String that is neither an Index nor a
            // Segment, so selectFirstInstrument and both select methods pass over it.
            mlist = new List<?>[]{buildAllMarketsList(), idxList, fixList, varList};
        }
        else {
            mlist = new List<?>[]{idxList, fixList, varList};
        }

        setModel(buildModel(mlist));
    }

    //-------------------------------------------------------------------//

    public void selectFirstInstrument() {
        // Walks down from the top and selects the first Index or Segment row. If there is none, as
        // with an empty exchange, the selection is left as it was.
        ComboBoxModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object o = model.getElementAt(i);
            if (o instanceof Index || o instanceof Segment) {
                setSelectedIndex(i);
                break;

            }
        }
    }

    //-------------------------------------------------------------------//

    /**
     * Sélectionne le segment ou l'index ayant l'identifiant 'id', du meme type que 'o'
     */
    public void selectById(Object o, int id) {

        // o is only a type marker: its fields are never read, so callers pass a fresh Segment or
        // Index. Only rows of the same class as o are compared, the first row whose id matches is
        // selected, and with no match nothing changes.
        int i, size = getModel().getSize();
        for (i = 0; i < size; i++) {
            Object item = getModel().getElementAt(i);
            if (item instanceof Segment && o instanceof Segment) {
                Segment s = (Segment) getModel().getElementAt(i);
                if (s.getId() == id) {
                    setSelectedItem(s);
                    break;
                }
            }
            else if (item instanceof Index && o instanceof Index) {
                Index x = (Index) getModel().getElementAt(i);
                if (x.getId() == id) {
                    setSelectedItem(x);
                    break;
                }
            }
        }
    }

    //-------------------------------------------------------------------//

    /**
     * Sélectionne le segment ou indice ayant le meme type et le meme Id que o
     */
    public void selectMatching(Object o) {

        // Same scan as selectById, but the id is read from o itself. If o is neither a Segment nor
        // an Index, no row can match.
        int i, size = getModel().getSize();
        for (i = 0; i < size; i++) {
            Object item = getModel().getElementAt(i);
            if (item instanceof Segment && o instanceof Segment) {
                Segment s = (Segment) getModel().getElementAt(i);
                if (s.getId() == ((Segment) o).getId()) {
                    setSelectedItem(s);
                    break;
                }
            }
            else if (item instanceof Index && o instanceof Index) {
                Index x = (Index) getModel().getElementAt(i);
                if (x.getId() == ((Index) o).getId()) {
                    setSelectedItem(x);
                    break;
                }
            }
        }
    }

    //-------------------------------------------------------------------//

    /**
     * Construit une liste contenant le label pour tous les marches
     */
    private List<String> buildAllMarketsList() {
        // A one-element list, so the label can sit in the array of lists given to buildModel next
        // to the data lists.
        List<String> list = new ArrayList<>();
        list.add(Messages.getLocalizedString("lib.allmarkets"));
        return list;
    }

    //-------------------------------------------------------------------//

}
