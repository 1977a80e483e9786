/*
 * Builds the portfolio performance tab: a header with a reference index combo, a checkbox that
 * enables it, a start date picker and a show button, above a block of profit figures and a chart
 * with its Y axis legend. Pressing show hands fresh date, series and capital holders to a
 * PerformanceCalculator, with a progress dialog as its progress listener. When the calculator
 * reports back through handle, the inner ChartPanel sums the series, rebases them on the chosen
 * start date, derives the index's percent change, fills the labels and renders one image. The
 * ValueRange is shared with the legend, so every redraw feeds both. Picking another index clears
 * everything until show is pressed again.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.chart.PortfolioChart;
import com.garverel.axialfinance.portfolios.chart.ValueRange;
import com.garverel.axialfinance.portfolios.chart.XScale;
import com.garverel.axialfinance.portfolios.chart.YAxisPanel;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PerformanceEvent;
import com.garverel.axialfinance.portfolios.commons.PerformanceHandler;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.GraphicsUtils;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.mutable.MutableDouble;

/**
 * Also acts as the calculator's completion handler. Each show or reset assigns new lists and a new
 * capital holder rather than clearing the old ones in place.
 */
public class PortfolioPerformancePanel extends JPanel implements ActionListener, PerformanceHandler {
    private DatePickerPanel startDatePicker;
    private JComboBox<Index> indexCombo;
    private JCheckBox includeBox;
    /**
     * Dates of the computed points; the inner lists of series are summed position by position, and
     * each resulting position is read against the same position here, for example when finding the
     * start index.
     */
    private List<Date> dates;
    private List<List<Double>> series;
    /**
     * Passed by reference to the calculator together with dates and series, so the panel reads
     * whatever these objects hold once handle runs.
     */
    private MutableDouble investedCapital;
    private ChartPanel chartPanel;
    /**
     * The legend panel is constructed on this same instance, so the data set in redraw is also
     * what the legend draws.
     */
    private ValueRange performanceModel;
    /**
     * Laid out again on every redraw from the dates, the current panel size and the start index.
     */
    private XScale timelineModel;
    private YAxisPanel legendPanel;
    private JLabel investedCapitalLabel;
    private JLabel profitLabel;
    private JLabel sinceOpenProfitLabel;
    private JLabel profitCapLabel;
    private JLabel sinceOpenProfitCapLabel;
    private JLabel yearlyRateLabel;
    /**
     * Created anew for each show and disposed in handle.
     */
    private ProgressDialog2 resultDialog;

    public static int horizontalGap = 10;
    public static int verticalGap = 10;
    public static int chartMargin = 25;

    /**
     * Header grid: the empty labels with a weightx in columns 0, 3, 5 and 7 are stretchable
     * spacers that spread the controls apart as the panel widens.
     */
    public PortfolioPerformancePanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        performanceModel = new ValueRange();
        timelineModel = new XScale();

        JPanel northPanel = new JPanel(new GridBagLayout());
        northPanel.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.1d;
        JLabel labelLeftTemp = new JLabel();
        northPanel.add(labelLeftTemp, constraints);

        JLabel indexLabel = new JLabel("  " + Messages.getLocalizedString("lib.refindex") + " ");
        indexLabel.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        // Spans two columns so the title sits centred over both the combo in column 1 and the
        // checkbox in column 2.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        northPanel.add(indexLabel, constraints);

        indexCombo = new JComboBox<>();
        indexCombo.setPreferredSize(new Dimension(150, 20));
        indexCombo.setMaximumRowCount(12);
        indexCombo.setActionCommand("index");
        indexCombo.addActionListener(this);
        indexCombo.setRenderer(composeComboIndexRenderer());
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        northPanel.add(indexCombo, constraints);

