/*
 * Edits six price levels for one stock, three resistances and three supports, each shown as a
 * labelled text field plus, on the day-by-day platform, a checkbox. Values come from
 * ResSupManager, and each field edit writes into its ResSup and fires RES_SUP_UPDATE_EVENT on the
 * panel. The panel's own listener answers each event by starting a ResSupUpdater thread, which
 * stamps the stock id, tells the manager and requests a chart repaint. initialize must run once
 * before setStock or refreshValues, because it creates the label and fields they use.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Stock;

import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class StockResSupPanel extends JPanel {
    protected Stock stock;
    protected JLabel nameLabel;
    protected ResSupField level0Rank2Field, level0Rank3Field, level1Rank3Field,
            level0Rank1Field, level1Rank1Field, level1Rank2Field;

    protected GraphEventListener chartListener;

    /**
     * A ResSup whose type equals this code is edited as free text instead of as a number.
     */
    protected static int textTypeCode = 7;
    protected static int unusedTypeCode = 8;

    public static final String RES_SUP_UPDATE_EVENT = "UPDATE_RES_SUP";

    public void initialize(Stock stock) {
        this.stock = stock;

        nameLabel = new JLabel();
        nameLabel.setFont(FontFactory.getTitleFont());

        // A 70-pixel label column and a text field column; the checkbox, when added, falls into a
        // third, implicit column.
        setLayout(new MigLayout("fill, ins 0", "[70]2u[]"));

        // span gives the name the whole first row, and each field added below starts a new row.
        add(nameLabel, "center, span");

        // Field names do not match the (type, rank) pairs passed here; this field edits the rank 3
        // resistance, and the next five follow the same order as in refreshValues.
        level1Rank3Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 3));
        level0Rank3Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 2));
        level0Rank2Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 1));
        level0Rank1Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 1));
        level1Rank1Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 2));
        level1Rank2Field = new ResSupField(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 3));


        // Each update event gets its own thread, so quick successive edits can be saved
        // concurrently and finish in any order.
        addPropertyChangeListener(RES_SUP_UPDATE_EVENT, event -> new ResSupUpdater((ResSup) event.getNewValue()).start());

        // Goes through refreshValues, which also gives every field the stock-specific price
        // format.
        setStock(stock);
    }

    public void setChartListener(GraphEventListener chartListener) {
        this.chartListener = chartListener;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
        // The stock must be non-null here, and initialize must already have created nameLabel.
        nameLabel.setText(stock.getName());
        refreshValues();
    }

    public void refreshValues() {
        level1Rank3Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 3));
        level0Rank3Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 2));
        level0Rank2Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.RESISTANCE, 1));
        level0Rank1Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 1));
        level1Rank1Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 2));
        level1Rank2Field.setSup(ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, 3));
    }

    /**
     * Daemon thread, so a pending save never keeps the application from exiting; it keeps the
     * outer stock as it was when the updater was created.
     */
    private class ResSupUpdater extends Thread {
        private ResSup sup;
        private Stock stock;

        public ResSupUpdater(ResSup sup) {
            super("updateResSup");
            setDaemon(true);

            this.sup = sup;
            this.stock = StockResSupPanel.this.stock;
        }

        public void run() {
            // The id is written onto the level as a string before the manager hears of the change,
            // with this panel as its origin.
            sup.setStockId(String.valueOf(stock.getId()));

            ResSupManager.getInstance().notifyChange(stock, sup, StockResSupPanel.this);

            if (chartListener != null) {
                // The request names the captured stock, which differs from the panel's if setStock
                // ran in the meantime.
                chartListener.graphEventOccurred(new FrameRequest(this, AbstractGraphPanel.repaintMode, stock));
            }
        }
    }

    /**
     * As a non-static inner class, its constructor adds the label, the text field and the optional
     * checkbox straight onto the outer panel, so rows appear in the order initialize creates the
     * fields.
     */
    private class ResSupField {
        private ResSup sup;
        private JTextField textField;
        private JCheckBox checkBox;
        private NumberFormat format;


        public ResSupField(ResSup sup) {
            textField = new JTextField(6);
            checkBox = new JCheckBox();
            // A default-locale format that setSup replaces with the stock's price format.
            format = NumberFormat.getInstance(Locale.getDefault());

            this.sup = sup;
            textField.setHorizontalAlignment(SwingConstants.RIGHT);

            add(new JLabel(this.sup.getName()), "newline");
            add(textField);
            if (PlatformInfo.isDayByDay()) {
                add(checkBox);
            }

            // Enter on a numeric field parses the text, reformats it, stores the value and moves
            // focus without firing the update, which is left to the focus listener below. A
            // text-type field fires the update at once.
            textField.addActionListener(event -> {
                if (this.sup.getType() != StockResSupPanel.textTypeCode) {
                    double value = NumberParser.parseDouble(textField.getText());
                    textField.setText(format.format(value));
                    this.sup.setValue(value);
                    refreshGroup(this.sup);
                } else {
                    textField.setText(textField.getText());
                    this.sup.setTexte(textField.getText());
                    firePropertyChange(RES_SUP_UPDATE_EVENT, null, this.sup);
                }
            });

            textField.addFocusListener(new SelectAllOnFocus());
            // Temporary focus events, such as those caused by switching windows, are ignored. Any
            // other one stores the field's content and fires the update.
            textField.addFocusListener(new ActionFocusListener(event -> {
                if (!event.isTemporary()) {
                    if (this.sup.getType() != StockResSupPanel.textTypeCode) {
                        double value = NumberParser.parseDouble(textField.getText());
                        textField.setText(format.format(value));
                        this.sup.setValue(value);
                    } else if (this.sup.getType() == StockResSupPanel.textTypeCode) {
                        this.sup.setTexte(textField.getText());
                    }

                    firePropertyChange(RES_SUP_UPDATE_EVENT, null, this.sup);
                }
            }));

            checkBox.addActionListener(event -> {
                this.sup.setSelected(checkBox.isSelected());
                firePropertyChange(RES_SUP_UPDATE_EVENT, null, this.sup);
            });
        }

        public void setSup(ResSup sup) {
            this.sup = sup;
            // The format is cloned before grouping is switched off, so the change stays off the
            // instance createPriceFormat returned. With grouping off, 1234.5 is shown as 1234.50
            // in an English locale, with no thousands separator.
            this.format = (NumberFormat) createPriceFormat(stock).clone();
            this.format.setGroupingUsed(false);

            // Widget updates are queued on the Swing event thread, so the new text appears only
            // after this call returns.
            SwingUtilities.invokeLater(() -> {
                textField.setText(format.format(sup.getValue()));
                checkBox.setSelected(sup.isSelected());
            });
        }

        /**
         * After Enter, focus moves one row down: R3 goes to the field holding R2, R1 goes to S1,
         * and S3 wraps round to the top field, which holds R3.
         */
        private void refreshGroup(ResSup sup) {
            if (sup.getType() == ResSup.RESISTANCE && sup.getRang() == 3) {
                level0Rank3Field.focus();
            } else if (sup.getType() == ResSup.RESISTANCE && sup.getRang() == 2) {
                level0Rank2Field.focus();
            } else if (sup.getType() == ResSup.RESISTANCE && sup.getRang() == 1) {
                level0Rank1Field.focus();
            } else if (sup.getType() == ResSup.SUPPORT && sup.getRang() == 1) {
                level1Rank1Field.focus();
            } else if (sup.getType() == ResSup.SUPPORT && sup.getRang() == 2) {
                level1Rank2Field.focus();
            } else if (sup.getType() == ResSup.SUPPORT && sup.getRang() == 3) {
                level1Rank3Field.focus();
            }
        }

        public void focus() {
            textField.requestFocus();
            textField.selectAll();
        }
    }

    /**
     * Two decimals by default. A non-derivative uses three when its quotation scale at price 0.0
     * gives three or more decimals, so four is still shown as three. A derivative always uses
     * five.
     */
    private NumberFormat createPriceFormat(Stock stock) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        if (!StockClassifier.isDerivative(stock)) {
            EchelleCotation echelle = stock.getCurrentEchelle();
            int decimales = 2;
            if (echelle == null) {
                // A missing scale is only printed to standard output, and the two-decimal default
                // stays.
                System.out.println("pas d'echelle pour " + stock);
            } else {
                decimales = echelle.getDecimales(echelle.getPas(0.0));
            }

            if (decimales >= 3) {
                format.setMaximumFractionDigits(3);
                format.setMinimumFractionDigits(3);
            }
        } else {
            format.setMaximumFractionDigits(5);
            format.setMinimumFractionDigits(5);
        }

        return format;
    }
}
