/*
 * Exports a list of portfolio operations to a one-sheet .xls workbook using the jxl writer.
 * exportOrdersBook asks for a target file in a save dialog that opens in the last-used export
 * folder from the data configuration. It then writes the workbook, stores the chosen folder and
 * reports success or failure in a dialog. writeWorkbook lays out a bold fifteen-column header row,
 * then one row per entry, leaving a cell empty where the operation kind has no quantity, price,
 * fee, total, amount or profit to show. Every entry is read as a StockTrade.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.StockTrade;
import com.garverel.commun.i18n.Messages;

import java.awt.Cursor;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.configuration.Configuration;

public class OrdersBookExporter {

	private Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Rows follow list order. Each element is cast to StockTrade in writeWorkbook, so another
	 * PortfolioOperation subtype throws there, and exportOrdersBook reports that as a failed
	 * export.
	 */
	private List<? extends PortfolioOperation> entries;

	private JFrame frame;

	/**
	 * Holds the "adr.exp.journal.ptf" key, which is read for the dialog's start folder and written
	 * after each successful export.
	 */
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	
	public OrdersBookExporter(JFrame frame, List<? extends PortfolioOperation> entries) {
		super();
		this.frame = frame;
		this.entries = entries;
	}

	/**
	 * Falls back to the user's home both when the key is absent and when the stored path no longer
	 * names an existing directory.
	 */
	private File getExportDirectory() {
		String dir = config.getString("adr.exp.journal.ptf", System.getProperty("user.home"));
		File exportDirectory = new File(dir);
		if(!exportDirectory.exists() || !exportDirectory.isDirectory()) {
			exportDirectory = new File(System.getProperty("user.home"));
		}
		return exportDirectory;
	}

	public void exportOrdersBook() {
		File exportDirectory = getExportDirectory();
		String fileName = Messages.getLocalizedString("word.ordersbook") + " " + //$NON-NLS-1$ //$NON-NLS-2$
				PriceFormats.getDashDate().format(new Date()) + ".xls"; //$NON-NLS-1$
		File defaultFile = new File(fileName);

		JFileChooser dlg = new JFileChooser(exportDirectory);
		dlg.setDialogType(JFileChooser.SAVE_DIALOG);
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.setDialogTitle(Messages.getLocalizedString("word.export")); //$NON-NLS-1$
		dlg.setApproveButtonText(Messages.getLocalizedString("verb.export")); //$NON-NLS-1$
		// The accept-all filter is kept beside the XLS filter, and no ".xls" extension is appended
		// to the chosen name, so the file is written under exactly the name picked.
		dlg.setAcceptAllFileFilterUsed(true);
		dlg.setSelectedFile(defaultFile);
		dlg.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls"); //$NON-NLS-1$
			}

			public String getDescription() {
				return "XLS"; //$NON-NLS-1$
			}
		});

		int returnVal = dlg.showDialog(frame, Messages.getLocalizedString("verb.export")); //$NON-NLS-1$
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File fileTo = dlg.getSelectedFile();
			// The wait cursor is reset on both the success and the failure path before any dialog
			// opens, since the write runs on the calling thread.
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				writeWorkbook(fileTo);
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// The folder is stored only after writeWorkbook returns, so a failed export keeps
				// the previously remembered directory.
				config.setProperty("adr.exp.journal.ptf", fileTo.getParent());
				JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("word.finished"), //$NON-NLS-1$
						Messages.getLocalizedString("word.info"), //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e1) {
				logger.log(Level.WARNING, Messages.getLocalizedString("mes.failexport"), e1); //$NON-NLS-1$
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showMessageDialog(frame,
						Messages.getLocalizedString("mes.failexport"), //$NON-NLS-1$
						Messages.getLocalizedString("word.error"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Row 0 holds the headers and data starts at row 1. Cells build up in memory and reach the
	 * file only at write() at the end.
	 */
	private void writeWorkbook(File fileTo) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(fileTo);
		WritableSheet sheet = workbook.createSheet(Messages.getLocalizedString("word.ordersbook"), 0); //$NON-NLS-1$
		// Freezing one row keeps the header visible while scrolling.
		sheet.getSettings().setVerticalFreeze(1);

		WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
		WritableCellFormat cellFont = new WritableCellFormat(wf);
		cellFont.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM);

		// Reuses the application's dash date pattern so exported dates match the file name's date.
		// PriceFormats.getDashDate() must return a SimpleDateFormat or this cast throws.
		WritableCellFormat dateFormat = new WritableCellFormat(new DateFormat(
				((SimpleDateFormat) PriceFormats.getDashDate()).toPattern()));

		// Two decimals are used for the fee, total, amount and profit columns. Quantity and price
		// are written without a format, and percentFormat is used only in column 14.
		WritableCellFormat priceFormat = new WritableCellFormat(new NumberFormat("0.00")); //$NON-NLS-1$
		WritableCellFormat percentFormat = new WritableCellFormat(NumberFormats.PERCENT_FLOAT);

		sheet.addCell(new Label(0, 0, Messages.getLocalizedString("word.date"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(1, 0, Messages.getLocalizedString("word.name"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(2, 0, Messages.getLocalizedString("lib.isincode"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(3, 0, Messages.getLocalizedString("word.order"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(4, 0, Messages.getLocalizedString("lib.qty"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(5, 0, Messages.getLocalizedString("word.price"), cellFont)); //$NON-NLS-1$
		// Column 6 has a blank header and holds the currency, which is why it is sized narrow
		// below.
		sheet.addCell(new Label(6, 0, " ", cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(7, 0, Messages.getLocalizedString("lib.abvfees"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(8, 0, Messages.getLocalizedString("lib.abvfrcrd"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(9, 0, Messages.getLocalizedString("lib.abvfrrep"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(10, 0, Messages.getLocalizedString("lib.abvfrtax"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(11, 0, Messages.getLocalizedString("lib.frmordbook8"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(12, 0, Messages.getLocalizedString("word.amount"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(13, 0, Messages.getLocalizedString("word.profit"), cellFont)); //$NON-NLS-1$
		sheet.addCell(new Label(14, 0, "% " + Messages.getLocalizedString("word.profit"), cellFont)); //$NON-NLS-1$

		// Only columns 0 to 3 and 6 get explicit widths; the others keep the sheet default.
		sheet.setColumnView(0, 12);
		sheet.setColumnView(1, 30);
		sheet.setColumnView(2, 18);
		sheet.setColumnView(3, 28);
		sheet.setColumnView(6, 6);

		// Entry i goes to row i + 1 because of the header, so three entries fill rows 1 to 3.
		for (int i = 0; i < entries.size(); i++) {
			StockTrade t = (StockTrade) entries.get(i);
			sheet.addCell(new DateTime(0, i + 1, t.getDate(), dateFormat));
			// A null stock gives empty name and ISIN cells instead of failing. The operation label
			// below receives the possibly null stock as is.
			if(t.getStock() != null) {
				sheet.addCell(new Label(1, i + 1, t.getStock().getName()));
			} else { 
				sheet.addCell(new Label(1, i+1, ""));
			}
			if(t.getStock() != null) { 
				sheet.addCell(new Label(2, i + 1, t.getStock().getIsin()));
			} else { 
				sheet.addCell(new Label(2, i + 1, "")); //$NON-NLS-1$
			}
			sheet.addCell(new Label(3, i + 1, PortfolioOperation.getOperationLabel(t.getKind(), t.getStock())));
			// some operation kinds have no quantity, price or fees: their cells stay empty
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				// Unlike the columns that follow, FREE_SHARES is not excluded here, so free-share
				// rows still show their quantity.
				sheet.addCell(new Number(4, i + 1, t.getQuantity()));
			} else {
				sheet.addCell(new Label(4, i + 1, "")); //$NON-NLS-1$
			}
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES
					&& t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				// Price adds FREE_SHARES to the quantity exclusions. Columns 7 to 10 below use
				// this same set of five kinds.
				sheet.addCell(new Number(5, i + 1, t.getPrice()));
			} else {
				sheet.addCell(new Label(5, i + 1, "")); //$NON-NLS-1$
			}
			if(t.getStock() != null) { 
				sheet.addCell(new Label(6, i + 1, t.getStock().getDevise()));
			} else { 
				// Without a stock, the currency comes from a new CurrencyDao created for that row.
				sheet.addCell(new Label(6, i+1, new CurrencyDao().getCurrency()));
			}
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES
					&& t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				sheet.addCell(new Number(7, i + 1, t.getBrokerage(), priceFormat));
			} else {
				sheet.addCell(new Label(7, i + 1, "")); //$NON-NLS-1$
			}
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES
					&& t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				sheet.addCell(new Number(8, i + 1, t.getTax(), priceFormat));
			} else {
				sheet.addCell(new Label(8, i + 1, "")); //$NON-NLS-1$
			}
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES
					&& t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				sheet.addCell(new Number(9, i + 1, t.getStampDuty(), priceFormat));
			} else {
				sheet.addCell(new Label(9, i + 1, "")); //$NON-NLS-1$
			}
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES
					&& t.getKind() != PortfolioOperation.PORTFOLIO_FEES) {
				sheet.addCell(new Number(10, i + 1, t.getOtherFees(), priceFormat));
			} else {
				sheet.addCell(new Label(10, i + 1, "")); //$NON-NLS-1$
			}
			// The total still appears for PORTFOLIO_FEES, which is why this test differs from the fee
			// columns.
			if (t.getKind() != PortfolioOperation.ADD_CASH && t.getKind() != PortfolioOperation.REDUCE_CASH
					&& t.getKind() != PortfolioOperation.DIVIDENDS && t.getKind() != PortfolioOperation.FREE_SHARES) {
				sheet.addCell(new Number(11, i + 1, t.getTotal(), priceFormat));
			} else {
				sheet.addCell(new Label(11, i + 1, "")); //$NON-NLS-1$
			}
			// FREE_SHARES has an empty amount. The listed kinds show the negated gross unit amount,
			// DIVIDENDS shows its accrual, and every other kind shows the gross amount unchanged.
			if (t.getKind() == PortfolioOperation.FREE_SHARES) {
				sheet.addCell(new Label(12, i + 1, "")); //$NON-NLS-1$
			} else if (t.getKind() == PortfolioOperation.SELL_CASH || t.getKind() == PortfolioOperation.SELL_LONG
					|| t.getKind() == PortfolioOperation.BUY_CASH || t.getKind() == PortfolioOperation.BUY_LONG
					|| t.getKind() == PortfolioOperation.LIQUIDATE_LONG || t.getKind() == PortfolioOperation.REPORT_LONG
					|| t.getKind() == PortfolioOperation.REPORTED_LONG || t.getKind() == PortfolioOperation.SELL_SHORT
					|| t.getKind() == PortfolioOperation.BUY_SHORT || t.getKind() == PortfolioOperation.LIQUIDATE_SHORT
					|| t.getKind() == PortfolioOperation.REPORT_SHORT || t.getKind() == PortfolioOperation.REPORTED_SHORT) {
				// Example: a BUY_LONG whose gross unit amount is 1000 shows -1000 here, while a
				// kind outside this list and other than DIVIDENDS, such as PORTFOLIO_FEES, shows
				// its gross amount unchanged.
				sheet.addCell(new Number(12, i + 1, -t.getGrossUnitAmount(), priceFormat));
			} else if (t.getKind() == PortfolioOperation.DIVIDENDS) {
				sheet.addCell(new Number(12, i + 1, t.getAccrual(), priceFormat));
			} else {
				sheet.addCell(new Number(12, i + 1, t.getGrossUnitAmount(), priceFormat));
			}
			if (t.getKind() == PortfolioOperation.SELL_CASH || t.getKind() == PortfolioOperation.SELL_LONG
					|| t.getKind() == PortfolioOperation.BUY_SHORT || t.getKind() == PortfolioOperation.REPORT_LONG
					|| t.getKind() == PortfolioOperation.LIQUIDATE_SHORT || t.getKind() == PortfolioOperation.REPORT_SHORT
					|| t.getKind() == PortfolioOperation.DIVIDENDS || t.getKind() == PortfolioOperation.PORTFOLIO_FEES) {
				// Profit is filled only for these eight kinds. For DIVIDENDS the accrual therefore
				// appears both here and in the amount column.
				sheet.addCell(new Number(13, i + 1, t.getAccrual(), priceFormat));
			} else {
				sheet.addCell(new Label(13, i + 1, "")); //$NON-NLS-1$
			}
			// Computed for every row but written only for six kinds. Example: an accrual of 50 on
			// a gross amount of 1000 gives 0.05, shown as 5% for the short kinds and -5% for the
			// long-side kinds. A gross amount of 0 yields an infinite or NaN double, with no
			// exception.
			double pnlPct = t.getAccrual() / t.getGrossUnitAmount();
			if (t.getKind() == PortfolioOperation.BUY_SHORT
					|| t.getKind() == PortfolioOperation.REPORT_SHORT
					|| t.getKind() == PortfolioOperation.LIQUIDATE_SHORT) {
				sheet.addCell(new Number(14, i + 1, pnlPct, percentFormat));
			} else if (t.getKind() == PortfolioOperation.SELL_CASH || t.getKind() == PortfolioOperation.SELL_LONG
					|| t.getKind() == PortfolioOperation.REPORT_LONG) {
				// Kinds matching neither list get no cell at all in column 14, not even an empty
				// label.
				sheet.addCell(new Number(14, i + 1, -pnlPct, percentFormat));
			}
		}

		// write() must come before close() for the cells to be saved to the file.
		workbook.write();
		workbook.close();
	}
}
