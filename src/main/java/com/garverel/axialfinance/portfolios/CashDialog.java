/*
 * Lets the user record one cash deposit or withdrawal on a portfolio. The constructor lays out the
 * portfolio name, its current cash, a date picker and an amount field, then checks whether the
 * portfolio has an open position yet. The amount field and OK button stay disabled until a radio
 * button in the inner OperationPanel sets the operation code to 1 or 2. Enter in the amount field,
 * or OK, calls submit. Submit builds a PortfolioOperation from that code, the date and the amount,
 * hands it to PortfolioOperations, announces the change on PortfolioEventBus and disposes the
 * dialog.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Fen&ecirc;tre de saisie d'une op&eacute;ration de tr&eacute;sorerie du portefeuille.
 */
public class CashDialog
{
    /** Fen&ecirc;tre */
    private DialogFrame dialog;

    /**
     * Portfolio whose name heads the dialog, whose cash is displayed, and which receives the new
     * operation.
     */
    private Portfolio portfolio;

    /** Type de la transaction */
    private OperationPanel typePanel;

    /** Date */
    private DatePickerPanel amountInput;

    /** Tr&eacute;so */
    private JLabel cashLabel;

    /** Saisie du montant de l'op&eacute;ration. */
    private JTextField amountField;

    /** Bouton de validation */
    private JButton okButton;

    /** Est-ce la premi&egrave;re et unique tr&eacute;sorerie du port */
    private boolean isNewEntry;

