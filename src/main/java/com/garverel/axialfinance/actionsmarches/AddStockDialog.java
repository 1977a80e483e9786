/*
 * Builds and shows a form for adding a personal stock: the user picks an exchange, segment,
 * currency and name, with ISIN, symbol and sector as optional fields. Changing the exchange
 * updates the flag, reloads that exchange's segments and sets the currency from the exchange's
 * country. The Add button runs save(), which validates the fields and calls createStock() to build
 * the Stock and write it through StockRepository. On success the shared stocks model and table are
 * refreshed and the dialog is disposed. On any error a message is shown and the dialog stays open.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.SectorComboBox;
import com.garverel.axialfinance.commons.display.TextComboBox;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.FocusRequestAction;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowOpenedListener;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Dialogue de saisie d'une valeur perso.
 * 
 */
public class AddStockDialog {

    // Members
    private DialogFrame dialog;
    /**
     * The container the dialog is created against, and the one show() centres it on.
     */
    private Container parent;
    private ExchangeComboBox2 exchangeCombo;
    private ExchangeComboBox segmentCombo;
    private SectorComboBox sectorCombo;
    private TextComboBox currencyCombo;
    private JTextField nameField;
    private JTextField isinField;
    private JTextField symbolField;

    // Helpers
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Constructeur.
     */
    public AddStockDialog(Container parent) {
        this.parent = parent;

        // Initialisation de la dialogue.
        dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.frmaddstock"), parent);
        Icons.applyIcon(dialog, Icons.pauseIcon);

        // Selection du marche
        JLabel labelExchange = new JLabel(); // Drapeau de la place
        exchangeCombo = new ExchangeComboBox2();
        exchangeCombo.setMaximumRowCount(24);
        // This listener reads segmentCombo and currencyCombo, which are only assigned further down
        // the constructor. It therefore must not fire before they exist, which is why the initial
        // exchange selection is made at the very end. Each change resets the segment to the first
        // one loaded for the new exchange.
        exchangeCombo.addActionListener(e -> {
            // Met a jour le drapeau
            labelExchange.setIcon(FlagIcons.getFlagIconForExchange(exchangeCombo.getSelectedExchange()));
            // Met a jour les segments et la devise
            segmentCombo.loadSegments(exchangeCombo.getSelectedExchange().getId());
            segmentCombo.setSelectedIndex(0);
            currencyCombo.setSelectedItem(exchangeCombo.getSelectedExchange().getPays().getDevise());
        });

        // Nom de la valeur
        JLabel labelName = new JLabel(Messages.getLocalizedString("word.stockname"));
        // The name is the only mandatory field; save() rejects it when blank.
        nameField = new JTextField("", 10);
        nameField.addActionListener(new FocusRequestAction(isinField));

        // Selection du segment de negociation
        JLabel labelSegment = new JLabel(Messages.getLocalizedString("word.market"));
        segmentCombo = new ExchangeComboBox();

        // Selection de la devise
        JLabel labelCurrency = new JLabel(Messages.getLocalizedString("word.currency"));
        currencyCombo = new TextComboBox();

        // Isin
        JLabel labelAfter = new JLabel(Messages.getLocalizedString("lib.optional.data"));
        labelAfter.setFont(FontFactory.getSecondaryFont());

        JLabel labelIsin = new JLabel("ISIN");
        isinField = new JTextField("", 10);
        isinField.addActionListener(new FocusRequestAction(symbolField));

        // Symbole
        symbolField = new JTextField("", 10);
        symbolField.addActionListener(new FocusRequestAction(sectorCombo));

        // Secteur
        JLabel labelSector = new JLabel(Messages.getLocalizedString("word.sector"));
        sectorCombo = new SectorComboBox(false);
        sectorCombo.setMaximumRowCount(20);
        // The sector starts unselected, so a stock saved without picking one is created with a
        // null sector.
        sectorCombo.setSelectedItem(null);

        // Layout du center
        JPanel panel = new JPanel(new MigLayout("wrap 2, fill, ins 0", "[right]1u[]"));
        panel.add(labelExchange);
        panel.add(exchangeCombo, "growx");
        panel.add(labelName);
        panel.add(nameField, "growx");
        panel.add(labelSegment);
        panel.add(segmentCombo, "growx");
        panel.add(labelCurrency);
        panel.add(currencyCombo);
        panel.add(labelAfter, "skip, gaptop 1u");
        panel.add(labelIsin);
        panel.add(isinField, "growx");
        panel.add(new JLabel(Messages.getLocalizedString("word.symbol")));
        panel.add(symbolField, "growx");
        panel.add(labelSector);
        panel.add(sectorCombo, "growx, gapbottom 1u");

        // Cree les boutons.
        JButton btnAdd = Buttons.createButton(Messages.getLocalizedString("verb.add"));
        // save() returns early on every validation or storage error, so the dialog only closes
        // after a successful insert.
        btnAdd.addActionListener(e -> save());

        JButton btnCancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        btnCancel.addActionListener(new CloseWindowAction(dialog));

        // Layout les composants.
        dialog.addCentre(panel);
        dialog.addBas(btnAdd, btnCancel);

        // Initialization
        exchangeCombo.selectExchangeById(ContexteBourse.getStocksModel().getExchange().getId());
        // Sets the currency directly as well, instead of relying only on the selection listener,
        // so it matches the selected exchange's country from the start.
        currencyCombo.setSelectedItem(exchangeCombo.getSelectedExchange().getPays().getDevise());

        // Donne le focus au nom a l'ouverture.
        dialog.addWindowListener(new WindowOpenedListener(e -> nameField.requestFocusInWindow()));
    }

