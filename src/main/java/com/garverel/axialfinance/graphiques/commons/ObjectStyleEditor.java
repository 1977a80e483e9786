/*
 * Opens a dialog over a graphic object's LineStyle with colour, thickness and dash pickers plus a
 * label field. Once the dialog is closed, it writes the label and a stock back to the object. The
 * three pickers all receive the same style instance, and the text field is read only after
 * setVisible returns.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.icons.ColorButton;
import com.garverel.axialfinance.graphiques.icons.ColorMenu;
import com.garverel.axialfinance.graphiques.icons.DashButton;
import com.garverel.axialfinance.graphiques.icons.DashMenu;
import com.garverel.axialfinance.graphiques.icons.LineStyleIconLabel;
import com.garverel.axialfinance.graphiques.icons.ThicknessMenu;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialogue de modification du style d'un objet graphique : couleur, épaisseur, pointillés et
 * libellé. Les changements de style s'appliquent à l'objet au fil de la saisie.
 */
public class ObjectStyleEditor {

	/**
	 * owner parents and positions the dialog, and layer supplies the stock written back at the
	 * end.
	 */
	private final Component owner;
	private final ObjetGraphique graphic;
	private final ChartPanel layer;

	public ObjectStyleEditor(Component owner, ObjetGraphique graphic, ChartPanel layer) {
		this.owner = owner;
		this.graphic = graphic;
		this.layer = layer;
	}

	/**
	 * Affiche le dialogue (modal) et applique le libellé à sa fermeture.
	 */
	public void showDialog() {
		// The true argument makes getTitre return the type title with a capital first letter.
		DialogFrame dialog = DialogFrame.createDialog(ObjetGraphique.getTitre(graphic.getType(), true), owner);
		LineStyle style = graphic.getStyle();

		JPanel panel = new JPanel(new MigLayout("wrap 2", "[right][left]"));
		panel.setOpaque(false);

		ColorButton colorButton = new ColorButton(style, 0, 27, 18);
		colorButton.setPopupMenu(new ColorMenu(style, null, colorButton));
		panel.add(new JLabel(Messages.getLocalizedString("word.color")));
		panel.add(colorButton);

		LineStyleIconLabel thicknessButton = new LineStyleIconLabel(style, 0, 50, 18);
		thicknessButton.setPopupMenu(new ThicknessMenu(LineStyle.THICKNESS, style, null, thicknessButton));
		panel.add(new JLabel(Messages.getLocalizedString("word.thickness")));
		panel.add(thicknessButton);

		DashButton dashButton = new DashButton(style, 0, 50, 18);
		dashButton.setPopupMenu(new DashMenu(style, null, dashButton));
		panel.add(new JLabel(Messages.getLocalizedString("word.style")));
		panel.add(dashButton);

		JTextField libelleField = new JTextField(graphic.getLibelle(), 20);
		panel.add(new JLabel(Messages.getLocalizedString("word.label")));
		panel.add(libelleField);

		JButton close = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		close.addActionListener(e -> dialog.dispose());
		dialog.addCentre(panel);
		dialog.addBas(close);
		dialog.setPack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);

		// Reached after the modal dialog closes. There is no cancel, so whatever text the field
		// holds is kept, including an empty string.
		graphic.setLibelle(libelleField.getText());
		// The layer's stock replaces the object's when the layer has one; otherwise the object
		// keeps its current stock.
		graphic.setStock(layer.getStock() != null ? layer.getStock() : graphic.getStock());
	}
}
