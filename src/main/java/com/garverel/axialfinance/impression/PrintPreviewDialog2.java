/*
 * Shows a modal preview of a printable Book, one page at a time, with buttons to flip pages,
 * change the page setup, print or close. The dialog keeps the current book and page format as
 * shared state. Page setup pushes a new format into the PrintBookBuilder, rebuilds the book from
 * it and swaps a fresh PagePreviewPanel into the content pane. Printing stamps the current format
 * onto every page of the book and hands it to a PrinterJob inside a SwingWorker. getPageFormat
 * returns the last format chosen.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/** Fenêtre affichant l'aperçu d'un tirage. */
public class PrintPreviewDialog2 extends JDialog {
	/** logger */
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/** Panneau  de prévisualisation*/
	private PagePreviewPanel previewPanel;
	
	/** Format de page */
	private PageFormat pageFormat;
	
	/** livre source à imprimer */
	private Book book;
	
	/** impressions à imprimer */
	private PrintBookBuilder source;

	/**
	 * Constructeur
	 * @param f Frame parente
	 * @param source impressions à imprimer
	 * @param book livre source à imprimer
	 * @param pageFormat format de page
	 */
	public PrintPreviewDialog2(final JFrame f, final PrintBookBuilder source, final Book book, final PageFormat pageFormat) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until one of
		// the buttons disposes it.
		super(f, true);
		setTitle(Messages.getLocalizedString("titre.preprint"));
		Container contentPane = getContentPane();
		
		this.source = source;

		/* Forcer à 80% de l'écran */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w = screenSize.width;
		int h = screenSize.height;
		// With a 1920x1080 screen the dialog is 1536x864, placed at (192,108), which leaves a 10%
		// margin on every side and so centres it.
		setSize((int) (w * 0.8), (int) (h * 0.8));
		setLocation((int) (w * 0.1), (int) (h * 0.1));
		setResizable(false);

		this.book = book;
		this.pageFormat = pageFormat;
		// This first panel shows the book given to the constructor; a page setup change replaces
		// both the book and the panel.
		this.previewPanel = new PagePreviewPanel(book, this.pageFormat);
		
		/* Bouton suivant, précédent */
		JButton next = new JButton(Icons.largeIconD.getIcon());
		next.setPreferredSize(new Dimension(50, 25));
		next.setToolTipText(Messages.getLocalizedString("tip.nextpage"));
		JButton prev = new JButton(Icons.largeTrashIcon.getIcon());
		prev.setPreferredSize(new Dimension(50, 25));
		
		prev.setToolTipText(Messages.getLocalizedString("tip.prevpage"));
		// After each flip, both buttons are re-enabled from the panel's own first/last state, so
		// on a one-page book both stay disabled.
		next.addActionListener((e) -> {previewPanel.flipPage(1); prev.setEnabled(!previewPanel.isFirstPage()); next.setEnabled(!previewPanel.isLastPage()); });
		prev.addActionListener((e) -> {previewPanel.flipPage(-1); prev.setEnabled(!previewPanel.isFirstPage()); next.setEnabled(!previewPanel.isLastPage());});

		// Bouton Fermer
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeButton.addActionListener((e) -> { 
				this.dispose();
			});
		
		// Bouton mise en page
		JButton pageSetup = new JButton(Messages.getLocalizedString("tip.pagesetup"));
		pageSetup.addActionListener((e) -> { 
			PrinterJob job = PrinterJob.getPrinterJob(); 
			// pageDialog needs a starting format, so the job's default page is used when none was
			// supplied.
			if (this.pageFormat == null) {
				this.pageFormat = job.defaultPage();
			}
			// The result is stored even if the user cancels, because PrinterJob.pageDialog then
			// returns the format it was given, and the book is rebuilt either way.
			this.pageFormat = job.pageDialog(this.pageFormat);
			// The printable and the builder both receive the new format before buildBook, so the
			// rebuilt book is laid out with it.
			this.source.getPrintable().setPageFormat(this.pageFormat);
			this.source.setPageFormat(this.pageFormat); 
			this.book = this.source.buildBook(); 
			contentPane.remove(previewPanel);
			this.previewPanel = new PagePreviewPanel(this.book, this.pageFormat);
			prev.setEnabled(! previewPanel.isFirstPage());
			next.setEnabled(!previewPanel.isLastPage());
			// Index 0 puts the new panel back ahead of the buttons, so it again takes the spanning
			// top row of the MigLayout.
			contentPane.add(previewPanel, "span, grow, pushx", 0);
			// Without validate the removed and added panels would not be laid out again until the
			// next resize.
			contentPane.validate();
		});
		
		// Bouton Imprimer
		JButton printButton = new JButton(Messages.getLocalizedString("verb.print"));
		printButton.addActionListener((e) -> {
			new SwingWorker() {
				@Override
				protected Object doInBackground() {
					// Each page keeps its printable but gets the dialog's current format, since a
					// Book stores a format per page.
					for (int i = 0; i < PrintPreviewDialog2.this.book.getNumberOfPages(); i++) {
						PrintPreviewDialog2.this.book.setPage(i, PrintPreviewDialog2.this.book.getPrintable(i), PrintPreviewDialog2.this.pageFormat);
					}
					PrinterJob job = PrinterJob.getPrinterJob();
					job.setPageable(PrintPreviewDialog2.this.book);
					// printDialog returns false when the user cancels, and then nothing is
					// printed; print errors are only logged.
					if (job.printDialog()) {
						try {
							job.print();
						} catch (Exception pe) {
							logger.log(Level.SEVERE, "Erreur d'impression", pe);
						}
					}
					return null;
				}
			}.execute();
			// The dialog is disposed as soon as the worker starts, without waiting for printing to
			// finish.
			this.dispose();
		});
		
		
		// Sets the starting enabled state before any flip.
		prev.setEnabled(! previewPanel.isFirstPage());
		next.setEnabled(! previewPanel.isLastPage());
		
		/* Disposition */
		contentPane.setLayout(new MigLayout("fill, center", "[push,grow][]10[]40[]40[]10[][push,grow]", "[push, grow][]"));
		contentPane.add(previewPanel, "span, grow, pushx");
		// skip leaves the first, stretching column empty so the buttons start in the second
		// column.
		contentPane.add(prev, "skip, width pref!, height pref!");
		contentPane.add(next, "width pref!, height pref!");
		contentPane.add(closeButton);
		contentPane.add(pageSetup);
		contentPane.add(printButton);
	}
	

	public PageFormat getPageFormat() {
		return this.pageFormat;
	}
}
