/*
 * Builds a window that lists the user's stored subscriptions in a three-column table and, on some
 * platform variants, a form to edit the feed login for IDT_ subscriptions. Each subscription type
 * code gets a short label and a long description by walking two ordered maps of regular
 * expressions, where the first full match wins, so insertion order is part of the behaviour. On
 * construction the table is filled from the local DAO, then a background update task runs and the
 * table is reloaded when that task ends. Row filtering, the credential form and the IDT_ lookup
 * all read the same table model, so that model must be filled before they run.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.webaxial.model.Abonnement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Fenêtre listant les abonnements et les codes d'accès au flux.
 */
public class SubscriptionDialog {


    /**
     * The single window owned by this object. It is built in the constructor, shown by show(), and
     * closed either by the close button or by saving credentials.
     */
    private DialogFrame dialog;

    /**
     * Backing model of the table and also the source that findIdtSubscription reads, so its rows
     * are whatever the latest reload kept after filtering.
     */
    private DataTableModel<Abonnement> abonnements;

    public SubscriptionDialog() {

        // Short labels for the Type column, tried in insertion order with a full match. The DIFF
        // patterns sit before the broader RT patterns, so "IDT_RT_DIFF_EUR" gets the deferred
        // label rather than the realtime one. A type that none of these fit gets an empty label
        // from getShortName. The map itself is initialised at its declaration, which runs before
        // this constructor body.
        shortNames.put(Pattern.compile("ABC_.*"), Messages.getLocalizedString("lib.endofday"));
        shortNames.put(Pattern.compile("IDT_RT_DIFF.*"), Messages.getLocalizedString("lib.differed"));
        shortNames.put(Pattern.compile("IDT_RT_.*"), Messages.getLocalizedString("word.realtime"));
        shortNames.put(Pattern.compile("IDT_D_.*"), Messages.getLocalizedString("lib.endofday"));
        shortNames.put(Pattern.compile("MDG_RT_DIFF.*"), Messages.getLocalizedString("lib.differed"));
        shortNames.put(Pattern.compile("MDG_RT_.*"), Messages.getLocalizedString("word.realtime"));
        shortNames.put(Pattern.compile("DBD"), "Day By Day");
        shortNames.put(Pattern.compile("OPTION_DDE"), "DDE");
        shortNames.put(Pattern.compile("AXIAL_"), Messages.getLocalizedString("word.software"));

        // Long descriptions for the Refer column. getDescription returns "?" when nothing matches,
        // and isVisible relies on that marker to hide unknown OPTION_ types.
        descriptions = new LinkedHashMap<Pattern, String>();
// Les patterns sont testés dans l'ordre d'insertion : le premier qui correspond l'emporte.
        descriptions.put(Pattern.compile("ABC_.*"), Messages.getLocalizedString("abon.eod.paris"));
        // Deferred bundles are told apart by their suffix, and matches() needs the whole code to
        // fit. For example, "IDT_RT_DIFF_SM_EURAMN" fails "_EUR" and "_ASIA", and it fails "_AMN"
        // because the text before AMN is EUR, not an underscore. It then fits the stock-markets
        // Europe entry.
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_EUR"), Messages.getLocalizedString("abon.eur.exchanges"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_AMN"), Messages.getLocalizedString("abon.amn.exchanges"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_ASIA"), Messages.getLocalizedString("abon.asiapac.exchanges"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_SM_EURAMN"), "Stock Markets Europe, US & Canada");
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_DM_EURAMN"), "Derivative Markets Europe, US & Canada");
        descriptions.put(Pattern.compile("IDT_RT_DIFF.*_SM_ROW"), "Stock Markets Asia, Pacific, Africa, Middle East & South America");
        // These exact codes end in none of the suffixes tested above, so they fall through to
        // their own entries.
        descriptions.put(Pattern.compile("IDT_RT_DIFF_ALL"), Messages.getLocalizedString("abon.all.exchanges"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF_PARIS"), Messages.getLocalizedString("abon.eod.paris"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF_EURONEXT"), Messages.getLocalizedString("abon.eod.euronext"));

        descriptions.put(Pattern.compile("IDT_D_ALL"), Messages.getLocalizedString("abon.all.exchanges"));
        descriptions.put(Pattern.compile("IDT_D_PARIS"), Messages.getLocalizedString("abon.eod.paris"));
        descriptions.put(Pattern.compile("IDT_D_EURONEXT"), Messages.getLocalizedString("abon.eod.euronext"));
        descriptions.put(Pattern.compile("IDT_D_RO_EUROPE"), Messages.getLocalizedString("abon.eod.rest.europe"));
        descriptions.put(Pattern.compile("IDT_D_RO_WORLD"), Messages.getLocalizedString("abon.eod.rest.world"));

        // Per-exchange real-time feeds. The L1 or L2 level is passed as an argument to one shared
        // message key, so each exchange needs only one key for both levels.
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_SM_L1"), Messages.format("abon.flux.euro.sm", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_SM_L2"), Messages.format("abon.flux.euro.sm", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_IND"), Messages.getLocalizedString("abon.flux.euro.ind"));
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_DM_L1"), Messages.format("abon.flux.euro.dm", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_DM_L2"), Messages.format("abon.flux.euro.dm", "L2"));
        descriptions.put(Pattern.compile("MDG_RT_EURONEXT_COMMO_FUT_L1"), Messages.format("abon.flux.euro.commo", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_NYSE_L1"), Messages.format("abon.flux.nyse", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_NYSE_L2"), Messages.format("abon.flux.nyse", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_DJ_IND"), Messages.getLocalizedString("abon.flux.dj.ind"));
        descriptions.put(Pattern.compile("IDT_RT_S&P_IND"), Messages.getLocalizedString("abon.flux.s&p.ind"));
        descriptions.put(Pattern.compile("IDT_RT_NASDAQ_L1"), Messages.format("abon.flux.nasdaq", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_NASDAQ_L2"), Messages.format("abon.flux.nasdaq", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_NASDAQ_IND"), Messages.getLocalizedString("abon.flux.nasdaq.ind"));
        descriptions.put(Pattern.compile("IDT_RT_XETRA_L1"), Messages.format("abon.flux.xetra", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_XETRA_L2"), Messages.format("abon.flux.xetra", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_XETRA_IND"), Messages.getLocalizedString("abon.flux.xetra.ind"));
        // The alternation gives both the IDT_ and MDG_ prefixes the same description.
        descriptions.put(Pattern.compile("(IDT|MDG)_RT_EUREX_L1"), Messages.format("abon.flux.eurex.futopt", "L1"));
        descriptions.put(Pattern.compile("(IDT|MDG)_RT_EUREX_L2"), Messages.format("abon.flux.eurex.futopt", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_CME_MINIS"), Messages.getLocalizedString("abon.flux.cme.mini"));
        descriptions.put(Pattern.compile("IDT_RT_CME_IND_L1"), Messages.getLocalizedString("abon.flux.cme.mini"));
        descriptions.put(Pattern.compile("IDT_RT_CME_GLOB_L1"), Messages.format("abon.flux.cme.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_CME_GLOB_L2"), Messages.format("abon.flux.cme.globex", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_CME_COMMO"), Messages.getLocalizedString("abon.flux.cbot.mini"));
        descriptions.put(Pattern.compile("IDT_RT_CME_GLOB_IND_L1"), Messages.format("abon.flux.cme.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_CBOT_MINIS"), Messages.getLocalizedString("abon.flux.cbot.mini"));
        descriptions.put(Pattern.compile("IDT_RT_CBOT_GLOB_L1"), Messages.format("abon.flux.cbot.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_CBOT_GLOB_L2"), Messages.format("abon.flux.cbot.globex", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_NYMEX_MINIS"), Messages.getLocalizedString("abon.flux.nymex.mini"));
        descriptions.put(Pattern.compile("IDT_RT_NYMEX_GLOB_L1"), Messages.format("abon.flux.nymex.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_NYMEX_GLOB_L2"), Messages.format("abon.flux.nymex.globex", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_COMEX"), Messages.getLocalizedString("abon.flux.comex.globex"));
        // The bare code is matched exactly here, while codes carrying a level suffix fall to the
        // two wildcard lines that follow.
        descriptions.put(Pattern.compile("IDT_RT_ICU"), Messages.format("abon.flux.icu.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_ICU.*_L1"), Messages.format("abon.flux.icu.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_ICU.*_L2"), Messages.format("abon.flux.icu.globex", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_WCE.*"), Messages.getLocalizedString("abon.flux.wce.globex"));
        descriptions.put(Pattern.compile("IDT_RT_CBOE.*"), Messages.getLocalizedString("abon.flux.cboe.fut"));
        descriptions.put(Pattern.compile("IDT_RT_LSE.*_L1"), Messages.format("abon.flux.london", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_LSE.*_L2"), Messages.format("abon.flux.london", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_FTSE"), Messages.getLocalizedString("abon.flux.ind.ftse"));
        descriptions.put(Pattern.compile("IDT_RT_MADRID.*_L1"), Messages.format("abon.flux.madrid", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_MADRID.*_L2"), Messages.format("abon.flux.madrid", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_MADRID.*_IND"), Messages.getLocalizedString("abon.flux.madrid.ind"));
        descriptions.put(Pattern.compile("IDT_RT_MILAN.*_L1"), Messages.format("abon.flux.milan", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_MILAN.*_L2"), Messages.format("abon.flux.milan", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_MILAN.*_IND"), Messages.getLocalizedString("abon.flux.milan.ind"));
        descriptions.put(Pattern.compile("IDT_RT_SWISS.*_L1"), Messages.format("abon.flux.swiss", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_SWISS.*_L2"), Messages.format("abon.flux.swiss", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_SWISS.*_IND"), Messages.getLocalizedString("abon.flux.swiss.ind"));
        descriptions.put(Pattern.compile("IDT_RT_OMX.*_L1"), Messages.format("abon.flux.omx", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_OMX.*_L2"), Messages.format("abon.flux.omx", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_OMX.*_IND"), Messages.getLocalizedString("abon.flux.omx.ind"));
        descriptions.put(Pattern.compile("IDT_RT_OSLO.*_L1"), Messages.format("abon.flux.oslo", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_OSLO.*_L2"), Messages.format("abon.flux.oslo", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_OSLO.*_IND"), Messages.getLocalizedString("abon.flux.oslo.ind"));
        descriptions.put(Pattern.compile("IDT_RT_WARSAW.*"), Messages.getLocalizedString("abon.flux.warsaw"));
        descriptions.put(Pattern.compile("IDT_RT_TORON.*_L1"), Messages.format("abon.flux.toronto", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_TORON.*_L2"), Messages.format("abon.flux.toronto", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_TORON.*_IND"), Messages.getLocalizedString("abon.flux.toronto.ind"));
        descriptions.put(Pattern.compile("IDT_RT_AUSTR.*_L1"), Messages.format("abon.flux.sydney", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_AUSTR.*_L2"), Messages.format("abon.flux.sydney", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_AUSTR.*_IND"), Messages.getLocalizedString("abon.flux.sydney.ind"));
        descriptions.put(Pattern.compile("IDT_RT_HKG.*_L1"), Messages.format("abon.flux.hkg", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_HKG.*_L2"), Messages.format("abon.flux.hkg", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_HKG.*_IND"), Messages.getLocalizedString("abon.flux.hkg.ind"));
        descriptions.put(Pattern.compile("IDT_RT_SGP.*_L1"), Messages.format("abon.flux.sgp", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_SGP.*_L2"), Messages.format("abon.flux.sgp", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_SGP.*_IND"), Messages.getLocalizedString("abon.flux.sgp.ind"));
        descriptions.put(Pattern.compile("IDT_RT_TOKYO.*_L1"), Messages.format("abon.flux.tokyo", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_TOKYO.*_L2"), Messages.format("abon.flux.tokyo", "L2"));
        descriptions.put(Pattern.compile("IDT_RT_TOKYO.*_IND"), Messages.getLocalizedString("abon.flux.tokyo.ind"));
        descriptions.put(Pattern.compile("IDT_RT_STOXX_IND"), Messages.getLocalizedString("abon.flux.ind.stoxx"));
        descriptions.put(Pattern.compile("IDT_RT_EURONEXT_COMMO.*"), Messages.getLocalizedString("abon.euronext.commodities"));
        descriptions.put(Pattern.compile("IDT_RT_LIFFE.*_L1"), Messages.format("abon.flux.ice.globex", "L1"));
        descriptions.put(Pattern.compile("IDT_RT_LIFFE.*_L2"), Messages.format("abon.flux.ice.globex", "L2"));

        // The exact pack codes must stay ahead of the catch-all three lines below, which would
        // otherwise claim them. "IDT_RT_FX_BASIC" gets the Basic pack text, while an unlisted
        // "IDT_RT_FX_OTHER" gets only the plain forex label.
        descriptions.put(Pattern.compile("IDT_RT_FX_MINI"), Messages.getLocalizedString("abon.forex") + " Pack Mini");
        descriptions.put(Pattern.compile("IDT_RT_FX_BASIC"), Messages.getLocalizedString("abon.forex") + " Pack Basic");
        descriptions.put(Pattern.compile("IDT_RT_FX_FULL"), Messages.getLocalizedString("abon.forex") + " Pack Basic & Forwards");
        descriptions.put(Pattern.compile("IDT_RT_FX_.*"), Messages.getLocalizedString("abon.forex"));
        descriptions.put(Pattern.compile("IDT_RT_DIFF_FX"), Messages.getLocalizedString("abon.forex"));
        descriptions.put(Pattern.compile("IDT_RT_FOREX"), Messages.getLocalizedString("abon.forex"));
        descriptions.put(Pattern.compile("MDG_RT_FX_MINI"), Messages.getLocalizedString("abon.forex") + " Pack Mini");
        descriptions.put(Pattern.compile("MDG_RT_FX_BASIC"), Messages.getLocalizedString("abon.forex") + " Pack Basic");
        descriptions.put(Pattern.compile("MDG_RT_FX_FULL"), Messages.getLocalizedString("abon.forex") + " Pack Basic & Forwards");
        descriptions.put(Pattern.compile("MDG_RT_DIFF_FX"), Messages.getLocalizedString("abon.forex"));
        descriptions.put(Pattern.compile("FOREX"), Messages.getLocalizedString("abon.forex"));

        descriptions.put(Pattern.compile("DBD"), Messages.getLocalizedString("abon.dbd"));
        descriptions.put(Pattern.compile("ANFD_.*"), Messages.getLocalizedString("abon.anfd"));
        // The leading wildcard lets the code appear anywhere in the type. Of all the patterns in
        // this map, it is the only one that can fully match a type starting with "OPTION_", so it
        // alone decides which OPTION_ rows isVisible keeps.
        descriptions.put(Pattern.compile(".*OPTION_DDE.*"), Messages.getLocalizedString("abon.dde"));

// ATTENTION l'ordre compte dans les patterns SUIVANTS : AXIAL_.* doit rester après les AXIAL_ codés en dur
        descriptions.put(Pattern.compile("AXIAL_PREMIER"), Messages.getLocalizedString("abon.axial") + " Axial Finance Premier");
        descriptions.put(Pattern.compile("AXIAL_EXPERT"), Messages.getLocalizedString("abon.axial") + " Axial Finance Expert");
        descriptions.put(Pattern.compile("AXIAL_MAESTRO"), Messages.getLocalizedString("abon.axial") + " Axial Finance Maestro");
        descriptions.put(Pattern.compile("AXIAL_GLOBAL"), Messages.getLocalizedString("abon.axial") + " Axial Finance Global Trader");
        descriptions.put(Pattern.compile("AXIAL_OPTIONS"), Messages.getLocalizedString("abon.axial") + " Axial Options Trader");

        // Two codes share the same text for each of the two tiers.
        descriptions.put(Pattern.compile("AXIAL_COMMO_ADVANCED"), "Axial Finance Commodities Advanced");
        descriptions.put(Pattern.compile("AXIAL_AGRITERME_V2"), "Axial Finance Commodities Advanced");
        descriptions.put(Pattern.compile("AXIAL_COMMO_BASIC"), "Axial Finance Commodities Basic");
        descriptions.put(Pattern.compile("AXIAL_AGRITERME_V1"), "Axial Finance Commodities Basic");
        // Catches every AXIAL_ code that the exact entries above missed, so no AXIAL_ row ever
        // reaches the "?" default of getDescription.
        descriptions.put(Pattern.compile("AXIAL_.*"), Messages.getLocalizedString("abon.axial") + " ?");

        // The dialog and its icon are created before any panel is added to it.
        dialog = new DialogFrame(Messages.getLocalizedString("menu.tools.abon"));
        Icons.applyIcon(dialog, Icons.documentIcon);

        // Gives the table area a preferred size of 500 by 190 pixels, which the packing in show()
        // starts from.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(500, 190));
        panel.add(new JLabel(Messages.getLocalizedString("word.subscriptions") + " :"), BorderLayout.NORTH);
        // createTable assigns the abonnements model, so it has to run before init() and
        // findIdtSubscription(), both of which read that model.
        panel.add(new JScrollPane(createTable()), BorderLayout.CENTER);

        // Fills the table synchronously from the local store and starts the background refresh.
        // The code below therefore sees the stored rows, not the ones the refresh brings later.
        init();

        // The form is filled once, from the first visible IDT_ row of the initial load, or with
        // empty fields if there is none. The later background reload does not refill it.
        CredentialsPanel credentialsPanel = new CredentialsPanel();
        credentialsPanel.setAbonnement(findIdtSubscription());

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));
        // The credential form is added only when the platform is neither the Premier nor the
        // Commodities variant and an IDT_ row is present. Otherwise the table alone fills the
        // centre, and the form built above is never displayed.
        if (!PlatformInfo.isPremier() && !PlatformInfo.isCommodities() && findIdtSubscription() != null) {
            dialog.addCentre(panel, credentialsPanel);
        } else {
            dialog.addCentre(panel);
        }


        // The renewal button is disabled in demo mode and hidden on the Commodities variant. On
        // click, it hands a fixed order-page address to BrowserLauncher.
        JButton renew = Buttons.createButton(Messages.getLocalizedString("lib.renewsubscript"));
        renew.setEnabled(!PlatformInfo.isDemo());
        renew.addActionListener(event -> BrowserLauncher.open("https://www.shop.example/commande.main.jsp"));
        if (PlatformInfo.isCommodities()) renew.setVisible(false);
        dialog.addBas(renew, closeButton);

    }

    /**
     * Creates the model, keeps it in the abonnements field, and returns the configured JTable for
     * the caller to wrap in a scroll pane.
     */
    private JTable createTable() {
        // Type shows getShortName, Refer shows getDescription, and Validity shows the end date
        // except for OPTION_ types, which yield null. All three columns share the same row
        // styling: bold for AXIAL_ types, and white on red where isValide() is false, with the
        // lambdas returning null for the other rows.
        abonnements = new DataTableModel<Abonnement>(
                new Column2<Abonnement>()
                        .setLocalizedTitle("word.type")
                        .setWidth(70)
                        .asFormatted()
                        .setValueGetter(this::getShortName)
                        .setFontStyle(row -> row.item.getType().startsWith("AXIAL_") ? Font.BOLD : Font.PLAIN)
                        .setForegroundColor(row -> !row.item.isValide() ? Color.WHITE : null)
                        .setBackgroundColor(row -> !row.item.isValide() ? Color.RED : null)
                ,
                new Column2<Abonnement>()
                        .setLocalizedTitle("word.refer")

                        .setWidth(300)
                        .asFormatted()
                        .setValueGetter(this::getDescription)
                        .setFontStyle(row -> row.item.getType().startsWith("AXIAL_") ? Font.BOLD : Font.PLAIN)
                        .setForegroundColor(row -> !row.item.isValide() ? Color.WHITE : null)
                        .setBackgroundColor(row -> !row.item.isValide() ? Color.RED : null)
                ,
                new Column2<Abonnement>()
                        .setLocalizedTitle("word.validity")
                        .setWidth(70)
                        .asFormatted()
                        .setColumnClass(Date.class)
                        .alignLeft()
                        .setValueGetter(abonnement -> abonnement.getType().startsWith("OPTION_") ? null : abonnement.getDateFin())
                        .setFormatter(row -> new Format() {
                            // Display-only Format for the Validity column. It receives the value
                            // getter's Date, which is null for OPTION_ rows.
                            @Override
                            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                                // getYear counts from 1900, which is why the test below adds 1900
                                // before comparing with the year limit.
                                Date d = (Date) obj;
                                // Au-delà de 2090 (ou sans date), la validité est affichée comme illimitée
                                if (d == null || d.getYear()+1900 > 2090) {
                                    return toAppendTo.append("\u221E");
                                } else {
                                    // Appends into the caller's buffer with the caller's field
                                    // position, so the renderer gets the same buffer back in both
                                    // branches.
                                    return PriceFormats.getDotDate().format(d, toAppendTo, pos);
                                }
                            }
                            // Parsing is not supported for this column. Returning null is how the
                            // Format contract signals a failed parse.
                            @Override
                            public Object parseObject(String source, ParsePosition pos) { return null; }
                        })
                        .setFontStyle(row -> row.item.getType().startsWith("AXIAL_") ? Font.BOLD : Font.PLAIN)
                        .setForegroundColor(row -> !row.item.isValide() ? Color.WHITE : null)
                        .setBackgroundColor(row -> !row.item.isValide() ? Color.RED : null)
        );

        // Allows only single-row selection. Turning off focus and header reordering keeps the
        // columns in the order built above.
        DataTable<Abonnement> table = new DataTable<>(abonnements);
        table.setColumnControlVisible(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setFocusable(false);
        table.getTableHeader().setReorderingAllowed(false);
        return table;
    }

    /**
     * Sizes the dialog through setPack, centres it over the main platform window obtained from
     * ContexteBourse, then makes it visible. The constructor must already have run, since that is
     * where dialog is built.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    /**
     * The synchronous reload comes first, so the stored rows are shown while the download runs.
     * Because the method is public, it can be called again to repeat both steps.
     */
    public void init() {
        reloadTable();
        downloadAndRefresh();
    }

    /**
     * Runs the update task on a SwingWorker thread and blocks that thread, not the event thread,
     * until the task completes.
     */
    private void downloadAndRefresh() {
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                // start() then awaitCompletion(): the worker thread waits here until the task
                // reports that it has finished.
                AbonnementUpdateTask task = new AbonnementUpdateTask();
                task.start();
                task.awaitCompletion();
                return null;
            }
            @Override
            protected void done() {
                // done() runs on the event dispatch thread after doInBackground ends, including
                // when it threw. The table is therefore reloaded from the DAO whatever the
                // download outcome was.
                reloadTable();
            }
        }.execute();
    }

    /**
     * Reads every stored subscription through a fresh DAO and passes only those that isVisible
     * accepts to the model.
     */
    private void reloadTable() {
        abonnements.setRows(filterVisible(new SubscriptionDao().findAll()));
    }

    /**
     * Returns the first row, in table order, whose type starts with IDT_, or null if there is
     * none. Because rows are filtered first, IDT_WEBSOCKET is never returned.
     */
    private Abonnement findIdtSubscription() {
        for (Abonnement s : abonnements.getRows()) {
            if (s.getType().startsWith("IDT_")) {
                return s;
            }
        }
        return null;
    }

    /**
     * Login form for the IDT_ feed. It is an inner class so that its save action can read the
     * outer table and dispose of the outer dialog.
     */
    private class CredentialsPanel extends JPanel {

        /**
         * Plain text fields for the login, editable only outside demo mode.
         */
        private JTextField usernameField;
        private JTextField passwordField;
        private JButton recordButton;

        /**
         * Must be built after the table has been loaded, because it calls findIdtSubscription to
         * decide whether to show the supplier header.
         */
        public CredentialsPanel() {
            setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.access.code.flux")));

            recordButton = Buttons.createButton(Messages.getLocalizedString("verb.record"));
            recordButton.setEnabled(!PlatformInfo.isDemo());
            // On save, the trimmed username and password are passed to the DAO with the IDT_
            // prefix, and then the chart screen's feeds are reconnected so they pick up the new
            // login. The dialog closes whether or not an IDT_ row existed.
            recordButton.addActionListener(event -> {
                if (findIdtSubscription() != null) {
                    new SubscriptionDao().updateCredentialsByPrefix("IDT_", usernameField.getText().trim(), passwordField.getText().trim());
                    ContexteBourse.getEcranGraphiques().reconnectFeeds();
                }
                dialog.dispose();
            });
            usernameField = new JTextField(12);
            usernameField.setEditable(!PlatformInfo.isDemo());
            usernameField.setHorizontalAlignment(JTextField.LEFT);
            passwordField = new JTextField(12);
            passwordField.setEditable(!PlatformInfo.isDemo());
            passwordField.setHorizontalAlignment(JTextField.LEFT);
            // Lays out five columns per row with wrapping. The empty pushx labels at both ends
            // absorb spare width, which keeps the label and field columns centred.
            setLayout(new MigLayout("ins 0, wrap 5, fillx", "[right]2u[]2u[]", "[]5[]5[]"));

            // The supplier caption appears only when an IDT_ row exists. "span 5" with "split 2"
            // puts the caption and the name together in one centred cell across the full row.
            if (findIdtSubscription() != null) {
                JLabel suppliedBy = new JLabel("Market data supplied by");
                suppliedBy.setFont(FontFactory.getLabelFont());
                add(suppliedBy, "span 5, center, split 2");
                // The supplier name uses a bold serif font, sized like the default font of a fresh
                // JLabel.
                Font serif = new Font("Times New Roman", Font.BOLD, new JLabel().getFont().getSize());
                JLabel supplierName = new JLabel("ICE Data Services");
                supplierName.setFont(serif);
                add(supplierName, "gap 1u");
            }

            add(new JLabel(), "pushx");
            add(new JLabel(Messages.getLocalizedString("word.username")));
            add(usernameField);
            // The record button spans one column and two rows, so it sits beside both fields. The
            // second row's cells flow around it.
            add(recordButton, "span 1 2");
            add(new JLabel(), "pushx");
            add(new JLabel(), "pushx");
            add(new JLabel(Messages.getLocalizedString("word.password")));
            add(passwordField);

            // Makes pressing Enter in the dialog trigger the record button.
            dialog.getRootPane().setDefaultButton(recordButton);
        }

        /**
         * A null subscription clears both fields; otherwise the fields show the subscription's
         * stored username and password.
         */
        public void setAbonnement(Abonnement abonnement) {
            if (abonnement != null) {
                usernameField.setText(abonnement.getUsername());
                passwordField.setText(abonnement.getPassword());
            } else {
                usernameField.setText("");
                passwordField.setText("");
            }
        }
    }

    /**
     * Keeps the input order and builds a new list, leaving the argument untouched. An empty input
     * gives an empty result.
     */
    private List<Abonnement> filterVisible(List<Abonnement> list) {
        List<Abonnement> result = new ArrayList<Abonnement>();
        for (Abonnement abonnement : list) {
            if (isVisible(abonnement)) result.add(abonnement);
        }
        return result;
    }

    /**
     * Every test calls a String method on getType(), so types must be non-null. OPTION_ rows pass
     * only when getDescription finds a real entry: "OPTION_DDE" matches the wildcard DDE pattern
     * and is shown, while any other OPTION_ code gets "?" and is hidden. IDT_ rows are kept except
     * the exact code IDT_WEBSOCKET.
     */
    private boolean isVisible(Abonnement abonnement) {
        return
                abonnement.getType().startsWith("ABC_FR")

                            ||
                        (abonnement.getType().startsWith("IDT_") && !abonnement.getType().equals("IDT_WEBSOCKET"))
                            ||
                        abonnement.getType().startsWith("MDG_")
                            ||
                        abonnement.getType().equals("DBD")
                            ||
                        abonnement.getType().startsWith("ANFD_")
                            ||
                        abonnement.getType().startsWith("AXIAL_")
                            ||
                        (abonnement.getType().startsWith("OPTION_") && !"?".equals(getDescription(abonnement)))
                ;

    }

    /**
     * Uses a LinkedHashMap, like descriptions, so iteration follows insertion order, which the
     * first-match loops below depend on.
     */
    private Map<Pattern, String> shortNames = new LinkedHashMap<Pattern, String>();
    private Map<Pattern, String> descriptions;

    /**
     * Tries each pattern against the whole type code and returns the first hit in insertion order,
     * or "" when none matches. For example, "ANFD_X" fits no short-name pattern and gets an empty
     * label.
     */
    private String getShortName(Abonnement abonnement) {
        for (Map.Entry<Pattern, String> entry : shortNames.entrySet()) {
            if (entry.getKey().matcher(abonnement.getType()).matches()) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * Walks descriptions with the same first-match loop as getShortName. It returns "?" when
     * nothing matches, and isVisible tests for that value to filter OPTION_ rows.
     */
    public String getDescription(Abonnement abonnement) {
        for (Map.Entry<Pattern, String> entry : descriptions.entrySet()) {
            if (entry.getKey().matcher(abonnement.getType()).matches()) {
                return entry.getValue();
            }
        }
        return "?";
    }

}
