/*
 * Adds editor-style key bindings to a Swing text component: keyPressed dispatches on key code and
 * modifiers to word deletion, clipboard actions, four-space tab insertion, smart Home/End and
 * indent-keeping Enter. Each helper reads the document one character at a time through charAt,
 * scanning backward or forward from the caret and stopping at a line break. A key event is
 * consumed only when a helper actually moved the caret or changed text, so otherwise the
 * component's default handling still runs. Impossible moves and location errors give the
 * look-and-feel's error feedback.
 */
package com.garverel.axialfinance.ui.syntax;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class EditorKeyHandler extends KeyAdapter
{

	/**
	 * Component whose caret and document every handler reads and edits.
	 */
	private JTextComponent editor;
	
	public EditorKeyHandler(JTextComponent editor) {
		this.editor = editor;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// A key whose modifier check fails reaches break without being consumed, so the
		// component's own binding for it still applies.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_BACK_SPACE:
				if (e.isControlDown()) {
					deleteWordBackward(e);
					e.consume();
				}
				break;
			case KeyEvent.VK_DELETE:
				if (e.isShiftDown()) {
					// The DefaultEditorKit actions take their target from the event source when it
					// is a text component, so the source is passed on unchanged.
					new DefaultEditorKit.CutAction().actionPerformed(
							new ActionEvent(e.getSource(), 0, null));
					e.consume();
				} else if (e.isControlDown()) {
					deleteWordForward(e);
					e.consume();
				}
				break;
			case KeyEvent.VK_INSERT:
				if (e.isShiftDown()) {
	    			new DefaultEditorKit.PasteAction().actionPerformed(
	    					new ActionEvent(e.getSource(), 0, null));
	    			e.consume();
				} else if (e.isControlDown()) {
		    		new DefaultEditorKit.CopyAction().actionPerformed(
		    				new ActionEvent(e.getSource(), 0, null));
		    		e.consume();
				}
				break;
			case KeyEvent.VK_TAB:
				try {
					if (editor.isEditable()) {
						// The four spaces go in at the caret position; any selection is left in
						// place rather than replaced.
						editor.getDocument().insertString(editor.getCaretPosition(), "    ", null);
						e.consume();
					} else {
						// The event is not consumed here, so the default Tab handling still runs
						// after the feedback.
						UIManager.getLookAndFeel().provideErrorFeedback(editor);
					}
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
				break;
			case KeyEvent.VK_HOME:
				// getModifiers() == 0 means no Shift, Ctrl, Alt or Meta is held, so modified Home
				// keeps its default behavior.
				if (e.getModifiers() == 0) {
					moveHome(e);
				}
				break;
			case KeyEvent.VK_END:
				if (e.getModifiers() == 0) {
					moveEnd(e);
				}
				break;
			case KeyEvent.VK_ENTER:
				if (e.getModifiers() == 0) {
		    		duplicateLine(e);
		    	}
				break;
		}
	}

	private void moveHome(KeyEvent e) {
		try {
			int endCaretPos = editor.getCaretPosition();
			char c;
			Document doc = editor.getDocument();
			// At a line start the caret jumps forward to the first non-whitespace character, e.g.
			// on "  x" from column 0 it lands on column 2; on a blank line nothing is consumed.
			if (endCaretPos == 0 || (charAt(doc, endCaretPos - 1)) == '\n' || (charAt(doc, endCaretPos - 1)) == '\n') {
				int idx = -1;
				boolean end = false;
				for (int i = endCaretPos; i < doc.getLength() && !end; i++) {
					c = charAt(doc, i);
					if (!Character.isWhitespace(c)) {
						idx = i;
						end = true;
					} else if (c == '\n' || c == '\r') {
						end = true;
					}
				}
				if (idx != -1) {
					editor.setCaretPosition(idx);
					e.consume();
				}
			} else {
				int startIdx = -1;
				boolean end = false;
				// Each non-blank seen going back overwrites startIdx, so it ends on the line's
				// first non-blank; if only blanks precede the caret nothing is consumed and the
				// default Home goes to column 0.
				for (int i = editor.getCaretPosition() - 1; i >= 0 && !end; i--) {
					c = charAt(doc, i);
					if (!Character.isWhitespace(c)) {
						startIdx = i;
					} else if (c == '\n' || c == '\r') {
						end = true;
					}
				}
				if (startIdx != -1) {
					editor.setCaretPosition(startIdx);
					e.consume();
				}
			}
		} catch (BadLocationException e1) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
			e1.printStackTrace();
		}
	}

	private void moveEnd(KeyEvent e) {
		try {
			int beginCaretPos = editor.getCaretPosition();
			char c;
			Document doc = editor.getDocument();
			// At a line end or the document end, the caret moves back to just after the last
			// non-whitespace character, skipping trailing blanks.
			if (beginCaretPos == doc.getLength() || (charAt(doc, beginCaretPos)) == '\n' || (charAt(doc, beginCaretPos)) == '\n') {
				int idx = -1;
				boolean end = false;
				for (int i = editor.getCaretPosition() - 1; i >= 0 && !end; i--) {
					c = charAt(doc, i);
					if (!Character.isWhitespace(c)) {
						idx = i;
						end = true;
					} else if (c == '\n' || c == '\r') {
						end = true;
					}
				}
				if (idx != -1) {
					editor.setCaretPosition(idx + 1);
					e.consume();
				}
			} else {
				int endIdx = -1;
				boolean end = false;
				// endIdx keeps the last non-blank before the break and the caret goes one past it,
				// e.g. "ab  " with the caret at 0 gives caret 2; if only blanks follow, the
				// default End runs.
				for (int i = editor.getCaretPosition(); i < doc.getLength() && !end; i++) {
					c = charAt(doc, i);
					if (!Character.isWhitespace(c)) {
						endIdx = i;
					} else if (c == '\n' || c == '\r') {
						end = true;
					}
				}
				if (endIdx != -1) {
					editor.setCaretPosition(endIdx + 1);
					e.consume();
				}
			}
		} catch (BadLocationException e1) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
			e1.printStackTrace();
		}
	}

	public void deleteWordBackward(KeyEvent e) {
		// Read-only or missing editors get feedback and the event is left unconsumed.
		if (editor == null || !editor.isEditable()) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
	            return;
		}
		try {
			int endCaretPos = editor.getCaretPosition();
			char c;
			Document doc = editor.getDocument();
			boolean end = false;
			int startPos = -1;
			int keepScriptType = -1;
			// The class of the character just before the caret decides what goes, e.g. "foo bar|"
			// removes "bar" and "foo  |" removes the two spaces. A line break is removed only when
			// it is that first character; the scan then carries on through the whitespace before
			// it and stops at the next break.
			for (int i = endCaretPos; i > 0 && !end; i--) {
				c = charAt(doc, i- 1);
				if (keepScriptType == -1) {
					keepScriptType = charClass(c);
				}
				if ((c == '\n' || c == '\r') && i < endCaretPos) {
					end = true;
				} else if (keepScriptType == charClass(c)) {
					startPos = i - 1;
				} else {
					end = true;
				}
			}
			if (startPos != -1) {
				editor.getDocument().remove(startPos, endCaretPos - startPos);
			} else {
				UIManager.getLookAndFeel().provideErrorFeedback(editor);
			}
		} catch (BadLocationException e1) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
		}
	}

	public void deleteWordForward(KeyEvent e) {
		if (editor == null || !editor.isEditable()) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
	            return;
		}
		try {
			int beginCaretPos = editor.getCaretPosition();
			char c;
			Document doc = editor.getDocument();
			boolean end = false;
			int endPos = -1;
			int keepScriptType = -1;
			// Mirror of the backward scan: endPos is one past the last character of the caret's
			// class, e.g. "|foo.bar" removes "foo".
			for (int i = beginCaretPos; i < doc.getLength() && !end; i++) {
				c = charAt(doc, i);
				if (keepScriptType == -1) {
					keepScriptType = charClass(c);
				}
				if ((c == '\n' || c == '\r') && i > beginCaretPos) {
					end = true;
				} else if (keepScriptType == charClass(c)) {
					endPos = i + 1;
				} else {
					end = true;
				}
			}
			if (endPos != -1) {
				editor.getDocument().remove(beginCaretPos, endPos - beginCaretPos);
			} else {
				UIManager.getLookAndFeel().provideErrorFeedback(editor);
			}
		} catch (BadLocationException e1) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
		}
	}

	/**
	 * 0 for whitespace, 1 for letters and digits, 2 for anything else; a run of equal class counts
	 * as one word for deletion.
	 */
	private int charClass(char c) {
		if (!Character.isWhitespace(c)) {
			if (Character.isLetterOrDigit(c)) {
				return 1;
			}
			return 2;
		}
		return 0;
	}

	/**
	 * Inserts a line break followed by the current line's leading
	 * whitespace.
	 */
	private void duplicateLine(KeyEvent e) {
		if (editor == null || !editor.isEditable()) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
	            return;
		}
		try {
			Document doc = editor.getDocument();
			char c;
			int beginIdx = -1;
			boolean end = false;
			int endIdx = editor.getCaretPosition();
			// Going back, endIdx ends on the line's first non-blank, so t is the indentation, e.g.
			// "    foo|" inserts "\n    "; on a blank line endIdx stays at the caret and the whole
			// line up to it is copied.
			for (int i = editor.getCaretPosition() - 1; i >= 0 && !end; i--) {
				c = charAt(doc, i);
				if (!Character.isWhitespace(c)) {
					endIdx = i;
				} else if (c == '\n' || c == '\r') {
					end = true;
					beginIdx = i + 1;
				}
			}
			// On the first line no break precedes the caret, so beginIdx stays -1, nothing is
			// inserted and Enter falls to the default action.
			if (beginIdx != -1 && endIdx != -1) {
				String t = doc.getText(beginIdx, endIdx - beginIdx);
				editor.getDocument().insertString(editor.getCaretPosition(), "\n" + t, null);
				e.consume();
			}
		} catch (BadLocationException e1) {
			UIManager.getLookAndFeel().provideErrorFeedback(editor);
			e1.printStackTrace();
		}
	}
	
    /**
     * Returns the character at pos in the document.
     */
    private char charAt(Document doc, int pos) throws BadLocationException 
    {
	// Out-of-range positions raise BadLocationException, which each caller turns into error
	// feedback.
	return doc.getText(pos, 1).charAt(0);
    }
	
}
