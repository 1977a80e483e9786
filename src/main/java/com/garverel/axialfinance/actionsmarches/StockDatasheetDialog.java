/*
 * Shows a modeless datasheet for one stock, with rows chosen by its segment type, derivative
 * status, exchange and the selected broker. Edits write straight into the passed Stock object and
 * raise the shared modified flag. Name, ISIN and segment are editable only for ids in the warrant
 * range. When the Close button runs with the flag set, it saves the stock, saves any IB
 * identifiers if that broker is selected, and refreshes the stocks table. The SRD checkbox is the
 * one edit written to the repository as soon as it is toggled.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.SectorComboBox;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.FocusRequestAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Fiche valeur sur une specie.
 * 
 */
public class StockDatasheetDialog {

    private DialogFrame dialog;

    private Container parent;

    private JTextField isinField;

    private SectorComboBox sectorCombo;

    /**
     * Set by every edit listener and read only by the Close button to decide whether to write the
     * stock back. Starting false means an unedited datasheet closes without touching the
     * repository.
     */
    private boolean modified;

    private JLabel productLabel;

    private JTextField ibSymbolField;

    private JTextField ibLocalNameField;

    private JTextField ibContractIdField;

    /**
     * Constructeur
     */
    public StockDatasheetDialog(Stock stock, Container parent) {
        this.parent = parent;

        // set up dialog
        dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.datasheet"), parent);
        dialog.setModal(false);
        Icons.applyIcon(dialog, Icons.editIcon);

        modified = false;

        // Determine si les champs sont editables (warrants)
        boolean editable = StockClassifier.isWarrantRange(stock.getId());

        //
        // Donnees essentielles
        JLabel flag = new JLabel(FlagIcons.getFlagIconForStock(stock));
        JLabel market = new JLabel(stock.getExchange().getNom(ContexteBourse.getLocale().getLanguage()));
        market.setFont(market.getFont().deriveFont(Font.BOLD));
        JLabel axialcodecaption = new JLabel(Messages.getLocalizedString("lib.axialcode"));
        JLabel axialcodevalue = new JLabel(String.valueOf(stock.getId()));
        axialcodevalue.setFont(axialcodevalue.getFont().deriveFont(Font.BOLD));

        // Nom
        JLabel nameLabel = new JLabel(Messages.getLocalizedString("word.name"));
        JTextField nameField = new JTextField(stock.getName(), 15);
        // Editability comes from the stock id being in the warrant range. The focus listener below
        // still runs when the field is read-only, but its text can then only match the stored
        // name.
        nameField.setEditable(editable);
        nameField.addActionListener(new FocusRequestAction(isinField));
        // Compares the trimmed text with the stock's current name, so the flag is raised only on a
        // real change; for example, "Foo " against "Foo" changes nothing.
        nameField.addFocusListener(new ActionFocusListener(e -> {
            if (!stock.getName().equals(nameField.getText().trim())) {
                stock.setName(nameField.getText().trim());
                modified = true;
            }
        }));

        // Segments.
        JLabel cboSegments = new JLabel(Messages.getLocalizedString("word.market"));
        List segments = SegmentCache.getInstance().getSegmentsByExchange(stock.getExchangeId());
        JTextField text = new JTextField(stock.getSegment().getNom(), 15);
        text.setEditable(false);

        JComboBox segmentCombo = new JComboBox(segments.toArray(new Segment[0]));
        segmentCombo.setMaximumRowCount(20);
        // Preselects the stock's own segment by matching ids. If none matches, the combo keeps its
        // default first item. This runs before the listener is attached, so the preselection does
        // not mark the sheet modified.
        for (int i = 0; i < segmentCombo.getModel().getSize(); i++) {
            if (((Segment) segmentCombo.getModel().getElementAt(i)).getId() == stock.getSegmentId().intValue()) {
                segmentCombo.setSelectedIndex(i);
                break;
            }
        }
        // Writes the chosen segment id into the stock and refreshes the product label from the new
        // segment's type. The label field is always assigned by the time the user can change the
        // combo, because construction has finished.
        segmentCombo.addActionListener(e -> {
            if (segmentCombo.getSelectedItem() instanceof Segment) {
                stock.setSegmentId((((Segment) segmentCombo.getSelectedItem()).getId()));
            } else {
                stock.setSegment(null);
            }
            productLabel.setText(stock.getSegment().getType().getNom(ContexteBourse.getLocale().getLanguage()));
            modified = true;
        });
        segmentCombo.setRenderer(new ComboItemRenderer<Segment>(Segment::getNom));

        JLabel cboProduct = new JLabel(Messages.getLocalizedString("word.product"));
        // For caltaRex symbols containing ":", the product is shown as a calendar spread instead of
        // the segment type.
        if (stock.getId("ES") == null) {
            // Verifie si on n'est pas en E-signal (car le type contient le calendar)
            productLabel = new JLabel(stock.getSegment().getType().getNom(ContexteBourse.getLocale().getLanguage()));
        } else if (stock.getId("ES").contains(":")) {
            // en calendar permet de corriger l'affichage
            productLabel = new JLabel("Calendar Spread Option");
        } else {
            productLabel = new JLabel(stock.getSegment().getType().getNom(ContexteBourse.getLocale().getLanguage()));
        }

        JLabel undelyingLabel = new JLabel(Messages.getLocalizedString("word.underlying"));
        JLabel undelyingLabelValue = new JLabel();
        // Only positive underlying ids are looked up. The derivative branch further down may
        // overwrite this text with the underlying's "ES" identifier.
        if ((stock.getSousJacentId() != null) && (stock.getSousJacentId().longValue() > 0)) {
            undelyingLabelValue.setText(StockRepository.getInstance().getStockById(stock.getSousJacentId().longValue()).getName());
        }

        JLabel expirationLabel = new JLabel(Messages.getLocalizedString("word.expiration"));
        JLabel expirationLabelValue = new JLabel();
        if (stock.getDateExpiration() != null) {
            expirationLabelValue.setText(PriceFormats.getDotDate().format(stock.getDateExpiration()));
        }

        // Devise
        JLabel currencyLabel = new JLabel(Messages.getLocalizedString("word.currency"));
        JLabel currencyValue = new JLabel(stock.getDevise());

        JLabel isinLabel = new JLabel("ISIN");
        isinField = new JTextField(stock.getIsin(), 12);
        isinField.setEditable(editable);
        isinField.addActionListener(new FocusRequestAction(sectorCombo));
        // When the focus listener fires, an empty or well-formed ISIN is stored and marks the
        // sheet modified, even if unchanged. Anything else, such as "fr123", shows an error and
        // restores the stored ISIN.
        isinField.addFocusListener(new ActionFocusListener(e -> {
            if (isIsinValid()) {
                stock.setIsin(isinField.getText().trim());
                modified = true;
            } else {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.isinwrong"), Messages
                        .getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                isinField.setText(stock.getIsin());
            }
        }));

        JLabel axialMnemoLabel = new JLabel("Mnemo");
        JTextField axialMnemoField = new JTextField(stock.getMnemo(), 12);
        axialMnemoField.setEditable(false);
        axialMnemoField.addActionListener(new FocusRequestAction(axialMnemoField));

        // Read-only display of the symbol CaltaRexSymbols derives for the stock; it is only added
        // to the layout when hasIdtData() is true.
        JTextField caltaRexField = new JTextField(getCaltarexSymbol(stock), 12);
        caltaRexField.setEditable(false);
        caltaRexField.addActionListener(new FocusRequestAction(caltaRexField));

        JLabel srdLabel = new JLabel("SRD");
        JCheckBox srdCheckBox = new JCheckBox();
        srdCheckBox.setSelected(StockRepository.getInstance().isInMainIndex(stock));
        // Unlike the other fields, SRD membership is written to IndexRepository right when the box
        // is toggled, not on Close; the flag is still raised so Close saves the stock.
        srdCheckBox.addActionListener(e -> {
            IndexRepository.getInstance().updateSrdMembership(stock, srdCheckBox.isSelected());
            modified = true;
        });

        JLabel sectorLabel = new JLabel(Messages.getLocalizedString("word.sector"));
        sectorCombo = new SectorComboBox(false);
        sectorCombo.setMaximumRowCount(20);
        // The existing sector is preselected before the listener is registered, so opening the
        // sheet does not mark it modified.
        if (stock.getSecteurId() != null) {
            sectorCombo.selectSectorById(stock.getSecteurId());
        }
        sectorCombo.addActionListener(e -> {
            // Casts the selected item to Secteur unconditionally, so the combo is expected to hold
            // a selected sector whenever it fires.
            stock.setSecteurId(((Secteur) sectorCombo.getSelectedItem()).getId());
            modified = true;
        });

        JLabel ibSymbolLabel = new JLabel("IB symbol");
        ibSymbolField = new JTextField(stock.getId("IB.symbol"), 12);
        // Enter stores the trimmed symbol unconditionally, while the focus listener below stores
        // it only when it differs from the current "IB.symbol" value. The local name field uses
        // the same pattern.
        ibSymbolField.addActionListener(e -> {
            stock.setId("IB.symbol", ibSymbolField.getText().trim());
            modified = true;
        });
        ibSymbolField.addFocusListener(new ActionFocusListener(e -> {
            if (!ibSymbolField.getText().trim().equals(stock.getId("IB.symbol"))) {
                stock.setId("IB.symbol", ibSymbolField.getText().trim());
                modified = true;
            }
        }));

        JLabel ibLocalNameLabel = new JLabel("IB Local Name");
        ibLocalNameField = new JTextField(stock.getId("IB.localname"), 12);
        ibLocalNameField.addActionListener(e -> {
            stock.setId("IB.localname", ibLocalNameField.getText().trim());
            modified = true;
        });
        ibLocalNameField.addFocusListener(new ActionFocusListener(e -> {
            if (!ibLocalNameField.getText().trim().equals(stock.getId("IB.localname"))) {
                stock.setId("IB.localname", ibLocalNameField.getText().trim());
                modified = true;
            }
        }));

        JLabel ibContractIdLabel = new JLabel("IB Contract ID");
        // Shows the "IB" identifier when present, otherwise the "IB.conid" one; edits are only
        // ever stored under "IB.conid".
        ibContractIdField = new JTextField(stock.getId("IB") != null ? stock.getId("IB") : stock.getId("IB.conid"), 12);
        ibContractIdField.addActionListener(e -> {
            // Text equal to the "IB" identifier is not copied into "IB.conid", but Enter raises
            // the modified flag in every case.
            if (!ibContractIdField.getText().trim().equals(stock.getId("IB"))) {
                stock.setId("IB.conid", ibContractIdField.getText().trim());
            }
            modified = true;
        });
        ibContractIdField.addFocusListener(new ActionFocusListener(e -> {
            // Trace with "IB"="123" and no "IB.conid": the displayed "123" differs from the null
            // conid, so the flag is raised. Because it equals "IB", nothing is stored. A new value
            // such as "456" is stored under "IB.conid".
            if (!ibContractIdField.getText().trim().equals(stock.getId("IB.conid"))) {
                if (!ibContractIdField.getText().trim().equals(stock.getId("IB"))) {
                    stock.setId("IB.conid", ibContractIdField.getText().trim());
                }
                modified = true;
            }
        }));

        // Indices de la valeur.
        List indices = StockRepository.getInstance().findIndicesOfStock(stock);
        // The indices that contain this stock, rendered by name; the list is only added to the
        // layout for ACT-type segments.
        JList indexList = new JList(indices.toArray(new Index[0]));
        indexList.setCellRenderer(new ComboItemRenderer<Index>(Index::getNom));
        JLabel labelIndices = new JLabel(Messages.getLocalizedString("lib.marketindices") + " :");
        JScrollPane jsp = new JScrollPane(indexList);
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        //
        // Layout panneau
        JPanel panel = new JPanel(new MigLayout("fill, wrap 2, ins 0", "[right]2r[]"));
        panel.add(flag);
        panel.add(market);
        panel.add(axialcodecaption);
        panel.add(axialcodevalue);
        panel.add(nameLabel);
        panel.add(nameField, "sgx group1");
        panel.add(axialMnemoLabel);
        panel.add(axialMnemoField);
        // The caltaRex row appears only when some subscription with the "IDT_" prefix exists.
        if (hasIdtData()) {
            panel.add(new JLabel("Symbol caltaRex"));
            panel.add(caltaRexField);
        }
        // ISIN is hidden for the FUT, OPT and FRX segment types; the field and its listener still
        // exist but are not shown.
        if (!stock.getSegment().isType(SegmentType.FUT) && !stock.getSegment().isType(SegmentType.OPT) &&
                !stock.getSegment().isType(SegmentType.FRX)) {
            panel.add(isinLabel);
            panel.add(isinField);
        }
        panel.add(cboSegments);
        // Editable stocks get the segment combo; others get the read-only segment name. Both share
        // the width group with the name field.
        if (editable) {
            panel.add(segmentCombo, "sgx group1");
        } else {
            panel.add(text, "sgx group1");
        }
        panel.add(cboProduct);
        panel.add(productLabel);

        if (StockClassifier.isDerivative(stock)) {
            // On initialise les variables a partir de l'ID.
            if (StockClassifier.isUnboundedId(stock.getId())) {
                if (stock.getSousJacent() != null) {
                    undelyingLabelValue.setText(stock.getSousJacent().getId("ES"));
                }
            } else if (StockClassifier.isWarrantRange(stock.getId())) {
                if (stock.getSousJacentId() != null) {
                    undelyingLabelValue.setText(StockRepository.getInstance().getStockById(stock.getSousJacentId().longValue()).getName());
                }

                if (stock.getDateExpiration() != null) {
                    expirationLabelValue.setText(PriceFormats.getDotDate().format(stock.getDateExpiration()));
                }
            }
            panel.add(new JLabel(), "gaptop 0.5u");
            panel.add(new JSeparator(), "growx, wrap, gaptop 0.75u");

            // The underlying row appears only when the stock resolves an underlying object. The
            // expiration row is always added for derivatives, and is left blank when no date is
            // set.
            if (stock.getSousJacent() != null) {
                panel.add(undelyingLabel);
                panel.add(undelyingLabelValue);
            }
            panel.add(expirationLabel);
            panel.add(expirationLabelValue);

            // Prix d'exercice
            if (SegmentType.OPT.equals(stock.getSegment().getType())) {
                panel.add(new JLabel("Strike"));
                if (stock.getStrike() != null) {
                    panel.add(new JLabel(PriceFormats.formatForStock(stock).format(stock.getStrike().doubleValue())));
                } else {
                    panel.add(new JLabel());
                }
            }
            panel.add(new JLabel());
            panel.add(new JSeparator(), "growx, wrap");

            // Horaire de bourse spécifique
            panel.add(new JLabel("Time Zone"), "gaptop 0.5u");
            panel.add(new JLabel(stock.getCurrentSchedule().getTimeZone().getID()));

            // Opening and closing times from the current schedule are converted from the
            // schedule's time zone into local display time by formatTradingTime().
            MarketSchedule currentSchedule = stock.getCurrentSchedule();
            panel.add(new JLabel("Trading Hours"));
            panel.add(new JLabel(formatTradingTime(currentSchedule.getTimeZone(), currentSchedule.getOpen(2)) +
                    " - " + formatTradingTime(currentSchedule.getTimeZone(), currentSchedule.getClose(2))));
            panel.add(new JLabel());
            panel.add(new JSeparator(), "growx, wrap");

        }
        if (StockClassifier.isEligibleStock(stock)) {

            panel.add(currencyLabel, "gaptop 1u");
            panel.add(currencyValue);
        }
        // SRD membership is offered only for ACT segments on the exchange whose id is 1.
        if (stock.getExchangeId().intValue() == 1 && SegmentType.ACT.equals(stock.getSegment().getType())) {
            panel.add(srdLabel);
            panel.add(srdCheckBox);
        }
        if (SegmentType.ACT.equals(stock.getSegment().getType())) {
            panel.add(sectorLabel, "gaptop 1u");
            panel.add(sectorCombo, "sgx group1");
        }

        // IB fields appear only when that broker is selected; their values are likewise saved on
        // Close only under the same condition.
        if (ContexteBourse.isBrokerIBselected()) {
            panel.add(ibSymbolLabel, "gaptop 1u");
            panel.add(ibSymbolField);
            panel.add(ibLocalNameLabel);
            panel.add(ibLocalNameField);
            panel.add(ibContractIdLabel);
            panel.add(ibContractIdField);

            // Desactive le symbole et le nom local IB pour certains segments
            disableIbFields(stock);
        }
        if (SegmentType.ACT.equals(stock.getSegment().getType())) {
            panel.add(labelIndices, "left, span 2, gaptop 1u");
            panel.add(jsp, "span 2, height 120, width 120, growx");

        }

        JButton btnClose = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        // Close is the only point where the stock is written back, and only when some listener set
        // the modified flag. Edits kept on the Stock object are otherwise not saved by this
        // dialog.
        btnClose.addActionListener(e -> {
            if (modified) {
                StockRepository.getInstance().updateStock(stock);

                // Each IB identifier is saved separately, and only if it currently holds a
                // non-null value.
                if (ContexteBourse.isBrokerIBselected()) {
                    if (stock.getId("IB.symbol") != null) {
                        StockRepository.getInstance().saveStockIdentifier(stock, "IB.symbol", stock.getId("IB.symbol"));
                    }
                    if (stock.getId("IB.localname") != null) {
                        StockRepository.getInstance().saveStockIdentifier(stock, "IB.localname", stock.getId("IB.localname"));
                    }
                    if (stock.getId("IB.conid") != null) {
                        StockRepository.getInstance().saveStockIdentifier(stock, "IB.conid", stock.getId("IB.conid"));
                    }
                }
                // The stocks panel may be absent, so the table refresh is skipped when there is
                // none.
                if (ContexteBourse.getPanelStocks() != null) {
                    ContexteBourse.getPanelStocks().refreshTable();
                }
            }
            dialog.dispose();
        });

        //
        // Ajout des layers
        dialog.addCentre(panel);
        dialog.addBas(btnClose);
    }

