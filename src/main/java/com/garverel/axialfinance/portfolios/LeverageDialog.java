/*
 * Shows an editable table of leverage ratios and saves each edited ratio as soon as it is
 * committed. The rows come from buildRows: first a liquidities row, then an SRD row, then the
 * segments of exchange 1 that are not indices, futures or options. addRow loads each row's stored
 * ratio through LeverageDao, or creates a row with ratio 0.0 when nothing is stored. Editing a
 * ratio cell parses the text and writes it back through LeverageDao, so the Close button only has
 * to close the window. Call show after construction to display the dialog.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.persistence.LeverageDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog used to change the leverage ratio of liquidities, SRD and
 * each market segment.
 *
 */
public class LeverageDialog  {
    
    /**
     * Created when the dialog object is created; the constructor fills it and show packs and
     * displays it.
     */
    private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("titre.frmleverage"));

    public LeverageDialog() {

        // One shared text-field editor for the ratio column, with centred text, a thin empty
        // border and select-all on focus.
        DefaultCellEditor sortableEditor = new DefaultCellEditor(new JTextField());
        // A single click starts editing instead of the default double click.
        sortableEditor.setClickCountToStart(1);
        ((JTextField)sortableEditor.getComponent()).setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        ((JTextField)sortableEditor.getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        ((JTextField)sortableEditor.getComponent()).addFocusListener(new SelectAllOnFocus());

        // the table
        DataTableModel<LeverageRow> itemModel = new DataTableModel<>(
                new Column2<LeverageRow>()
                        .setLocalizedTitle("word.market")
                        .setWidth(120)
                        .setValueGetter(r -> r.getSegment().getNom()),
                new Column2<LeverageRow>()
                        .setLocalizedTitle("word.ratio")
                        .setWidth(80)
                        .alignLeft()
                        .setFormatter(PriceFormats.getOneDecimal())
                        .setValueGetter(LeverageRow::getRatio)
                        .setValueSetter((r,v)-> {
                                    // The edited value is parsed from its text form and saved
                                    // right away with a new DAO, so every committed cell edit is
                                    // persisted on its own.
                                    r.setRatio( NumberParser.parseDouble(v.toString()) );
                                    new LeverageDao().saveLeverage(r);
                                })
                        .setEditor(sortableEditor)
        );

        // Rows are built once, here; segments added to the cache later will not appear until a new
        // dialog is created.
        itemModel.setRows(buildRows());
        DataTable itemTable = new DataTable(itemModel);
        // Sorting is disabled so the rows keep the order set by buildRows, with liquidities and
        // SRD first.
        itemTable.setRowSorter(null);
        itemTable.setColumnControlVisible(false);

        // the scroll pane
        JScrollPane itemScroll = new JScrollPane(itemTable);
        itemTable.setPreferredScrollableViewportSize(new Dimension(220, 260));
        itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // assemble layout
        JPanel p = new JPanel(new MigLayout("fill, wrap 1, ins 0"));
        p.add(new JLabel(Messages.getLocalizedString("lib.leveratios") + " :"));
        // The table sits in a scroll pane whose viewport is fixed at 220 by 260 pixels.
        p.add(itemScroll);
                    
        // action button 
        JButton successButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        // Closing only hides or disposes the window; ratios were already saved cell by cell.
        successButton.addActionListener(new CloseWindowAction(dialog));
        dialog.addCentre(p);
        dialog.addBas(successButton);
    }
    
    /**
     * Packs the frame, centres it on the main platform window and makes it visible.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform() , dialog);
        dialog.setVisible(true);
    }
    
    /**
     * Builds the row list in display order: two rows built on the spot, then the filtered cache
     * segments.
     */
    private List<LeverageRow> buildRows() {
        List<LeverageRow> ret = new ArrayList<>();
        // 1st row is liquidities
        Segment liquidities = new Segment();
        // The liquidities row has no cached segment, so a Segment is created here with id -1 and a
        // localized name.
        liquidities.setId(-1);
        liquidities.setNom(Messages.getLocalizedString("word.liquidities"));
        addRow(ret, liquidities);
        // 2nd row is SRD
        Segment srd = new Segment();
        // The SRD row is built the same way, with id -2 and a fixed, unlocalized name.
        srd.setId(-2);
        srd.setNom("SRD");
        addRow(ret, srd);
        // following rows are the segments of exchange 1, except indices, futures and options
        List<Segment> segments = SegmentCache.getInstance().getSegmentsByExchange(1);
        for (Segment s : segments) {
            // Segments whose type is IND, FUT or OPT are skipped and get no row.
            if (!s.isType(new SegmentType[]{SegmentType.IND, SegmentType.FUT, SegmentType.OPT})) {
                addRow(ret, s);
            }
        }
        return ret;
    }

    /**
     * Prefers the stored LeverageRow for the segment; when the DAO returns null, a new row is used
     * with the default ratio 0.0.
     */
    private void addRow(List<LeverageRow> pRows, Segment pSegment) {
        LeverageRow r = new LeverageDao().findLeverage(pSegment);
        if (r == null) {
            r = new LeverageRow(pSegment);
        }
        pRows.add(r);
    }
}