    /**
     * Montre la dialogue.
     */
    public void show() {
        // Packing before centring lets the placement use the dialog's final size.
        dialog.setPack();
        WindowPlacement.centerOnComponent(parent, dialog);
        dialog.setVisible(true);
    }

    // - PRIVATE METHODS -----------------------------------------------------------------------

    private void save() {

        // Valider valeurs
        if (!StringUtils.isNotBlank(nameField.getText())) {
            // Null, empty or whitespace-only names are rejected here, before the ISIN is checked.
            JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.nodata"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A blank ISIN is accepted because the field is optional. Any other text must pass
        // isValidIsin(); the inner isNotBlank test is always true once the first condition holds.
        if (!StringUtils.isBlank(isinField.getText()) && !(StringUtils.isNotBlank(isinField.getText()) && isValidIsin())) {
            JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.isinwrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Ajout de la valeur.
        try {
            createStock();
        } catch (IllegalStateException ex) {
            // createStock() reports storage failures as IllegalStateException; its message is
            // shown and returning keeps the form filled in for another try.
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Raffraichit la table
        ContexteBourse.getStocksModel().refresh();
        ContexteBourse.getPanelStocks().refreshTable();

        // On ferme la dialogue
        dialog.dispose();
    }

    /**
     * Errors from the repository are logged and rethrown, so that save() shows them and keeps the
     * dialog open.
     */
    private void createStock() {
        // Builds the stock from the form. The text fields are trimmed; segment and sector are cast
        // from the combos' selected items (sector may be null); and the creation and modification
        // dates are both set to the current time.
        Stock s = new Stock();
        // The id is taken from the repository's personal-id source, never from the form.
        s.setId(nextStockId());
        s.setExchange(exchangeCombo.getSelectedExchange());
        s.setName(nameField.getText().trim());
        s.setSegment((Segment) segmentCombo.getSelectedItem());
        s.setSecteur((Secteur) sectorCombo.getSelectedItem());
        s.setIsin(isinField.getText().trim());
        s.setMnemo(symbolField.getText().trim());
        s.setDevise(currencyCombo.getSelectedText());
        s.setDateCreation(new Date());
        s.setDateModif(new Date());
        try {
            StockRepository.getInstance().replaceStock(s);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Impossible d'ajouter la valeur perso : " + nameField.getText(), ex);
            throw new IllegalStateException("Impossible d'ajouter la valeur perso : " + nameField.getText(), ex);
        }
    }

    private long nextStockId() {
        return StockRepository.getInstance().nextPersonalId();
    }

    private boolean isValidIsin() {
        // The whole trimmed text must be exactly 12 characters: two uppercase letters followed by
        // ten uppercase letters or digits. For example, "AB1234567890" passes, while
        // "ab1234567890" and an 11-character value fail. No check digit is computed.
        return Pattern.compile("[A-Z]{2}([A-Z0-9]){10}").matcher(isinField.getText().trim()).matches();
    }
}
