package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.commons.GraphExportDialog;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Export d'un graphe en image : l'image est rendue depuis la zone du graphe et son echelle, a la
 * taille choisie, puis ecrite dans le dossier d'export sous le nom du stock et de la date.
 */
public class ImageExporter extends GraphExportDialog {

	protected DialogFrame dialog;
	/** Derniere image construite. */
	protected Image lastImage;

	/** Pour les sous-classes qui construisent leur propre fenetre. */
	protected ImageExporter() {
	}

	public ImageExporter(Container parent, BaseChartPanel chart) {
		super(parent, chart);
		// Keeps the dialog built by the parent so that show can put it back when exportDialog is
		// null.
		dialog = exportDialog;
		setSourcePanel(chart.getGraphPanel().getMainPanel());
	}

	@Override
	public void show() {
		// A null exportDialog is replaced by the saved dialog before showing.
		if (exportDialog == null) {
			exportDialog = dialog;
		}
		super.show();
	}

	private BaseChartPanel chart() {
		return (BaseChartPanel) graph;
	}

	@Override
	protected String getExportKey() {
		return "graph";
	}

	@Override
	protected String getTitle() {
		// Assumes the settings always carry a stock; a null stock throws here.
		Stock stock = graph.getSettings().getStock();
		return stock.getName() + " - " + graph.getSettings().getPeriodicite().getLabel();
	}

	/** Image de la zone du graphe et de son echelle, a sa taille a l'ecran. */
	protected BufferedImage createImage() {
		JPanel panel = chart().getGraphPanel().getMainPanel();
		// BufferedImage rejects a zero width or height, so a panel not yet laid out still gives a
		// 1×1 image.
		BufferedImage image = new BufferedImage(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		panel.printAll(g2d);
		g2d.dispose();
		lastImage = image;
		return image;
	}

	/** Le rendu est pret a etre envoye : l'export est en cours. */
	protected void prepareExport() {
		exporting = true;
	}

	@Override
	public Image buildImage() {
		Image image = createImage();
		// Scaled only when the source panel has a size, because the ratios are derived from it.
		if (sourcePanel != null && sourcePanel.getWidth() > 0 && sourcePanel.getHeight() > 0) {
			image = scaleImage(image, computeWidthRatio(), computeHeightRatio());
		}
		// The header is drawn in the added top margin, with its baseline 5 pixels above the
		// margin's bottom, for example y = 15 for a margin of 20.
		Image framed = addTopMargin(image, margin);
		Graphics2D g2d = (Graphics2D) framed.getGraphics();
		paintHeader(g2d, framed.getWidth(null), margin);
		g2d.dispose();
		lastImage = framed;
		return framed;
	}

	@Override
	public void saveGraph() {
		// Any image built before is reused as is, including the one createImage keeps after a
		// preview.
		if (lastImage == null) {
			buildImage();
		}
		File file = new File(exportFolder, getFileName() + "." + format);
		try {
			writeImage(lastImage, file, format);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Export de l'image impossible : " + file, ex);
		}
		// Cleared even when the write fails; the error is only logged.
		exporting = false;
	}

	@Override
	protected void paintHeader(Graphics2D g2d, int width, int height) {
		g2d.setFont(font);
		g2d.setColor(java.awt.Color.BLACK);
		g2d.drawString(getTitle(), 4, height - 5);
	}

	/** Apercu reduit de l'image du graphe. */
	protected JPanel createPreviewPanel() {
		BufferedImage image = createImage();
		int width = 240;
		// The height keeps the aspect ratio at a fixed width of 240, for example 800×600 gives
		// 240×180. The max calls keep both values at least 1.
		int height = Math.max(1, image.getHeight() * width / Math.max(1, image.getWidth()));
		JPanel preview = new JPanel();
		preview.add(new JLabel(new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH))));
		preview.setToolTipText(Messages.getLocalizedString("titre.create.picture"));
		return preview;
	}

	/** Nom du fichier : mnemo (ou nom) du stock et date du jour. */
	protected String getFileName() {
		Stock stock = graph.getSettings().getStock();
		String name = stock.getMnemo() != null && !stock.getMnemo().isEmpty() ? stock.getMnemo() : stock.getName();
		// Every character outside letters, digits, '_', '.' and '-' becomes '_', so a space or a
		// slash in the name turns into '_'.
		return (name + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date())).replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	protected byte[] toImageBytes(Image image, String imageFormat) throws IOException {
		return encodeImage(image, imageFormat);
	}
}
