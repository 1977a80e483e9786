/*
 * Shows a single text message in a dialog window with an OK button. The constructor builds the
 * layout and hands the content panel to the dialog's centre area and the button to its bottom
 * area. Nothing appears until show() is called. show() sizes the dialog, centres it on the
 * platform window from ContexteBourse, and then makes it visible, so one instance can be built
 * early and shown later.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageBox {

    /** Dialog window. */
    private DialogFrame dialog;
    
    /**
     * The message string goes into a JLabel unchanged, so its length alone sets the dialog's width
     * once packed.
     */
    public MessageBox( String message ){
        
        // Configure the MessageBox dialog window
        String dialog_title = Messages.getLocalizedString("word.message");
        dialog = new DialogFrame(dialog_title);
        dialog.setModal(false);
        
        // Build the MessageBox dialog window
        JPanel content = new JPanel(new GridBagLayout());
        
        // left margin
        JLabel leftMargin = new JLabel();
        // This empty label sits in row 0, column 0, above the message in row 1, so its 10x15
        // preferred size adds vertical space above the text.
        leftMargin.setPreferredSize(new Dimension(10, 15)); // 10 px de marge
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        content.add(leftMargin, gbc);
        
        // message
        JLabel messageLabel = new JLabel(message);
        // Fresh constraints keep the row 0 values from carrying over to the message cell.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        content.add(messageLabel, gbc);
        
        // Ok button
        JButton button = Buttons.createButton("OK"); 
        // The listener gets the dialog instance itself, so the button acts on this window only.
        button.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(content);
        dialog.addBas( button );
    }

    /**
     * Show message box window.
     */
    public void show() {
        
        // Sizing runs before placement because centring is computed from the dialog's dimensions.
        dialog.setPack();
        
        // Place the dialog window on the main window
        WindowPlacement.centerOnComponent( ContexteBourse.getPlatform() , dialog);
        dialog.setVisible(true);
    }
}
