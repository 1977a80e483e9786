/*
 * Modal dialog that previews a Book and lets the user page through it, change the page setup and
 * print. The page format is a static field that getPageFormat exposes, so the last setup chosen
 * here becomes the starting format that PrintSetup reads. Page setup replaces the preview panel;
 * the paging buttons read the previewPanel field when clicked, so they follow the new panel.
 * Printing reassigns every page of the book to the current format, then runs the print dialog and
 * job on a background worker while this dialog closes.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.Buttons;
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
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class PrintPreviewDialog extends JDialog {

	private Logger					logger = Logger.getLogger(getClass().getName());	
	private PagePreviewPanel		previewPanel;
	private static PageFormat		pageFormat;

	
	public PrintPreviewDialog(final Book book, PageFormat pageFormat, 
			MainFrame parent) {
		super(parent, true);
		setTitle(Messages.getLocalizedString("titre.preprint"));
		final Container contentPane = getContentPane();


		// enforce dialog size as a percentage of screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int sWidth = screen.width;
		int sHeight = screen.height;
		setSize((int) (sWidth * 0.8d), (int) (sHeight * 0.8d));
		setLocation(((int) (sWidth * 0.1d)), ((int) (sHeight * 0.1d)));

		setResizable(false);
		PrintPreviewDialog.pageFormat = pageFormat;

		// Instantiate previewPanel
		previewPanel = new PagePreviewPanel(book, PrintPreviewDialog.pageFormat);


		JButton nextButton = new JButton(Icons.largeIconD.getIcon());
		nextButton.setPreferredSize(new Dimension(50, 25));
		nextButton.setToolTipText(Messages.getLocalizedString("tip.nextpage"));
		// Both paging buttons are enabled only when the book has more than one page.
		nextButton.setEnabled(book.getNumberOfPages() > 1);
		nextButton.addActionListener(e -> previewPanel.flipPage(1));

		JButton previousButton = new JButton(Icons.largeTrashIcon.getIcon());
		previousButton.setPreferredSize(new Dimension(50, 25));
		previousButton.setToolTipText(Messages.getLocalizedString("tip.prevpage"));
		previousButton.setEnabled(book.getNumberOfPages() > 1);
		previousButton.addActionListener(e -> previewPanel.flipPage(-1));

		JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		cancelButton.addActionListener(e -> dispose());	

		JButton pageSetupButton = new JButton(Messages.getLocalizedString("tip.pagesetup"));
		pageSetupButton.addActionListener(e -> {
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			// pageDialog needs a starting format, so the printer default is used when none was
			// supplied.
			if (PrintPreviewDialog.pageFormat == null) {
				PrintPreviewDialog.pageFormat = printerJob.defaultPage();
			}
			// pageDialog returns the original format when cancelled, so a cancel still rebuilds
			// the same preview.
			PrintPreviewDialog.pageFormat = printerJob
					.pageDialog(PrintPreviewDialog.pageFormat);
			contentPane.remove(previewPanel);
			previewPanel = new PagePreviewPanel(book,
					PrintPreviewDialog.pageFormat);
			// Inserted at index 0 so the new panel takes the first layout cell above the buttons,
			// as the original panel did.
			contentPane.add(previewPanel, "span, grow, pushx", 0);
			contentPane.validate();
		});


		JButton printButton = new JButton(Messages.getLocalizedString("verb.print"));
		printButton.addActionListener(e -> {
			SwingWorker printerExecution = new SwingWorker() {

				@Override
				protected Object doInBackground() {
					for (int i = 0; i < book.getNumberOfPages(); i++) {
						// Every page is re-registered with the current static format so the
						// printout follows any change made in page setup.
						book.setPage(i, book.getPrintable(i), PrintPreviewDialog.pageFormat);
					}

					PrinterJob printerJob = PrinterJob.getPrinterJob();
					printerJob.setPageable(book);

					if (printerJob.printDialog()) {
						try {
							printerJob.print();
						} catch (Exception exception) {
							logger.log(Level.SEVERE, "Erreur d'impression",
									exception);
						}
					}
					return null;
				}

			};
			// The worker runs the print dialog and job off the event thread, and the preview
			// closes at once without waiting for it.
			printerExecution.execute();
			dispose();
		});


		// The outer push-and-grow columns centre the buttons; the preview spans the whole first
		// row, and the button row starts with skip to leave the first column empty.
		contentPane.setLayout(new MigLayout("fill, center",
				"[push,grow][]10[]40[]40[]10[][push,grow]",
				"[push, grow][]"));

		contentPane.add(previewPanel, "span, grow, pushx");
		contentPane.add(previousButton, "skip, width pref!, height pref!");
		contentPane.add(nextButton, "width pref!, height pref!");
		contentPane.add(cancelButton);
		contentPane.add(pageSetupButton);
		contentPane.add(printButton);	
	}
	
	
	/**
	 * Returns the last format given to a constructor or chosen in page setup, or null before any
	 * dialog exists.
	 */
	public static PageFormat getPageFormat() {	
		return pageFormat;
	}
	
	
}
