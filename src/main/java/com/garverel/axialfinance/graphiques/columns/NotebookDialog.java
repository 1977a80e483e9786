/*
 * Opens a window with a text pane where the user edits a free-form note for one stock, preloaded
 * from StockInfoCache under the key "user.nota". Closing the window writes the pane's text back
 * under the same key. If a save listener was set, it then receives an ActionEvent with command
 * "table.repaint". Callers build the dialog, may call setSaveListener, and then call show, which
 * centres the resizable window on the parent component.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.LimitedDocument;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.persistence.StockInfoCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.UndoRedoSupport;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class NotebookDialog
{
	private PanelFrame window;
	private Component  parent;
	private JTextPane  textPane;
	/**
	 * Passed to the constructor of the LimitedDocument that backs the text pane.
	 */
	static final int   MAX_CHARS = 1000000;
	private LimitedDocument document;
	private ActionListener saveListener;
	
	public NotebookDialog(final Component thisParent, final Stock stock)
	{
		parent = thisParent;
		window = new PanelFrame(Messages.getLocalizedString("lib.notebook") + " : " + stock.getName());
		document = new LimitedDocument(MAX_CHARS);
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, "SansSerif");
		StyleConstants.setFontSize(attributes, 14);
		StyleConstants.setForeground(attributes, UIManager.getColor("TextPane.foreground"));
		textPane = new JTextPane(document);
		textPane.setCaretPosition(0);
		// These 14-point attributes are set on the pane itself, while the loaded note is inserted
		// further down with its own 12-point attribute set.
		textPane.setCharacterAttributes(attributes, true);
		textPane.setMargin(new Insets(5, 5, 5, 5));
		final JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(500, 300));
		final JButton exitButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		exitButton.addActionListener(new CloseWindowAction(window));
		window.addCentre(scrollPane);
		window.addBas(exitButton);
		insertInitialText(StockInfoCache.getInstance().getStockInfo(stock, "user.nota"));
		window.addWindowListener(new WindowCloseListener(e -> 
		{//onClose
			// The note is written back in this close handler. saveListener is read only when the
			// handler runs, so setSaveListener may be called at any time after construction.
			StockInfoCache.getInstance().setStockInfo(stock, "user.nota", textPane.getText());
			if(saveListener != null)
			{
				this.saveListener.actionPerformed(new ActionEvent(NotebookDialog.this, 0, "table.repaint"));
			}
		}
		));
		UndoRedoSupport.install(textPane);
	}

	public void setSaveListener(ActionListener actionListener) 
	{
		this.saveListener = actionListener; 
	}

	public void show() 
	{
		// pack runs first so that the window's width and height are known for centring. The parent
		// must be showing on screen for getLocationOnScreen.
		window.pack();
		final Point location = this.parent.getLocationOnScreen();
		// With the parent at (100, 200) sized 800x600 and a 500x300 window, x = 100 + 150 = 250
		// and y = 200 + 150 = 350.
		final int x = (int) location.getX() + (this.parent.getWidth() - this.window.getWidth()) / 2;
		final int y = (int) location.getY() + (this.parent.getHeight() - this.window.getHeight()) / 2;
		this.window.setLocation(x, y);
		this.window.setResizable(true);
		this.window.setVisible(true);
	}
	
	private void insertInitialText(final String initialText)
	{
		String text = initialText;
		// A stock with no stored note starts with an empty document.
		if (text == null)
		{
			text = "";
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, "SansSerif");
		StyleConstants.setFontSize(attributes, 12);
		StyleConstants.setForeground(attributes, UIManager.getColor("TextPane.foreground"));
		try
		{
			document.insertString(0, text, attributes);
		}
		catch (BadLocationException e)
		{
			System.err.println("Impossible d'ins\u00e9rer le texte initial.");
		}
	}
}
