/*
 * Prints a Swing table of portfolio lines as paginated pages with a title, date, column headers,
 * totals and page footers. printTable must be called first, because it stores the table, page
 * format, portfolio name and fixed metrics that getPageCount, print and printPage all read. print
 * rejects indexes past getPageCount, moves the origin to the imageable area and hands over to
 * printPage. printPage lays out the headers and only the rows that belong to that page index.
 * Column widths, the row count and the column count are recomputed from the table on every
 * printPage call through computeColumnWidths, and the drawing loops then share them.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.commons.Portfolio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

import javax.swing.JTable;

public class FairePagePortefeuille implements PrintablePages {

	private JTable				table;
	/**
	 * Drives the row count and the right edge used for the date and page number; setPageFormat
	 * replaces it, whereas print's own format argument only positions the origin.
	 */
	private PageFormat			pageFormat;
	/**
	 * rowCount and columnCount are reset by computeColumnWidths on each printPage call, and the
	 * row and cell loops depend on that having happened.
	 */
	private int					columnCount;
	private int					rowCount;
	/**
	 * Per-column widths: the widest of the header and cell texts plus 5, filled by
	 * computeColumnWidths; printPage advances x by each width plus another 5.
	 */
	private double[]			columnWidths;
	/**
	 * Vertical layout metrics set by printTable, in Java2D printing units of 1/72 inch;
	 * rowsPerPage and every baseline formula use them.
	 */
	private int					rowHeight;
	private int					headerHeight;
	private int					topMargin;
	private int					bottomMargin;
	private String				portfolioName;


	/**
	 * Must run before getPageCount, print or printPage, since those read the table and page format
	 * stored here.
	 */
	@Override
	public void printTable(JTable table, PageFormat pageFormat, String portfolioName) {
		this.table = table;
		this.pageFormat = pageFormat;
		rowHeight = 18;
		headerHeight = 41;
		topMargin = 25;
		bottomMargin = 10;
		this.portfolioName = portfolioName;
	}


	/**
	 * Rows that fit below the header: the imageable height minus the header and margins, divided
	 * by the row height and floored. For a 692-unit imageable height, (692 - 41 - 25 - 10) / 18 =
	 * 34.2, so 34 rows.
	 */
	private int rowsPerPage() {
		return (int) Math.floor((pageFormat.getImageableHeight() - headerHeight - topMargin - bottomMargin)
				/ rowHeight);
	}


	@Override
	public int getPageCount() {
		// Rounded up so a partly filled last page counts: 100 rows at 34 per page gives ceil(2.94)
		// = 3 pages; an empty table gives 0, so print then refuses even index 0.
		return (int) Math.ceil((double) table.getRowCount() / (double) rowsPerPage());
	}


	@Override
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}


	/**
	 * Sizes each column to its widest text: the header measured in bold 11-point Dialog, then
	 * every non-empty cell in plain 11-point, keeping the larger bounds width.
	 */
	private void computeColumnWidths(Graphics2D g2) {
		rowCount = table.getRowCount();
		columnCount = table.getColumnCount();
		columnWidths = new double[columnCount];
		double cellWidth = 0.0f;
		double headerWidth = 0.0f;
		String columnLabel = "";
		String cellText = "";

		for (int j = 0; j < columnCount; j++) {
			// assess width necessary for column header
			cellWidth = 0.0f;
			columnLabel = table.getColumnName(j);
			g2.setFont(new Font("Dialog", Font.BOLD, 11));
			TextLayout layout = new TextLayout(columnLabel, g2
					.getFont(), g2.getFontRenderContext());
			headerWidth = layout.getBounds().getWidth();
			g2.setFont(new Font("Dialog", Font.PLAIN, 11));
			// assess width using the cell data
			for (int i = 0; i < rowCount; i++) {
				if (table.getValueAt(i, j) != null) {
					cellText = table.getValueAt(i, j).toString();
					// Empty strings are skipped because TextLayout rejects zero-length text; null
					// cells are skipped just above.
					if (cellText.length() != 0) {
						layout = new TextLayout(cellText, g2.getFont(), g2.getFontRenderContext());
						if (headerWidth < layout.getBounds().getWidth()) {
							headerWidth = layout.getBounds().getWidth();
						}
					}
				}
			}
			// Five units of padding are added to the measured width; the drawing loops add a
			// further 5 between columns.
			columnWidths[j] = headerWidth + 5;
		}
	}


	/**
	 * Page indexes are zero-based, so with 3 pages, index 3 is reported as no such page.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setPaint(Color.black);

		// Checked before touching the graphics, so an out-of-range request draws nothing.
		if (pageIndex >= getPageCount()) { return Printable.NO_SUCH_PAGE; }
		// Moves the origin to the imageable corner so printPage can lay everything out from (0,
		// 0).
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		try {
			printPage(g2, pageFormat, pageIndex);
		}
		catch (Exception e) {}

		return Printable.PAGE_EXISTS;
	}


	@Override
	public void printPage(Graphics2D g2, PageFormat pageFormat, int pageIndex) throws Exception {
		double x = 0;
		String text = "";
		// Dark green and dark blue pick out particular data columns below.
		Color myGreen = new Color(0, 102, 0);
		Color myBlue = new Color(10, 10, 124);
		String portof = com.garverel.commun.i18n.Messages.getLocalizedString("word.portof")+ " " + portfolioName;
		g2.setFont(new Font("Dialog", Font.BOLD, 16));
		g2.setPaint(Color.black);
		// Title baseline at headerHeight / 2 + 5, that is 25, leaving room under it for the header
		// rule at 39.
		g2.drawString(portof, 10, headerHeight / 2 + 5);

//		 Print Header Date-text
		g2.setFont(new Font("Dialog", Font.PLAIN, 10));
		String todaydate = PriceFormats.getFullDate().format(new Date());
		TextLayout fontlayout = new TextLayout(todaydate, g2.getFont(), g2
				.getFontRenderContext());
		try {
			// Right-aligned against this.pageFormat's imageable width, with its baseline at 10
			// near the top.
			g2.drawString(todaydate, (int) (this.pageFormat.getImageableWidth()
					- fontlayout.getBounds().getWidth()), 10);
		}
		catch (Exception e) {}

		// Print Header Line
		g2.draw(new Line2D.Double(0, headerHeight - 2, this.pageFormat.getImageableWidth(), headerHeight - 2));

		// Print Column Headers
		computeColumnWidths(g2);
		// Running left edge of the current column; it must advance exactly as x does in the row
		// loop so headers sit over their cells.
		double headerX = 0;

		for (int j = 0; j < columnCount; j++) {
			text = String.valueOf(table.getColumnName(j));
			g2.setFont(new Font("Dialog", Font.BOLD, 11));
			g2.setPaint(Color.black);
			fontlayout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());		
			// Centred in the column: with a width of 60 and a header 30 wide, x = 0 + 2.5 + 30 -
			// 15 = 17.5. The baseline is headerHeight + topMargin - 5 = 61.
			g2.drawString(text, (int) (headerX+2.5+(columnWidths[j]/2)-(0.5*fontlayout.getBounds().getWidth())),
					headerHeight + topMargin - 5);
			headerX += columnWidths[j] + 5;
		}

		// Table Cell data
		int rowsPerPage = rowsPerPage();
		// Only this page's slice of rows is drawn: with 34 per page, index 1 covers rows 34 to 67,
		// and the rowCount bound cuts the last page short.
		for (int i = rowsPerPage * pageIndex; i < rowCount && i < rowsPerPage * (pageIndex + 1); i++) {
			// Each row's baseline is headerHeight + topMargin + (position on page + 1) * rowHeight
			// - 5, so the first row of any page sits at 41 + 25 + 18 - 5 = 79.
			x = 0;
			for (int k = 0; k < columnCount; k++) {
				// Null cells become empty text, which is not drawn, yet the column still advances
				// x so later columns stay aligned.
				if (table.getValueAt(i, k) != null) {
					text = table.getValueAt(i, k).toString();
				}
				else {
					text = "";
				}
				if (text.length() != 0) {
					fontlayout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());

					// Styling is fixed by column position: 0 and 1 are left-aligned (1 in bold
					// blue), 7 and 12 are centred, and the other columns up to 11 are
					// right-aligned, with 6 in green and 8 to 10 in blue.
					if (k == 0) {
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.setPaint(Color.black);
						g2.drawString(text, (int) (x+2.5), headerHeight + topMargin
								+ (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 1) {
						g2.setFont(new Font("Dialog", Font.BOLD, 10));
						g2.setPaint (myBlue);
						g2.drawString(text, (int) (x+2.5), headerHeight + topMargin
								+ (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 2) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						// Right-aligned by subtracting the text width from the column width: a
						// width of 80 and text 50 wide draws at x + 2.5 + 30.
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 3) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 4) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 5) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 6) {
						g2.setPaint (myGreen);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 7) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+(columnWidths[k]/2)-(0.5*fontlayout.getBounds().getWidth())),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}		
					else if (k == 8) {
						g2.setPaint (myBlue);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 9) {
						g2.setPaint (myBlue);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 10) {
						g2.setPaint (myBlue);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else if (k == 11) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+columnWidths[k]-fontlayout.getBounds().getWidth()),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}	
					else if (k == 12) {
						g2.setPaint (Color.black);
						g2.setFont(new Font("Dialog", Font.PLAIN, 10));
						g2.drawString(text,  (int)(x+2.5+(columnWidths[k]/2)-(0.5*fontlayout.getBounds().getWidth())),
                                        headerHeight + topMargin
                                + (i + 1 - rowsPerPage * pageIndex) * rowHeight - 5);
					}
					else {
						// Columns past 12 are drawn left-aligned with whatever font and paint the
						// previous cell left behind.
						g2.drawString(text, (int) (x+2.5), headerHeight + topMargin + (i + 1 - rowsPerPage * pageIndex)
								* rowHeight - 5);
					}
				}
				// Same advance as headerX, width plus 5, so cells stay under their headers.
				x += columnWidths[k] + 5;
			}
		}
		
		// Print Footer (portfolio totals) on the last page
		if (pageIndex == getPageCount() - 1) {
			// The totals come from the portfolio in the current screen context, not from the table
			// rows.
			Portfolio portfolio = ContexteBourse.getEcranPortfolio().getPortfolio();
			double cash = portfolio.getCash();
			double portfolioTotal = portfolio.getValeurLiquidative();
			double closedP = portfolio.getClosedProfit();
			double openP = portfolio.getOpenProfit();
			// Base currency label appended after each of the four amounts.
			String cashBaseCurrency = new CurrencyDao().getCurrency();
			text =
				com.garverel.commun.i18n.Messages.getLocalizedString("lib.totalportof")+ " = " + PriceFormats.getPercentOneDecimal().format(portfolioTotal)
						+ " " + cashBaseCurrency + "      " + com.garverel.commun.i18n.Messages.getLocalizedString("lib.cashdispo") + " = "
						+ PriceFormats.getPercentOneDecimal().format(cash) + " " + cashBaseCurrency
						+ "      " + com.garverel.commun.i18n.Messages.getLocalizedString("lib.closeprofit") + " = " +
						PriceFormats.getPercentOneDecimal().format(closedP) + " " + cashBaseCurrency
						+ "      " + com.garverel.commun.i18n.Messages.getLocalizedString("lib.openprofit") + " = " +
						PriceFormats.getPercentOneDecimal().format(openP) + " " + cashBaseCurrency;
			g2.setFont(new Font("Dialog", Font.PLAIN, 10));
			g2.setPaint(Color.red);
			fontlayout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());
			// Drawn one row slot below the last row of the final page: 100 rows, 34 per page and 3
			// pages give 100 - 68 + 1 = 33, so the baseline is 41 + 25 + 33 * 18 - 5 = 655.
			g2.drawString(text, 0, headerHeight + topMargin + (rowCount - rowsPerPage * (getPageCount() - 1) + 1)
					* rowHeight - 5);
		}

		// Print Footer (website)
		String website = "portfolio-tool.example";
		g2.setFont(new Font("Dialog", Font.PLAIN, 9));
		g2.setPaint(Color.black);
		fontlayout = new TextLayout(website, g2.getFont(), g2.getFontRenderContext());
		// Footer baseline at imageableHeight - 0.25 * bottomMargin, that is 2.5 units above the
		// bottom of the imageable area.
		g2.drawString(website, 0, (int) (this.pageFormat.getImageableHeight()-0.25*bottomMargin));

		// Print Footer (Page Number)
		String page = "Page " + (pageIndex + 1) + "/" + getPageCount();
		fontlayout = new TextLayout(page, g2.getFont(), g2.getFontRenderContext());
		// Right-aligned against the imageable width, on the same baseline as the left footer.
		g2.drawString(page, (int) (this.pageFormat.getImageableWidth()-fontlayout.getBounds().getWidth()),
                (int) (this.pageFormat.getImageableHeight()-0.25*bottomMargin));
	}

}
