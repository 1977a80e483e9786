/*
 * Builds a printable Book for a table. It takes the page format from the given source when there
 * is one and falls back to a default portrait format otherwise. It then instantiates a page
 * renderer by name and appends it for as many pages as the renderer reports.
 */
package com.garverel.axialfinance.impression;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.JTable;

public class PrintBookBuilder {

	private PageFormat			pageFormat;
	private JTable				table;
	private String				pageType;
	private PrintablePages				printable;
	private String				name;
	
	
	public PrintBookBuilder(PrintPreviewDialog2 source, String pageType, JTable table, String name){
		this.pageType = pageType;
		this.table = table;
		if (source != null) pageFormat = source.getPageFormat();
		this.name = name;
	}

	
	public Book buildBook() {
		
		if (pageFormat == null) {			
			// Default portrait page with 30-unit side margins and 50-unit top and bottom margins
			// on a fresh Paper.
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
			pageFormat.setOrientation(PageFormat.PORTRAIT);
			Paper paper = new Paper();
			paper.setImageableArea(30d, 50d, paper.getWidth() - 60d,
					paper.getHeight() - 100d);
			pageFormat.setPaper(paper);
		}
		
		Book book = new Book();
		printable = null;
		
		// the page renderer class is chosen by its name suffix
		try {
			// The class name is FairePage followed by pageType, so Portefeuille yields
			// FairePagePortefeuille; the class needs a public no-argument constructor and must
			// implement PrintablePages. A failed lookup is only printed, which leaves printable
			// null.
			printable = (PrintablePages)Class.forName("com.garverel.axialfinance.impression.FairePage" + pageType).newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// printTable runs first because getPageCount reads the table and format it stores.
		printable.printTable(table, pageFormat, name);
		
		int pages = printable.getPageCount();
		book.append(printable,  pageFormat, pages);
		
		return book;
	}
	

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}
	

	public PrintablePages getPrintable(){
		return printable;
	}

	
}