        includeBox = new JCheckBox();
        includeBox.setOpaque(false);
        includeBox.setSelected(true);
        includeBox.setActionCommand("box");
        includeBox.addActionListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        northPanel.add(includeBox, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.weightx = 0.2d;
        JLabel labelMiddleLeftTemp = new JLabel();
        northPanel.add(labelMiddleLeftTemp, constraints);

        JLabel startDateLabel = new JLabel(Messages.getLocalizedString("lib.ptf.start.date"));
        startDateLabel.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        northPanel.add(startDateLabel, constraints);

        startDatePicker = new DatePickerPanel(true);
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        northPanel.add(startDatePicker, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 5;
        constraints.gridy = 0;
        constraints.weightx = 0.2d;
        JLabel labelMiddleRightTemp = new JLabel();
        northPanel.add(labelMiddleRightTemp, constraints);

        JButton showButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.show"), Messages.getLocalizedString("tip.showperfo"));
        showButton.setActionCommand("show");
        showButton.addActionListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = 6;
        constraints.gridy = 0;
        // Two rows tall and anchored SOUTH, so the button lines up with the controls row rather
        // than the titles row.
        constraints.gridheight = 2;
        constraints.anchor = GridBagConstraints.SOUTH;
        northPanel.add(showButton, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 7;
        constraints.gridy = 2;
        constraints.weightx = 0.1d;
        // The only cell in row 2; its ipady leaves a gap below the controls.
        constraints.ipady = 10;
        JLabel labelRightTemp = new JLabel();
        northPanel.add(labelRightTemp, constraints);

        legendPanel = new YAxisPanel(performanceModel);
        chartPanel = new ChartPanel();

        JPanel chartWrapper = new JPanel(new BorderLayout());
        chartWrapper.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.perfchart")));
        chartWrapper.add(chartPanel, BorderLayout.CENTER);
        chartWrapper.add(legendPanel, BorderLayout.EAST);

        // Stats grid: columns 0 and 1 hold the since-open figures, column 2 is a spacer widened by
        // ipadx, and columns 3 and 4 hold the since-date figures.
        JPanel statsPanel = new JPanel(new GridBagLayout());

        JLabel sinceOpenLabel = new JLabel(Messages.getLocalizedString("lib.ptf.since.open"));
        sinceOpenLabel.setFont(FontFactory.getBoldFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        statsPanel.add(sinceOpenLabel, constraints);

        JLabel investedCapTitle = new JLabel(Messages.getLocalizedString("lib.investcap") + " =");
        investedCapTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.ipadx = 5;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(investedCapTitle, constraints);

        investedCapitalLabel = new JLabel();
        investedCapitalLabel.setFont(FontFactory.getRegularFont());
        investedCapitalLabel.setPreferredSize(new Dimension(80, 20));
        investedCapitalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(investedCapitalLabel, constraints);

        JLabel profitTitle = new JLabel(Messages.getLocalizedString("lib.ptf.profit") + " =");
        profitTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.ipadx = 5;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(profitTitle, constraints);

        profitLabel = new JLabel();
        profitLabel.setFont(FontFactory.getRegularFont());
        profitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(profitLabel, constraints);

        JLabel profitCapTitle = new JLabel(Messages.getLocalizedString("lib.pcprofitcap") + " =");
        profitCapTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.ipadx = 5;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(profitCapTitle, constraints);

        profitCapLabel = new JLabel();
        profitCapLabel.setFont(FontFactory.getRegularFont());
        profitCapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(profitCapLabel, constraints);

        JLabel statsSpacerLabel = new JLabel();
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.ipadx = 30;
        statsPanel.add(statsSpacerLabel, constraints);

        JLabel sinceDateLabel = new JLabel(Messages.getLocalizedString("lib.ptf.since.date"));
        sinceDateLabel.setFont(FontFactory.getBoldFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        statsPanel.add(sinceDateLabel, constraints);

        JLabel sinceOpenProfitTitle = new JLabel(Messages.getLocalizedString("lib.ptf.profit") + " =");
        sinceOpenProfitTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(sinceOpenProfitTitle, constraints);

        sinceOpenProfitLabel = new JLabel();
        sinceOpenProfitLabel.setFont(FontFactory.getRegularFont());
        sinceOpenProfitLabel.setPreferredSize(new Dimension(80, 20));
        sinceOpenProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(sinceOpenProfitLabel, constraints);

        JLabel sinceOpenProfitCapTitle = new JLabel(Messages.getLocalizedString("lib.pcprofitcap") + " =");
        sinceOpenProfitCapTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(sinceOpenProfitCapTitle, constraints);

        sinceOpenProfitCapLabel = new JLabel();
        sinceOpenProfitCapLabel.setFont(FontFactory.getRegularFont());
        sinceOpenProfitCapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(sinceOpenProfitCapLabel, constraints);

        JLabel yearlyRateTitle = new JLabel(Messages.getLocalizedString("lib.yearrdrate") + " =");
        yearlyRateTitle.setFont(FontFactory.getRegularFont());
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(yearlyRateTitle, constraints);

        yearlyRateLabel = new JLabel();
        yearlyRateLabel.setFont(FontFactory.getRegularFont());
        yearlyRateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        statsPanel.add(yearlyRateLabel, constraints);

        JPanel chartAndStatsPanel = new JPanel(new BorderLayout());
        chartAndStatsPanel.add(chartWrapper, BorderLayout.CENTER);
        // The statistics sit above the chart, which takes the remaining space.
        chartAndStatsPanel.add(statsPanel, BorderLayout.NORTH);

        add(northPanel, BorderLayout.NORTH);
        add(chartAndStatsPanel, BorderLayout.CENTER);
    }

    /**
     * The model must be replaced before the saved index is restored: a non-editable combo only
     * selects an item that is already in its model.
     */
    public void refreshAll() {
        Index[] indices = IndexRepository.getInstance().getIndicesFiltered(false).toArray(new Index[0]);
        indexCombo.setModel(new DefaultComboBoxModel<Index>(indices));
        restoreSelectedIndex();
        addResizeListener();
        updateSinceDate();
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Fresh holders are created here and handed to the calculator, so results from an earlier
        // run are never mixed into this one.
        if (event.getActionCommand().equals("show")) {
            dates = new ArrayList<>();
            series = new ArrayList<>();
            investedCapital = new MutableDouble(0d);

            PerformanceCalculator calculator = new PerformanceCalculator(ContexteBourse.getEcranPortfolio().getPortfolio(),
                dates, series, investedCapital);

            resultDialog = new ProgressDialog2();
            // Both listeners are attached and the dialog made visible before start, so the first
            // progress and the completion reach them.
            calculator.setCompletionListener(this);
            calculator.setProgressListener(resultDialog);
            resultDialog.setVisible(true);
            calculator.start();
            return;
        }
        if (event.getActionCommand().equals("index")) {
            // The id is stored under the same key that restoreSelectedIndex reads back.
            Index selectedIndex = (Index) indexCombo.getSelectedItem();
            if (selectedIndex != null) {
                PreferencesStore.getInstance().getDataConfiguration()
                    .setProperty("ptf.index.ref", selectedIndex.getId());
            }
            // The chart is cleared rather than redrawn, so the user has to press show again.
            resetChart();
            return;
        }
        if (event.getActionCommand().equals("box")) {
            // Unticking disables the combo but keeps its selection; a redraw follows with the
            // current data.
            indexCombo.setEnabled(includeBox.isSelected());
            chartPanel.safeRedraw();
        }
    }

    /**
     * Empties all shared data, replaces the chart with the placeholder message, refreshes the
     * legend and blanks every statistics label.
     */
    public void resetChart() {
        dates = new ArrayList<>();
        series = new ArrayList<>();
        investedCapital = new MutableDouble(0d);
        chartPanel.refreshImage();
        legendPanel.refresh();
        investedCapitalLabel.setText("");
        profitLabel.setText("");
        sinceOpenProfitLabel.setText("");
        profitCapLabel.setText("");
        sinceOpenProfitCapLabel.setText("");
        yearlyRateLabel.setText("");
    }

    @Override
    public void handle(final PerformanceEvent event) {
        try {
            resultDialog.dispose();
            chartPanel.redraw();
        } catch (Exception ignoredException) {
        }
    }

    public Index getSelectedIndex() {
        return (Index) indexCombo.getSelectedItem();
    }

    private ComboItemRenderer<Index> composeComboIndexRenderer() {
        // Each combo entry is shown by its getNom value.
        return new ComboItemRenderer<>(Index::getNom);
    }

    public void restoreSelectedIndex() {
        Index restoredIndex = IndexRepository.getInstance().getIndex(PreferencesStore.getInstance().getDataConfiguration().
            getInt("ptf.index.ref", 2));
        // setSelectedItem fires the combo's action event, so the index branch of actionPerformed
        // runs too: it stores the id again and resets the chart.
        indexCombo.setSelectedItem(restoredIndex);
        chartPanel.refreshImage();
    }

    /**
     * Every resize re-renders the chart at the new size; failures are swallowed by safeRedraw.
     */
    public void addResizeListener() {
        chartPanel.addComponentListener(new com.garverel.commun.ui.listeners.ComponentResizeListener(
            (ComponentEvent event) -> chartPanel.safeRedraw()));
    }

    public boolean isBoxSelected() {
        return includeBox.isSelected();
    }

    /**
     * Shows one pre-rendered image, which is either the placeholder text or the rendered chart.
     */
    private class ChartPanel extends JPanel {
        private BufferedImage chartImage;

        public void refreshImage() {
            chartImage = createPlaceholderImage();
            repaint();
        }

        /**
         * The order matters: the start index is needed by both the rebasing and the benchmark, and
         * the ValueRange and XScale must hold the new data before the chart is rendered and the
         * legend repainted.
         */
        public void redraw() {
            List<? extends Number> totalSeries = sumSeries(series);
            int currentIndex = findCurrentDateIndex();
            List<Double> rebasedSeries = rebaseSeries(totalSeries, currentIndex);
            List<Double> benchmarkSeries = computeBenchmarkReturns(currentIndex);
            updateStatistics(totalSeries, rebasedSeries, currentIndex);
            performanceModel.setData(rebasedSeries, investedCapital, benchmarkSeries);
            // Timeline layout uses the panel's current size, the same size passed to render below.
            timelineModel.layout(dates, getSize(), currentIndex);

            chartImage = new PortfolioChart(rebasedSeries, dates, performanceModel, timelineModel, investedCapital.doubleValue(), benchmarkSeries)
                    .render(getSize(), currentIndex, getGraphicsConfiguration().getDefaultTransform());

            legendPanel.repaint();
            // Repaints the whole platform window so that the new image and legend appear together.
            ContexteBourse.getPlatform().repaint();
        }

        /**
         * Used for resizes and checkbox toggles, which may arrive before any data exists; any
         * failure is ignored and the old image kept.
         */
        public void safeRedraw() {
            try {
                redraw();
            } catch (Exception ignoredException) {
            }
        }

        @Override
        public void paint(final Graphics graphics) {
            super.paint(graphics);
            // Before the first refreshImage, or when the placeholder could not be built, only the
            // background is painted.
            if (this.chartImage == null) {
                return;
            }
            GraphicsUtils.drawImage((Graphics2D) graphics, 0, 0, this.chartImage);
        }
    }

    /**
     * Adds the series element by element, with the first list setting the length. For example,
     * [[1, 2], [3, 4]] gives [4, 6]. A null or empty input gives an empty list.
     */
    private List<? extends Number> sumSeries(List<List<Double>> seriesList) {
        List<MutableDouble> result = new ArrayList<>();
        if (seriesList == null) {
            return result;
        }

        for (int i = 0; i < seriesList.size(); i++) {
            List<Double> currentSeries = seriesList.get(i);
            if (i == 0) {
                for (Double value : currentSeries) {
                    result.add(new MutableDouble(value));
                }
            } else {
                // An entry beyond the first series' length has no slot: result.get throws, the
                // trace is printed and that value is dropped.
                for (int j = 0; j < currentSeries.size(); j++) {
                    try {
                        double value = currentSeries.get(j);
                        MutableDouble total = result.get(j);
                        total.setValue(total.doubleValue() + value);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Amounts get two decimals and ratios the percent format. Dividing by zero capital
     * produces Infinity or NaN rather than an exception, so those labels would show whatever the
     * formatter prints for such values.
     */
    private void updateStatistics(List<? extends Number> totalSeries, List<Double> rebasedSeries, int currentIndex) {
        // Shows the capital held in the shared holder that was filled during the calculation.
        investedCapitalLabel.setText(PriceFormats.getPercentOneDecimal().format(investedCapital.doubleValue()));

        double sinceOpenProfit = 0d;
        double sinceDateProfit = 0d;
        double yearlyRate = 0d;

        // An empty list makes get(-1) throw; the catch leaves the profit at 0.
        try {
            sinceDateProfit = rebasedSeries.get(rebasedSeries.size() - 1).doubleValue();
        } catch (Exception ignoredException) {
        }

        try {
            // The last summed value is the total since the first date, regardless of the chosen
            // start.
            sinceOpenProfit = totalSeries.get(totalSeries.size() - 1).doubleValue();
        } catch (Exception ignoredException) {
        }

        try {
            // annualized over 260 trading days
            int businessDays = (rebasedSeries.size() - 1) - currentIndex;
            // The int divisor is widened to double, so a zero count does not throw here.
            yearlyRate = sinceDateProfit / investedCapital.doubleValue() * 260d / businessDays;
        } catch (Exception ignoredException) {
        }

        profitLabel.setText(PriceFormats.getPercentOneDecimal().format(sinceOpenProfit));
        // Each ratio divides a profit by the invested capital, which is the same capital for both
        // columns.
        profitCapLabel.setText(PriceFormats.getPercentUpToTwoDecimalsAlt().format(sinceOpenProfit / investedCapital.doubleValue()));
        sinceOpenProfitLabel.setText(PriceFormats.getPercentOneDecimal().format(sinceDateProfit));
        sinceOpenProfitCapLabel.setText(PriceFormats.getPercentUpToTwoDecimalsAlt().format(sinceDateProfit / investedCapital.doubleValue()));
        yearlyRateLabel.setText(PriceFormats.getPercentUpToTwoDecimalsAlt().format(yearlyRate));
    }

    /**
     * Sets the start date picker to the earliest first date of the current portfolio's positions,
     * or to today when there is no portfolio or no position, truncated to the start of the day.
     */
    public void updateSinceDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        try {
            Portfolio portfolio = ContexteBourse.getEcranPortfolio().getPortfolio();
            List<Position2> positions = new ArrayList<>();
            if (portfolio != null) {
                // The portfolio is cast to Portfolio2 for the DAO lookup; if that cast or any
                // later step fails, the catch leaves the picker unchanged.
                positions = PortfolioDao.getInstance().findPositionsByType((Portfolio2) portfolio, Position2.tertiarySortMode);
            }
            if (!positions.isEmpty()) {
                for (Position2 position : positions) {
                    Date firstDate = position.getFirstDate();
                    // Keeps the minimum: the calendar only moves back when a position started
                    // before the date held so far.
                    if (calendar.getTime().after(firstDate)) {
                        calendar.setTime(firstDate);
                    }
                }
            }
            // Truncating makes the date compare equal to daily points at midnight in
            // findCurrentDateIndex.
            DateHelper.truncateToDay(calendar);
            startDatePicker.setDate(calendar.getTime());
        } catch (Exception ignoredException) {
        }
    }

    /**
     * Draws the introductory message on a background-coloured image sized in device pixels. A
     * zero-sized panel makes the BufferedImage constructor throw, so null is returned and paint
     * draws nothing.
     */
    private BufferedImage createPlaceholderImage() {
        AffineTransform transform = getGraphicsConfiguration().getDefaultTransform();
        // Panel size times the display scale gives the pixel size; for example, 400 by 300 at a
        // scale of 2.0 gives 800 by 600.
        int scaledWidth = (int) Math.round(chartPanel.getWidth() * transform.getScaleX());
        int scaledHeight = (int) Math.round(chartPanel.getHeight() * transform.getScaleY());
        BufferedImage image = null;

        try {
            image = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();

            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, scaledWidth, scaledHeight);
            // Scaling after the fill makes the text and font sizes follow the display scaling.
            graphics.scale(transform.getScaleX(), transform.getScaleY());
            graphics.setColor(Color.BLACK);
            graphics.setFont(FontFactory.getRegularFont());

            String message = Messages.getLocalizedString("mes.introperf");
            TextLayout textLayout = new TextLayout(message, graphics.getFont(), graphics.getFontRenderContext());
            // x comes from half the width left over beside the text and y from a quarter of the
            // height left over, both computed from the pixel size.
            graphics.drawString(message, (int) (scaledWidth - textLayout.getBounds().getWidth()) / 2,
                (int) (scaledHeight - textLayout.getBounds().getHeight()) / 4);
        } catch (Exception ignoredException) {
        }

        return image;
    }

    /**
     * Returns the first index whose date is on or after the picked date; 0 when dates is empty or
     * the picked date comes first; the last index when the picked date is later than every point.
     */
    private int findCurrentDateIndex() {
        Date selectedDate = startDatePicker.getDate();
        if (dates.isEmpty()) {
            return 0;
        }
        if (selectedDate.before(dates.get(0))) {
            return 0;
        }

        for (int i = 0; i < dates.size(); i++) {
            Date currentDate = dates.get(i);
            // For example, with dates of 2, 3 and 6 of the month and the 4th picked, index 2 is
            // returned.
            if (selectedDate.equals(currentDate) || selectedDate.before(currentDate)) {
                return i;
            }
        }
        return dates.size() - 1;
    }

    // values before the start index become 0, later ones are measured from the value just before it
    private List<Double> rebaseSeries(List<? extends Number> values, int currentIndex) {
        List<Double> result = new ArrayList<>();
        double previousSelectedValue = 0d;
        double currentBaseValue = 0d;

        // With values [10, 12, 15, 20] and start index 1 the result is [0, 0, 5, 10], because the
        // base is 10, the value before the start.
        for (int i = 0; i < values.size(); i++) {
            double currentValue = values.get(i).doubleValue();

            if (i < currentIndex) {
                result.add(Double.valueOf(0d));
                currentBaseValue = previousSelectedValue;
            } else if (i == currentIndex) {
                currentBaseValue = previousSelectedValue;
                // When the start index is the last point, that point alone shows its change from
                // the previous one; for example, start 3 in the example gives 20 - 15 = 5.
                if (i < values.size() - 1) {
                    result.add(Double.valueOf(0d));
                } else {
                    result.add(Double.valueOf(currentValue - previousSelectedValue));
                }
            } else {
                result.add(Double.valueOf(currentValue - currentBaseValue));
            }

            previousSelectedValue = currentValue;
        }

        return result;
    }

    /**
     * Builds the selected index's percent change after the start index, with one entry per date.
     * Dates up to the start are 0, and an empty list is returned when there are no dates, no
     * selection or no stock for the index.
     */
    private List<Double> computeBenchmarkReturns(int currentIndex) {
        List<Double> series = new ArrayList<>();

        if (dates.isEmpty()) {
            return series;
        }

        Index selectedIndex = (Index) indexCombo.getSelectedItem();
        if (selectedIndex == null) {
            return series;
        }

        Stock indexStock = IndexRepository.getInstance().getStock(selectedIndex);
        if (indexStock == null) {
            return series;
        }

        // load ticks from one week before the first date
        Date queryStart = new Date(dates.get(0).getTime() - (7L * 24 * 60 * 60 * 1000L));
        // The earlier query start gives a close to fall back on when the first dates have no tick
        // of their own.
        List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(indexStock, queryStart);

        // Gives the first base value; the loop replaces it with the close at each date up to the
        // start that has a tick.
        double basePrice = ClosePriceLookup.closePriceOn(dates, ticks);
        double lastKnownPrice = basePrice;

        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            // Up to the start the base follows the latest available close, so the chart's zero
            // line matches the close on the start date.
            if (i <= currentIndex) {
                Tick tick = ClosePriceLookup.findTick(ticks, date);
                if (tick != null) {
                    basePrice = tick.getClose();
                    lastKnownPrice = basePrice;
                }
                series.add(Double.valueOf(0d));
            } else {
                Tick tick = ClosePriceLookup.findTick(ticks, date);
                double priceAtDate;
                if (tick != null) {
                    priceAtDate = tick.getClose();
                    lastKnownPrice = priceAtDate;
                    // If no usable base was found, the first later close becomes the base, so that
                    // point reads 0.
                    if (basePrice == 0d) {
                        basePrice = priceAtDate;
                    }
                } else {
                    // A date without a tick repeats the last known close, so gaps are drawn flat
                    // instead of dropping to zero.
                    priceAtDate = lastKnownPrice;
                }

                // For example, a base of 50 and a close of 55 give 100 * (55 / 50 - 1) = 10.0; a
                // base that is not positive gives 0.
                if (basePrice > 0d) {
                    series.add(Double.valueOf(100d * (priceAtDate / basePrice - 1d)));
                } else {
                    series.add(Double.valueOf(0d));
                }
            }
        }

        return series;
    }
}
