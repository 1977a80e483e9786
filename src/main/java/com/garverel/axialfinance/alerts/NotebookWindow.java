/*
 * Shows a small notes window for one stock. The constructor builds a text pane over a
 * length-limited document and fills it with the note stored in StockNoteCache under the stock's
 * id. Both the close button and the window-close listener write the text back to that cache. After
 * saving, an optional listener receives an ActionEvent whose source is the stock and whose command
 * is "update.nota". showNear centers the window on a component and brings it to the front.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.LimitedDocument;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.persistence.StockNoteCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.UndoRedoSupport;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Petit bloc-notes associé à un titre.
 */
public class NotebookWindow 
{
	private PanelFrame window;
	private Stock stock;
	private JTextPane textPane;
	/**
	 * Character limit handed to the LimitedDocument that backs the text pane.
	 */
	private static final int MAX_CHARS = 1000000;	
	private LimitedDocument document;

	private ActionListener listener;
	
	/** Crée le bloc-notes.
	 * @param stock Le titre pour lequel on va récupérer / sauvegarder les notes.
	 */
	public NotebookWindow(Stock stock)
	{
		window = new PanelFrame(Messages.getLocalizedString("lib.notebook") + " : " + stock.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		window.setSize(new Dimension(450, 300));
		Icons.applyDefaultIcons(window);
		
		this.stock = stock;

		document = new LimitedDocument(MAX_CHARS);
		
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, "SansSerif"); //$NON-NLS-1$
		StyleConstants.setFontSize(attributes, 12);
		StyleConstants.setForeground(attributes, UIManager.getColor("TextPane.foreground")); //$NON-NLS-1$
		
		textPane = new JTextPane(document);
		textPane.setCaretPosition(0);
		// Sets the attributes used for typed text; loadNote builds the same font, size and color
		// for the stored note, so typed and loaded text look alike.
		textPane.setCharacterAttributes(attributes, true);
        textPane.setMargin(new Insets(5, 5, 5, 5));      
            
		JScrollPane scrollPane = new JScrollPane(textPane);

		JPanel upperPanel = new JPanel(new GridLayout(1,1));
		upperPanel.add(scrollPane); 

		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close")); //$NON-NLS-1$

		// The listener field is read when the button is clicked, so a listener set through
		// setListener after construction still gets notified.
		closeButton.addActionListener(e -> 
		{
			StockNoteCache.getInstance().setNota(stock.getId(), textPane.getText());
			
			if (listener != null)
			{
				listener.actionPerformed(new ActionEvent(stock, 0, "update.nota")); //$NON-NLS-1$
			}
			window.dispose(); 
		});
			
		window.addCentre(upperPanel);
		window.addBas(closeButton);
		// Repeats the close button's save and notification for the event passed on by
		// WindowCloseListener2, but without calling dispose.
		window.addWindowListener(new WindowCloseListener2(e -> {
			StockNoteCache.getInstance().setNota(stock.getId(), textPane.getText());
			
			if (listener != null)
			{
				listener.actionPerformed(new ActionEvent(stock, 0, "update.nota")); //$NON-NLS-1$
			}
			}));

		// Runs after the text pane exists, because it inserts into the document that the pane
		// already displays.
		loadNote();
		
		UndoRedoSupport.install(textPane);
	}
	
	public void showNear(Component dessous)
	{
		WindowPlacement.centerOnComponent(dessous, window);
	    this.window.setVisible(true);
	    this.window.toFront();
	}

	/** Indique un objet à notifier de la fermeture de la fenêtre, et donc de la modification du texte. 
	 * @param listener l'objet à notifier
	 */
	public void setListener(ActionListener listener) 
	{
		this.listener = listener;
	}

	private void loadNote()
	{
		String note = StockNoteCache.getInstance().getNota(stock.getId());
		
		// A stock with no saved note opens with an empty pane instead of failing on null.
		if (note == null) note = ""; //$NON-NLS-1$

		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, "SansSerif"); //$NON-NLS-1$
		StyleConstants.setFontSize(attributes, 12);
		StyleConstants.setForeground(attributes, UIManager.getColor("TextPane.foreground")); //$NON-NLS-1$
		
		try 
		{
			// Inserts at offset 0 of the document built in the constructor; a BadLocationException
			// is only printed.
			document.insertString(0, note, attributes);
		} 
		catch (BadLocationException e) 
		{
			e.printStackTrace();
		}
	}
}
