/*
 * Builds a one-page landscape Book for the fundamentals chart. The constructor stores the chart
 * panel, along with PrintPreviewDialog's last format, in static fields, and the static buildBook
 * reads both, so an instance must be created first. With no format known, the printer default is
 * turned to landscape with a Paper whose imageable area leaves 40 units at its width edges and 10
 * at its height edges.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.fundamentals.FundamentalGraphPanel;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

public class PrintSetup {

	private static PageFormat						pageFormat;
	
	private static FundamentalGraphPanel			source;

	
	public PrintSetup(FundamentalGraphPanel fpc){
		source = fpc;	
		pageFormat = PrintPreviewDialog.getPageFormat();
	}	

	
	public static Book buildBook() {
		if (pageFormat == null) {			
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
			Paper paper = new Paper();
			paper.setImageableArea(40d, 10d, paper.getWidth() - 80d,
					paper.getHeight() - 20d);
			pageFormat.setPaper(paper);
		}
		Book book = new Book();
		book.append(new FairePageSyntheseGraphique(source, pageFormat), pageFormat, 1 );
		return book;
	}
	

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	
	public static void setPageFormat(PageFormat pageFormat) {
		PrintSetup.pageFormat = pageFormat;
	}
	
	
}
