/*
 * Combo box offering the contract groups of one market segment. setSegment loads the segment's
 * stocks, groups them by the part of their mnemonic before '!', and builds a model whose first row
 * is a single "all" label followed by the groups sorted by display label. getSelectedSegment turns
 * row 0 into a fresh SegmentStocks over an empty Segment and returns the group object for later
 * rows, which the renderer shows by mnemonic plus the underlying stock's name when one is set.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JList;

import org.apache.commons.lang.StringUtils;

/**
 * Ce combo offre une liste de segments de marché.
 */
public class SegmentComboBox extends BaseComboBox {

    protected Logger logger = Logger.getLogger(getClass().getName());

    public SegmentComboBox() {
        setRenderer(new SegmentCellRenderer());
    }

    /**
     * Returns null when nothing is selected (index -1); a new object is built on each call for the
     * "all" row.
     */
    public SegmentStocks getSelectedSegment() {
        SegmentStocks result = null;
        if (getSelectedIndex() == 0) {
            result = new SegmentStocks();
            result.setSegment(new Segment());
        } else if (getSelectedIndex() > 0) {
            result = (SegmentStocks) getSelectedItem();
        }
        return result;
    }

    public void setSegment(Segment segment) {
        List<SegmentStocks> fillItems = loadStocks(segment);

        // getSelectedSegment treats index 0 as the label row, so the label list must stay first
        // here.
        setModel(buildModel(new List[]{
                buildTypeLabels(segment.getType()),
                fillItems
        }));
    }

    /**
     * @return une liste d'un label qui resume les contrats possibles :
     * tous les contrats pour les futures, tous les segments sinon.
     */
    protected List<String> buildTypeLabels(SegmentType type) {
        List<String> buildAllLabel = new ArrayList<>();
        if (SegmentType.FUT.equals(type)) {
            buildAllLabel.add(Messages.getLocalizedString("lib.allcontrats"));
        } else {
            buildAllLabel.add(Messages.getLocalizedString("word.alls"));
        }
        return buildAllLabel;
    }

    static class SegmentCellRenderer extends ComboListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String labelToDisplay;
            if (value instanceof SegmentStocks) {
                SegmentStocks segmentStocks = (SegmentStocks) value;
                if (segmentStocks.getReferenceStock() != null) {
                    labelToDisplay = segmentStocks.getMnemonic() + " - " + segmentStocks.getReferenceStock().getName();
                } else {
                    labelToDisplay = segmentStocks.getMnemonic();
                }
            } else {
                // Non-group values, such as the leading label, go through String.valueOf, so a
                // null value reads "null".
                labelToDisplay = String.valueOf(value);
            }
            return super.getListCellRendererComponent(list, labelToDisplay, index, isSelected, cellHasFocus);
        }
    }

    private List<SegmentStocks> loadStocks(Segment segment) {
        List<Stock> stocks = StockRepository.getInstance().findStocksBySegment(segment);
        Map<String, SegmentStocks> map = new HashMap();
        for (Stock stock : stocks) {
            if (stock.getMnemo() == null) {
                continue;
            }
            if (stock.getDateExpiration() == null) {
            }
            String mnemonicLabel;
            // A mnemonic with no '!' or starting with '!' is used whole as the key, so "ABC!X1"
            // and "ABC!Y2" share the key "ABC" while "!X1" stays "!X1".
            int index = stock.getMnemo().indexOf("!");
            if (index <= 0) {
                mnemonicLabel = stock.getMnemo();
            } else {
                mnemonicLabel = stock.getMnemo().substring(0, index);
            }
            // Seule la partie du mnemo avant le '!' sert de cle de regroupement
            SegmentStocks segmentStocks = map.get(mnemonicLabel);
            if (segmentStocks == null) {
                segmentStocks = new SegmentStocks();
                // The group's display label comes from the first stock seen for the key; later
                // stocks of the group are only added to it.
                segmentStocks.setMnemonic(labelFor(stock, segment.getType()));
                segmentStocks.setDescription(mnemonicLabel);
                segmentStocks.setSegment(segment);
                if (stock.getSousJacentId() != null) {
                    segmentStocks.setReferenceStock(StockRepository.getInstance().getStockById(stock.getSousJacentId()));
                }
                // Groups with a blank key, such as from an empty mnemonic, are never stored, so
                // their stocks are dropped.
                if (StringUtils.isNotBlank(segmentStocks.getDescription())) {
                    map.put(segmentStocks.getDescription(), segmentStocks);
                }
            }
            segmentStocks.addStock(stock);
        }

        List<SegmentStocks> sortedResults = new ArrayList(map.values());
        // Sorted case-insensitively by display label, not by key; two keys with equal labels both
        // remain.
        sortedResults.sort(Comparator.comparing(SegmentStocks::getMnemonic, String.CASE_INSENSITIVE_ORDER));
        return sortedResults;
    }

    /**
     * @param type le type de segment, Options ou futures par exemple.
     * @return un label utilisateur.
     */
    protected String labelFor(Stock stock, SegmentType type) {

        // The pattern must match the whole name, ending in a space, "F" and digits, optionally
        // after a colon; when it does, the trimmed text before it overrides the type-based label,
        // so "Brent: F3" and "Brent F3" both give "Brent".
        Pattern p = Pattern.compile("([^:]*):? F[0-9]+");
        Matcher m = p.matcher(stock.getName());

        String nom = "?";

        // Futures use the mnemonic before '!', or "Contrats " plus the whole mnemonic when there
        // is none; options use the whole mnemonic; other types keep "?" unless the name pattern
        // matches.
        if (SegmentType.FUT.equals(type)) {
            int index = 0;
            index = stock.getMnemo().indexOf("!");
            if (index <= 0) {
                nom = "Contrats " + stock.getMnemo();
            } else {
                nom = stock.getMnemo().substring(0, index);
            }
        } else if (SegmentType.OPT.equals(type)) {
            nom = stock.getMnemo();
        }

        if (m.matches()) {
            nom = m.group(1).trim();
        }

        return nom;
    }

}
