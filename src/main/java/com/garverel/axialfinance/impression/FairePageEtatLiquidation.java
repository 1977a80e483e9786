/*
 * Prints a table as pages of equal row height. printTable must be called first to set the table,
 * format and portfolio name. print checks the page index, moves the origin to the imageable area
 * and delegates to printPage. printPage draws the header, column titles, that page's slice of rows
 * and a "Page n/m" footer.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;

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

/**
 * Imprime l'état des liquidations d'un portefeuille (table de PortfolioOperationsDialog) : titre et
 * date en en-tête, une ligne par opération, numéro de page en pied.
 */
public class FairePageEtatLiquidation implements PrintablePages {

	private JTable				table;
	private PageFormat			pageFormat;
	private String				portfolioName;
	private double[]			columnWidths;
	/**
	 * Row height and the header, column-title and footer bands are in page units. Together they
	 * decide how many rows fit on a page.
	 */
	private final int			rowHeight = 16;
	private final int			headerHeight = 30;
	private final int			columnHeaderHeight = 20;
	private final int			footerHeight = 10;
	private final Font			cellFont = new Font("Dialog", Font.PLAIN, 9);
	private final Font			boldFont = new Font("Dialog", Font.BOLD, 9);

	@Override
	public void printTable(JTable table, PageFormat pageFormat, String portfolioName) {
		this.table = table;
		this.pageFormat = pageFormat;
		this.portfolioName = portfolioName;
	}

	private int rowsPerPage() {
		// For an imageable height of 700 this gives floor((700-30-20-10)/16) = 40 rows. The page
		// must leave room for at least one row.
		return (int) Math.floor((pageFormat.getImageableHeight() - headerHeight - columnHeaderHeight - footerHeight)
				/ rowHeight);
	}

	@Override
	public int getPageCount() {
		// For example, 85 rows at 40 per page give 3 pages. An empty table gives 0 pages, so even
		// page 0 is reported as missing.
		return (int) Math.ceil((double) table.getRowCount() / rowsPerPage());
	}

	@Override
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex >= getPageCount()) {
			// Printable requires NO_SUCH_PAGE for indices past the end. That ends the print job.
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(Color.black);
		// All later coordinates are relative to the imageable corner, which is why widths and
		// heights use the imageable size.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		try {
			printPage(g2, pf, pageIndex);
		} catch (Exception e) {
			// Any failure in drawing or reading the table is turned into the PrinterException that
			// the print API expects.
			throw new PrinterException(e.toString());
		}
		return Printable.PAGE_EXISTS;
	}

	private String cellText(int row, int column) {
		Object value = table.getValueAt(row, column);
		return value == null ? "" : value.toString();
	}

	private double textWidth(Graphics2D g2, String text, Font font) {
		// Empty text is given width 0 without building a TextLayout, which does not accept an
		// empty string.
		return text.isEmpty() ? 0 : new TextLayout(text, font, g2.getFontRenderContext()).getBounds().getWidth();
	}

	/** Chaque colonne prend la largeur de son titre ou de sa cellule la plus large. */
	private void computeColumnWidths(Graphics2D g2) {
		columnWidths = new double[table.getColumnCount()];
		for (int i = 0; i < columnWidths.length; i++) {
			double width = textWidth(g2, table.getColumnName(i), boldFont);
			for (int j = 0; j < table.getRowCount(); j++) {
				width = Math.max(width, textWidth(g2, cellText(j, i), cellFont));
			}
			// Each column gets 4 units of padding, and the drawing loops add another 4 between
			// columns. Text starts 2 units inside its column.
			columnWidths[i] = width + 4;
		}
	}

	/**
	 * Les colonnes suivent l'affichage de la fenêtre : date et sens centrés, montants (5 à 7) à
	 * droite, le reste à gauche; la date en bleu, l'opération et la situation en rouge.
	 */
	@Override
	public void printPage(Graphics2D g2, PageFormat pf, int pageIndex) throws Exception {
		String title = Messages.getLocalizedString("titre.liquidstatus") + "   "
				+ Messages.getLocalizedString("word.portof") + " " + portfolioName;
		g2.setFont(new Font("Dialog", Font.BOLD, 14));
		g2.drawString(title, 10, headerHeight / 2 + 5);

		g2.setFont(new Font("Dialog", Font.PLAIN, 8));
		String date = PriceFormats.getFullDate().format(new Date());
		// The print date is right-aligned on the first line, using the width measured in the
		// current 8-point font.
		g2.drawString(date, (int) (pf.getImageableWidth() - textWidth(g2, date, g2.getFont())), 10);
		g2.draw(new Line2D.Double(0, headerHeight - 2, pf.getImageableWidth(), headerHeight - 2));

		// Widths are measured over all rows, not just this page's, so every page has the same
		// column layout.
		computeColumnWidths(g2);
		double x = 0;
		g2.setFont(boldFont);
		for (int i = 0; i < columnWidths.length; i++) {
			String name = table.getColumnName(i);
			g2.drawString(name, (int) (x + 2 + columnWidths[i] / 2 - textWidth(g2, name, boldFont) / 2),
					headerHeight + columnHeaderHeight - 5);
			x += columnWidths[i] + 4;
		}

		g2.setFont(cellFont);
		// For page 2 at 40 rows per page, rows 80 to 119 are printed, or fewer on the last page.
		int first = rowsPerPage() * pageIndex;
		for (int j = first; j < table.getRowCount() && j < first + rowsPerPage(); j++) {
			// The first row on a page has its baseline at 30 + 20 + 16 - 5 = 61, just below the
			// column titles.
			int y = headerHeight + columnHeaderHeight + (j + 1 - first) * rowHeight - 5;
			x = 0;
			for (int i = 0; i < columnWidths.length; i++) {
				String text = cellText(j, i);
				double w = textWidth(g2, text, cellFont);
				double left = x + 2;
				// Alignment and colour depend on column index, so they assume the table keeps the
				// column order of the operations window.
				if (i == 0 || i == 4 || i == 8) {
					left += columnWidths[i] / 2 - w / 2;
				} else if (i >= 5 && i <= 7) {
					left += columnWidths[i] - w;
				}
				g2.setPaint(i == 0 ? new Color(10, 10, 124) : (i == 3 || i == 8) ? Color.red : Color.black);
				g2.drawString(text, (int) left, y);
				x += columnWidths[i] + 4;
			}
		}

		g2.setPaint(Color.black);
		g2.setFont(new Font("Dialog", Font.PLAIN, 8));
		// The page count is computed again here from the same rows-per-page value used to split
		// the rows.
		String footer = "Page " + (pageIndex + 1) + "/" + getPageCount();
		g2.drawString(footer, (int) (pf.getImageableWidth() - textWidth(g2, footer, g2.getFont())),
				(int) (pf.getImageableHeight() - 0.25 * footerHeight));
	}
}
