/*
 * Displays a small popup with a read-only field for the available margin, followed by the account
 * currency. The constructor only lays out the title, the field and a close button, and it leaves
 * the field empty. refreshAvailable fills the field from the value of the portfolio on the current
 * portfolio screen. Callers therefore construct the dialog, call refreshAvailable and then show,
 * as the stock order dialog does.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Popup window to help user know his available margin
 */
public class MarginDialog {
    
    /**
     * Written only by refreshAvailable; it stays empty if that method is never called.
     */
    private JTextField availableField;
    private DialogFrame frame = new DialogFrame(Messages.getLocalizedString("titre.frmmargin"));

    public MarginDialog() {

        // ===== title panel: spacer above the title
        JPanel par = new JPanel(new GridBagLayout());
        GridBagConstraints pcc;

        // Empty 10 by 10 label at grid row 0 that serves as a spacer above the title at row 1.
        JLabel iconlabel = new JLabel();
        iconlabel.setPreferredSize(new Dimension(10,10));
        pcc = new GridBagConstraints(); 
        pcc.gridx = 0;
        pcc.gridy = 0;
        par.add(iconlabel, pcc);

        JLabel titlabel = new JLabel(Messages.getLocalizedString("lib.frmavailmargin"));
        titlabel.setHorizontalAlignment(SwingConstants.CENTER);        
        pcc = new GridBagConstraints(); 
        pcc.gridx = 0;
        pcc.gridy = 1;
        pcc.anchor = GridBagConstraints.CENTER;

        par.add(titlabel, pcc);
        frame.addTitre(par);

        // ===== available margin and currency
        par = new JPanel(new GridBagLayout());
        // Fixed 240 by 40 panel that holds the value field and the currency label side by side.
        par.setPreferredSize(new Dimension(240,40));

        availableField = new JTextField("");
        availableField.setPreferredSize(new Dimension(110,20));
        availableField.setHorizontalAlignment(SwingConstants.CENTER);
        // Display only: the user cannot type in the margin value.
        availableField.setEditable(false);
        pcc = new GridBagConstraints(); 
        pcc.gridx = 1;
        pcc.gridy = 0;
        par.add(availableField, pcc);
        
        CurrencyDao cdao = new CurrencyDao();
        // The currency comes from CurrencyDao once, at construction, and two leading spaces
        // separate it from the field.
        JLabel currencylabel = new JLabel("  " + cdao.getCurrency());
        currencylabel.setPreferredSize(new Dimension(40, 30));
        currencylabel.setHorizontalAlignment(SwingConstants.LEFT);
        pcc = new GridBagConstraints(); 
        pcc.gridx = 2;
        pcc.gridy = 0;
        par.add(currencylabel, pcc);
        
        // ===== close button
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(frame));
        frame.addCentre(par);
        frame.addBas(closeButton);

    }

    /**
     * Packs the frame, centres it on the main platform window and shows it.
     */
    public void show() {
        frame.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform() , frame);
        frame.setVisible(true);
    }
    
    /**
     * Asks PortfolioOperations for the value of the portfolio shown on the portfolio screen and
     * writes it with the one-decimal percent format; call it before show, or again to refresh an
     * open dialog.
     */
    public void refreshAvailable() {
        String value = PriceFormats.getPercentOneDecimal().
                format(PortfolioOperations.getInstance().getPortfolioValue(ContexteBourse.getEcranPortfolio().getPortfolio()));
        availableField.setText(value);
    }
    
}
