/*
 * Exports a panel as an image file. It paints the source panel, scales it, adds a legend bar and a
 * frame, then writes it under a timestamped name in the export folder and tells the user when it
 * is done. The header band drawn by paintHeader is white with a centred black notice line.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.commons.GraphExportDialog;
import com.garverel.axialfinance.commons.NameSanitizer;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class GraphiqueImageExportJob extends GraphExportDialog {
	
	public GraphiqueImageExportJob(Container parentFrame) {
		super(parentFrame, null);
	}
	
	@Override
	public Image buildImage() {
	    return null;
	}
	
	/**
     * Cree l'image a partir du panel source et l'enregistre dans le dossier d'export.
	 */
	@Override
    public void saveGraph() {
        Image img = paintPanel(sourcePanel);
        
        try {
            // Scaling happens before the legend bar is added, so the bar is not scaled with the
            // panel.
            img = addLegendBar(scaleImage(img, computeWidthRatio(), computeHeightRatio()));
            drawFrame(img);
            File destFile = new File(exportFolder, NameSanitizer.sanitize(getTitle()) + "." + format);
            writeImage(img, destFile, format);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Erreur creation image", e);
        }
        
        // The message is shown and the dialog disposed whether or not writing succeeded, because
        // any failure above is only logged.
        JOptionPane.showMessageDialog(exportDialog, Messages.getLocalizedString("word.finished"),
                Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
        exportDialog.dispose();
    }
	
	@Override
	protected String getExportKey() {
		return "af";
	}

	@Override
	protected String getTitle() {
		Calendar calendar = Calendar.getInstance();
		// The pattern is day-month-year, then hours, minutes and seconds, so exports made in
		// different seconds get distinct names.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HHmmss");
		String dateDescription = formatter.format(calendar.getTime());		
		return "graphiqueAnalFond-" + dateDescription;
	}

	@Override
	protected void paintHeader(Graphics2D g2d, int width,
			int heightOfTitle) {
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, heightOfTitle);
		g2d.setColor(Color.BLACK);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		g2d.setFont(font);
		String copyright = "Copyright Acme Labs/Chart Studio";
		TextLayout txtLayout = new TextLayout(copyright, g2d.getFont(), g2d.getFontRenderContext());
		int lineWidth = (int) txtLayout.getBounds().getWidth();
		// The text is centred horizontally: with width 800 and text 200 pixels wide, x is 300. The
		// baseline sits 4 pixels above the bottom of the band.
		g2d.drawString(copyright, (width - lineWidth) / 2, heightOfTitle - 4);
	}
}
