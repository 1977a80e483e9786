/*
 * Imports price history from a delimited text file or from the first sheet of a spreadsheet into
 * the stock store, driven by the settings dialog. On "import", actionPerformed copies the dialog
 * choices into fields and starts a reader thread. runImport parses each line or row through
 * TickParser, resolves it to a Stock with findStock, and groups the ticks by stock id in
 * ticksByStock through addTick. When reading ends, ImportWorker sorts and repairs each series,
 * writes it to the daily or intraday store, and reports counts, unknown ISINs and bad lines in the
 * progress dialog. The running flag, cleared when that dialog closes, stops the worker between
 * stocks.
 */
package com.garverel.axialfinance.downloads.export;

import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.lang.StringUtils;

public class CourseImporter implements ActionListener {

    private ImportDialog settings;
    private ProgressDialog progress;
    private String filePath;
    private String fileType;
    private String formatCode;
    private Exchange exchange;
    private TimeZone timeZone;
    private boolean storeQuotes; // import quotes EOD
    private boolean storeSeries; // import intraday
    /**
     * Filled only by the reader; ImportWorker starts after reading returns, so the two never work
     * on it at the same time.
     */
    private Map<Long, List<Tick>> ticksByStock; // quotes by stock id
    private int stockCount, quoteCount;
    private List<String> unknownIsins; // unknown stock Isin, in the repository
    /**
     * Each entry is {line or row number, LineFormatException kind}, rendered at the end of
     * ImportWorker.run.
     */
    private List<Integer[]> lineErrors = new ArrayList<>(); // wrong line format
    /**
     * Set true at each import and set false when the progress dialog is closed; ImportWorker
     * checks it before each stock.
     */
    private boolean running;

    private String fixedSource; // fixed Isin (single stock)
    private boolean useFixedSource;
    private boolean updateLastQuote; // update last quote

    /**
     * Keys are the line's exchange code followed by the ISIN (or by the ticker in stocksByCode),
     * and these maps survive across imports made with the same importer.
     */
    private Map<String,Stock> stocksByIsin = new HashMap<>(); // cache last stocks found
    private Map<String,Stock> stocksByCode = new HashMap<>(); // cache last stocks found

    private Logger logger = Logger.getLogger(this.getClass().getName());


    /**
     * Shows the settings dialog at once and registers this importer as its listener, so
     * constructing one starts the whole flow.
     */
    public CourseImporter() {
        ticksByStock = new HashMap<>();
        unknownIsins = new ArrayList<>();
        settings = new ImportDialog();
        settings.setActionListener(this);
        settings.show();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Any command other than "import" just disposes the settings dialog.
        if (e.getActionCommand().equals("import")) { // import file
            exchange = settings.getExchange();
            // Daily bars are kept at midnight in the local zone, as the downloads store them; the
            // chosen zone applies to intraday times.
            timeZone = settings.isEod() ? TimeZone.getDefault() : settings.getTimeZone();
            filePath = settings.getPath();
            fileType = settings.getFileType();
            formatCode = settings.getFormat();
            storeQuotes = settings.isEod(); // quotes EOD
            storeSeries = settings.isIntraday();
            useFixedSource = settings.isIsinChecked();
            fixedSource = settings.getIsin();
            updateLastQuote = settings.isLastPrice();
            // Counters, series, line errors and unknown ISINs are reset on each import, but the
            // stock caches are not.
            stockCount = 0;
            quoteCount = 0;
            ticksByStock.clear();
            lineErrors.clear();
            unknownIsins.clear();
            running = true;
            progress = new ProgressDialog();
            // Reading and saving run off the event thread, so the progress dialog can be shown
            // right after start and update while work goes on.
            Thread loadFile = new Thread("ImportCours") {
                @Override
                public void run() {
                    runImport();
                }
            };
            loadFile.start();
            progress.showDialog();
        }
        else settings.dispose(); // cancel import
    }


