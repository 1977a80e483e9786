/*
 * Offers a save dialog for one strategy run and writes the run's per-position summaries into a
 * single-sheet XLS workbook. export() picks a start directory from the data configuration,
 * suggests a file name built from the stock, strategy and run, and hands the chosen file to
 * writeWorkbook. Only after the workbook is written without error is the file's parent directory
 * stored back under the same configuration key, so the next export opens there. Any failure while
 * writing is logged and shown to the user in an error dialog.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.PositionLabels;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class EquityExcelExporter {
	private Logger logger = Logger.getLogger(getClass().getName());
	private StrategyRun strategy;
	/**
	 * Read once at construction and used both to look up and to store the last export directory
	 * under the key store.equities.equity.
	 */
	private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

	public EquityExcelExporter(StrategyRun strategy) {
		this.strategy = strategy;
	}

	/**
	 * Falls back to the user's home directory when the configured path is missing or is not a
	 * directory, so the chooser always opens on an existing folder.
	 */
	private File getExportDirectory() {
		String equitiesDir = settings.getString("store.equities.equity", System.getProperty("user.home"));
		File buy_dir = new File(equitiesDir);
		if (!buy_dir.exists() || !buy_dir.isDirectory())
			buy_dir = new File(System.getProperty("user.home"));
		return buy_dir;
	}

	public void export() {
		File equitiesDir = getExportDirectory();
		// Suggested name is stock id, ".E.", sanitized strategy label, ".", run id, ".xls"; for
		// example stock "ABC", label "RSI/2" and run "7" give "ABC.E.RSI 2.7.xls".
		File f = new File(equitiesDir, strategy.getStock().getId() + ".E." + sanitizeFileName(strategy.getStrategy().getLibelle()) + "." + strategy.getRunId() + ".xls");
		JFileChooser fc = new JFileChooser(equitiesDir);
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle(Messages.getLocalizedString("lib.expequity"));
		fc.setApproveButtonText(Messages.getLocalizedString("verb.export"));
		fc.setAcceptAllFileFilterUsed(true);
		fc.setSelectedFile(f);
		// Directories must be accepted so the user can browse into folders; files match on a
		// lowercase ".xls" suffix, so "A.XLS" is listed too.
		fc.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
			}

			@Override
			public String getDescription() {
				return "XLS";
			}
		});
		// Cancel or close leaves everything unchanged; only the approve button leads to a write.
		if (fc.showDialog(null, Messages.getLocalizedString("verb.export")) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			try {
				writeWorkbook(file, strategy);
				// Runs only after writeWorkbook returns, so a failed export does not change the
				// remembered directory.
				settings.setProperty("store.equities.equity", file.getParent());
			} catch (Exception e) {
				logger.log(Level.WARNING, Messages.getLocalizedString("mes.failexport"), e);
				JOptionPane.showMessageDialog(null, Messages.getLocalizedString("mes.failexport"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void writeWorkbook(File outputFile, StrategyRun strategyRun) throws Exception {
		WritableWorkbook wb = Workbook.createWorkbook(outputFile);
		WritableSheet OutputTrade = wb.createSheet("Cours", 0);
		WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
		WritableCellFormat cf = new WritableCellFormat(cellFont);
		// cf0 formats the integer quantity column and cf2 every other numeric column; text cells
		// use plain Arial 11.
		WritableCellFormat cf0 = new WritableCellFormat(NumberFormats.INTEGER);
		WritableCellFormat cf2 = new WritableCellFormat(NumberFormats.FLOAT);

		OutputTrade.addCell(new Label(0, 0, "Date", cf));
		OutputTrade.addCell(new Label(1, 0, "Equity", cf));
		OutputTrade.addCell(new Label(2, 0, "% Cum", cf));
		OutputTrade.addCell(new Label(3, 0, "Cl\u00f4ture", cf));
		OutputTrade.addCell(new Label(4, 0, "N\u00b0 Position", cf));
		OutputTrade.addCell(new Label(5, 0, "Etat", cf));
		OutputTrade.addCell(new Label(6, 0, "Type", cf));
		OutputTrade.addCell(new Label(7, 0, "Qty", cf));

		List<PositionSummary> indicators = strategyRun.getIndicators();
		// Data rows start at row 1 because row 0 holds the headers.
		for (int i = 0; i < indicators.size(); i++) {
			PositionSummary indicator = indicators.get(i);
			OutputTrade.addCell(new Label(0, i + 1, PriceFormats.getDashDateTimeShort().format(indicator.getDate()), cf));
			// Column 1 takes getFees(), column 2 takes getExitPrice() times 100 (0.125 becomes
			// 12.5) and column 3 takes getAmount().
			OutputTrade.addCell(new jxl.write.Number(1, i + 1, indicator.getFees(), cf2));
			OutputTrade.addCell(new jxl.write.Number(2, i + 1, 100.0 * indicator.getExitPrice(), cf2));
			OutputTrade.addCell(new jxl.write.Number(3, i + 1, indicator.getAmount(), cf2));
			// For a row whose isClosed() is false, columns 4, 6 and 7 get empty labels, while
			// column 5 always gets the open or closed label.
			if (indicator.isClosed())
				OutputTrade.addCell(new Label(4, i + 1, String.valueOf(indicator.getDirection()), cf));
			else
				OutputTrade.addCell(new Label(4, i + 1, "", cf));
			OutputTrade.addCell(new Label(5, i + 1, PositionLabels.openedLabel(indicator.isClosed()), cf));
			if (indicator.isClosed())
				OutputTrade.addCell(new Label(6, i + 1, PositionLabels.directionLabel(indicator.getRank()), cf));
			else
				OutputTrade.addCell(new Label(6, i + 1, "", cf));
			if (indicator.isClosed())
				OutputTrade.addCell(new jxl.write.Number(7, i + 1, indicator.getCount(), cf0));
			else
				OutputTrade.addCell(new Label(7, i + 1, "", cf));
		}
		// Nothing reaches the file until write(), and close() must follow it to finish the
		// workbook.
		wb.write();
		wb.close();
	}

	/**
	 * Swaps each of the ten characters not allowed in file names for a space, one for one, so the
	 * length stays the same: "RSI: 14/2" becomes "RSI  14 2".
	 */
	private static String sanitizeFileName(String fileName) {
		return StringUtils.replaceChars(fileName, "/!|><*:?\\\"", "          ");
	}
}
