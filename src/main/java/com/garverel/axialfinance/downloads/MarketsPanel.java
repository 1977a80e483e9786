/*
 * Swing panel that lists the market segments of one exchange as checkboxes in two columns and
 * keeps the user's choice in selectedSegments. loadSegments rebuilds the panel for an exchange,
 * first restoring the saved selection from the preference key clickquotes.segments.exchange-<id>
 * so each new checkbox starts in the right state; every click updates the set and writes all
 * selected ids back under the same key. loadDefaultSegments fills the selection without touching
 * the displayed checkboxes.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.commons.configuration.DataConfiguration;

public class MarketsPanel extends JPanel {

    /**
     * Filled by loadSegments; only indices 0 to 16 are ever written.
     */
    private SegmentCheckBox[] checkBoxes = new SegmentCheckBox[20];
    private List<Segment> segments = new ArrayList<>();
    private Set<Segment> selectedSegments = new HashSet<>();
    private int rowsPerColumn = 8;
    private Dimension checkBoxSize = new Dimension(130, 20);
    private DataConfiguration configuration = PreferencesStore.getInstance().getDataConfiguration();

    public MarketsPanel() {
        setLayout(new GridBagLayout());
        setOpaque(false);
    }

    /**
     * ouv_uniquement keeps only segments matching the listed types and is also passed to
     * collectForSegment when deciding which boxes are enabled.
     */
    public void loadSegments(Exchange exchange, boolean ouv_uniquement) {
        segments = SegmentCache.getInstance().getSegmentsByExchange(exchange.getId());
        if (ouv_uniquement) {
            segments.removeIf(seg -> !seg.isType(SegmentType.ACT, SegmentType.IND, SegmentType.FUT, SegmentType.TRA, SegmentType.FRX));
        }
        // The catch-all segment has exchange id -1 and is appended last, so it gets a checkbox
        // only when fewer than 17 segments precede it.
        if (PlatformInfo.isDayByDay()) {
            Segment segment = new Segment();
            segment.setNom("Tous les segments");
            segment.setExchangeId(-1);
            SegmentType type = new SegmentType();
            type.setId("ACT");
            segment.setType(type);
            segments.add(segment);
        }
        // restoreSelection runs before the loop because the SegmentCheckBox constructor reads
        // selectedSegments for its initial state.
        removeAll();
        restoreSelection(exchange);
        SubscriptionDao subscription_dao = new SubscriptionDao();
        // i runs up to 16: indices 0 to 7 fill column 0 at rows 0 to 7, and indices 8 to 16 fill
        // column 1 at rows 0 to 8.
        for (int i = 0; i < segments.size() && i <= (2 * rowsPerColumn); ++i) {
            Segment segment = segments.get(i);
            checkBoxes[i] = new SegmentCheckBox(segment);
            checkBoxes[i].setPreferredSize(checkBoxSize);
            GridBagConstraints constraints = new GridBagConstraints();
            if (i < rowsPerColumn) {
                constraints.gridx = 0;
                constraints.gridy = i;
            } else {
                constraints.gridx = 1;
                constraints.gridy = i - rowsPerColumn;
            }
            constraints.anchor = GridBagConstraints.WEST;
            constraints.ipadx = 5;
            add(checkBoxes[i], constraints);
            // A box is enabled only when the subscription DAO returns something for its segment
            // under the same filter.
            checkBoxes[i].setEnabled(!subscription_dao.collectForSegment(segment, ouv_uniquement).isEmpty());
        }
        // segment « International » ajouté pour l'exchange 48
        if (exchange.getId() == 48) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            // Row segments.size() is past every row used above, so this box sits at the bottom of
            // column 0; it is not stored in checkBoxes.
            constraints.gridy = segments.size();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.ipadx = 5;
            add(new SegmentCheckBox(createInternationalSegment()), constraints);
        }
        revalidate();
        repaint();
    }

    private void restoreSelection(Exchange exchange) {
        selectedSegments.clear();
        // A segment starts selected only when its id appears in the saved list for this exchange.
        List savedIds = this.configuration.getIntegerList("clickquotes.segments.exchange-" + exchange.getId());
        for (Segment seg : segments) {
            if (savedIds.contains(seg.getId())) {
                selectedSegments.add(seg);
            }
        }
    }

    /**
     * Preselects the ACT, IND and TRA segments of exchange 1 without rebuilding the checkboxes or
     * writing preferences.
     */
    public void loadDefaultSegments() {
        segments.clear();
        selectedSegments.clear();
        segments = SegmentCache.getInstance().getSegmentsByExchange(1);
        for (Segment seg : segments) {
            String type = seg.getType().getId();
            if ("ACT".equals(type) || "IND".equals(type) || "TRA".equals(type)) {
                selectedSegments.add(seg);
            }
        }
    }

    public Set<Segment> getSelectedSegments() {
        return selectedSegments;
    }

    private class SegmentCheckBox extends JCheckBox implements ActionListener {

        private Segment segment;

        private SegmentCheckBox(final Segment segment) {
            super();
            this.segment = segment;
            setText(segment.getNom());
            setSelected(selectedSegments.contains(segment));
            addActionListener(this);
            setOpaque(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (isSelected()) {
                selectedSegments.add(segment);
            } else {
                selectedSegments.remove(segment);
            }
            saveSelection(segment.getExchange());
        }

        private void saveSelection(Exchange param) {
            Set<Integer> segment_ids = new TreeSet<>();
            for (Segment segment : selectedSegments) {
                segment_ids.add(segment.getId());
            }
            // The TreeSet stores ids in ascending order; restoreSelection reads the same key back
            // as an integer list.
            configuration.setProperty("clickquotes.segments.exchange-" + param.getId(), segment_ids);
        }

    }

    private static final int iIndPx = 35;

    private Segment createInternationalSegment() {
        Segment segment = new Segment();
        // -1000000 - 35 gives the id -1000035.
        segment.setId(-1000000 - iIndPx);
        segment.setNom("International");
        segment.setExchange(ExchangeRepository.getInstance().getExchange(48));
        SegmentType segtype = new SegmentType();
        segtype.setId("IND");
        segment.setType(segtype);
        return segment;
    }
}
