/*
 * Counts, date by date, how many stocks in a segment, index or personal list satisfy a trading
 * rule and how many do not. showProgressAndCalculate starts a daemon CalculThread and a Swing
 * timer that polls its progress into a modal dialog. For each stock the thread loads its bars,
 * then evaluates the rule at each bar from the chart's start date, refilling the tick stores up to
 * that bar first. The counts, keyed by date, are sorted into ticks whose high is the up count and
 * low the down count. These are saved in SyntheticTickCache under the rule string, and the redraw
 * listener is then called.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SyntheticTickCache;
import com.garverel.axialfinance.persistence.TickLoader;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class SynthIndicatorCalculator {
    /**
     * The chart supplies the periodicity, the start date and the stock used to compute period
     * ends.
     */
    private ChartPanel graphContext;
    private ActionListener redrawListener;
    private IndicatorWrapper parametersProvider;
    /**
     * One lookup object is passed to every evaluation context this instance creates.
     */
    private TickLookup stockContainerContext;
    private TickDataLoader tickCalculator;
    /**
     * The timer is kept in a field so its own callback can stop it once the thread reports done.
     */
    private Timer refreshTimer;
    private Logger logger;

    public SynthIndicatorCalculator(final ChartPanel context, final IndicatorWrapper parametersProvider) {
        this.tickCalculator = new TickDataLoader();
        this.logger = Logger.getLogger(this.getClass().getName());
        this.graphContext = context;
        this.parametersProvider = parametersProvider;
        this.stockContainerContext = new TickLookup();
    }

    /**
     * The listener is invoked on the calculation thread, not on the Swing event thread.
     */
    public void setRedrawListener(final ActionListener listener) {
        this.redrawListener = listener;
    }

    /**
     * Because the dialog is modal, setVisible at the end blocks the caller until the timer
     * disposes the dialog or the user closes it. The thread and the timer must therefore start
     * first.
     */
    public void showProgressAndCalculate(final JFrame frame) {
        final ProgressDialog progressDialog = new ProgressDialog(frame, true);
        final CalculThread thrd = new CalculThread(progressDialog);
        thrd.start();

        // The timer polls every 400 ms. When the thread reports done, the timer closes the dialog
        // and stops itself.
        this.refreshTimer = new Timer(400, event -> {
            if (thrd.isDone()) {
                progressDialog.dispose();
                this.refreshTimer.stop();
            } else {
                progressDialog.setProgress(thrd.getProgress());
            }
        });

        this.refreshTimer.start();
        progressDialog.setVisible(true);
    }

    private class CalculThread extends Thread {

        private ProgressDialog dialog;
        private int progress;
        private boolean done;

        public CalculThread(final ProgressDialog dialog) {
            super("calculIndicSynth");
            // As a daemon, the thread does not keep the JVM alive if the application exits
            // mid-calculation.
            this.setDaemon(true);
            this.dialog = dialog;
        }

        public int getProgress() {
            return this.progress;
        }

        public boolean isDone() {
            return this.done;
        }

        @Override
        public void run() {
            final Parametres parametres = SynthIndicatorCalculator.this.parametersProvider.getParamValues();

            // The "Règle" string carries several tokens. The first names the rule, and loadStocks
            // reads the second and third to pick the stock set.
            final String ruleName = IndicatorLabels.firstToken(parametres.getString("Règle"));
            final Strategy2 rule = RuleRegistry.getInstance().getRule(ruleName);
            if (rule == null) {
                // An unknown rule ends the run before any stock is loaded or any result is saved.
                return; // impossible de continuer
            }
            final List<Stock> stocks = SynthIndicatorCalculator.this.loadStocks(parametres);
            // -- initialiser le compteur (resultat)
            final Map<Date, DayCount> compteurJournal = new HashMap<>();
            // -- initialiser stockContainer
            final TickStore ticksContainer = new TickStore();
            // -- calculer toutes les valeurs de la regle
            int iSt = 0;
            for (final Stock stock : stocks) {
                ++iSt; // compteur titres

                // -- charger le min de donnees
                final List<Tick> ticksData = SynthIndicatorCalculator.this.loadTicks(stock, SynthIndicatorCalculator.this.graphContext.getPeriodicite(), SynthIndicatorCalculator.this.graphContext.getStartDate());
                // The loaded bars reach back before the chart start date, which gives the rule its
                // history. Evaluation begins at the index of the start date.
                final int startIndex = TickResampler.indexOfDate(ticksData, SynthIndicatorCalculator.this.graphContext.getStartDate(), true);

                if (!ticksData.isEmpty()) {
                    // créer le contexte
                    // 1 ou indéfini?
                    final ContexteEvaluation contexteEval = ContexteEvaluation.init(1, stock, SynthIndicatorCalculator.this.stockContainerContext, ticksContainer, SynthIndicatorCalculator.this.graphContext.getPeriodicite(),
                            SynthIndicatorCalculator.this.graphContext.getStartDate());

                    // charger les données stocks dans les rules
                    final Map<Stock, List<Tick>> mapParamStocksToBourse = new HashMap<>();
                    // Stocks referenced inside the rule are loaded once per outer stock. Minute
                    // bars are used for intraday charts and daily bars otherwise.
                    final Set<Stock> ss = PeriodValidator.collectReferencedStocks(rule);
                    final boolean besoinMapParamStocksToBourse = !ss.isEmpty();
                    if (besoinMapParamStocksToBourse) {
                        // Whatever the names say, the range loaded runs from the first bar's date,
                        // held in dateDernierTick, to the last bar's date, held in
                        // dateJourOperation.
                        final Date dateJourOperation = ticksData.get(ticksData.size() - 1).getDate();
                        final Date dateDernierTick = ticksData.get(0).getDate(); // utiliser dateJourOperation?
                        Periodicite dateJourOperationPeriode = Periodicite.DAILY;
                        if (SynthIndicatorCalculator.this.graphContext.getPeriodicite().isIntraday()) {
                            dateJourOperationPeriode = Periodicite.UNE_MINUTE;
                        }
                        for (final Stock stk : ss) {
                            mapParamStocksToBourse.put(stk, TickLoader.loadTicks(stk, dateJourOperationPeriode, dateDernierTick, dateJourOperation));
                        }
                    }
                    for (int i = startIndex; i < ticksData.size(); ++i) {
                        // initialiser date, operation
                        final Date refDate = ticksData.get(i).getDate();
                        contexteEval.setDate(refDate);
                        contexteEval.setIndiceRelatif(i);

                        // remplir ticksContainer jusqu'à la date de ref
                        SynthIndicatorCalculator.this.tickCalculator.replaceTicks(ticksContainer, ticksData, SynthIndicatorCalculator.this.graphContext.getPeriodicite(),
                                DateHelper.periodEnd(SynthIndicatorCalculator.this.graphContext.getStock(), refDate, SynthIndicatorCalculator.this.graphContext.getPeriodicite()));

                        if (besoinMapParamStocksToBourse) {
                            // Each referenced stock gets its own store, filled up to the same
                            // period end.
                            this.fillStockContainers(mapParamStocksToBourse, SynthIndicatorCalculator.this.graphContext.getPeriodicite(),
                                    DateHelper.periodEnd(stock, refDate, SynthIndicatorCalculator.this.graphContext.getPeriodicite()), contexteEval);
                        }

                        // tester la rule
                        try {
                            // If the rule throws, the stack trace is printed and the bar is not
                            // counted, so that date gets neither an up nor a down from this stock.
                            final boolean ok = rule.isSatisfied();
                            this.recordDayOutcome(compteurJournal, contexteEval.getDate(), ok);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }

                        // avancer le progressBar
                        this.progress = (int)Math.round((95. * iSt) / stocks.size());
                        this.dialog.setProgress(this.progress);
                    }
                } else {
                    SynthIndicatorCalculator.this.logger.info("Pas de cours pour " + stock);
                }
                // Cancellation is checked once per stock, not per bar. A cancelled run saves
                // nothing and never sets done.
                if (this.dialog.isCancelled()) {
                    return;
                }
            }
            // -- convertir les resultats obtenus en liste de ticks
            final List<Tick> lt = SynthIndicatorCalculator.this.toTickList(compteurJournal);
            // -- conserver le resultat dans un cache temporaire
            final String regle = SynthIndicatorCalculator.this.parametersProvider.getParamValues().getString("Règle");
            // Results are cached by the full rule string and the chart periodicity.
            SyntheticTickCache.getInstance().saveTicks(regle, lt, SynthIndicatorCalculator.this.graphContext.getPeriodicite());
            // appeler le listener (demande redessin graphique)
            this.progress = 100;
            this.dialog.setProgress(this.progress);
            // done becomes true only after the cache write, so the timer closes the dialog only
            // once the results are stored.
            this.done = true;

            if (SynthIndicatorCalculator.this.redrawListener != null) {
                SynthIndicatorCalculator.this.redrawListener.actionPerformed(new ActionEvent(this, 0, "redrawGraph"));
            }
        }

        /**
         * Each call adds one to exactly one counter for the date. For example, three stocks
         * evaluating true, true and false on the same date give up 2 and down 1.
         */
        private void recordDayOutcome(final Map<Date, DayCount> compteurJournal, final Date date, final boolean ok) {
            final DayCount dayCount = compteurJournal.get(date);
            if (dayCount == null) {
                final DayCount newDayCount = new DayCount();
                newDayCount.setDate(date);
                if (ok) {
                    newDayCount.setUpCount(1);
                } else {
                    newDayCount.setDownCount(1);
                }
                compteurJournal.put(date, newDayCount);
            } else {
                if (ok) {
                    dayCount.setUpCount(dayCount.getUpCount() + 1);
                } else {
                    dayCount.setDownCount(dayCount.getDownCount() + 1);
                }
            }
        }

        /**
         * Each call makes a new store for every referenced stock and puts it under that stock's id
         * in the context, replacing the one from the previous bar.
         */
        private void fillStockContainers(final Map<Stock, List<Tick>> mapParamStocksToBourse, final Periodicite periodicite, final Date tickContainerUntilDate,
                final ContexteEvaluation contexteEval) {
            for (final Stock ms : mapParamStocksToBourse.keySet()) {
                final List<Tick> quotesStock = mapParamStocksToBourse.get(ms);
                final TickStore tickDataContainer = new TickStore();
                contexteEval.getMapParamStockTickContainers().put(ms.getId(), tickDataContainer);
                List<Tick> ticksWithPeriod = quotesStock;
                // Minute bars are resampled only for intraday periods longer than one minute.
                // Daily bars and one-minute bars are used as loaded.
                if (periodicite.isIntraday() && periodicite != Periodicite.UNE_MINUTE) {
                    ticksWithPeriod = TickResampler.resample(ms, quotesStock, periodicite);
                }
                SynthIndicatorCalculator.this.tickCalculator.replaceTicks(tickDataContainer, ticksWithPeriod, periodicite, tickContainerUntilDate);
            }
        }
    }

    /**
     * HashMap values come in no set order, so each tick is inserted before the first one with a
     * later date, which keeps the list ascending. For example, dates arriving in the order 3, 1, 2
     * build [3], then [1,3], then [1,2,3]. The dates are map keys, so no two are equal.
     */
    private List<Tick> toTickList(final Map<Date, DayCount> compteurJournal) {
        final List<Tick> dest = new ArrayList<>();
        for (final DayCount c : compteurJournal.values()) {
            final Tick tick = new Tick();
            tick.setDate(c.getDate());
            tick.setHigh(c.getUpCount());
            tick.setLow(c.getDownCount());
            if (dest.isEmpty()) {
                dest.add(tick);
            } else {
                boolean inserted = false;
                for (int i = 0; i < dest.size(); ++i) {
                    inserted = false;
                    final Tick t0 = dest.get(i);
                    if (tick.getDate().before(t0.getDate())) {
                        dest.add(i, tick);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    dest.add(tick);
                }
            }
        }
        return dest;
    }

    /**
     * The second token of the rule string picks the kind of stock set and the third holds its id;
     * segment and index ids are narrowed to int. An unknown kind gives an empty list, and the run
     * then saves an empty result.
     */
    private List<Stock> loadStocks(final Parametres parametres) {
        final String mode = IndicatorLabels.secondToken(parametres.getString("Règle"));
        final long id = IndicatorLabels.thirdLongToken(parametres.getString("Règle"));
        List<Stock> stocks;
        if (IndicatorLabels.SEGMENT_PREFIX.equals(mode)) {
            final Segment segment = SegmentCache.getInstance().getSegment((int)id);
            stocks = StockRepository.getInstance().findStocksBySegment(segment);
        } else if (IndicatorLabels.INDEX_PREFIX.equals(mode)) {
            final Index index = IndexRepository.getInstance().getIndex((int)id);
            stocks = StockRepository.getInstance().findStocksByIndex(index);
        } else if (IndicatorLabels.PERSONAL_PREFIX.equals(mode)) {
            final ListePerso listePerso = new ListePersoDao().findById(id);
            stocks = new ListePersoDao().loadStocks(listePerso);
        } else {
            stocks = Collections.emptyList();
        }
        return stocks;
    }

    private static class ProgressDialog extends JDialog {
        private JProgressBar progressBar;
        private boolean cancelled;

        public ProgressDialog(final JFrame parent, final boolean modal) {
            super(parent, Messages.getLocalizedString("lib.progesscomput"), modal);
            final Container contentPane = this.getContentPane();
            contentPane.setLayout(new GridBagLayout());
            // The bar's 0 to 100 range matches the progress values the thread reports.
            this.progressBar = new JProgressBar(0, 100);
            this.progressBar.setValue(0);
            this.progressBar.setStringPainted(true);
            this.progressBar.setPreferredSize(new Dimension(200, 20));

            final GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            contentPane.add(this.progressBar, gbc);

            // Calculate the position of the dialog
            final int dialogWidth = 250;
            final int dialogHeight = 100;
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            final int screenWidth = screenSize.width;
            final int screenHeight = screenSize.height;
            final int dialogX = (screenWidth - dialogWidth) / 2;
            final int dialogY = (screenHeight - dialogHeight) / 2;

            this.setSize(dialogWidth, dialogHeight);
            this.setLocation(dialogX, dialogY);

            // Closing the dialog cancels the calculation
            this.addWindowListener(new WindowCloseListener2(e -> this.cancelled = true));
        }

        public void setProgress(final int progress) {
            this.progressBar.setValue(progress);
        }

        public boolean isCancelled() {
            return this.cancelled;
        }
    }

    /**
     * DayCount holds the per-date tally. The up and down counts become the high and low of the
     * output tick.
     */
    private static class DayCount {
        private Date date;
        private int upCount;
        private int downCount;

        public Date getDate() {
            return this.date;
        }

        public void setDate(final Date date) {
            this.date = date;
        }

        public int getUpCount() {
            return this.upCount;
        }

        public void setUpCount(final int upCount) {
            this.upCount = upCount;
        }

        public int getDownCount() {
            return this.downCount;
        }

        public void setDownCount(final int downCount) {
            this.downCount = downCount;
        }

    }

    /**
     * endDate is the chart start date, so this loads history before it. Daily charts load 730 days
     * back; any other periodicity loads 10 days back up to the current time. The bars are then
     * resampled to the requested periodicity.
     */
    private List<Tick> loadTicks(final Stock stock, final Periodicite periode, final Date endDate) {
        final List<Tick> data;
        if (periode.isDaily()) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DAY_OF_YEAR, -2 * (365));
            data = DailyTickCache.getInstance().getTicksSince(stock, cal.getTime());
        } else {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DAY_OF_YEAR, -10);
            data = IntradayTickStore.getInstance().getTicksBetween(stock, cal.getTime(), new Date());
        }

        return TickResampler.resample(stock, data, periode);
    }

}