    /**
     * Modeless dialog.
     */
    public void show() {
        // The dialog is modeless, so show() returns at once and saving happens later from the
        // Close button.
        dialog.setPack();
        WindowPlacement.centerOnComponent(parent, dialog);
        dialog.setVisible(true);
    }

    // Validation de l'ISIN.
    private boolean isIsinValid() {
        String isin = isinField.getText().trim();
        // Unlike the add dialog, empty text counts as valid here, and anything else must be two
        // uppercase letters plus ten uppercase letters or digits.
        return isin.isEmpty() || Pattern.compile("[A-Z]{2}([A-Z0-9]){10}").matcher(isin).matches();
    }

    // retourne la date du 25 du mois
    private Date dateOn25th(TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 25);
        return cal.getTime();
    }

    // Indique si des donnees IDT sont presentes
    private boolean hasIdtData() {
        // A new SubscriptionDao is queried on each construction; any subscription whose key has
        // the "IDT_" prefix enables the caltaRex row.
        return !new SubscriptionDao().findByPrefix("IDT_").isEmpty();
    }

    // Retourne le symbole caltaRex
    private String getCaltarexSymbol(Stock stock) {
        // Both flags are passed as false to CaltaRexSymbols.getSymbol.
        return CaltaRexSymbols.getSymbol(stock, false, false);
    }

    // Affichage des horaires de negociation en heure locale
    private String formatTradingTime(TimeZone sourceTZ, int time) {
        // The minutes are counted from today's midnight in the source zone, so the instant is
        // already right and the formatter shows it in local time, e.g. 540 min in UTC-5 with
        // local UTC+1 is shown as 15:00.
        Calendar cal = Calendar.getInstance(sourceTZ);

        DateHelper.truncateToDay(cal);
        cal.add(Calendar.MINUTE, time);
        return PriceFormats.getShortTime().format(cal.getTime());
    }

    private void disableIbFields(Stock stock) {
        // For six fixed segment ids the IB symbol and local name fields are disabled, while the
        // contract id stays editable.
        if ((stock.getSegment().getId() == 8) || (stock.getSegment().getId() == 187) || (stock.getSegment().getId() == 109) ||
                (stock.getSegment().getId() == 193) || (stock.getSegment().getId() == 256) || (stock.getSegment().getId() == 257)) {
            ibSymbolField.setEnabled(false);
            ibLocalNameField.setEnabled(false);
        }
    }
}
