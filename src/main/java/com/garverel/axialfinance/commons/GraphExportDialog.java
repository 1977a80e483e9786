/*
 * Builds a non-modal dialog for exporting a chart panel as an image. The user picks a destination
 * folder, a unit (pixels, or millimetres at a chosen dots per inch), and whether the size follows
 * the source panel on screen or is typed in. Each choice is written straight into the shared
 * configuration under keys that start with "exp." and the subclass export key, and is read back
 * whenever the spinners are refreshed. Pressing export runs the subclass's buildImage and then
 * saveGraph on a separate thread. Subclasses compose the picture with the protected helpers that
 * paint, scale, pad, frame and encode images.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public abstract class GraphExportDialog {

	protected DialogFrame exportDialog;

	protected Container container;
	protected GraphContext graph;

	protected String exportFolder = System.getProperty("user.home");
	protected JTextField pathField;

	/**
	 * Cleared when the window is closed or Close is pressed.
	 */
	protected boolean exporting;

	protected int margin = 20;
	/**
	 * Dots per inch used by every mm/pixel conversion; loaded from the ".ppp" key (default 300)
	 * when the settings panel is built.
	 */
	protected int dpi;

	protected JPanel sourcePanel;
	protected JSpinner widthSpinner;
	protected JSpinner heightSpinner;

	/**
	 * Editable only while millimetres are selected; its value is applied on Enter or through the
	 * focus listener.
	 */
	protected JTextField dpiField;

	protected String format = "png";
	protected Font font = FontFactory.getDefaultFont();

	protected Configuration config = PreferencesStore.getInstance()
			.getDataConfiguration();
	protected Logger logger = Logger.getLogger(getClass().getName());

	public GraphExportDialog() {
	}

	public GraphExportDialog(Container parent, GraphContext graph) {

		// The parent is kept because show() centres the dialog on it.
		this.container = parent;
		this.graph = graph;

		this.exportDialog = DialogFrame.createDialog(
				Messages.getLocalizedString("titre.create.picture"), parent);
		exportDialog.setModal(false);
		exportDialog
				.addWindowListener(new WindowCloseListener2((WindowEvent we) -> {
					exporting = false;
				}));
		// The folder is read from the same "adrexpgraphes" key that the folder button writes, so
		// the last chosen folder is reused; a missing or blank value falls back to the user's home
		// directory.
		exportFolder = config.getString("adrexpgraphes",
				System.getProperty("user.home"));
		if (StringUtils.isBlank(exportFolder))
			exportFolder = System.getProperty("user.home");

		// createSettingsPanel creates the spinners and loads dpi, but their models are only filled
		// once setSourcePanel calls refreshSpinners.
		JPanel contentPanel = new JPanel(new MigLayout("ins 0, wrap 1, fillx",
				"[center]", "[]1u[]1u"));

		/* Chemin */

		contentPanel.add(createPathPanel(), "growx");

		/* Settings */

		contentPanel.add(createSettingsPanel(), "growx");

		/* Boutons */

		JButton close = createCloseButton();

		final JButton export = createExportButton();

		exportDialog.addCentre(contentPanel);
		exportDialog.addBas(export, close);

	}

	/**
	 * The dialog is non-modal, so this returns as soon as the window is shown.
	 */
	public void show() {
		exportDialog.setPack();
		WindowPlacement.centerOnComponent(container, exportDialog);
		exportDialog.setVisible(true);
	}

	/**
	 * Must be called after construction, since refreshSpinners needs the spinners made by
	 * createSettingsPanel; it also has to run before export, because the ratio methods read the
	 * panel's size.
	 */
	public void setSourcePanel(JPanel sourcePanel) {
		this.sourcePanel = sourcePanel;
		refreshSpinners();
	}

	/**
	 * Middle part of every configuration key ("exp.<key>.w.pix" and so on), so each subclass keeps
	 * its own export settings.
	 */
	protected abstract String getExportKey();

	protected abstract String getTitle();

	/**
	 * Called first on the export thread, followed by saveGraph.
	 */
	public abstract Image buildImage();

	public abstract void saveGraph();

	/**
	 * Renders the panel off-screen at its current bounds by printing into an image of that size;
	 * the panel must be displayable, because createImage gives null otherwise.
	 */
	protected Image paintPanel(JPanel panel) {

		Rectangle r = panel.getBounds();

		Image chartImage = panel.createImage((int) r.getWidth(),
				(int) r.getHeight());

		panel.print(chartImage.getGraphics());

		return chartImage;
	}

	/**
	 * The source is first copied into an RGB BufferedImage, since AffineTransformOp works on
	 * BufferedImages. The target size is truncated: a 600-pixel width at scale 1.968 gives 1180
	 * pixels, and bicubic interpolation fills it.
	 */
	protected BufferedImage scaleImage(Image image, double scaleX,
			double scaleY) {

		BufferedImage img = new BufferedImage(image.getWidth(null),
				image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		img.createGraphics().drawImage(image, 0, 0, img.getWidth(),
				img.getHeight(), null);

		int toWidth = (int) (scaleX * img.getWidth());
		int toHeight = (int) (scaleY * img.getHeight());
		BufferedImage resized = new BufferedImage(toWidth, toHeight,
				BufferedImage.TYPE_INT_RGB);

		AffineTransform at = AffineTransform.getScaleInstance(scaleX, scaleY);
		AffineTransformOp scaleOp = new AffineTransformOp(at,
				AffineTransformOp.TYPE_BICUBIC);
		resized = scaleOp.filter(img, resized);

		return resized;
	}

	/**
	 * The new image is 12 pixels taller. The header is painted first over the full area, then the
	 * source is drawn at the top, so only the bottom strip keeps what paintHeader drew; a 600x400
	 * image becomes 600x412, and rows 400 to 411 stay visible.
	 */
	protected Image addLegendBar(Image image) {

		BufferedImage img = new BufferedImage(image.getWidth(null),
				image.getHeight(null) + 12, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setFont(font);

		paintHeader(g2d, image.getWidth(null), image.getHeight(null) + 12);

		g2d.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null),
				null);

		return img;
	}

	/**
	 * Screen mode locks both spinners to the source panel's size, converted to mm when needed (600
	 * px at 300 dpi shows 51 mm). Variable mode unlocks them and loads the stored size for the
	 * current unit, 600 by 400 by default. All models accept 1 up to Integer.MAX_VALUE.
	 */
	private void refreshSpinners() {

		if (isScreenMode()) {
			widthSpinner.setEnabled(false);
			heightSpinner.setEnabled(false);
			if (isPixelUnit()) {
				widthSpinner.setModel(new SpinnerNumberModel(sourcePanel
						.getWidth(), 1, Integer.MAX_VALUE, 1));
				heightSpinner.setModel(new SpinnerNumberModel(sourcePanel
						.getHeight(), 1, Integer.MAX_VALUE, 1));
			} else {
				widthSpinner.setModel(new SpinnerNumberModel(
						pixelsToMm(sourcePanel.getWidth()), 1,
						Integer.MAX_VALUE, 1));
				heightSpinner.setModel(new SpinnerNumberModel(
						pixelsToMm(sourcePanel.getHeight()), 1,
						Integer.MAX_VALUE, 1));
			}
		} else {
			widthSpinner.setEnabled(true);
			heightSpinner.setEnabled(true);
			if (isPixelUnit()) {
				widthSpinner.setModel(new SpinnerNumberModel(config.getInt("exp."
						+ getExportKey() + ".w.pix", 600), 1, Integer.MAX_VALUE,
						1));
				heightSpinner
						.setModel(new SpinnerNumberModel(config.getInt("exp."
								+ getExportKey() + ".h.pix", 400), 1,
								Integer.MAX_VALUE, 1));
			} else {
				widthSpinner.setModel(new SpinnerNumberModel(config.getInt("exp."
						+ getExportKey() + ".w.mm", 600), 1, Integer.MAX_VALUE,
						1));
				heightSpinner.setModel(new SpinnerNumberModel(config.getInt("exp."
						+ getExportKey() + ".h.mm", 400), 1, Integer.MAX_VALUE,
						1));
			}
		}
		// The "######" pattern shows whole numbers without grouping separators.
		widthSpinner.setEditor(new JSpinner.NumberEditor(widthSpinner, "######"));
		heightSpinner
				.setEditor(new JSpinner.NumberEditor(heightSpinner, "######"));

	}

	/**
	 * Gives no default file in this class.
	 */
	protected File defaultFile(Stock stock) {
		return null;
	}

	protected void writeImage(Image image, File file, String format)
			throws IOException {

		// IIOImage needs a RenderedImage, so any other Image is first drawn into an RGB
		// BufferedImage of the same size.
		if (!(image instanceof RenderedImage)) {

			BufferedImage buf = new BufferedImage(image.getWidth(null),
					image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			buf.createGraphics().drawImage(image, 0, 0, buf.getWidth(),
					buf.getHeight(), null);
			image = buf;

		}

		// Missing parent folders are created before the stream is opened on the file.
		File parent = file.getParentFile();
		if (!parent.exists())
			parent.mkdirs();

		logger.info("Enregistrement de l'image sous " + file);
		ImageOutputStream os = ImageIO.createImageOutputStream(file);

		IIOMetadata metadata = null;
		// Uses the first registered writer for the format; Iterator.next throws
		// NoSuchElementException when none exists.
		ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(format)
				.next();
		imageWriter.setOutput(os);
		// Only PNG gets metadata: the default metadata for an RGB image, merged with a tEXt entry
		// whose keyword is "Software" and whose value is the application title. Other formats are
		// written with null metadata, which leaves the writer's defaults.
		if ("png".equalsIgnoreCase(format)) {
			ImageTypeSpecifier imageTypeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB);

			IIOMetadataNode textMetadata = buildMetadata(Collections.singletonMap("Software", PlatformInfo.getFullTitle()));

			metadata = imageWriter.getDefaultImageMetadata(
					imageTypeSpecifier, imageWriter.getDefaultWriteParam());
			metadata.mergeTree(textMetadata.getNodeName(), textMetadata);
		}
		imageWriter.write(new IIOImage((RenderedImage) image, null, metadata));

		os.close();

	}
	
	/**
	 * Same encoding as writeImage, but into memory. The stream is closed after write so that all
	 * bytes reach the buffer before it is read.
	 */
	protected byte[] encodeImage(Image image, String format) 
			throws IOException {

		if (!(image instanceof RenderedImage)) {
			BufferedImage buf = new BufferedImage(image.getWidth(null),
					image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			buf.createGraphics().drawImage(image, 0, 0, buf.getWidth(),
					buf.getHeight(), null);
			image = buf;
		}

		// The ImageOutputStream wraps an in-memory buffer, so no file or folder is involved.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageOutputStream os = ImageIO.createImageOutputStream(bos);

		IIOMetadata metadata = null;
		ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(format)
				.next();
		imageWriter.setOutput(os);
		if ("png".equalsIgnoreCase(format)) {
			ImageTypeSpecifier imageTypeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB);

			IIOMetadataNode textMetadata = buildMetadata(Collections.singletonMap("Software", PlatformInfo.getFullTitle()));
			
			metadata = imageWriter.getDefaultImageMetadata(
					imageTypeSpecifier,
					imageWriter.getDefaultWriteParam());
			metadata.mergeTree(textMetadata.getNodeName(), textMetadata);
		}
		imageWriter.write(new IIOImage((RenderedImage) image, null, metadata));

		os.close();

		// Returns a fresh array holding every encoded byte.
		return bos.toByteArray();
	}

	/**
	 * Builds a tree in the native PNG metadata format, holding one tEXtEntry per map entry under a
	 * tEXt node. Callers pass the root's node name to mergeTree, which expects the name of the
	 * format being merged.
	 */
	private IIOMetadataNode buildMetadata(Map<String, String> metadata) {

		IIOMetadataNode textEntry;
		final String standardTextKeyword = "tEXt";
		final String standardTextMetadataFormat = "javax_imageio_png_1.0";

		IIOMetadataNode ret = new IIOMetadataNode(standardTextMetadataFormat);
		IIOMetadataNode text = new IIOMetadataNode(standardTextKeyword);
		ret.appendChild(text);
		for (Map.Entry<String, String> entry : metadata.entrySet()) {
			textEntry = new IIOMetadataNode("tEXtEntry");
			textEntry.setAttribute("keyword", entry.getKey());
			textEntry.setAttribute("value", entry.getValue());
			text.appendChild(textEntry);
		}
		return ret;

	}

	/**
	 * The image grows by margin pixels at the top, and the source is drawn below that band.
	 * paintOverlay gets only the band's width and height; it does nothing here, so the band keeps
	 * the black of a new RGB image.
	 */
	protected Image addTopMargin(Image image, int margin) {

		BufferedImage img = new BufferedImage(image.getWidth(null),
				image.getHeight(null) + margin, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();

		paintOverlay(g2d, image.getWidth(null), margin);

		g2d.drawImage(image, 0, margin, image.getWidth(null),
				image.getHeight(null), null);

		return img;
	}

	protected abstract void paintHeader(Graphics2D g2d, int width, int height);

	protected void paintOverlay(Graphics2D g2d, int width, int height) {

	}

	/**
	 * Draws a one-pixel dark-grey border onto the image in place; using width-1 and height-1 keeps
	 * the right and bottom lines inside the image.
	 */
	protected void drawFrame(Image image) {

		Graphics2D g2d = (Graphics2D) image.getGraphics();

		g2d.setColor(Color.DARK_GRAY);
		int w = image.getWidth(null) - 1;
		int h = image.getHeight(null) - 1;
		Line2D gauche = new Line2D.Double(0f, 0f, w, 0f);
		Line2D droite = new Line2D.Double(0f, h, w, h);
		Line2D haut = new Line2D.Double(0f, 0f, 0f, h);
		Line2D bas = new Line2D.Double(w, 0f, w, h);

		g2d.draw(gauche);
		g2d.draw(droite);
		g2d.draw(haut);
		g2d.draw(bas);

	}

	/**
	 * The top line stops short of the right edge by the chart's right margin, so it covers only
	 * the plotting area.
	 */
	protected void drawTopLine(Image image) {

		Graphics2D g2d = (Graphics2D) image.getGraphics();
		g2d.setColor(Color.DARK_GRAY);
		int w = image.getWidth(null) - 1;
		Line2D haut = new Line2D.Double(0f, 0f, w - graph.getSettings().getRightMargin(), 0f);
		g2d.draw(haut);

	}

	@SuppressWarnings("serial")
	protected JButton createFolderButton() {
		JButton dossier = new JButton("...");
		dossier.setToolTipText(Messages.getLocalizedString("tip.frmgraphe6"));
		// The chooser opens in the current export folder and accepts only folders. On approval,
		// the text field, the field and the "adrexpgraphes" setting are all updated; cancelling
		// changes nothing.
		dossier.addActionListener((ActionEvent ae) -> {
			final JFileChooser fchoose = new JFileChooser(exportFolder);
			fchoose.setDialogType(JFileChooser.SAVE_DIALOG);
			fchoose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fchoose.setAcceptAllFileFilterUsed(false);

			fchoose.setDialogTitle(Messages.getLocalizedString("word.rep"));
			fchoose.setApproveButtonText(Messages
					.getLocalizedString("verb.choose"));

			int returnVal = fchoose.showDialog(exportDialog,
					Messages.getLocalizedString("verb.choose"));
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				exportFolder = fchoose.getSelectedFile().getPath();
				pathField.setText(exportFolder);

				config.setProperty("adrexpgraphes", exportFolder);
			}
		});
		return dossier;
	}

	@SuppressWarnings("serial")
	protected JButton createCloseButton() {

		JButton close = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		close.addActionListener((ActionEvent ae) -> {
			exporting = false;
			exportDialog.dispose();
		});

		return close;
	}

	protected JButton createExportButton() {
		final JButton export = Buttons.createButton(Messages.getLocalizedString("verb.export"));
		// The button is disabled and the wait cursor shown before work starts, so a second press
		// can't launch a parallel export. Both are restored after saveGraph returns on the
		// ExportGraph thread.
		export.addActionListener((ActionEvent ae) -> {
			export.setEnabled(false);
			exportDialog.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			new Thread("ExportGraph") {
				@Override
				public void run() {
					buildImage();
					saveGraph();
					exportDialog.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					export.setEnabled(true);
				};
			}.start();
		});
		return export;
	}

	protected JPanel createPathPanel() {
		JPanel pathPanel = new JPanel(new MigLayout("ins 0, wrap 2, fillx, gapy 0.5r"));
		pathPanel.add(new JLabel(Messages
				.getLocalizedString("lib.repdest")
				+ " :"), "span");

		// Read-only; it changes only through the folder button, which needs this field to be
		// assigned.
		pathField = new JTextField(exportFolder);
		pathField.setEditable(false);

		pathPanel.add(pathField, "growx, width 250::");
		pathPanel.add(createFolderButton());
		return pathPanel;
	}

	/**
	 * The int product dpi*mm is computed first, then divided by 25.4 mm per inch: 100 mm at 300
	 * dpi gives 30000 / 25.4 = 1181.1, rounded to 1181 pixels.
	 */
	protected int mmToPixels(int mm) {
		return (int) Math.round(dpi * mm / 25.4);
	}

	protected int pixelsToMm(int pixels) {
		return (int) Math.round(25.4 * pixels / dpi);
	}

	/**
	 * Unit code 0 means pixels and 1 means millimetres; a missing key counts as pixels.
	 */
	protected boolean isPixelUnit() {
		return 0 == config.getInt("exp." + getExportKey() + ".radio.unit",
				0);
	}

	/**
	 * Mode code 0 means screen size and 1 means a typed-in size; a missing key counts as screen.
	 */
	protected boolean isScreenMode() {
		return 0 == config.getInt("exp." + getExportKey() + ".radio.mode",
				0);
	}

	/**
	 * Ratio of the requested width to the source panel width, in pixels: 1200 px over a 600-px
	 * panel gives 2.0, and 100 mm at 300 dpi gives 1181 / 600 = 1.968.
	 */
	protected double computeWidthRatio() {
		int pw = sourcePanel.getWidth();
		int w = (Integer) widthSpinner.getModel().getValue();
		if (isPixelUnit())
			return w / (double) pw;
		else
			return mmToPixels(w) / (double) pw;
	}

	/**
	 * Same as computeWidthRatio, but for height.
	 */
	protected double computeHeightRatio() {
		int ph = sourcePanel.getHeight();
		int h = (Integer) heightSpinner.getModel().getValue();
		if (isPixelUnit())
			return h / (double) ph;
		else
			return mmToPixels(h) / (double) ph;
	}

	@SuppressWarnings("serial")
	protected JPanel createSettingsPanel() {

		JPanel settingsPanel = new JPanel(new MigLayout("ins 0, wrap 3, fillx, gapy 0.5r", "[][][left]"));

		final JRadioButton pixels = new JRadioButton("Pixels");
		pixels.setSelected(0 == config.getInt("exp." + getExportKey()
				+ ".radio.unit", 0));
		// Before switching to pixels, the stored mm sizes are converted at the current dpi (100 mm
		// at 300 dpi becomes 1181 px), so the spinners keep the same physical size.
		pixels.addActionListener((ActionEvent ae) -> {
			config.setProperty("exp." + getExportKey() + ".radio.unit", 0);
			config.setProperty("exp." + getExportKey() + ".w.pix", mmToPixels(config.getInt("exp."
					+ getExportKey() + ".w.mm", 600)));
			config.setProperty("exp." + getExportKey() + ".h.pix", mmToPixels(config.getInt("exp."
					+ getExportKey() + ".h.mm", 400)));
			refreshSpinners();
			dpiField.setEnabled(false);
		});

		final JRadioButton mm = new JRadioButton(
				Messages.getLocalizedString("word.millim"));
		mm.setSelected(1 == config.getInt("exp." + getExportKey()
				+ ".radio.unit", 0));
		// The reverse conversion: stored pixel sizes become mm at the current dpi before the
		// spinners are refreshed.
		mm.addActionListener((ActionEvent ae) -> {
			config.setProperty("exp." + getExportKey() + ".radio.unit", 1);
			config.setProperty("exp." + getExportKey() + ".w.mm", pixelsToMm(config.getInt("exp."
					+ getExportKey() + ".w.pix", 600)));
			config.setProperty("exp." + getExportKey() + ".h.mm", pixelsToMm(config.getInt("exp."
					+ getExportKey() + ".h.pix", 400)));
			refreshSpinners();
			dpiField.setEnabled(true);
		});

		dpi = config.getInt("exp." + getExportKey() + ".ppp", 300);
		dpiField = new JTextField(String.valueOf(dpi));
		dpiField.setHorizontalAlignment(JTextField.CENTER);
		// The lambda's local dpi shadows the field, hence GraphExportDialog.this. Any parsed value
		// not above zero is ignored, so dpi, the stored setting and the spinners stay as they
		// were.
		dpiField.addActionListener((ActionEvent ae) -> {
			int dpi = NumberParser.parseInt(dpiField.getText());
			if (dpi > 0) {
				GraphExportDialog.this.dpi = dpi;
				config.setProperty("exp." + getExportKey() + ".ppp", dpi);
				refreshSpinners();
			}
		});
		dpiField.addFocusListener(new SelectAllOnFocus());
		// Runs the same update as the Enter key, through the focus listener.
		dpiField.addFocusListener(new ActionFocusListener((FocusEvent fe) -> {
			int dpi = NumberParser.parseInt(dpiField.getText());
			if (dpi > 0) {
				GraphExportDialog.this.dpi = dpi;
				config.setProperty("exp." + getExportKey() + ".ppp", dpi);
				refreshSpinners();
			}
		}));
		dpiField.setEnabled(mm.isSelected());

		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(pixels);
		buttonGroup1.add(mm);

		widthSpinner = new JSpinner();
		// Each change is stored under the key of the current unit, so pixel and mm sizes are kept
		// apart.
		widthSpinner.addChangeListener((ChangeEvent e) -> {
			if (isPixelUnit()) {
				config.setProperty("exp." + getExportKey() + ".w.pix", widthSpinner.getModel().getValue());
			} else
				config.setProperty("exp." + getExportKey() + ".w.mm", widthSpinner.getModel().getValue());
		});

		heightSpinner = new JSpinner();
		heightSpinner.addChangeListener((ChangeEvent e) -> {
			if (isPixelUnit()) {
				config.setProperty("exp." + getExportKey() + ".h.pix", heightSpinner.getModel().getValue());
			} else
				config.setProperty("exp." + getExportKey() + ".h.mm", heightSpinner.getModel().getValue());
		});

		final JRadioButton screen = new JRadioButton(
				Messages.getLocalizedString("word.screen"));
		screen.setSelected(isScreenMode());
		// Mode changes only switch the stored mode code; refreshSpinners then locks or unlocks the
		// spinners and reloads their values.
		screen.addActionListener((ActionEvent ae) -> {
			config.setProperty("exp." + getExportKey() + ".radio.mode", 0);
			refreshSpinners();
		});

		final JRadioButton variable = new JRadioButton(
				Messages.getLocalizedString("word.variable"));
		variable.setSelected(!isScreenMode());
		variable.addActionListener((ActionEvent ae) -> {
			config.setProperty("exp." + getExportKey() + ".radio.mode", 1);
			refreshSpinners();
		});

		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(screen);
		buttonGroup2.add(variable);

		settingsPanel.add(new JLabel(Messages
				.getLocalizedString("word.dimension") + " :"), "span");
		settingsPanel.add(new JLabel(Messages.getLocalizedString("word.units"))
				, "gapleft 1u");
		settingsPanel.add(pixels, "wrap");
		settingsPanel.add(new JLabel());
		settingsPanel.add(mm);
		settingsPanel.add(dpiField, "split 2, width :60:");
		settingsPanel.add(new JLabel("ppp"));
		// The MigLayout grid has three columns: empty labels fill the first column so that radio
		// buttons and spinners line up under their headings.
		settingsPanel.add(new JLabel(Messages.getLocalizedString("word.size"))
				, "gapleft 1u");
		settingsPanel.add(screen, "wrap");
		settingsPanel.add(new JLabel());
		settingsPanel.add(variable, "wrap");
		settingsPanel.add(new JLabel());
		settingsPanel.add(new JLabel(Messages
				.getLocalizedString("word.width")), "gapleft 3u");
		settingsPanel.add(widthSpinner, "width :70:70");
		settingsPanel.add(new JLabel());
		settingsPanel.add(new JLabel(Messages
				.getLocalizedString("word.height")), "gapleft 3u");
		settingsPanel.add(heightSpinner, "width :70:70");

		return settingsPanel;
	}

}