    /**
     * Does nothing when the path is not a regular file. Type index 0 of
     * FileFormatDialog.getFileTypes() is read as text and index 1 as a spreadsheet; any other type
     * parses nothing, but the worker still runs and reports zero counts.
     */
    private void runImport() { // read file
        File file = new File(filePath);
        if (file.isFile()) {
            progress.startIndeterminate();
            if (fileType.equals(FileFormatDialog.getFileTypes()[0])) importText(file);
            else if (fileType.equals(FileFormatDialog.getFileTypes()[1])) importExcel(file);
            progress.resetProgress();
            progress.setProgress(0);
            ImportWorker importer = new ImportWorker();
            importer.start();
            // Joining keeps this thread alive until saving and reporting are done.
            try { importer.join(); }
            catch (InterruptedException ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
        }
    }

    /**
     * A line starting with '<' is skipped before parsing. The reported number comes from
     * LineNumberReader after readLine, so it is 1-based: the third line of the file is logged as
     * 3.
     */
    private void importText(File file) { // import text file
        TickParser parser = new TickParser(formatCode);
        try ( LineNumberReader reader = new LineNumberReader(new InputStreamReader(
                new FileInputStream(file))) ) {
            String line;
            while ( (line = reader.readLine()) != null) {
                if (! line.startsWith("<")) try { // lines starting with '<' are skipped
                    Tick tick = parser.parseLine(line, timeZone); // controle format valeur
                    String exchangeCode = parser.getExchangeCode();
                    // A blank exchange code in the line falls back to the country code of the
                    // exchange chosen in the dialog.
                    if (StringUtils.isBlank(exchangeCode)) exchangeCode = exchange.getPays().getCode();

                    String idStock = parser.getStockId();
                    String isin = parser.getIsin();
                    String ticker = parser.getTicker();
                    // The fixed ISIN replaces the line's ISIN, but findStock still prefers a
                    // non-blank stock id column over it.
                    if (useFixedSource) isin = fixedSource;

                    try {
                        Stock stock = findStock(idStock, exchangeCode, isin, ticker);
                        // stock not found: line ignored, its ISIN reported once
                        if (stock == null) {
                            if (StringUtils.isNotBlank(isin) && !unknownIsins.contains(isin)) unknownIsins.add(isin);
                        } else addTick(stock, tick);
                    } catch (Exception ex) {
                        // Other failures, including addTick's exception, are logged and the line
                        // is skipped; a null stock is handled before that, so unknown ISINs are
                        // listed rather than logged.
                        logger.log(Level.WARNING, ex.getMessage(), ex);
                    }
                }
                catch (LineFormatException ex) {
                    Integer[] temp = {reader.getLineNumber(), ex.getKind()};
                    lineErrors.add(temp);
                }
            }
        }
        catch (IOException ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
    }

    /**
     * Reads rows until the cell in column 0 of a row cannot be read, which ends the sheet. Only
     * the first ten columns are taken; an unreadable cell becomes " ". The cells are joined with
     * the format's separator so the same TickParser rules apply as for text files. Reported row
     * numbers are 0-based indexes.
     */
    private void importExcel(File file) { // import excel & calc file
        CourseFormatDao daoFormat = new CourseFormatDao();
        QuoteFormat format = daoFormat.findFormat(formatCode);
        try {
            Workbook xlsCalc = Workbook.getWorkbook(file);
            Sheet sheet = xlsCalc.getSheet(0);
            int row = 0;
            while (true) { // readable sheet
                try {
                    String col1 = sheet.getCell(0,row).getContents();
                    String col2 = " ", col3 = " ", col4 = " ", col5 = " ", col6 = " ";
                    String col7 = " ", col8 = " ", col9 = " ", col10 = " ";
                    try { col2 = sheet.getCell(1,row).getContents(); } catch (Exception e) {}
                    try { col3 = sheet.getCell(2,row).getContents(); } catch (Exception e) {}
                    try { col4 = sheet.getCell(3,row).getContents(); } catch (Exception e) {}
                    try { col5 = sheet.getCell(4,row).getContents(); } catch (Exception e) {}
                    try { col6 = sheet.getCell(5,row).getContents(); } catch (Exception e) {}
                    try { col7 = sheet.getCell(6,row).getContents(); } catch (Exception e) {}
                    try { col8 = sheet.getCell(7,row).getContents(); } catch (Exception e) {}
                    try { col9 = sheet.getCell(8,row).getContents(); } catch (Exception e) {}
                    try { col10 = sheet.getCell(9,row).getContents(); } catch (Exception e) {}

                    String separator = format.getSeparator();
                    StringBuilder sbuff = new StringBuilder();
                    sbuff.append(col1).append(separator).append(col2).append(separator);
                    sbuff.append(col3).append(separator).append(col4).append(separator);
                    sbuff.append(col5).append(separator).append(col6).append(separator);
                    sbuff.append(col7).append(separator).append(col8).append(separator);
                    sbuff.append(col9).append(separator).append(col10);

                    // A new parser is built for each row, and each one loads the format through
                    // the DAO again.
                    TickParser parser = new TickParser(formatCode);
                    try {
                        Tick tick = parser.parseLine(sbuff.toString(), timeZone); // controle format valeur
                        String exchangeCode = parser.getExchangeCode();
                        if (StringUtils.isBlank(exchangeCode)) exchangeCode = exchange.getPays().getCode();

                        String idStock = parser.getStockId();
                        String isin = parser.getIsin();
                        String ticker = parser.getTicker();
                        if (useFixedSource) isin = fixedSource;

                        try {
                            Stock stock = findStock(idStock, exchangeCode, isin, ticker);
                            // Unlike importText, a missing stock here makes addTick throw and the
                            // row is dropped without adding its ISIN to unknownIsins.
                            addTick(stock, tick);
                        } catch (Exception ex) {
                            // stock not found: row ignored
                        }
                    }
                    catch (LineFormatException ex) {
                        // A format failure on row 0 is taken as a header and not reported.
                        if (row>0) { // skip header line (first line)
                            Integer[] temp = {row, ex.getKind()};
                            lineErrors.add(temp);
                        }
                    }
                    row++; // next tick
                }
                catch (Exception e) {
                    xlsCalc.close(); // end of sheet
                    break;
                }
            }
        }
        catch (IOException | BiffException ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
    }

    /**
     * Throws when the stock is null, which callers use to drop the line. A tick whose Date equals
     * one already in the series is ignored, so the first tick seen for a timestamp wins; weekend
     * ticks are dropped too. The duplicate check scans the whole series for each added tick.
     */
    private void addTick(Stock stock, Tick tick) throws Exception { // add quote to stock series
        if (stock == null) throw new Exception("Stock non trouv\u00e9");
        List<Tick> series = ticksByStock.computeIfAbsent(stock.getId(), k -> new ArrayList<>());
        boolean duplicate = false;
        for (Tick tik : series) { // check duplicates
            if (tik.getDate().equals(tick.getDate())) {
                duplicate = true;
                break;
            }
        }
        if (! duplicate && isTradingDay(tick)) series.add(tick);
    }

    /**
     * Only the first non-blank key is tried: stock id, then ISIN, then ticker. A non-numeric id
     * returns null without trying ISIN or ticker. Repository lookups use the dialog exchange's id,
     * while cache keys use the exchange code taken from the line.
     */
    private Stock findStock(String idStock, String exchangeCode, String isinCode, String ticker) {
        Stock stock = null;
        if (StringUtils.isNotBlank(idStock)) try {
            long stockId = Long.parseLong(idStock); // id Axial
            stock = StockRepository.getInstance().getStockById(stockId);
        } catch (NumberFormatException e) {}
        else if (StringUtils.isNotBlank(exchangeCode) && StringUtils.isNotBlank(isinCode)) {
            stock = stocksByIsin.get(exchangeCode+isinCode); // getIt from map
            if (stock == null) {
                stock = StockRepository.getInstance().findStockByIsin(exchange.getId(), isinCode);
                if (stock != null) stocksByIsin.put(exchangeCode+isinCode, stock); // store last stock
            }
        }
        else if (StringUtils.isNotBlank(exchangeCode) && StringUtils.isNotBlank(ticker)) {
            stock = stocksByCode.get(exchangeCode+ticker); // getIt from map
            if (stock == null) {
                stock = StockRepository.getInstance().findStockByMnemo(exchange.getId(), ticker);
                if (stock != null) stocksByCode.put(exchangeCode+ticker, stock); // store last stock
            }
        }
        return stock;
    }

    /**
     * The weekday is taken in the import time zone; only Saturday and Sunday are rejected.
     */
    private boolean isTradingDay(Tick tick) { // jours non ouvres ?
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(tick.getDate());
        if (cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SATURDAY) return false;
        else if (cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SUNDAY) return false;
        else return true;
    }


    /**
     * Daemon thread that saves every collected series and then writes the report; started and
     * joined by runImport.
     */
    private class ImportWorker extends Thread { // save stock data

        public ImportWorker() {
            super("ImportCours");
            this.setDaemon(true);
        }

        @Override
        public void run() {
            Iterator<Long> iter = ticksByStock.keySet().iterator(); // loop series
            int count = 0;
            List<Stock> stockList = new ArrayList<>(); // stock updated in series
            while (running && iter.hasNext()) {
                // Progress is the share of stocks reached so far: with 4 stocks it goes 25, 50,
                // 75, 100.
                progress.setProgress((int) Math.round(100.0 * ++count / ticksByStock.size()));
                Long idStock = iter.next();
                Stock stock = StockRepository.getInstance().getStockById(idStock);
                List<Tick> series = ticksByStock.get(idStock);
                if (series == null) continue;
                if (stock != null) stockList.add(stock);
                // Sorting first matters because cleanTicks repairs a tick from the one just before
                // it in time.
                Collections.sort(series); // sort by time

                cleanTicks(series); // filter wrong data
                // When both daily and intraday are selected, only the daily store is written.
                if (storeQuotes) DailyTickCache.getInstance().mergeTicks(stock, series); // import EOD
                else if (storeSeries) IntradayTickStore.getInstance().insertTicks(stock, series); // import intraday
                // The last quote is refreshed only when cleaning left at least one tick.
                if (updateLastQuote && ! series.isEmpty()) LastTickCache.getInstance().refresh(stock);
                stockCount++;
                quoteCount = quoteCount + series.size(); // for statistics
            }
            // Listeners get the stocks reached so far, even when the import was stopped early.
            if (updateLastQuote)
                DownloadEventBus.getInstance().notifyListeners(this, stockList);

            // The bar is set to 100 only when the run was not stopped.
            if (running) progress.setProgress(100);
            progress.appendLog(Messages.getLocalizedString("lib.nb.stock.updated") + " : " + stockCount);
            progress.appendLog(Messages.getLocalizedString("lib.nb.quote.updated") + " : " + quoteCount);
            if (! unknownIsins.isEmpty())
                progress.appendLog(Messages.getLocalizedString("lib.stock.isin.unknown") + " : ");
            for (String isin : unknownIsins) // display unknown Isin
                progress.appendLog(isin);
            if (! lineErrors.isEmpty()) {
                progress.appendLog("");
                progress.appendLog(Messages.getLocalizedString("lib.wrong.line.format") + " : ");
            }
            // Kinds other than the four known codes are logged with an empty label.
            for (Integer[] errors : lineErrors) {
                int lineNbr = errors[0];
                int errorKind = errors[1];
                String label = "";
                if (errorKind == LineFormatException.ERR_DATE)
                    label = Messages.getLocalizedString("lib.wrong.fmt.date");
                else if (errorKind == LineFormatException.ERR_PRICE)
                    label = Messages.getLocalizedString("lib.wrong.fmt.price");
                else if (errorKind == LineFormatException.ERR_VOLUME)
                    label = Messages.getLocalizedString("lib.wrong.fmt.volume");
                else if (errorKind == LineFormatException.ERR_FIELD_COUNT)
                    label = Messages.getLocalizedString("lib.wrong.nb.fields");
                progress.appendLog(Messages.getLocalizedString("lib.line.nr")+" : "+lineNbr+"  ->  "+label);
            }
        }
    }


    /**
     * Works in two passes on a time-sorted series. The first pass drops leading ticks with any
     * zero open, high, low or close: the update clause leaves i at 0, so each pass looks at the
     * current head, until a full tick is found or the list is empty. The second pass copies the
     * previous tick's four prices into any later tick that has a zero price; volume is left as it
     * is. Example: [A open 0, B full, C close 0] becomes [B, C with B's prices].
     */
    private void cleanTicks(List<Tick> series) { // suppress wrong stock quotes
        if (series.isEmpty()) return;
        Tick tic = null;
        for (int i = 0; i < series.size(); i--, i++) {
            tic = series.get(i);
            if (tic.getOpen() == 0 || tic.getHigh() == 0 ||
                    tic.getLow() == 0 || tic.getClose() == 0)
                series.remove(tic);
            else break;
        }
        for (Tick tick : series) {
            if (tick.getOpen() == 0 || tick.getHigh() == 0 ||
                tick.getLow() == 0 || tick.getClose() == 0) {
                tick.setOpen(tic.getOpen());
                tick.setHigh(tic.getHigh());
                tick.setLow(tic.getLow());
                tick.setClose(tic.getClose());
            }
            tic = tick;
        }
    }


    /**
     * Report window: a progress bar and a read-only log; closing it stops the worker.
     */
    private class ProgressDialog {
        private PanelFrame dialog;
        private JProgressBar progressBar;
        private JTextArea logArea;

        public ProgressDialog() {
            dialog = new PanelFrame(Messages.getLocalizedString("word.report")+" "+
                    Messages.getLocalizedString("word.import"));
            JPanel northPane = new JPanel(new GridBagLayout());
            northPane.setPreferredSize(new Dimension(400,35));
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            progressBar.setPreferredSize(new Dimension(400, 20));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.SOUTH;
            northPane.add(progressBar, gbc);

            JPanel centerPane = new JPanel();
            logArea = new JTextArea();
            logArea.setFont(FontFactory.getTextFont());
            logArea.setLineWrap(true);
            logArea.setWrapStyleWord(true);
            logArea.setEditable(false);
            JScrollPane scrollPan = new JScrollPane(logArea);
            scrollPan.setPreferredSize(new Dimension(400, 200));
            centerPane.add(scrollPan, BorderLayout.CENTER);

            JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
            // Clearing running makes ImportWorker stop before its next stock; closing the window
            // does the same through the listener below.
            closeButton.addActionListener(e -> {
                running = false;
                dialog.dispose();
            });
            dialog.addCentre(northPane, centerPane);
            dialog.addBas(closeButton);
            dialog.addWindowListener(new WindowCloseListener2(e -> running = false));
        }

        public void appendLog(String msg) {
            logArea.append(msg);
            logArea.append("\n");
        }

        public void showDialog() {
            dialog.setPack();
            dialog.setVisible(true);
        }

        public void setProgress(int value) {
            progressBar.setValue(value);
        }

        /**
         * Used while the file is read, when the total is unknown; resetProgress switches back to a
         * 0 to 100 percentage before saving.
         */
        public void startIndeterminate() {
            progressBar.setString(Messages.getLocalizedString("mes.readfile"));
            progressBar.setIndeterminate(true);
        }

        public void resetProgress() {
            progressBar.setIndeterminate(false);
            progressBar.setString(null);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
        }
    }
}
