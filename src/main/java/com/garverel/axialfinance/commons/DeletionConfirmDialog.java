package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.commun.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panneau de saisie du mot d'annulation pour confirmer une annulation ou une
 * suppression.
 */
public class DeletionConfirmDialog extends JDialog {
	// Textfield de réponse
	private JTextField answerField;
	// Valeur de retour du panneau: vaut 0 (cancel) par défaut, ou 1 (ok) si la
	// saisie est valide
	private int result = 0;
	// Le mot à saisir
	private String expectedWord;

	{
		// Instance initializer runs before the constructor bodies, so expectedWord is set before
		// buildLayout() builds label l2 with it.
		expectedWord = Messages.getLocalizedString("verb.cancel").toUpperCase(); //$NON-NLS-1$
	}

	/**
	 * Constructeur depuis une fenêtre mère
	 * 
	 * @param frame la fenêtre mère
	 * @param modal true si le dialogue est modal
	 */
	public DeletionConfirmDialog(JFrame frame, boolean modal) {
		super(frame, Messages.getLocalizedString("word.deletion"), modal); //$NON-NLS-1$
		// buildLayout() assigns answerField, which checkAnswer() reads, so it must run in every
		// constructor.
		buildLayout();
	}

	/**
	 * Constructeur depuis un dialog mère
	 * 
	 * @param dialog le dialogue mère
	 * @param modal true si le dialogue est modal
	 */
	public DeletionConfirmDialog(DialogFrame dialog, boolean modal) {
		super(dialog, Messages.getLocalizedString("word.deletion"), modal); //$NON-NLS-1$
		buildLayout();
	}

	/**
	 * Composition du layout
	 */
	private void buildLayout() {
		// Texte d'instruction 1
		JPanel p1 = new JPanel(new GridBagLayout());
		JLabel l1 = new JLabel(Messages.getLocalizedString("mes.frmcancel1")); //$NON-NLS-1$
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setFont(FontFactory.labelFont());
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 3;
		c1.ipadx = 10;
		p1.add(l1, c1);
		// Texte d'instruction 2
		JLabel l2 = new JLabel(Messages.getLocalizedString("mes.frmcancel2") //$NON-NLS-1$
				+ " :   " + expectedWord); //$NON-NLS-1$
		l2.setHorizontalAlignment(SwingConstants.CENTER);
		l2.setFont(FontFactory.labelFont());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.gridwidth = 3;
		c2.ipadx = 10;
		p1.add(l2, c2);
		// Texte d'instruction 3
		JLabel l3 = new JLabel(Messages.getLocalizedString("mes.frmcancel3")); //$NON-NLS-1$
		l3.setHorizontalAlignment(SwingConstants.CENTER);
		l3.setFont(FontFactory.regularFont());
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.gridwidth = 3;
		c3.ipadx = 10;
		p1.add(l3, c3);
		// Textfield de saisie du mot
		answerField = new JTextField();
		answerField.setHorizontalAlignment(JTextField.CENTER);
		answerField.setPreferredSize(new Dimension(70, 20));
		answerField.setFont(FontFactory.regularFont());
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 3;
		c4.gridwidth = 3;
		c4.ipadx = 10;
		p1.add(answerField, c4);
		// Pressing Enter in the field validates like the OK button.
		answerField.addActionListener(e -> checkAnswer());
		// Bouton close
		JButton closeButton = Buttons.createButton(Messages
				.getLocalizedString("verb.close")); //$NON-NLS-1$
		// Closing leaves result at 0, so callers read it as a cancel.
		closeButton.addActionListener(e -> dispose());
		// Bouton ok
		JButton okButton = Buttons.createButton(Messages
				.getLocalizedString("word.ok")); //$NON-NLS-1$
		okButton.addActionListener(e -> checkAnswer());
		// Panneau boutons
		JPanel p2 = new JPanel(new GridBagLayout());
		GridBagConstraints bc1 = new GridBagConstraints();
		bc1.gridx = 0;
		bc1.gridy = 0;
		p2.add(okButton, bc1);
		JLabel sp = new JLabel();
		sp.setPreferredSize(new Dimension(10, 40));
		GridBagConstraints bc2 = new GridBagConstraints();
		bc2.gridx = 1;
		bc2.gridy = 0;
		p2.add(sp, bc2);
		GridBagConstraints bc3 = new GridBagConstraints();
		bc3.gridx = 2;
		bc3.gridy = 0;
		p2.add(closeButton, bc3);
		JLabel sp2 = new JLabel();
		sp2.setPreferredSize(new Dimension(14, 40));
		GridBagConstraints bc4 = new GridBagConstraints();
		bc4.gridx = 3;
		bc4.gridy = 0;
		p2.add(sp2, bc4);
		JPanel ppb = new JPanel(new BorderLayout());
		ppb.add(p2, BorderLayout.EAST);
		// Panneau général interne
		Container cont = getContentPane();
		cont.setLayout(new BorderLayout());
		cont.add(p1, BorderLayout.CENTER);
		cont.add(ppb, BorderLayout.SOUTH);
		// Dimensions du dialogue
		int w = 300;
		int h = 170;
		// Caractéristiques de l'écran
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int sw = dim.width;
		int sh = dim.height;
		// Positionnement de la fenêtre
		setSize(w, h);
		// Centred on the whole screen rather than on the parent window.
		setLocation((sw - w) / 2, (sh - h) / 2);
		// Options
		setResizable(false);
	}

	/**
	 * Retourne le résultat de la saisie, 0 ou 1
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Teste la validité du mot saisi
	 */
	private void checkAnswer() {
		// Only surrounding spaces are trimmed; the comparison is case-sensitive against the
		// upper-cased word, so lower-case input is refused.
		if (expectedWord.equals(answerField.getText().trim())) {
			// result becomes 1 only here; a wrong answer keeps the dialog open and result
			// unchanged.
			result = 1;
			dispose();
		} else
			JOptionPane.showMessageDialog(
					this,
					Messages.getLocalizedString("mes.enterwrong"),
					Messages.getLocalizedString("word.error"),
					JOptionPane.ERROR_MESSAGE);
	}

}
