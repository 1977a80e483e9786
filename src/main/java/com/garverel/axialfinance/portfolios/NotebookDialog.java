/*
 * Shows a fixed-size 400x300 window for editing a position's free-text comment. The comment sits
 * in a styled text pane whose document is built with a 500-character limit. The stored comment is
 * loaded into the pane when the window opens. Closing the window copies the pane's text back into
 * the position and saves the position through the portfolio DAO. Edits are therefore persisted
 * only when the window closes, and each close triggers one save.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.LimitedDocument;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.UndoRedoSupport;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowCloseListener;

import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class NotebookDialog extends JFrame {

   
   public NotebookDialog(final Position2 positionSec) {
	   
	   Icons.applyDefaultIcons(this);
	   setTitle(Messages.getLocalizedString("lib.notebook")+" : "+positionSec.getStock().getName());
	   setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	   
	   // The document is built with MAX_TEXT_LENGTH (500) as its limit, and the same instance is
	   // shared by the pane and the later insertString call.
	   final LimitedDocument limitedDoc = new LimitedDocument(NotebookDialog.MAX_TEXT_LENGTH);
	   final SimpleAttributeSet attrs = new SimpleAttributeSet();
	   StyleConstants.setFontFamily(attrs, "SansSerif");
	   StyleConstants.setFontSize(attrs, 14);
	   StyleConstants.setForeground(attrs, UIManager.getColor("TextPane.foreground"));
	   final JTextPane area = new JTextPane(limitedDoc);

       area.setCaretPosition(0);
       // With replace set to true, these attributes become the pane's character attributes on the
       // still-empty document: SansSerif 14 in the look-and-feel's text pane foreground colour.
       area.setCharacterAttributes(attrs, true);
       area.setMargin(new Insets(5,5,5,5));
       
       // The listener captures the same position object that was passed in, so closing the window
       // changes that object and then saves it.
       addWindowListener(new WindowCloseListener( event -> {
    	   	positionSec.setComment(area.getText());
    		PortfolioDao.getInstance().updatePosition(positionSec);
       }));

       getContentPane().setLayout(new MigLayout("fill"));
       getContentPane().add(new JScrollPane(area),"grow");
       try
       {
           // Offset 0 is a valid position in the new document, and the text is inserted with the
           // same attributes used for typing.
           limitedDoc.insertString(0, positionSec.getComment(), attrs);
       }
       catch (BadLocationException e){
       }
       
       UndoRedoSupport.install(area);
       
       this.setSize(400, 300);
       // The size is set before centring, so the centring step uses the final 400x300 dimensions.
       WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(),this);
       this.setResizable(false);
   }
   
   private static final int MAX_TEXT_LENGTH = 500;
   
}
