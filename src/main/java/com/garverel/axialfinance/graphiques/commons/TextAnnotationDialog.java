/*
 * Edits an annotation's text, font family and bold/italic flags in a modal dialog. The fields
 * start from the object's current values, and the family falls back to the chart font's family.
 * The OK handler writes all three back before notifying the optional listener, and Cancel closes
 * without touching the object.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Dialogue de saisie du texte d'une annotation et de sa police. À la validation, le texte est
 * enregistré dans l'objet et l'écouteur est prévenu (commande "edit.text", source l'objet).
 */
public class TextAnnotationDialog {

	private final Component owner;
	private final BaseChartPanel chart;
	private final ObjetGraphique graphic;
	/**
	 * May stay null, and the handler reads it only when OK is clicked; in that case OK just
	 * updates the object.
	 */
	private ActionListener listener;

	public TextAnnotationDialog(Component owner, BaseChartPanel chart, ObjetGraphique graphic) {
		this.owner = owner;
		this.chart = chart;
		this.graphic = graphic;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Affiche le dialogue (modal).
	 */
	public void show() {
		DialogFrame dialog = DialogFrame.createDialog(Messages.getLocalizedString("verb.modify"), owner);

		JTextArea text = new JTextArea(graphic.getLibelle(), 4, 30);
		text.setLineWrap(true);
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		JComboBox<String> familyBox = new JComboBox<String>(families);
		// A null family means the object has no font of its own yet, so the chart settings' font
		// family is preselected instead.
		familyBox.setSelectedItem(graphic.getFontFamily() != null ? graphic.getFontFamily() : chart.getSettings().getFont().getFamily());
		// Bold and italic are separate bits of the stored style (Font.BOLD is 1, Font.ITALIC is
		// 2), so a stored 3 checks both boxes.
		JCheckBox bold = new JCheckBox(Messages.getLocalizedString("word.bold"), (graphic.getFontStyle() & Font.BOLD) != 0);
		JCheckBox italic = new JCheckBox(Messages.getLocalizedString("word.italic"), (graphic.getFontStyle() & Font.ITALIC) != 0);
		bold.setOpaque(false);
		italic.setOpaque(false);

		JPanel panel = new JPanel(new MigLayout("wrap 1, fill"));
		panel.setOpaque(false);
		panel.add(new JScrollPane(text), "grow");
		panel.add(new JLabel(Messages.getLocalizedString("word.font")), "split 4");
		panel.add(familyBox);
		panel.add(bold);
		panel.add(italic);

		JButton ok = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		ok.addActionListener(e -> {
			graphic.setLibelle(text.getText());
			graphic.setFontFamily((String) familyBox.getSelectedItem());
			// Rebuilds the style from the two boxes only: bold alone gives 1, both give 3, and
			// neither gives 0 (Font.PLAIN).
			graphic.setFontStyle((bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0));
			// The dialog is disposed before the listener runs, so the listener works after the
			// window is gone.
			dialog.dispose();
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(graphic, ActionEvent.ACTION_PERFORMED, "edit.text"));
			}
		});
		JButton cancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		cancel.addActionListener(e -> dialog.dispose());

		dialog.addCentre(panel);
		dialog.addBas(ok, cancel);
		dialog.setPack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
