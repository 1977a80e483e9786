/*
 * Swing panel for viewing and editing one company's fundamental-analysis data: a grid of header
 * fields, a scrollable row of eight columns (a summary column plus seven fiscal-year columns), a
 * free-notes area and a bar of buttons that shift the reference year. setSociete stores the
 * company, then fillFields copies its values into the widgets and refreshTables hands it to every
 * column; clearFields blanks and disables everything. Field listeners write edits back to the held
 * company only while one is selected, then persistAndNotify saves it through CompanyDao and
 * reports the change to the fundamental-analysis screen. The panel registers for company events
 * and download completions, which refresh or reload the company on display.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.LimitedDocument;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.ScreenLayout;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.icons.DoubleChevronIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.fundamentals2.CompanyListener;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.CompteAnnuel;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Panel "Analyse fondamentale" : saisie des donnees d'une {@link CompanyInfo},
 * affichage du resume (fondamentaux consolides) et des 7 colonnes par exercice, et
 * boutons de bascule coherente d'exercice (decaler toutes les annees d'un cran).
 */
public class FundamentalPanel extends JPanel implements CompanyListener, StockLoadCallback {
    /** Societe selectionnee ; null si aucune n'est affichee. */
    private CompanyInfo societe;

    /**
     * Read-only stock name; the year-switch buttons take an empty text here to mean no company is
     * displayed, so clearFields must keep blanking it.
     */
    private JTextField nameField;
    private JLabel lastQuoteLabel;
    private JLabel lastDateLabel;
    private JTextField objectifField;
    /**
     * Shows the gap between the target price and the last close as a percentage, coloured by its
     * sign in showObjectif.
     */
    private JLabel objectifPcLabel;
    private JLabel capitalisationLabel;
    private JLabel deviseLabel;
    /**
     * Read-only text field, filled with the capitalisation ratio as a percentage with one decimal.
     */
    private JTextField ratioLabel;
    private JTextField nbActionsField;
    /**
     * Fiscal-year closing month; the company stores it as 1 to 12.
     */
    private JComboBox<Month> moisClotureCombo;
    private JLabel iconLabel;
    private JLabel sectorLabel;

    /** Recommandation de l'analyste (cf. {@link com.garverel.axialfinance.fundamentals.Recommendation}). */
    private JComboBox<Recommendation> adviceCombo;

    private JTextField betaField;
    private DatePickerPanel dateModifField;

    /** Texte d'analyse libre associee a la societe, liee a la selection courante. */
    private JTextPane notesPane;

    /**
     * First column of the table; only its currency is updated from the company.
     */
    private FinancialLabelsPanel summaryPanel;
    /**
     * Each YearPanel is built with an offset from -4 to +2 and receives the whole company through
     * setFundamentals.
     */
    private YearPanel yearMinus4;
    private YearPanel yearMinus3;
    private YearPanel yearMinus2;
    private YearPanel yearMinus1;
    private YearPanel yearCurrent;
    private YearPanel yearPlus1;
    private YearPanel yearPlus2;

    /** Acces a l'enregistrement des societes. */
    private CompanyDao societeService;

    /**
     * Listener registration comes last so that callbacks can only reach widgets the create methods
     * have already built.
     */
    public FundamentalPanel() {
        // Two columns: the fields grid and the help button share the first row, then the table and
        // the notes each span both columns in a growing row.
        setLayout(new MigLayout("fill, wrap 2", "[][]", "[][grow][grow]"));

        // One DAO instance serves every save made by the field listeners, the notes and
        // persistAndNotify.
        societeService = new CompanyDao();

        // Bouton d'ouverture de l'aide de l'analyse fondamentale
        JButton paletteButton = new JButton(Icons.paletteIcon17.getIcon());
        // Fixed 25 by 25 size, held by the "width pref!, height pref!" constraint when the button
        // is added.
        paletteButton.setPreferredSize(new Dimension(25, 25));
        paletteButton.addActionListener(evt -> {
            HelpManager.openUserGuide("analfondamentale");
        });

        add(createFieldsPanel(), "center, top");
        add(paletteButton, "top, width pref!, height pref!");
        add(createTablePanel(), "span, grow, pushx");
        add(createNotesPanel(), "span, grow");

        // Le panel s'inscrit aupres de l'ecran d'analyse fondamentale
        ContexteBourse.getEcranAnalyseFondamentale().addListener(this);

        // Ecoute les telechargements pour recharger la societe affichee
        DownloadEventBus.getInstance().addListener(this);
    }

