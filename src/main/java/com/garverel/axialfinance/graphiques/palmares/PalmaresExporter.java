/*
 * Exports a snapshot of a PalmaresWindow's synchronized recaps to an .xls file through the jxl
 * library. The constructor copies the recap list. exportPalmares then opens a save dialog,
 * starting in the last directory used, and on approval calls writeWorkbook and stores the new
 * directory in the data configuration. The sheet has a title row, a header row, and one row per
 * recap. A fourth value column is added only when the window is a stored selection. periodLabel
 * and periodUnitLabel turn the window's period into the text of the title row.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.Recap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.configuration.Configuration;

public class PalmaresExporter {

    private Logger logger = Logger.getLogger(getClass().getName());
    private PalmaresWindow owner;
    /**
     * Fixed at construction, so the file holds the recaps that were synchronized at that moment,
     * not later updates.
     */
    private List<Recap> recaps;
    /**
     * Data configuration holding the last export directory under the key adr.exp.palmares.run.
     */
    private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

    public PalmaresExporter(PalmaresWindow owner) {
        this.owner = owner;
        // The ArrayList copy keeps later changes to the window's list out of the export;
        // getSynchronizedRecaps must not return null, or the constructor throws.
        recaps = new ArrayList<Recap>(owner.getSynchronizedRecaps());
    }

    /**
     * Runs the whole export on the calling thread: dialog, write, then remember the directory; a
     * failure is logged and shown in an error dialog, never rethrown.
     */
    public void exportPalmares() {

        File defaultDir = lastExportDir();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HHmmss");
        // The default name carries the current day and time, so exports made in different seconds
        // get different names.
        String saveAsName = "Palmares " + sdf.format(new Date()) + ".xls";
        File defaultFile = new File(saveAsName);

        JFileChooser fileChooser = new JFileChooser(defaultDir);
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(Messages.getLocalizedString("word.export"));
        fileChooser.setApproveButtonText(Messages.getLocalizedString("verb.export"));
        // Accept-all stays available and the XLS filter only narrows the listing, so a name typed
        // without .xls is written as typed.
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setSelectedFile(defaultFile);

        fileChooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
            }

            @Override
            public String getDescription() {
                return "XLS";
            }
        });

        int res = fileChooser.showDialog(null, Messages.getLocalizedString("verb.export"));

        // Cancel, close or a dialog error ends the export without writing anything.
        if (res == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            try {
                writeWorkbook(file);
                
                // Saved only after writeWorkbook succeeds, so a failed write keeps the previous
                // default directory.
                settings.setProperty("adr.exp.palmares.run", file.getParent());
            } catch (Exception ex) {
                logger.log(Level.WARNING, Messages.getLocalizedString("mes.failexport"), ex);
                JOptionPane.showMessageDialog(null, Messages.getLocalizedString("mes.failexport"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }

    }
        /**
         * Falls back to user.home both when no directory is stored and when the stored path no
         * longer exists or is not a directory.
         */
        private File lastExportDir() {
        String bmfrun = settings.getString("adr.exp.palmares.run", System.getProperty("user.home"));
        File bmfDir = new File(bmfrun);

        if (!(bmfDir.exists() && bmfDir.isDirectory())) {
            bmfDir = new File(System.getProperty("user.home"));
        }

        return bmfDir;
    }

    /**
     * Sheet layout: row 0 holds the source name in column 0 and the period in column 2, row 1
     * holds the headers, and data starts at row 2 with three or four columns.
     */
    private void writeWorkbook(File outputFile) throws Exception {
            WritableWorkbook w = Workbook.createWorkbook(outputFile);
            WritableSheet sheet = w.createSheet(Messages.getLocalizedString("word.win.lose"), 0);

            WritableFont arial12bold = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD, false);
            WritableFont arial11normal = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
            WritableCellFormat bold = new WritableCellFormat(arial12bold);
            bold.setAlignment(Alignment.CENTRE);

            WritableCellFormat normal = new WritableCellFormat(arial11normal);
            WritableCellFormat centered = new WritableCellFormat(arial11normal);
            centered.setAlignment(Alignment.CENTRE);
            // FLOAT format applies only to the last-price column, which is written as a number;
            // the percentage columns are written as formatted text.
            WritableCellFormat number = new WritableCellFormat(NumberFormats.FLOAT);

            // Firstline
            sheet.addCell(new Label(0, 0, owner.getSourceName(), bold)); // name column
            // Placed above the variation column; for a Duration with an interval count of 3 and a
            // week unit, it reads the localized since word, then 3 and the localized weeks word.
            sheet.addCell(new Label(2, 0, Messages.getLocalizedString("word.since") + " " + periodLabel(), bold));

            // Column labels
            sheet.addCell(new Label(0, 1, Messages.getLocalizedString("word.stockname"), bold));
            sheet.addCell(new Label(1, 1, Messages.getLocalizedString("word.last"), bold));
            sheet.addCell(new Label(2, 1, "%" + Messages.getLocalizedString("lib.var.close"), bold));
            // The fourth column appears only for a stored selection, and its header is the window
            // title.
            if (owner.isInStoredSelection()) {
                sheet.addCell(new Label(3, 1, owner.getTitle(), bold));
            }

            // Lines
            for (int i = 0; i < recaps.size(); i = i + 1) {
                Recap recap = recaps.get(i);
                sheet.addCell(new Label(0, i + 2, recap.getStock().getName(), normal)); // name column
                // A numeric cell, so spreadsheet formulas can use the last price directly.
                sheet.addCell(new jxl.write.Number(1, i + 2, recap.getLastTrade().getCours(), number));

                sheet.addCell(new Label(2, i + 2, PriceFormats.getPercentTwoDecimals().format(recap.getPcEcartClose()), centered));
                if (owner.isInStoredSelection()) {
                    // The value is fetched from the window by stock id and shown as a percentage
                    // with one decimal, against two decimals for the close variation.
                    sheet.addCell(new Label(3, i + 2, PriceFormats.getPercentOneDecimal().format(owner.getValue(recap.getStock().getId())), centered));
                }
            }
            // Nothing reaches the file before write; close must follow to release the file.
            w.write();
            w.close();
    }

    /**
     * Count plus unit for a Duration, the period's own label for an InstantPeriod, and "?" for any
     * other period type.
     */
    private String periodLabel() {
        if (owner.getPeriodType() instanceof Duration) {
            Duration dur = (Duration) owner.getPeriodType();
            
            return owner.getIntervalCount() + " " + periodUnitLabel(dur);
        } else {
            if (owner.getPeriodType() instanceof InstantPeriod) {
                return ((InstantPeriod) owner.getPeriodType()).getLabel();
            } else {
                return "?";
            }
        }
    }

    /**
     * Maps the Calendar field constant returned by getUnit to a localized plural; any unit other
     * than the five listed, such as Calendar.YEAR, yields "?".
     */
    private String periodUnitLabel(Duration dur) {
        switch (dur.getUnit()) {
            case Calendar.MONTH:
                return Messages.getLocalizedString("word.months");
            case Calendar.WEEK_OF_YEAR:
                return Messages.getLocalizedString("word.weeks");
            case Calendar.DAY_OF_YEAR:
                return Messages.getLocalizedString("word.days");
            case Calendar.HOUR_OF_DAY:
                return Messages.getLocalizedString("word.hours");
            case Calendar.MINUTE:
                return Messages.getLocalizedString("word.minutes");
            default:
                return "?";
        }
    }
}
