/*
 * Previews one page of a Book, scaled to fit the panel. paintComponent fits the paper into the
 * panel, paints a white sheet with a dashed outline of the imageable area, then asks the current
 * page's Printable to draw onto the same scaled graphics. flipPage moves the current index within
 * the book and repaints. isFirstPage and isLastPage let callers tell where the preview stands.
 */
package com.garverel.axialfinance.impression;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

public class PagePreviewPanel extends JPanel {
    private Book		book;
    /**
     * Zero-based index into the book; flipPage keeps it between 0 and the last page.
     */
    private int			pageIndex;
    private PageFormat	pageFormat;

    
    public PagePreviewPanel(Book book, PageFormat pageFormat) {
    	this.book = book;
		pageIndex = 0;
		this.pageFormat = pageFormat;
    }
    

    @Override
    public void paintComponent(Graphics graphics) {
    	super.paintComponent(graphics);
    	Graphics2D g2 = (Graphics2D) graphics;
    	double scale, tx, ty;
    	double paperWidth = pageFormat.getWidth();
    	double paperHeight = pageFormat.getHeight();
    	double panelWidth = getWidth() - 1;
    	double panelHeight = getHeight() - 1;
    	// Fit by the tighter dimension: a 612 x 792 sheet in a 999 x 599 panel is relatively
    	// narrower, so scale = 599 / 792 ≈ 0.756 and the sheet is centred horizontally with tx ≈
    	// (999 - 463) / 2 = 268.
    	if (paperWidth / paperHeight < panelWidth / panelHeight) {
    		scale = panelHeight / paperHeight;
    		tx = (panelWidth - scale * paperWidth) / 2;
    		ty = 0;
    	} else{
    		scale = panelWidth / paperWidth;
    		tx = 0;
    		ty = (panelHeight - scale * paperHeight) / 2;
    	}
    	
    	g2.translate((float) tx, (float) ty);
    	g2.scale((float) scale, (float) scale);
    	
    	g2.setPaint(Color.white);
    	g2.fill(new Rectangle2D.Double(0, 0, paperWidth, paperHeight));
    	g2.setPaint(Color.black);
    	g2.draw(new Rectangle2D.Double(0, 0, paperWidth, paperHeight));
    	
    	g2.setPaint(Color.lightGray);
    	
    	float dash[] = { 10.0f };    	
    	g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
    	
    	g2.draw(new Rectangle2D.Double(pageFormat.getImageableX(), pageFormat.getImageableY(), 
    		pageFormat.getImageableWidth(), pageFormat.getImageableHeight()));
    	g2.setStroke(new BasicStroke());
    	
    	// The printable draws at the same scale as the sheet, so the preview matches the printed
    	// page; the printables in this package translate to the imageable origin themselves.
    	Printable printable = book.getPrintable(pageIndex);
    	try {
    		printable.print(g2, pageFormat, pageIndex);
    	} 
    	catch (PrinterException exception) {
    			g2.draw(new Line2D.Double(0, 0, paperWidth, paperHeight));
    			g2.draw(new Line2D.Double(0, paperWidth, 0, paperHeight));
    	}
    }
    

    public void flipPage(int delta) {	
    	int newIndex = pageIndex + delta;
    	// Out-of-range moves are ignored without repainting.
    	if (0 <= newIndex && newIndex < book.getNumberOfPages()) {
    		pageIndex = newIndex;
    		repaint();
    	}
    }

    
    public boolean isLastPage() {
    	if (pageIndex == (book.getNumberOfPages()-1)) return true;
    	return false;
    }
    
    
    public boolean isFirstPage() {
    	if (pageIndex == 0) return true;
    	return false;
    }
    

}
