/*
 * Exports a list of strategy runs as a one-sheet XLS summary, with one row per run. It overrides
 * the defaultFileName and writeFile hooks of ExcelExporter. writeFile casts the opaque data to a
 * list of runs and passes it to writeRows. writeRows writes bold, centred localized headers, then
 * one row per run, and writes and closes the workbook.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class GlobalReportExporter extends ExcelExporter {

	public GlobalReportExporter(String itemLabel, Object data) {
		super(itemLabel, data);
	}

	@Override
	protected String defaultFileName() {
		// The timestamp is whole seconds since the epoch (5,000,123 ms becomes 5000), so two
		// exports a second apart get different suggested names.
		return Messages.getLocalizedString("onglet.global.report") + "-" + (new Date().getTime() / 1000) + ".xls";
	}

	@Override
	protected void writeFile(File outputFile, Object data) throws Exception {
		// The data must be a List whose elements are StrategyRun; a non-List fails here, and a
		// list holding other elements fails later when rows are read.
		List<StrategyRun> results = (List<StrategyRun>) data;
		writeRows(outputFile, results);
	}

	private void writeRows(File file, List<StrategyRun> results) throws Exception {
		WritableWorkbook wb = Workbook.createWorkbook(file);
		WritableSheet sheet1 = wb.createSheet("Cours", 0);

		WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
		WritableFont cellFont2 = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false);
		WritableCellFormat cf1 = new WritableCellFormat(cellFont);
		WritableCellFormat cf2 = new WritableCellFormat(cellFont2);
		// Headers use the bold, centred cf2, and data text cells use the plain cf1.
		cf2.setAlignment(Alignment.CENTRE);

		WritableCellFormat cf0 = new WritableCellFormat(NumberFormats.INTEGER);
		WritableCellFormat cf3 = new WritableCellFormat(NumberFormats.FLOAT);

		sheet1.addCell(new Label(0, 0, Messages.getLocalizedString("lib.ref"), cf2));

		sheet1.addCell(new Label(1, 0, Messages.getLocalizedString("word.stock"), cf2));
		sheet1.addCell(new Label(2, 0, Messages.getLocalizedString("word.strategy"), cf2));
		sheet1.addCell(new Label(3, 0, Messages.getLocalizedString("word.quote"), cf2));
		sheet1.addCell(new Label(4, 0, Messages.getLocalizedString("word.begin"), cf2));
		sheet1.addCell(new Label(5, 0, Messages.getLocalizedString("word.end"), cf2));
		sheet1.addCell(new Label(6, 0, Messages.getLocalizedString("lib.invest.cap"), cf2));
		sheet1.addCell(new Label(7, 0, Messages.getLocalizedString("lib.net.profit"), cf2));
		sheet1.addCell(new Label(8, 0, Messages.getLocalizedString("lib.pc.profit.cum"), cf2));
		sheet1.addCell(new Label(9, 0, "R.O.I", cf2));
		sheet1.addCell(new Label(10, 0, Messages.getLocalizedString("lib.profit.year"), cf2));
		sheet1.addCell(new Label(11, 0, "DrawDown", cf2));

		// Row i + 1 holds results.get(i), leaving row 0 for the headers.
		for (int i = 0; i < results.size(); i++) {
			StrategyRun s = results.get(i);

			sheet1.addCell(new Label(0, i + 1, s.getRunId(), cf1));
			sheet1.addCell(new Label(1, i + 1, s.getStock().getName(), cf1));
			sheet1.addCell(new Label(2, i + 1, s.getStrategy().getLibelle(), cf1));
			sheet1.addCell(new Label(3, i + 1, s.getPeriodicity().getLabel(), cf1));
			// Start and end dates are written as formatted text labels, not as spreadsheet date
			// values.
			sheet1.addCell(new Label(4, i + 1, PriceFormats.getDateFormat().format(s.getMetrics().getStartDate()), cf1));
			sheet1.addCell(new Label(5, i + 1, PriceFormats.getDateFormat().format(s.getMetrics().getEndDate()), cf1));
			// Columns 6 to 11 go through writeNumberCell with the float format; column 10 takes
			// getScore() and column 11 takes getCapital().
			writeNumberCell(sheet1, 6, i + 1, s.getMetrics().getInvestedCapital(), cf3);
			writeNumberCell(sheet1, 7, i + 1, s.getMetrics().getNetProfit(), cf3);
			writeNumberCell(sheet1, 8, i + 1, s.getMetrics().getCumulativeGainPercent(), cf3);
			writeNumberCell(sheet1, 9, i + 1, s.getMetrics().getRoi(), cf3);
			writeNumberCell(sheet1, 10, i + 1, s.getScore(), cf3);
			writeNumberCell(sheet1, 11, i + 1, s.getCapital(), cf3);
		}

		// The workbook is only written to the file by write(), and close() must come after it.
		wb.write();
		wb.close();
	}
}
