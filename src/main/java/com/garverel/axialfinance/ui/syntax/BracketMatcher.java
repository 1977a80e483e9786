package com.garverel.axialfinance.ui.syntax;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * L'observateur de caret utilisé pour surligner les couples de parenthèses, crochets, accolades ouvrantes et fermantes.
 * 
 */
public class BracketMatcher implements CaretListener {

	/**
	 * Positions des parenthèses actuellement surlignées (-1 si aucune correspondance).
	 */
	private List<Integer> matches = new ArrayList<Integer>(4);

	/**
	 * Réagit aux mouvements de caret et aux sélections. S'il n'y a pas de sélection et si le curseur se trouve sur une
	 * parenthèse, les parenthèses correspondantes sont surlignées d'une couleur de background spéciale.
	 */
	public void caretUpdate(final CaretEvent e) {
		// Only text components are handled, because the document is read through getDocument().
		if ((e == null) || !(e.getSource() instanceof JTextComponent)) {
			return; // le composant n'existe pas ou ce n'est pas un composant texte
		}
		final JTextComponent comp = (JTextComponent) e.getSource();
		// Restyling is deferred until the event that moved the caret has finished being handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StyledDocument doc = (StyledDocument) comp.getDocument();
				// The previous pair is first returned to the normal style, including when a
				// selection now exists.
				highlightMatches(false, doc); // retire les highlights actuels
				matches.clear();
				// A selection shows no highlight.
				if (e.getDot() == e.getMark()) { // il n'y a pas de sélection
					// cherche des couples de parenthèses devant
					try {
						if (e.getDot() < doc.getLength()) {
							char chr = charAt(doc, e.getDot());
							if (chr == '(' || chr == '{' || chr == '[') {
								char rev = matchingBracket(chr);
								int count = 0;
								// cherche la parenthèse correspondante
								int match = -1;
								// The scan starts on the opening bracket itself, so count reaches
								// 1 at once and nested pairs balance out. For example, in "(a(b))"
								// from 0 the match is 5.
								for (int i = e.getDot(); i < doc.getLength(); i++) {
									char c = charAt(doc, i);
									if (c == chr) {
										count++;
									} else if (c == rev) {
										if (--count == 0) {
											match = i;
											break;
										}
									}
								}
								// Even without a match the opening bracket is recorded. The -1 is
								// skipped when highlighting.
								matches.add(e.getDot()); // highlight la parenthèse ouvrante
								matches.add(match);
							}
						}
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
					// cherche les parenthèses correspondantes derrière
					try {
						// This is checked independently of the forward search, so with ")(" around
						// the caret both pairs are highlighted.
						if (e.getDot() > 0) {
							char chr = charAt(doc, e.getDot() - 1);
							if (chr == ')' || chr == '}' || chr == ']') {
								char rev = matchingBracket(chr);
								int count = 0;
								// cherche la parenthèse correspondante
								int match = -1;
								for (int i = e.getDot() - 1; i >= 0; i--) {
									char c = charAt(doc, i);
									if (c == chr) {
										count++;
									} else if (c == rev) {
										if (--count == 0) {
											match = i;
											break;
										}
									}
								}
								matches.add(e.getDot() - 1); // highlight la parenthèse fermante
								matches.add(match);
							}
						}
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
					highlightMatches(true, doc);
				}
			}
		});
	}

	/**
	 * Récupère juste un caractère à l'index indiqué dans un document. C'est une abréviation pour :
	 * <code>doc.getText(index, 1).charAt(0)</code>.
	 * 
	 * @param doc
	 *            le document avec les données
	 * @param index
	 *            l'index du caractère dans le document
	 * @return le caractère du document à l'index spécifié
	 * @throw BadLocationException si l'index n'est pas valable
	 */
	private char charAt(Document doc, int index) throws BadLocationException {
		// Throws BadLocationException for an index outside the document.
		return doc.getText(index, 1).charAt(0);
	}

	/**
	 * Surligne les paires de parenthèses avec le style de surlignage si <code>highlighted</code> est vrai, sinon leur
	 * réapplique le style normal. Les positions sans parenthèse correspondante (-1) sont ignorées.
	 * 
	 * @param highlighted
	 *            si le composant doit être surligné ou non
	 */
	private void highlightMatches(boolean highlighted, StyledDocument doc) {
		if (matches.isEmpty())
			return; // rien à faire
		Style marker;
		// Style 18 restores plain text. replace=true removes the highlight background completely.
		marker = doc.getStyle(StyleNames.NAMES[highlighted ? 22 : 18]);
		for (int pos : matches) {
			if (pos != -1)
				doc.setCharacterAttributes(pos, 1, marker, true);
		}
	}

	/**
	 * Récupère le caractère de parenthèse correspondant à un caractère donné. "(" retourne ")", et vice versa. Les
	 * parenthèses carrés et les accolades sont également pris en compte.
	 * 
	 * @param ch
	 * @throws IllegalArgumentException
	 *             si <code>ch</code> n'est pas une parenthèse
	 */
	private char matchingBracket(char ch) {
		switch (ch) {
		case ')':
			return '(';
		case ']':
			return '[';
		case '}':
			return '{';
		case '(':
			return ')';
		case '[':
			return ']';
		case '{':
			return '}';
		default:
			throw new IllegalArgumentException("Le caractère spécifié n'est pas une parenthèse");
		}
	}
}