    /**
     * Builds the header grid; the order of the add calls fixes each widget's cell, so inserting a
     * widget shifts every later one.
     */
    private JPanel createFieldsPanel() {
        iconLabel = new JLabel();

        nameField = new JTextField();
        nameField.setHorizontalAlignment(SwingConstants.CENTER);
        nameField.setFont(FontFactory.getFieldFont());
        nameField.setEditable(false);

        lastQuoteLabel = new JLabel();
        lastQuoteLabel.setFont(FontFactory.getValueFont());

        lastDateLabel = new JLabel();
        lastDateLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Editable target price, seven columns wide.
        objectifField = new JTextField(7);
        objectifField.setHorizontalAlignment(SwingConstants.CENTER);
        objectifField.setFont(FontFactory.getValueFont());
        // Enter and focus loss both apply the target price, so it is saved however the user leaves
        // the field; both handlers write nothing while no company is selected.
        objectifField.addActionListener(evt -> {
            if (societe != null) {
                double objectif = NumberParser.parseDouble(objectifField.getText());
                societe.setObjectif(objectif);
                persistAndNotify();
            }
        });
        objectifField.addFocusListener(new SelectAllOnFocus());
        objectifField.addFocusListener(new ActionFocusListener(evt -> {
            if (societe != null) {
                double objectif = NumberParser.parseDouble(objectifField.getText());
                societe.setObjectif(objectif);
                persistAndNotify();
            }
        }));

        objectifPcLabel = new JLabel();
        objectifPcLabel.setFont(FontFactory.getValueFont());

        // Share count; parsed as a long and used by the company for its capitalisation.
        nbActionsField = new JTextField(10);
        nbActionsField.setHorizontalAlignment(SwingConstants.CENTER);
        nbActionsField.addFocusListener(new SelectAllOnFocus());
        nbActionsField.addFocusListener(new ActionFocusListener(evt -> {
            if (societe != null) {
                long nbActions = NumberParser.parseLong(nbActionsField.getText());
                societe.setNbActions(nbActions);
                persistAndNotify();
            }
        }));
        nbActionsField.addActionListener(evt -> {
            if (societe != null) {
                long nbActions = NumberParser.parseLong(nbActionsField.getText());
                societe.setNbActions(nbActions);
                persistAndNotify();
            }
        });

        // Built from Month.values(), so the list holds the twelve months in calendar order.
        moisClotureCombo = new JComboBox<>(Month.values());
        // Shows the full standalone month name in the default locale with its first letter
        // capitalised, for example "janvier" becomes "Janvier" under a French locale.
        moisClotureCombo.setRenderer(new ComboItemRenderer<Month>(m -> {
            return StringUtils.capitalize(m.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()));
        }));
        // Twelve visible rows, so the popup shows every month without a scrollbar.
        moisClotureCombo.setMaximumRowCount(moisClotureCombo.getModel().getSize());
        moisClotureCombo.addActionListener(evt -> {
            Month selected = (Month) moisClotureCombo.getSelectedItem();
            if (societe != null) {
                // Month.getValue gives 1 for JANUARY up to 12 for DECEMBER; 0 is stored only when
                // nothing is selected.
                societe.setMoisCloture(selected != null ? selected.getValue() : 0);
                persistAndNotify();
            }
        });

