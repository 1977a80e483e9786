/*
 * Writes a screening result to an .xls workbook that the user picks. setData must be called before
 * showExportDialog. showExportDialog opens a save dialog in the last used folder; on approval it
 * writes the sheet through writeWorkbook and stores the file's folder in the data configuration.
 * The sheet has a title row, then a header row with one column per rule plus a cumulative column,
 * then one row per stock.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.configuration.Configuration;

public class ScreeningExporter  {
  private Logger logger = Logger.getLogger(this.getClass().getName());

  private RuleSettings screening;
  private Date date;
  private Periodicite periodicite;
  /**
   * Row indexes to export. With zero or one entry, every row is exported.
   */
  private int[] selectedIndexes;

  private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

  /**
   * Falls back to the user's home when the saved folder is missing or is not a directory.
   */
  private File exportDirectory() {
    String file = config.getString("adr.exp.screening.run", System.getProperty("user.home"));
    File initDirectory = new File(file);

    if (!initDirectory.exists() || !initDirectory.isDirectory()) {
      initDirectory = new File(System.getProperty("user.home"));
    }

    return initDirectory;
  }

  public void showExportDialog() {
      File initDirectory = exportDirectory();
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HHmmss");
      // The default name stamps the current time as day-month-year followed by hours, minutes and
      // seconds, with no colons.
      String nom = "Screening " + dateFormat.format(new Date()) + ".xls";
      // The file is only preselected in the chooser. If the user types a name without .xls, the
      // extension is not added.
      File file = new File(nom);
      JFileChooser chooser = new JFileChooser(initDirectory);

      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle(Messages.getLocalizedString("word.export"));
      chooser.setApproveButtonText(Messages.getLocalizedString("verb.export"));
      chooser.setAcceptAllFileFilterUsed(true);
      chooser.setSelectedFile(file);

      FileFilter plg = new FileFilter() {
        @Override
        public boolean accept(File file) {
          return file.isDirectory() || file.getName().toLowerCase().endsWith(".xls");
        }

        @Override
        public String getDescription() { return "XLS"; }
      };

      chooser.addChoosableFileFilter(plg);

      int retVal = chooser.showDialog(null, Messages.getLocalizedString("verb.export"));

      if (retVal == JFileChooser.APPROVE_OPTION) {
        file = chooser.getSelectedFile();

        try {
          writeWorkbook(file);
          // The folder is remembered only after the workbook has been written without error.
          config.setProperty("adr.exp.screening.run", file.getParent());
        } catch (Exception ex) {
          logger.log(Level.WARNING, Messages.getLocalizedString("mes.failexport"), ex);
          JOptionPane.showMessageDialog(null , Messages.getLocalizedString("mes.failexport"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        }
      }
  }

  public void setData(RuleSettings screening, Date date, Periodicite periodicite, int[] selectedIndexes) {
    this.screening = screening;
    this.date = date;
    this.periodicite = periodicite;
    this.selectedIndexes = selectedIndexes;
  }

  /**
   * Row 0 holds the title, the date and the period label. The date includes the time unless the
   * periodicity is daily. Row 1 holds the stock-name header, rule i in column 1+i and then the
   * cumulative column. Data rows start at row 2 and advance by rowIndex, so skipped stocks leave
   * no gaps.
   */
  private void writeWorkbook(File file) throws Exception {
    WritableWorkbook wb = Workbook.createWorkbook(file);
    WritableSheet sheet = wb.createSheet(Messages.getLocalizedString("word.ordersbook"), 0);
    WritableFont arial12 = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD, false);
    WritableFont arial11 = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
    WritableCellFormat header = new WritableCellFormat(arial12);
    header.setAlignment(Alignment.CENTRE);
    WritableCellFormat normal = new WritableCellFormat(arial11);
    WritableCellFormat center = new WritableCellFormat(arial11);
    center.setAlignment(Alignment.CENTRE);
    sheet.addCell(new Label(0, 0, screening.getTitle(), header));

    Label label;

    if (periodicite.isDaily()) {
      label = new Label(1, 0, PriceFormats.getDashDate().format(date), header);
    } else {
      label = new Label(1, 0, PriceFormats.getDashDateTime().format(date), header);
    }

    sheet.addCell(label);
    sheet.addCell(new Label(2, 0, periodicite.getLabel(), header));
    sheet.addCell(new Label(0, 1, Messages.getLocalizedString("word.stockname"), header));

    for (int i = 0; i < screening.getRules().size(); i++) {
      Strategy2 rule = screening.getRules().get(i);
      sheet.addCell(new Label(1 + i, 1, rule.getTag(), header));
    }

    sheet.addCell(new Label(1 + screening.getRules().size(), 1, Messages.getLocalizedString("word.cumul"), header));
    int rowIndex = 0;

    for (int i = 0; i < screening.getSignals().size(); i++) {
      // The filter applies only when more than one index is selected. A selection of {3} therefore
      // writes every row, while {3,5} writes rows 3 and 5 only.
      if (selectedIndexes.length > 1 && !isIndexSelected(i)) continue;

      StockRow row = screening.getSignals().get(i);
      sheet.addCell(new Label(0, 2 + rowIndex, row.getStock().getName(), normal));

      for (int r = 0; r < screening.getRules().size(); r++) {
        Object value = row.getValue(r);
        // A null value for a rule column leaves that cell empty.
        String display = value != null ? value.toString() : "";
        sheet.addCell(new Label(1 + r, 2 + rowIndex, display, center));
      }

      // The cumulative cell is written only when the row has a score, formatted with the shared
      // percent format.
      if (row.getScore() != null) {
        sheet.addCell(new Label(1 + screening.getRules().size(), 2 + rowIndex, PriceFormats.getPercent().format(row.getScore()), center));
      }

      rowIndex += 1;
    }

    // The workbook content reaches the file on write, and close is called after it.
    wb.write();
    wb.close();
  }

  private boolean isIndexSelected(int index) {
    for (int i : selectedIndexes) {
      if (i == index) return true;
    }

    return false;
  }
}
