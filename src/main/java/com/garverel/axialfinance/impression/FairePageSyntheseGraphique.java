/*
 * Prints a single page holding a fundamentals chart, with the current date in the top corner and a
 * footer line at the bottom. print accepts only page index 0, moves the origin to the imageable
 * area and calls drawPage. drawPage lets the chart panel draw itself, then writes over the
 * Graphics2D that the panel returns. The format used to place the date and footer is static, so a
 * new instance or a call to setPageFormat changes it for all instances.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.fundamentals.FundamentalGraphPanel;
import com.garverel.axialfinance.commons.display.PriceFormats;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

public class FairePageSyntheseGraphique implements Printable { 

	private	FundamentalGraphPanel		context;
	/**
	 * Shared by all instances; drawPage positions its text with it, while the chart uses the
	 * format passed to print.
	 */
	private static PageFormat			pageFormat;
	
	
	public FairePageSyntheseGraphique(FundamentalGraphPanel context, PageFormat pageFormat) {
		this.context = context;	
		FairePageSyntheseGraphique.pageFormat = pageFormat;
	}

	
	public static void setPageFormat(PageFormat pageFormat) {
		FairePageSyntheseGraphique.pageFormat = pageFormat;
	}
		
	
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    	Graphics2D g2 = (Graphics2D) graphics;
    	g2.setPaint(Color.black);
    	
        // Only index 0 draws the page; any higher index is rejected.
        if (pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
        }	
       g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
       drawPage(g2, pageFormat, pageIndex);
        return Printable.PAGE_EXISTS;
    } 
    
    
    public void drawPage(Graphics2D g2, PageFormat pageFormat, int pageIndex) {
    	// printChart draws the chart and returns the graphics to keep drawing on; the text below
    	// goes onto that object, not onto g2.
    	Graphics2D g3 = context.getChartPanel().printChart(g2, pageFormat);
    	g3.setPaint(Color.BLACK);
    	
    	// Print Header Date-text
		g3.setFont(new Font("Helvetica", java.awt.Font.PLAIN, 9));
		String todaydate = PriceFormats.getFullDate().format(new Date());
		TextLayout fontlayout = new TextLayout(todaydate, g3.getFont(), g3
				.getFontRenderContext());		
		// Right-aligned with a further 30-unit inset from the imageable width, on baseline 10.
		g3.drawString(todaydate, (int) (FairePageSyntheseGraphique.pageFormat.getImageableWidth()
				- fontlayout.getBounds().getWidth() - 30), 10);
		
		
		// Print Footer (website)
		String website = "portfolio-tool.example";
		g3.setFont(new Font("Dialog", Font.PLAIN, 9));
		g3.setPaint(Color.black);
		fontlayout = new TextLayout(website, g3.getFont(), g3.getFontRenderContext());
		// Baseline 2 units above the bottom of the imageable area, 3 units in from the left.
		g3.drawString(website, 3, (int) FairePageSyntheseGraphique.pageFormat.getImageableHeight() - 2);
	
	}
    
}