        // The renderer shows each Recommendation by its label and colours it through adviceColor.
        adviceCombo = new JComboBox<>();
        adviceCombo.setRenderer(new ComboListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The model holds only Recommendation constants, so the value can be cast.
                Recommendation recommendation = (Recommendation) value;
                // Formate ainsi l'affichage de la combo
                Component label = super.getListCellRendererComponent(list, recommendation.getLabel(), index,
                        isSelected, cellHasFocus);
                // On y ajoute la couleur
                label.setForeground(adviceColor(recommendation));
                return label;
            }
        });
        // The model lists Recommendation.values() in declaration order, and that order also fixes
        // the ordinal saved by the listener below.
        adviceCombo.setModel(new DefaultComboBoxModel<>(Recommendation.values()));
        adviceCombo.addActionListener(evt -> {
            Recommendation selectedAdvice = (Recommendation) adviceCombo.getSelectedItem();
            // La recommandation est associee a la societe (CompanyInfo), comme les notes.
            if (societe != null) {
                // Saved as the ordinal in text, for example the third constant becomes "2";
                // currentAdvice parses it back through Recommendation.fromIndex, so reordering the
                // enum constants changes the meaning of saved values.
                societe.setRecommandation(String.valueOf(selectedAdvice.ordinal()));
                persistAndNotify();
            }
        });

        capitalisationLabel = new JLabel();
        capitalisationLabel.setFont(FontFactory.getValueFont());

        // Placeholder text, the same one clearFields restores; fillFields replaces the dots with
        // the stock's currency code.
        deviseLabel = new JLabel("  M .....");

        ratioLabel = new JTextField(4);
        ratioLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ratioLabel.setFont(FontFactory.getFieldFont());
        ratioLabel.setEditable(false);
        
        sectorLabel = new JLabel();
        sectorLabel.setFont(FontFactory.getFieldFont());
        // Width taken from a 25-character label, so the grid does not resize as sector names of
        // different lengths are shown.
        sectorLabel.setPreferredSize(new FluentLabel("XXXXXXXXXXXXXXXXXXXXXXXXX").getPreferredSize());

        betaField = new JTextField(4);
        betaField.setFont(FontFactory.getFieldFont());
        betaField.setHorizontalAlignment(SwingConstants.CENTER);
        betaField.addFocusListener(new SelectAllOnFocus());
        betaField.addFocusListener(new ActionFocusListener(evt -> {
            if (societe != null) {
                double beta = NumberParser.parseDouble(betaField.getText());
                societe.setBeta(beta);
                persistAndNotify();
            }
        }));
        betaField.addActionListener(evt -> {
            if (societe != null) {
                double beta = NumberParser.parseDouble(betaField.getText());
                societe.setBeta(beta);
                persistAndNotify();
            }
        });

        // Date of the last update, shown with the dd.MM.yyyy pattern.
        dateModifField = new DatePickerPanel(true, "dd.MM.yyyy");
        dateModifField.setListener(evt -> {
            if (societe != null) {
                societe.setDateModif(dateModifField.getDate());
                persistAndNotify();
            }
        });

        // Seven columns with right-aligned label columns. Row 1: flag, name over two cells, share
        // count label and field, capitalisation label, then capitalisation, currency and ratio
        // split into one cell. Row 2: last quote label, quote, date, month label and combo, sector
        // label and name. Row 3: target label, target, percentage, advice label and combo, beta
        // label and field.
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new MigLayout("center, wrap 7", "[right]1u[]1u[]3u[right]1u[]3u[right]1u[]"));
        fieldsPanel.add(iconLabel);
        fieldsPanel.add(nameField, "span 2, growx");
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("lib.sharenumber")));
        fieldsPanel.add(nbActionsField);
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("word.capitalize")));
        fieldsPanel.add(capitalisationLabel, "split 3");
        fieldsPanel.add(deviseLabel);
        fieldsPanel.add(ratioLabel);

        fieldsPanel.add(new JLabel(Messages.getLocalizedString("lib.lastquote")));
        fieldsPanel.add(lastQuoteLabel, "center");
        fieldsPanel.add(lastDateLabel);
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("lib.monthclose")));
        fieldsPanel.add(moisClotureCombo, "growx");
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("word.sector")));
        fieldsPanel.add(sectorLabel);

        fieldsPanel.add(new JLabel("Objectif cours"));
        fieldsPanel.add(objectifField);
        fieldsPanel.add(objectifPcLabel);
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("word.advice")));
        fieldsPanel.add(adviceCombo, "growx");
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("word.beta")));
        fieldsPanel.add(betaField);

        // Skipping five cells puts this label in column 6, under the sector and beta labels, with
        // the date picker in column 7.
        fieldsPanel.add(new JLabel(Messages.getLocalizedString("lib.lastupdate")), "skip 5");
        fieldsPanel.add(dateModifField);

        return fieldsPanel;
    }

    /**
     * Builds the scrollable row of columns with the year-switch bar below it.
     */
    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());

        // Eight cells per row match the summary and seven year columns; the push gaps with
        // 0:0:1000 edges centre the columns horizontally, and push rows centre them vertically.
        JPanel containerPanel = new JPanel(
                new MigLayout("ins 0, wrap 8", "0:0:1000:push[]push[]push[]push[]push[]push[]push[]push[]0:0:1000:push",
                        "push[]push"));

        // The scroll pane lets the eight columns scroll when the panel is narrower than their
        // total width.
        JScrollPane scrollPane = new JScrollPane(containerPanel);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        summaryPanel = new FinancialLabelsPanel();
        containerPanel.add(summaryPanel);
        yearMinus4 = new YearPanel(-4);
        containerPanel.add(yearMinus4);
        yearMinus3 = new YearPanel(-3);
        containerPanel.add(yearMinus3);
        yearMinus2 = new YearPanel(-2);
        containerPanel.add(yearMinus2);
        yearMinus1 = new YearPanel(-1);
        containerPanel.add(yearMinus1);
        yearCurrent = new YearPanel(0);
        containerPanel.add(yearCurrent);
        yearPlus1 = new YearPanel(+1);
        containerPanel.add(yearPlus1);
        yearPlus2 = new YearPanel(+2);
        containerPanel.add(yearPlus2);

        // The year-switch bar sits below the columns and outside the scroll pane, so it stays
        // visible.
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.add(createYearSwitchPanel(), BorderLayout.SOUTH);
        return tablePanel;
    }

    /*
     * Zone de notes libres sur la societe selectionnee, enregistree a chaque modification.
     */
    private JPanel createNotesPanel() {
        // A label row, then a growing row for the text pane, separated by a 0.5r gap.
        JPanel notesPanel = new JPanel(new MigLayout("fill, ins 0, wrap 1", "[]", "[]0.5r[grow]"));
        notesPanel.setPreferredSize(new Dimension(200, ScreenLayout.narrowWidth));

        // The document is given NOTE_MAX_LENGTH, 1,000,000, as its limit.
        notesPane = new JTextPane(new LimitedDocument(NOTE_MAX_LENGTH));
        notesPane.setBackground(ColorPalette.getOffWhite());
        notesPane.setFont(FontFactory.getNotesFont());
        // Saves on every caret event, from typing or moving the cursor, directly through the DAO;
        // unlike persistAndNotify it sends no notification and does not check that a stock is
        // attached.
        notesPane.addCaretListener(evt -> {
            if (societe != null) {
                societe.setNota(notesPane.getText());
                // The held CompanyInfo must be a Societe for this cast, as in persistAndNotify.
                societeService.saveCompany((Societe) societe);
            }
        });

        // withLabelFor ties the label to the notes pane.
        notesPanel.add(new FluentLabel(Messages.getLocalizedString("word.notes") + " :").withLabelFor(notesPane));
        notesPanel.add(new JScrollPane(notesPane), "grow");
        return notesPanel;
    }

	/**
	 * The message content is ignored: after any download, the shown company is reloaded from the
	 * DAO by its stock and re-applied through setSociete, and the current one is kept if the
	 * lookup finds nothing.
	 */
	@Override
	public void onData(Object message) {
		if (societe != null) {
			CompanyInfo company = societeService.loadByStock(societe.getStock());
			if (company != null)  {
				setSociete(company);
			}
		}
	}

	/**
	 * Synchronise l'écran des panneaux de lignes des exercices sur concomitance de
	 * de l'entete par {@code ref}
	 * 
	 * @param ref      Entete concerné par le changement
	 * @param newValue Compte annuel concerné par le changement
	 * @param param    Paramètre reliquat
	 */
	@Override
	public void onAccounts(CompanyInfo ref, CompteAnnuel newValue, Object param) {
		// Only events for the displayed company are applied; fields and tables are redrawn from
		// the event's instance, while the held reference stays the same.
		if (societe != null && societe.equals(ref)) {
			fillFields(ref);
			refreshTables(ref);
		}
	}	

	/**
	 * Synchronise l'écran des panneaux de lignes des exercices sur concomitance de
	 * {@code Stock} en session
	 * 
	 * @param ref      Le titre faisant référence
	 * @param newValue La liste complète des titres mise à jour
	 */
	@Override
	public void onStocksLoaded(Object ref, List<Stock> newValue) {
		// The arguments are ignored; the held company is redrawn so quote-based values pick up the
		// newly loaded stocks.
		if (societe != null) {
			fillFields(societe);
			refreshTables(societe);
		}
	}	

	/**
	 * Synchronise les champs sur la société donnée, s'il s'agit du titre
	 * actuellement travaillé
	 * 
	 * @param company Le titre faisant référence
	 */
	@Override
	public void onCompany(CompanyInfo company) {
		// The incoming instance replaces the held one so later edits go to it; only the fields are
		// refilled, not the year columns.
		if (this.societe != null && this.societe.equals(company)) {
			this.societe = company;
			fillFields(this.societe);
		}
	}

    /**
     * Selectionne la societe dont les donnees sont affichees ; declenche le
     * remplissage des champs et des tables.
     *
     * @param societe la societe sur laquelle on se refere
     */
    public void setSociete(CompanyInfo societe) {
        // putClientProperty fires a "societe" property change, which runs the year-switch listener
        // to relabel its buttons; the event is fired only when the new value differs by equals
        // from the previous one.
        this.societe = societe;
        putClientProperty("societe", societe);

        // fillFields does nothing for a null or stock-less company, leaving the previous widget
        // values, while refreshTables still passes the company to every column.
        fillFields(societe);
        refreshTables(societe);
    }

    /**
     * Fills the widgets from the given company; showObjectif and currentAdvice read the held
     * company instead, which the callers keep equal to this argument.
     */
    private void fillFields(CompanyInfo societe) {
        if (societe == null || societe.getStock() == null) {
            return;
        }
        
        // Re-enables the widgets that clearFields disabled.
        setFieldsEnabled(true);

        iconLabel.setIcon(FlagIcons.getFlagIconForStock(societe.getStock()));
        nameField.setText(societe.getStock().getName());

        // The cache can return null when no quote is known; each quote-based label below then gets
        // an empty text.
        Tick lastQuote = LastTickCache.getInstance().getTick(societe.getStock());
        // A stored month of 6 selects JUNE, while 0 or any value above 12 selects DECEMBER.
        // JComboBox fires its action listeners on setSelectedItem, so this also runs the month
        // handler, which stores the shown month and calls persistAndNotify.
        moisClotureCombo.setSelectedItem(
                (societe.getMoisCloture() >= 1 && societe.getMoisCloture() <= 12) ? Month.of(societe.getMoisCloture()) : Month.DECEMBER);
        nbActionsField.setText(PriceFormats.getInteger().format(societe.getNbActions()));

        if (lastQuote != null) {
            // Capitalisation is derived by the company from the last close and its share count.
            capitalisationLabel.setText(
                    PriceFormats.getUpToThreeDecimals().format(societe.getCapitalisation(lastQuote.getClose())));
        } else {
            capitalisationLabel.setText("");
        }
        deviseLabel.setText("  M " + societe.getStock().getDevise());

        if (lastQuote != null) {
            lastQuoteLabel.setText(PriceFormats.formatForPrice(societe.getStock(), lastQuote.getClose())
                    .format(lastQuote.getClose()));
            lastDateLabel.setText(PriceFormats.getMediumDate().format(lastQuote.getDate()));

            // Compares the target with the last close, filling both the target field and its
            // percentage.
            showObjectif(lastQuote.getClose());

            // The ratio is asked of the company with 0 as its first argument and the last close.
            ratioLabel
                    .setText(PriceFormats.getPercentOneDecimal().format(societe.getRatioCapitalisation(0, lastQuote.getClose())));

        } else {
            lastQuoteLabel.setText("");
            lastDateLabel.setText("");

            // Without a quote the target is still shown, with its percentage computed against a
            // quote of 0.
            showObjectif(0);
            ratioLabel.setText("");
        }

        // The sector name is taken in the language of the session locale; an unknown sector id
        // leaves the label empty.
        Secteur secteur = SectorCache.getInstance().findSectorById(societe.getStock().getSecteurId());
        if (secteur != null) {
            sectorLabel.setText(secteur.getNom(ContexteBourse.getLocale().getLanguage()));
        } else {
            sectorLabel.setText("");
        }

        // As with the month combo, selecting the advice fires its action listener, which writes
        // the ordinal back and calls persistAndNotify.
        adviceCombo.setSelectedItem(currentAdvice());

        betaField.setText(PriceFormats.getUpToThreeDecimals().format(societe.getBeta()));

        if (societe.getNota() != null) {
            notesPane.setText(societe.getNota());
        } else {
            notesPane.setText("");
        }
        dateModifField.setDate(societe.getDateModif());
    }

    /**
     * No null check: clearFields relies on every column accepting null to blank itself.
     */
    private void refreshTables(CompanyInfo societe) {
        summaryPanel.updateCurrency(societe);
        yearMinus4.setFundamentals(societe);
        yearMinus3.setFundamentals(societe);
        yearMinus2.setFundamentals(societe);
        yearMinus1.setFundamentals(societe);
        yearCurrent.setFundamentals(societe);
        yearPlus1.setFundamentals(societe);
        yearPlus2.setFundamentals(societe);

    }

    /*
     * Vide l'interface lorsqu'il n'y a aucune sélection active.
     */
    public void clearFields() {
    	// The company is set to null before any widget is cleared, so the guarded listeners fired
    	// by these calls, such as the month combo's, write nothing.
    	setFieldsEnabled(false);

    	this.societe = null;
        
        nameField.setText(null);
        lastQuoteLabel.setText("");
        lastDateLabel.setText("");
        objectifField.setText("");
        objectifPcLabel.setText("");
        moisClotureCombo.setSelectedItem(Month.DECEMBER);
        nbActionsField.setText("");
        capitalisationLabel.setText("");
        deviseLabel.setText("  M .....");
        notesPane.setText("");
        ratioLabel.setText("");
        sectorLabel.setText("");
        betaField.setText("");
        // The epoch, new Date(0), stands for the empty modification date.
        dateModifField.setDate(new Date(0));
        
        summaryPanel.updateCurrency(null);
        yearMinus4.setFundamentals(null);
        yearMinus3.setFundamentals(null);
        yearMinus2.setFundamentals(null);
        yearMinus1.setFundamentals(null);
        yearCurrent.setFundamentals(null);
        yearPlus1.setFundamentals(null);
        yearPlus2.setFundamentals(null);
    }    

    /**
     * Persiste la societe selectionnee (si elle est rattachee a un titre) et
     * notifie l'ecran d'analyse fondamentale
     * ({@link ContexteBourse#getEcranAnalyseFondamentale()}).
     */
    private void persistAndNotify() {
        // Callers only reach this with a non-null company. Saving needs an attached stock, but the
        // notification is sent either way.
        if (societe.getStock() != null) {
            societeService.saveCompany((Societe) societe);
        }
        ContexteBourse.getEcranAnalyseFondamentale().notifyAnnualUpdate(societe, null, this);
    }

	/**
	 * Affiche (ou efface) le cours objectif de la societe : la valeur cible et
	 * l'ecart en %, colore selon le signe de l'ecart.
	 * 
	 * @param currentQuote le cours courant
	 */
	private void showObjectif(double currentQuote) {
		// A target of 0 or less counts as unset: both texts are blanked and the label keeps its
		// previous colour.
		if (this.societe.getObjectif() > 0) {
			objectifField.setText(
					PriceFormats.formatForPrice(this.societe.getStock(), this.societe.getObjectif())
							.format(this.societe.getObjectif()));
			// Affichage en pourcentage
			objectifPcLabel.setText(PriceFormats.getPercent().format(this.societe.getPcObjectif(currentQuote)));

			// Couleur selon le signe de l'ecart par rapport au cours courant
			if (this.societe.getPcObjectif(currentQuote) > 0) {
				// A positive gap uses the palette's positive text colour, a negative one red and
				// exactly zero black.
				objectifPcLabel.setForeground(ColorPalette.getPositiveText());
			} else if (this.societe.getPcObjectif(currentQuote) < 0) {
				objectifPcLabel.setForeground(Color.RED);
			} else {
				objectifPcLabel.setForeground(Color.BLACK);
			}
		} else {
			objectifField.setText("");
			objectifPcLabel.setText("");
		}
	}    

    /**
     * Recommandation courante de la societe (celle stockee sur l'entite, sinon
     * {@link Recommendation#NONE}).
     */
    private Recommendation currentAdvice() {
        // Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so
        // a missing or malformed value yields NONE.
        try {
            return Recommendation.fromIndex(Integer.parseInt(this.societe.getRecommandation()));
        } catch (NumberFormatException e) {
            return Recommendation.NONE;
        }
    }

    /**
     * Couleur d'affichage d'une recommandation : vert pour un signe positif
     * (achat / accumuler), rouge pour un signe negatif (vendre / reduire / eviter),
     * couleur par defaut ({@code null}) pour {@link Recommendation#NONE}.
     */
    private Color adviceColor(Recommendation advice) {
        // Returning null makes the rendered label inherit its parent's foreground, as for NONE.
        if (advice == Recommendation.BUY || advice == Recommendation.ACCUMULE) {
            return ColorPalette.getPositiveText();
        } else if (advice == Recommendation.SELL || advice == Recommendation.REDUCE || advice == Recommendation.AVOID) {
            return Color.RED;
        }

        return null;
    }

    /**
     * Construit la barre de bascule d'annee : deux boutons decalent toutes les
     * annees (-1 / +1) de la societe, avec remise a jour synchronisee des labels
     * refletant l'exercice courant.
     */
    private JPanel createYearSwitchPanel() {
        // Both arrow icons are drawn in the default label foreground, taken from a throwaway
        // JLabel.
        JButton previousYearButton = new JButton(new MirroredIcon(12, 12, new JLabel().getForeground()));
        previousYearButton.setToolTipText(Messages.getLocalizedString("tip.back.prev.year"));
        // Text to the right here and to the left on the next button keeps the year numbers on the
        // outer side of each arrow.
        previousYearButton.setHorizontalTextPosition(SwingConstants.RIGHT);

        JButton nextYearButton = new JButton(new DoubleChevronIcon(12, 12, new JLabel().getForeground()));
        nextYearButton.setToolTipText(Messages.getLocalizedString("tip.to.next.year"));
        nextYearButton.setHorizontalTextPosition(SwingConstants.LEFT);

        // For a reference year Y this labels the buttons Y-1 and Y+1; the event object is never
        // read, so it can be called directly with null.
        PropertyChangeListener yearChangeListener = evt -> {
            if (societe != null) {
                previousYearButton.setText(String.valueOf(societe.getAnneeRef() - 1));
                nextYearButton.setText(String.valueOf(societe.getAnneeRef() + 1));
            }
        };

        previousYearButton.addActionListener(evt -> {
            // An empty name means no company is shown, so no dialog is opened.
            if (!nameField.getText().equals("")) {
                // showOptionDialog returns the index of the chosen option: "yes" gives 0
                // (YES_OPTION), "yes-all" gives 1 (NO_OPTION) and "no" gives 2 (CANCEL_OPTION);
                // closing the dialog gives CLOSED_OPTION.
                int alertResult = JOptionPane.showOptionDialog(ContexteBourse.getPlatform(),
                        Messages.getLocalizedString("mes.conf.back.prev.year"),
                        Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null,
                        new Object[]{Messages.getLocalizedString("word.yes"),
                                Messages.getLocalizedString("word.yes-all"),
                                Messages.getLocalizedString("word.no")},
                        Messages.getLocalizedString("word.yes"));

                if ((alertResult == JOptionPane.YES_OPTION || alertResult == JOptionPane.NO_OPTION)
                        && societe != null) {
                    // Shift first, save and notify, then relabel the buttons from the new
                    // reference year.
                    societe.shiftPreviousYear();
                    persistAndNotify();

                    yearChangeListener.propertyChange(null);

					// NO_OPTION is the "yes-all" choice: every stored company then gets this
					// company's new reference year.
					if (alertResult == JOptionPane.NO_OPTION) {
						// Appliquer à tous les titres en persistance
                        CompanyDao companyDao = new CompanyDao();
                        companyDao.updateReferenceYear(societe.getAnneeRef());
                    }
				}
            }
        });

        // Same flow as the previous-year button, shifting forward with shiftNextYear.
        nextYearButton.addActionListener(evt -> {
            if (!nameField.getText().equals("")) {
                int alertResult = JOptionPane.showOptionDialog(ContexteBourse.getPlatform(),
                        Messages.getLocalizedString("mes.conf.to.next.year"),
                        Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null,
                        new Object[]{Messages.getLocalizedString("word.yes"),
                                Messages.getLocalizedString("word.yes-all"),
                                Messages.getLocalizedString("word.no")},
                        Messages.getLocalizedString("word.yes"));

                if ((alertResult == JOptionPane.YES_OPTION || alertResult == JOptionPane.NO_OPTION)
                        && societe != null) {
                    societe.shiftNextYear();
                    persistAndNotify();

                    yearChangeListener.propertyChange(null);

					if (alertResult == JOptionPane.NO_OPTION) {
						// Appliquer à tous les titres en persistance
                        CompanyDao companyDao = new CompanyDao();
                        companyDao.updateReferenceYear(societe.getAnneeRef());
                    }
				}
            }
        });

        // Met a jour les libelles des boutons a chaque changement de societe
        this.addPropertyChangeListener("societe", yearChangeListener);

        // A caption followed by the two buttons, each held at its preferred size.
        JPanel yearSwitchPanel = new JPanel(new MigLayout("ins 2, center", "[]2.5u[]1.5u[]"));
        yearSwitchPanel.add(new JLabel(Messages.getLocalizedString("lib.change.exercice")), "skip");
        yearSwitchPanel.add(previousYearButton, "width pref!, height pref!");
        yearSwitchPanel.add(nextYearButton, "width pref!, height pref!");
        return yearSwitchPanel;
    }

    /**
     * Active / desactive l'ensemble des champs selon qu'une societe est selectionnee,
     * afin de griser l'interface en l'absence de selection.
     *
     * @param enabled etat de selection de la societe
     */
    private void setFieldsEnabled(boolean enabled) {
    	// Greys out the editable and value widgets while no company is selected; clearFields
    	// disables, fillFields re-enables.
    	nameField.setEnabled(enabled);
    	lastQuoteLabel.setEnabled(enabled);
    	lastDateLabel.setEnabled(enabled);
    	objectifField.setEnabled(enabled);
    	objectifPcLabel.setEnabled(enabled);
    	moisClotureCombo.setEnabled(enabled);
    	nbActionsField.setEnabled(enabled);
    	capitalisationLabel.setEnabled(enabled);
    	deviseLabel.setEnabled(enabled);
    	notesPane.setEnabled(enabled);
    	ratioLabel.setEnabled(enabled);
    	betaField.setEnabled(enabled);
    	dateModifField.setEnabled(enabled);
    	adviceCombo.setEnabled(enabled);        
    }

    /**
     * Limit handed to the notes document in createNotesPanel.
     */
    private static final int NOTE_MAX_LENGTH = 1_000_000;
}
