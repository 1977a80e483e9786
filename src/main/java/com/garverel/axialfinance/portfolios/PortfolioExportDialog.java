/*
 * Lets the user export the chosen portfolios' positions to a tab-separated text file or an Excel
 * workbook, in a non-modal dialog. The constructor builds two panels: one for the target
 * directory, file format and file name, and one with a check box per investment portfolio. Check
 * box listeners fill the shared selectedPortfolios list, and the name field and format combo keep
 * fileName and the stored preferences current. Export runs on a worker thread. It loads and sorts
 * each selected portfolio's positions and writes them with the writer that matches the combo. On
 * success it closes the dialog; on failure it shows the exception message.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class PortfolioExportDialog {

    private DialogFrame dialog;
    private Container owner;
    /**
     * Supplies the reporting currency written in the last column and the rates that
     * valueInCurrency divides prices by.
     */
    private CurrencyDao converter = new CurrencyDao();
    /**
     * Used both for the text export's date column and for building the default file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy"); // NON-NLS
    /**
     * Up to five optional decimals, so a quantity of 12.0 prints as "12" and 12.5 prints as
     * "12.5"; separators follow the default locale.
     */
    private DecimalFormat quantityFormat = new DecimalFormat("0.#####"); // NON-NLS
    /**
     * Always at least two decimals and at most five, so 3.1 prints "3.10" and 3.123456 prints
     * "3.12346".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00###"); // NON-NLS
    private DecimalFormat amountFormat = new DecimalFormat("0.00"); // NON-NLS
    /**
     * DecimalFormat multiplies by 100 when the pattern contains a percent sign, so a ratio of
     * 0.0525 prints "5.25 %".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.00 %"); // NON-NLS
    /**
     * Only the starting directory of the chooser; the export itself reads whatever text is in
     * pathField at that moment.
     */
    private String exportPath;
    private JTextField pathField;
    /**
     * Updated only when Enter is pressed in the name field or the field loses focus, so text typed
     * just before clicking Export may not be picked up until focus has moved.
     */
    private String fileName;
    private JComboBox<String> formatCombo;
    /**
     * Changed by check box listeners on the event thread and read by the export thread; a
     * copy-on-write list lets iteration run over a fixed array even while boxes are toggled.
     * Duplicates are possible in principle, which is why "select all" clears it first.
     */
    private List<Portfolio> selectedPortfolios = new CopyOnWriteArrayList<>();
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * The owner is kept so show() can centre the dialog on it; both panels are built here, so the
     * portfolio list and stored preferences are read once, when the dialog is constructed.
     */
    public PortfolioExportDialog(Container owner) {
        this.owner = owner;
        dialog = DialogFrame.createDialog(Messages.getLocalizedString("word.export") + " " + Messages.getLocalizedString("lib.pos.portfolios"), owner);
        dialog.setModal(false);

        JButton exportButton = Buttons.createButton(Messages.getLocalizedString("verb.export"));
        exportButton.addActionListener((ActionEvent e) -> {
            // The export runs on a new thread so file writing does not block the Swing event
            // thread; the dialog calls made from here are posted back to the event thread.
            new Thread(() -> {
                // With nothing selected, no file is touched and only the error message is shown,
                // posted to the event thread.
                if (!selectedPortfolios.isEmpty()) {
                    export();
                } else
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.no.select.ptf"), Messages.getLocalizedString("word.message"), JOptionPane.ERROR_MESSAGE));
                }).start();
        });
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(buildOptionsPanel(), buildSelectionPanel());
        dialog.addBas(exportButton, closeButton);
    }

    /**
     * Packing comes first so the dialog has its final size before it is centred on the owner.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(owner, dialog);
        dialog.setVisible(true);
    }

    private void export() {
        // Works on a snapshot, so portfolios checked or unchecked during the export don't change
        // what gets written.
        List<Portfolio> portfolioList = new ArrayList<>(selectedPortfolios);
        for (Portfolio portfolio : portfolioList) {
            // Positions are reloaded from the store on each export and attached to the portfolio,
            // which is where both writers read them from.
            List positions = PortfolioDao.getInstance().findPositionsByType((Portfolio2) portfolio, Position2.defaultSortMode);
            portfolio.setPositions(positions);
            // Sorts by the stock's name comparator, with positions whose stock is null placed
            // first; the writers later skip those positions.
            positions.sort(
                    Comparator.comparing(Position2::getStock, Comparator.nullsFirst(Stock.NAME_COMPARATOR))
            );
            portfolio.setCash(PortfolioOperations.getInstance().getRealizedGains(portfolio));
            portfolio.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(portfolio));
        }
        try {
            // The combo's text picks the writer: index 0 of formatNames is text and index 1 is
            // Excel. Any other value writes nothing, but the dialog still closes.
            if (formatCombo.getSelectedItem().equals(formatNames()[0])) {
                exportText(portfolioList);
            } else if (formatCombo.getSelectedItem().equals(formatNames()[1])) {
                exportExcel(portfolioList);
            }
            // The dialog is disposed only after the writer has returned normally; on an exception
            // it stays open and the message box is shown instead.
            SwingUtilities.invokeLater(dialog::dispose);
        } catch (Exception e1) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(dialog, e1.getMessage(), Messages.getLocalizedString("word.message"), JOptionPane.ERROR_MESSAGE));
        }
    }

    private void exportExcel(List<Portfolio> list) throws Exception {
        // The workbook goes to the directory typed in pathField plus fileName plus ".xls"; an
        // existing file of that name is replaced.
        WritableWorkbook workbook = Workbook.createWorkbook(new File(pathField.getText() + File.separator + fileName + ".xls")); // NON-NLS
        WritableSheet sheet = workbook.createSheet(Messages.getLocalizedString("word.ordersbook"), 0);
        // Freezes the first row so the header stays visible while scrolling.
        sheet.getSettings().setVerticalFreeze(1);
        WritableFont arialBold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
        WritableCellFormat headerCellFormat = new WritableCellFormat(arialBold);
        headerCellFormat.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM);
        WritableCellFormat cellFormat = new WritableCellFormat(arialBold);
        // The date cell format takes its pattern from the shared dash-date formatter, so Excel
        // dates match the rest of the application.
        WritableCellFormat dateCellFormat = new WritableCellFormat(new jxl.write.DateFormat(((SimpleDateFormat) PriceFormats.getDashDate()).toPattern()));
        WritableCellFormat twoDecCellFormat = new WritableCellFormat(new NumberFormat("0.00")); // NON-NLS
        WritableCellFormat porCellFormat = new WritableCellFormat(NumberFormats.PERCENT_FLOAT);
        WritableCellFormat doubleFormat = new WritableCellFormat(arialBold, new NumberFormat("0.00"));

        // Write headers
        sheet.addCell(new Label(0, 0, Messages.getLocalizedString("word.portofs"), headerCellFormat));
        sheet.addCell(new Label(1, 0, Messages.getLocalizedString("lib.localcode"), headerCellFormat));
        sheet.addCell(new Label(2, 0, Messages.getLocalizedString("word.stockname"), headerCellFormat));
        sheet.addCell(new Label(3, 0, Messages.getLocalizedString("word.country"), headerCellFormat));
        sheet.addCell(new Label(4, 0, Messages.getLocalizedString("lib.isincode"), headerCellFormat));
        sheet.addCell(new Label(5, 0, Messages.getLocalizedString("word.last"), headerCellFormat));
        sheet.addCell(new Label(6, 0, Messages.getLocalizedString("word.date"), headerCellFormat));
        sheet.addCell(new Label(7, 0, Messages.getLocalizedString("word.currency"), headerCellFormat));
        sheet.addCell(new Label(8, 0, Messages.getLocalizedString("lib.qty"), headerCellFormat));
        sheet.addCell(new Label(9, 0, Messages.getLocalizedString("lib.avgcost"), headerCellFormat));
        sheet.addCell(new Label(10, 0, Messages.getLocalizedString("lib.liquid.value"), headerCellFormat));
        sheet.addCell(new Label(11, 0, Messages.getLocalizedString("lib.openprofit"), headerCellFormat));
        sheet.addCell(new Label(12, 0, Messages.getLocalizedString("lib.pc.op.profit"), headerCellFormat));
        sheet.addCell(new Label(13, 0, Messages.getLocalizedString("lib.closeprofit"), headerCellFormat));
        sheet.addCell(new Label(14, 0, Messages.getLocalizedString("word.currency"), headerCellFormat));

        // set column widths
        sheet.setColumnView(0, 25);
        sheet.setColumnView(1, 12);
        sheet.setColumnView(2, 25);
        sheet.setColumnView(3, 5);
        sheet.setColumnView(4, 18);
        sheet.setColumnView(5, 10);
        sheet.setColumnView(6, 10);
        sheet.setColumnView(7, 6);
        sheet.setColumnView(8, 10);
        sheet.setColumnView(9, 10);
        sheet.setColumnView(10, 15);
        sheet.setColumnView(11, 15);
        sheet.setColumnView(12, 15);
        sheet.setColumnView(13, 15);
        sheet.setColumnView(14, 6);

        // row is the first free row for the next portfolio block, and i is the row being written
        // inside that block; row 0 holds the header.
        int row = 1;
        int i = 0;
        double grossTotal = 0;
        double openTotal = 0;
        double closeTotal = 0;
        double cashTotal = 0;
        for (Portfolio portfolio : list) {
            List positions = portfolio.getPositions();
            double open = 0;
            double close = 0;
            double grossGroup = 0;
            // Each block starts where the previous one ended. Example: a first portfolio with two
            // positions fills rows 1 and 2, its subtotal goes on row 3, its cash on row 4 and a
            // blank row on 5, so the next portfolio starts on row 6.
            i = row;

            for (Object positionObject : positions) {
                Position2 position = (Position2) positionObject;
                Stock stock = position.getStock();
                // Orders are fetched and attached to the position before its quantity, cost and
                // gains are computed for this row.
                position.setTrades(PortfolioDao.getInstance().findOrders(position));
                // A position without a stock is only logged. Its row stays empty because i still
                // advances below, so the block keeps one line per position.
                if (stock != null) {
                    sheet.addCell(new Label(0, i, portfolio.getNom()));
                    sheet.addCell(new jxl.write.Number(1, i, position.getStock().getId()));
                    sheet.addCell(new Label(2, i, position.getStock().getName()));
                    sheet.addCell(new Label(3, i, position.getStock().getExchange().getPays().getCode()));
                    sheet.addCell(new Label(4, i, position.getStock().getIsin()));
                    double last = LastTickCache.getInstance().getClose(stock);
                    sheet.addCell(new jxl.write.Number(5, i, last));
                    Date time = LastTickCache.getInstance().getDate(stock);
                    sheet.addCell(new DateTime(6, i, time, dateCellFormat));
                    sheet.addCell(new Label(7, i, stock.getDevise()));
                    double quantity = position.computeQuantity();
                    sheet.addCell(new jxl.write.Number(8, i, quantity));
                    sheet.addCell(new jxl.write.Number(9, i, position.computeAverageCost()));
                    // The market value is converted with the converter's rate, so column 10 and
                    // the totals are in the reporting currency shown in column 14.
                    double value = valueInCurrency(position, last);
                    sheet.addCell(new jxl.write.Number(10, i, value, twoDecCellFormat));
                    grossGroup = grossGroup + value;

                    double open1 = position.computeUnrealizedGain();
                    sheet.addCell(new jxl.write.Number(11, i, open1, twoDecCellFormat));
                    open = open + open1;
                    sheet.addCell(new jxl.write.Number(12, i, position.computeReturnRatio(), porCellFormat));
                    // Only the first element of the returned array is written; it feeds column 13
                    // and the per-portfolio close sum.
                    double close1 = position.computeGainAndRatio()[0];
                    sheet.addCell(new jxl.write.Number(13, i, close1, twoDecCellFormat));
                    close = close + close1;
                    sheet.addCell(new Label(14, i, converter.getCurrency()));
                }else {
                    logger.warning("Position stock null");
                }
                i++;
            }

            // The subtotal row sums only the positions with a stock. Percentages are not summed,
            // so column 12 stays empty here.
            sheet.addCell(new Label(0, i, "          Sous total", cellFormat));
            sheet.addCell(new jxl.write.Number(10, i, grossGroup, doubleFormat));
            sheet.addCell(new jxl.write.Number(11, i, open, doubleFormat));
            sheet.addCell(new jxl.write.Number(13, i, close, doubleFormat));
            sheet.addCell(new Label(14, i, converter.getCurrency()));
            i++;
            sheet.addCell(new Label(0, i, "          " + Messages.getLocalizedString("word.cash"), cellFormat));
            // Cash is computed again here rather than read from the portfolio, and added to
            // cashTotal separately from the market values.
            double cash = PortfolioOperations.getInstance().getRealizedGains(portfolio);
            sheet.addCell(new jxl.write.Number(10, i, cash, doubleFormat));
            sheet.addCell(new Label(14, i, converter.getCurrency()));
            i++;
            sheet.addCell(new Label(0, i, ""));
            i++;

            // Carries the next free row, after the blank separator line, into the next portfolio's
            // block and into the grand totals.
            row = i;
            grossTotal = grossTotal + grossGroup;
            openTotal = openTotal + open;
            closeTotal = closeTotal + close;
            cashTotal = cashTotal + cash;
        }

        // The grand totals follow the last block's blank row; with an empty list they land
        // directly on row 1, all zero.
        sheet.addCell(new Label(0, row, Messages.getLocalizedString("word.total") + " " + Messages.getLocalizedString("word.portofs"), cellFormat));
        sheet.addCell(new jxl.write.Number(10, row, grossTotal, doubleFormat));
        sheet.addCell(new jxl.write.Number(11, row, openTotal, doubleFormat));
        sheet.addCell(new jxl.write.Number(13, row, closeTotal, doubleFormat));
        sheet.addCell(new Label(14, row, converter.getCurrency()));
        row++;
        sheet.addCell(new Label(0, row, Messages.getLocalizedString("word.total") + " " + Messages.getLocalizedString("word.cash"), cellFormat));
        sheet.addCell(new jxl.write.Number(10, row, cashTotal, doubleFormat));
        sheet.addCell(new Label(14, row, converter.getCurrency()));

        // Nothing reaches the file until write() is called, and close() must come after it to
        // finish the workbook.
        workbook.write();
        workbook.close();
    }

    private void exportText(List<Portfolio> list) throws Exception {
        File file = new File(pathField.getText() + File.separator + fileName + ".txt"); // NON-NLS
        // Uses the same directory and name as the Excel export, with ".txt" appended; an existing
        // file is overwritten.
        PrintStream stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));

        // The finally block closes the stream even when a row fails to build, so the buffered
        // output is flushed and the file released.
        try {
            stream.println(buildHeader());
            for (Portfolio port : list) {
                for (Object positionObject : port.getPositions()) {
                    Position2 position = (Position2) positionObject;
                    Stock stock = position.getStock();
                    position.setTrades(PortfolioDao.getInstance().findOrders(position));

                    // Unlike the Excel sheet, the text file has only the header and one line per
                    // position with a stock, with no subtotal, cash or grand total lines.
                    if (stock != null)
                        stream.println(buildRow(port, position));
                    else
                        logger.warning("Position stock null");
                }
            }
        } finally {
            if (stream != null) stream.close();
        }
    }

    /**
     * Builds the same fifteen column titles as the Excel header, tab-separated, with no tab after
     * the last one.
     */
    private String buildHeader() {
        String col = "\t"; // NON-NLS
        StringBuilder header = new StringBuilder();
        header.append(Messages.getLocalizedString("word.portofs")).append(col);
        header.append(Messages.getLocalizedString("lib.localcode")).append(col);
        header.append(Messages.getLocalizedString("word.stockname")).append(col);
        header.append(Messages.getLocalizedString("word.country")).append(col);
        header.append(Messages.getLocalizedString("lib.isincode")).append(col);
        header.append(Messages.getLocalizedString("word.last")).append(col);
        header.append(Messages.getLocalizedString("word.date")).append(col);
        header.append(Messages.getLocalizedString("word.currency")).append(col);
        header.append(Messages.getLocalizedString("lib.qty")).append(col);
        header.append(Messages.getLocalizedString("lib.avgcost")).append(col);
        header.append(Messages.getLocalizedString("lib.liquid.value")).append(col);
        header.append(Messages.getLocalizedString("lib.openprofit")).append(col);
        header.append(Messages.getLocalizedString("lib.pc.op.profit")).append(col);
        header.append(Messages.getLocalizedString("lib.closeprofit")).append(col);
        header.append(Messages.getLocalizedString("word.currency"));
        return header.toString();
    }

    /**
     * The fields are appended in the header's order, so each tab-separated value lines up with its
     * title; the caller makes sure the stock is not null.
     */
    private String buildRow(Portfolio port, Position2 position) {
        String col = "\t"; // NON-NLS
        StringBuilder row = new StringBuilder();
        row.append(port.getNom()).append(col);
        row.append(position.getStock().getId()).append(col);
        row.append(position.getStock().getName()).append(col);
        row.append(position.getStock().getExchange().getPays().getCode()).append(col);
        row.append(position.getStock().getIsin()).append(col);
        double last = LastTickCache.getInstance().getClose(position.getStock());
        row.append(priceFormat.format(last)).append(col);
        Date time = LastTickCache.getInstance().getDate(position.getStock());
        row.append(dateFormat.format(time)).append(col);
        row.append(position.getStock().getDevise()).append(col);
        double quantity = position.computeQuantity();
        row.append(quantityFormat.format(quantity)).append(col);
        double avgCost = position.computeAverageCost();
        row.append(priceFormat.format(avgCost)).append(col);
        double value = valueInCurrency(position, last);
        row.append(amountFormat.format(value)).append(col);
        double open = position.computeUnrealizedGain();
        row.append(amountFormat.format(open)).append(col);
        row.append(percentFormat.format(position.computeReturnRatio())).append(col);
        double close = position.computeGainAndRatio()[0];
        row.append(amountFormat.format(close)).append(col);
        row.append(converter.getCurrency());
        return row.toString();
    }

    /**
     * Multiplies the quantity by the price divided by the rate the converter gives between the
     * reporting currency and the stock's currency. Example: 10 shares at 50.0 with a rate of 2.0
     * give 10 * (50.0 / 2.0) = 250.0.
     */
    private double valueInCurrency(Position2 position, double price) {
        double rate = converter.getRate(converter.getCurrency(), position.getStock().getDevise());
        return position.computeQuantity() * (price / rate);
    }

    private JPanel buildOptionsPanel() {
        JLabel pathLabel = new JLabel(Messages.getLocalizedString("word.rep"));
        // The stored directory is used if there is one; otherwise the user's Desktop folder is the
        // default.
        exportPath = config.getString("adr.export.portfolios", System.getProperty("user.home") + File.separator + "Desktop"); // NON-NLS
        // Falls back to the home directory when the stored or default path is empty or no longer
        // exists, so the field never opens on a missing folder.
        if (exportPath == null || exportPath.isEmpty() || !(new File(exportPath).exists()))
            exportPath = System.getProperty("user.home");

        pathField = new JTextField(exportPath, 25);
        JButton pathButton = new JButton("...");
        pathButton.setMargin(new Insets(0, 5, 0, 5));
        pathButton.addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser(exportPath);
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setDialogTitle(Messages.getLocalizedString("word.rep"));
            fileChooser.setApproveButtonText(Messages.getLocalizedString("verb.choose"));

            // Only an approved choice changes exportPath, the text field and the stored
            // preference; cancelling leaves all three as they were.
            if (fileChooser.showDialog(dialog, Messages.getLocalizedString("verb.choose")) == JFileChooser.APPROVE_OPTION) {
                exportPath = fileChooser.getSelectedFile().getPath();
                pathField.setText(exportPath);
                config.setProperty("adr.export.portfolios", exportPath);
            }
        });

        JLabel formatLabel = new JLabel(Messages.getLocalizedString("lib.typfile"));
        formatCombo = new JComboBox<>(formatNames());
        formatCombo.setActionCommand("fichier"); // NON-NLS
        // Every change of selection is saved to the preferences straight away.
        formatCombo.addActionListener(e -> {
            config.setProperty("export.portfolios.file", formatCombo.getSelectedItem());
        });
        // Runs after the listener is attached, so restoring the stored format, or "Text" when none
        // is stored, also writes it back to the preferences.
        formatCombo.setSelectedItem(config.getString("export.portfolios.file", "Text")); // NON-NLS
        JLabel nameLabel = new JLabel(Messages.getLocalizedString("lib.namefile"));
        // Without a stored name, the default is "portfolios." followed by today's date in the
        // dd.MM.yyyy pattern.
        fileName = config.getString("filename.export.portfolios", "portfolios." + dateFormat.format(new Date())); // NON-NLS

        JTextField nameField = new JTextField(fileName, 25);
        // On Enter, an empty or blank name shows an error and is not saved. fileName still becomes
        // empty, though, and the next export would use that empty name.
        nameField.addActionListener((ActionEvent e) -> {
            fileName = ((JTextField) e.getSource()).getText().trim();
            if (!fileName.isEmpty()) {
                config.setProperty("filename.export.portfolios", fileName);
            } else {
                JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noname"), Messages.getLocalizedString("word.message"), JOptionPane.ERROR_MESSAGE);
            }
        });
        // On focus loss the same trim and save happen, but an empty name is ignored silently
        // instead of showing the error.
        nameField.addFocusListener(new ActionFocusListener(e -> {
            fileName = ((JTextField) e.getSource()).getText().trim();
            if (!fileName.isEmpty())
                config.setProperty("filename.export.portfolios", fileName);
        }));

        // Three columns: label, field and an optional button; the "File" title and its separator
        // share the first row across all three.
        JPanel panel = new JPanel(new MigLayout("wrap 3, ins 0, fillx", "[left]1u[left][]")); // NON-NLS
        panel.add(new JLabel(Messages.getLocalizedString("word.file")), "split 2, span 3"); // NON-NLS
        panel.add(new JSeparator(), "growx, wrap"); // NON-NLS

        panel.add(pathLabel, "gapleft 5"); // NON-NLS
        panel.add(pathField);
        // Gives the "..." button a fixed height equal to the text field's preferred height so the
        // two line up.
        panel.add(pathButton, "height " + pathField.getPreferredSize().getHeight() + "!"); // NON-NLS

        panel.add(formatLabel, "gapleft 5");
        panel.add(formatCombo, "wrap"); // NON-NLS

        panel.add(nameLabel, "gapleft 5");
        panel.add(nameField, "wrap"); // NON-NLS

        return (panel);
    }

    /**
     * Lists the investment portfolios in a scrolling box; check boxes start unchecked, so
     * selectedPortfolios starts empty.
     */
    private JPanel buildSelectionPanel() {
        List<PortfolioCheckBox> checkBoxes = new ArrayList<>();
        JPanel panel = new JPanel(new MigLayout("wrap 1, ins 0, fillx"));
        panel.add(new JLabel(Messages.getLocalizedString("word.portofs")), "split 2");
        panel.add(new JSeparator(), "growx");

        JPanel selectionPanel = new JPanel(new MigLayout("ins 0, wrap 1, fillx"));
        JScrollPane selectionPane = new JScrollPane(selectionPanel);
        selectionPane.setPreferredSize(new Dimension(350, 150));
        // Only portfolios of the investment account type are offered for export.
        List portfolios = PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST);
        for (Object portfolioObject : portfolios) {
            Portfolio portfolio = (Portfolio) portfolioObject;
            PortfolioCheckBox checkBox = new PortfolioCheckBox(portfolio);
            // Checking adds the portfolio and unchecking removes one occurrence of it, keeping the
            // list in step with the boxes.
            checkBox.addActionListener(e -> {
                if (((JCheckBox)e.getSource()).isSelected())
                    selectedPortfolios.add(portfolio);
                else
                    selectedPortfolios.remove(portfolio);
            });
            selectionPanel.add(checkBox, "gapleft 5");
            checkBoxes.add(checkBox);
        }
        panel.add(selectionPane, "gapleft 5, growx");

        JCheckBox selectAllBox = new JCheckBox(Messages.getLocalizedString("lib.select.all"));
        // Clears the list first so nothing is added twice, then checks every box and adds its
        // portfolio directly. setSelected does not fire the boxes' action listeners, so they add
        // nothing themselves.
        selectAllBox.addActionListener(e -> {
            selectedPortfolios.clear();
            for (PortfolioCheckBox box : checkBoxes) {
                box.setSelected(true);
                selectedPortfolios.add(box.getPortfolio());
            }
        });
        panel.add(selectAllBox, "gapleft 5");

        return (panel);
    }

    /**
     * The order matters: export() compares the combo's text with index 0 for text and index 1 for
     * Excel, and the combo lists the names in this order.
     */
    private String[] formatNames() {
        String[] names = {"Text", "Excel"}; // NON-NLS
        return names;
    }

    /**
     * A check box that keeps its portfolio and shows the portfolio's name as its label, so "select
     * all" can get the portfolio back from each box.
     */
    private static class PortfolioCheckBox extends JCheckBox {
        private Portfolio portfolio;

        private PortfolioCheckBox(Portfolio portfolio) {
            this.portfolio = portfolio;
            this.setText(portfolio.getNom());
        }

        public Portfolio getPortfolio() {
            return portfolio;
        }
    }
}