    /**
     * Constructeur
     */
    public CashDialog( Portfolio portfolio )
    {
        this.portfolio = portfolio;

        this.dialog = new DialogFrame( Messages.getLocalizedString( "titre.frmcashop" ) );

        JPanel titre = new JPanel( new GridBagLayout() );

        JLabel isin = new JLabel( Messages.getLocalizedString( "word.portof" ) + " : " + portfolio.getNom() );
        isin.setHorizontalAlignment( SwingConstants.CENTER );
        isin.setFont( FontFactory.boldFont() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The name spans both grid columns in row 0. In row 1 the caption sits right-aligned in
        // column 0 and the value left-aligned in column 1, so the two meet in the middle.
        gbc.gridwidth = 2;
        gbc.ipady = 10;
        gbc.anchor = GridBagConstraints.CENTER;
        titre.add( isin, gbc );

        JLabel label = new JLabel( Messages.getLocalizedString( "lib.availcash" ) + " = " );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        titre.add( label, gbc );

        // Tr&eacute;so

        this.cashLabel = new JLabel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        // Left empty here; refreshCash fills it at the end of the constructor, once the label
        // exists.
        titre.add( cashLabel, gbc );

        // Date, montant
        JPanel amount = new JPanel( new GridBagLayout() );
        amount.setBorder( TitledBorders.createTitledBorder( Messages.getLocalizedString( "word.input" ) ) );
        amount.setPreferredSize( new Dimension( 280, 100 ) );

        // The date this picker returns when submit runs becomes the date of the stored operation.
        this.amountInput = new DatePickerPanel( true );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        amount.add( amountInput, gbc );

        // The caption names the currency, read once from CurrencyDao when the dialog is built.
        label = new JLabel( Messages.format( "lib.amountin", new CurrencyDao().getCurrency() ) + " " );
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.ipady = 10;
        amount.add( label, gbc );

        this.amountField = new JTextField();
        // Starts at 0, in the same format as the cash label, and disabled, so no amount can be
        // typed before a type is chosen.
        amountField.setText( PriceFormats.getPercentOneDecimal().format( 0 ) );
        amountField.setPreferredSize( new Dimension( 80, 20 ) );
        amountField.setHorizontalAlignment( SwingConstants.RIGHT );
        amountField.setEnabled( false );
        amountField.addFocusListener( new SelectAllOnFocus() );
        // Enter parses and re-formats the typed text so the field shows the normalized value.
        // Submit then parses the field text again.
        amountField.addActionListener( ev -> {
            double montantV = NumberParser.parseDouble( amountField.getText() );
            amountField.setText( PriceFormats.getPercentOneDecimal().format( montantV ) );
            submit();
        } );
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        amount.add( amountField, gbc );

        // Boutons
        JButton close = Buttons.createButton( Messages.getLocalizedString( "verb.close" ) );
        close.addActionListener( new CloseWindowAction( dialog ) );

        this.okButton = Buttons.createButton( Messages.getLocalizedString( "word.ok" ) );
        // Only OperationListener enables this button, once a type has been clicked.
        okButton.setEnabled( false );
        okButton.addActionListener( ev -> submit() );

        // Type
        this.typePanel = new OperationPanel();
        typePanel.setPreferredSize( new Dimension( 280, 90 ) );
        typePanel.setBorder( TitledBorders.createTitledBorder( Messages.getLocalizedString( "lib.typeop" ) ) );

        // The centre area stacks the header, the type panel and the input panel in that order,
        // with the two buttons below.
        dialog.addCentre( titre, typePanel, amount );
        dialog.addBas( okButton, close );

        // display
        refreshCash();
    }

    /**
     * Sets isNewEntry when PortfolioOperations reports no first open position, which makes submit
     * call addCashTransaction instead of appendCashTransaction. The flag starts false and this
     * method only ever sets it to true.
     */
    private void refreshCash()
    {
        if( PortfolioOperations.getInstance().getFirstOpenPosition( portfolio ) == null )
            isNewEntry = true;
        cashLabel.setText( PriceFormats.getPercentOneDecimal().format( portfolio.getCash() ) );
    }

    /**
     * Permet de voir la fen&ecirc;tre.
     */
    public void show()
    {
        // Packing comes before centering, so the centering uses the final size.
        dialog.setPack();
        WindowPlacement.centerOnComponent( ContexteBourse.getPlatform(), dialog );
        dialog.setVisible( true );
    }

    /*
     * Validation sur Enter ou clic OK : v&eacute;rifie et enregistre.
     */
    private void submit()
    {
        // Code 0 means no type has been chosen yet and leads to the mes.frmcash2 error; codes 1
        // and 2 go on.
        if( typePanel.getOperation() > 0 )
        {
            double amount = NumberParser.parseDouble( amountField.getText() );
            // A zero amount is refused with mes.frmcash1 and the dialog stays open. Any nonzero
            // amount, negative included, is accepted as typed.
            if( amount != 0 )
            {
                // A cash move is stored as one unit at price amount, with no brokerage and
                // exposure 1, so the whole sum lives in the price.
                PortfolioOperation operation = new PortfolioOperation();
                operation.setDate( amountInput.getDate() );
                operation.setQuantity( 1 );
                operation.setBrokerage( 0 );
                operation.setExposure( 1 );

                switch( typePanel.getOperation() )
                {
                case 1:
                    operation.setKind( PortfolioOperation.ADD_CASH );
                    break;
                case 2:
                    operation.setKind( PortfolioOperation.REDUCE_CASH );
                    // A withdrawal is stored as REDUCE_CASH with a negative price, so entering 100
                    // records -100. A deposit keeps the sign and is stored as ADD_CASH.
                    amount = -amount;
                    break;
                }
                operation.setPrice( amount );
                // Which call applies was decided once in refreshCash: addCashTransaction when the
                // portfolio had no open position, appendCashTransaction otherwise.
                if( isNewEntry )
                    PortfolioOperations.getInstance().addCashTransaction( portfolio, operation );
                else
                    PortfolioOperations.getInstance().appendCashTransaction( portfolio, operation );

                // Reads the cash back from the portfolio after the transaction call, so the label
                // shows the updated balance.
                cashLabel.setText( PriceFormats.getPercentOneDecimal().format( portfolio.getCash() ) );

                // Listeners are told the portfolio changed, with the tag "treso" and this dialog
                // as source, and then the window closes. Neither error branch reaches this point.
                PortfolioEventBus.getInstance().notifyPortfolioChanged( portfolio, "treso", this );
                dialog.dispose();
            }
            else
                JOptionPane.showMessageDialog( dialog, Messages.getLocalizedString( "mes.frmcash1" ),
                        Messages.getLocalizedString( "word.error" ), JOptionPane.ERROR_MESSAGE );
        }
        else
            JOptionPane.showMessageDialog( dialog, Messages.getLocalizedString( "mes.frmcash2" ),
                    Messages.getLocalizedString( "word.error" ), JOptionPane.ERROR_MESSAGE );
    }

    /**
     * Le panneau des boutons de saisie du type.
     */
    private class OperationPanel extends JPanel
    {
        /**
         * Type code read by submit: 0 until a radio button is clicked, then 1 for deposit and 2
         * for withdrawal. The ButtonGroup always keeps one button selected, so after the first
         * click the code never returns to 0.
         */
        private int operation = 0; // versement || retrait

        /*
         * Le clic sur un des boutons : enregistre le type s&eacute;lectionn&eacute;, autorise enregistrement et mise
         * &agrave; jour TRESO.
         */
        class OperationListener implements ActionListener
        {
            /**
             * Each click enables and focuses the amount field with its text selected, so typing
             * replaces it. It then maps the action command to the code and enables OK. The
             * commands compared here are the literal strings set in the constructor, not the
             * localized labels, so the two must change together.
             */
            public void actionPerformed( ActionEvent ev )
            {
                amountField.setEnabled( true );
                amountField.requestFocus();
                amountField.selectAll();

                if( ev.getActionCommand().equals( "Versement" ) )
                {
                    operation = 1;
                }
                if( ev.getActionCommand().equals( "Retrait" ) )
                {
                    operation = 2;
                }
                okButton.setEnabled( true );
            }
        }

        /*
         * Les deux boutons de saisie du type.
         */
        private OperationPanel()
        {
            JPanel radios = new JPanel();
            radios.setLayout( new GridLayout( 2, 1 ) );
            JRadioButton versement = new JRadioButton();
            versement.setActionCommand( "Versement" );
            versement.setText( Messages.getLocalizedString( "lib.addcash" ) );
            radios.add( versement );

            JRadioButton retrait = new JRadioButton();
            retrait.setActionCommand( "Retrait" );
            retrait.setText( Messages.getLocalizedString( "lib.reducecash" ) );
            radios.add( retrait );

            add( radios );

            // Grouping makes the two choices exclusive. Neither button is selected at the start.
            ButtonGroup gp = new ButtonGroup();
            gp.add( versement );
            gp.add( retrait );

            // One listener serves both buttons and tells them apart by action command.
            OperationListener lis = new OperationListener();
            versement.addActionListener( lis );
            retrait.addActionListener( lis );
        }

        private int getOperation()
        {
            return operation;
        }
    }
}
