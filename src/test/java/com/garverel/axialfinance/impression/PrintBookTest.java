/*
 * Builds a print book for a 60-row, nine-column table on a landscape page with 30-point margins.
 * It checks that the page count follows from the rows that fit on a page, that each page prints,
 * and that the index after the last page reports no such page.
 */
package com.garverel.axialfinance.impression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The liquidation statement of a portfolio (PortfolioOperationsDialog) is printed through the
 * page class that its page type names.
 */
class PrintBookTest {

    @Test
    void liquidationStatementIsPagedByRowsThatFitThePage() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new String[] { "Date", "Valeur", "Sens", "Opération", "Qté",
                "Cours", "Frais", "Montant", "Situation" }, 0);
        for (int i = 0; i < 60; i++) {
            model.addRow(new Object[] { "01/02/2024", "Stock " + i, "A", "Achat", i, "10,5", "1,2", "105,00", null });
        }
        PageFormat format = new PageFormat();
        format.setOrientation(PageFormat.LANDSCAPE);
        Paper paper = new Paper();
        // Insets the imageable area by 30 points on each side of the default paper.
        paper.setImageableArea(30, 30, paper.getWidth() - 60, paper.getHeight() - 60);
        format.setPaper(paper);

        PrintBookBuilder builder = new PrintBookBuilder(null, "EtatLiquidation", new JTable(model), "PEA");
        builder.setPageFormat(format);
        Book book = builder.buildBook();

        // rows of 16 points below a 30-point title and 20-point column headers, above a 10-point footer
        int rowsPerPage = (int) ((format.getImageableHeight() - 60) / 16);
        // The default Paper is letter size, 612 × 792 points, so in landscape the imageable height
        // is 612 − 60 = 552. That leaves (552 − 60) / 16 = 30.75, so 30 rows per page and ceil(60
        // / 30) = 2 pages.
        assertEquals((int) Math.ceil(60.0 / rowsPerPage), book.getNumberOfPages());
        // An off-screen image supplies a Graphics2D to print onto.
        Graphics2D g = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB).createGraphics();
        Printable pages = book.getPrintable(0);
        for (int page = 0; page < book.getNumberOfPages(); page++) {
            // Each page prints on its own copy of the graphics, so a transform set for one page
            // does not carry into the next.
            assertEquals(Printable.PAGE_EXISTS, pages.print((Graphics2D) g.create(), format, page));
        }
        // An index equal to the page count is one past the last page.
        assertEquals(Printable.NO_SUCH_PAGE, pages.print(g, format, book.getNumberOfPages()));
    }
}
