/*
 * Three cascaded combo boxes (exchange, segment, stock) that pick a stock for one parameter and
 * store its id as a string in a Parametres object under that parameter's key. The constructor lays
 * out the rows with GridBagLayout and then calls loadSelectedStock, which restores the saved stock
 * or picks defaults, and only then registers this panel as the action listener of all three boxes.
 * After that, choosing an exchange reloads the segments and selects the first one, choosing a
 * segment reloads the stocks and selects and saves the first one, and choosing a stock saves it.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StockSelectorPanel extends JPanel implements ActionListener {
    private ExchangeComboBox2 exchangeBox;
    private ExchangeComboBox segmentBox;
    private StockComboBox stockBox;
    private Parametres settings;
    private String settingKey;

    public StockSelectorPanel(Parameter param, Parametres settings) {
        super();
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        this.settings = settings;
        // Only the key is kept; it is where the chosen stock's id is read and written in settings.
        this.settingKey = param.getKey();
        this.exchangeBox = new ExchangeComboBox2();
        this.exchangeBox.setPreferredSize(new Dimension(140, 18));
        this.segmentBox = new ExchangeComboBox();
        this.segmentBox.setPreferredSize(new Dimension(140, 18));
        this.stockBox = new StockComboBox();
        this.stockBox.setPreferredSize(new Dimension(140, 18));
        this.stockBox.setMaximumRowCount(20);

        // row 1: exchange
        JLabel lbl = this.createLabel(Messages.getLocalizedString("word.place"));
        // The first label is 20 pixels high, unlike the 16 set by createLabel, which gives the
        // first row a little more height.
        lbl.setPreferredSize(new Dimension(65, 20));
        int y = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.ipady = 2;
        this.add(lbl, gbc);
        // A fixed 10-pixel spacer in column 1 separates the labels from the combo boxes; later
        // rows leave column 1 empty.
        JLabel spacer = new JLabel();
        spacer.setPreferredSize(new Dimension(10, 10));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        this.add(spacer, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = y;
        gbc.anchor = GridBagConstraints.WEST;
        this.add(this.exchangeBox, gbc);

        // row 2: segment
        lbl = this.createLabel(Messages.getLocalizedString("word.market"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = ++y;
        gbc.ipady = 2;
        this.add(lbl, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = y;
        this.add(this.segmentBox, gbc);

        // row 3: stock
        lbl = this.createLabel(Messages.getLocalizedString("word.stock"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = ++y;
        this.add(lbl, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = y;
        this.add(this.stockBox, gbc);

        spacer = new JLabel();
        spacer.setPreferredSize(new Dimension(65, 10));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = y;
        this.loadSelectedStock();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.exchangeBox) {
            // Only the segment list is reloaded here; the stock list changes once a segment is
            // selected.
            this.segmentBox.loadSegments(((Exchange) this.exchangeBox.getSelectedItem()).getId());

            // default: first segment
            if (this.segmentBox.getModel().getSize() > 0) {
                this.segmentBox.setSelectedIndex(0);
            }
        } else if (event.getSource() == this.segmentBox) {
            Segment seg = (Segment) this.segmentBox.getSelectedItem();
            this.stockBox.setStocksForSegment(seg);

            // default: first stock
            if (this.stockBox.getItemCount() > 0) {
                this.stockBox.selectIndex(0);
                this.saveSelectedStock();
            }
        } else if (event.getSource() == this.stockBox) {

            // only save when a stock is actually selected
            if (this.stockBox.getSelectedIndex() >= 0) {
                this.saveSelectedStock();
            }
        }
    }

    private void saveSelectedStock() {
        // With no stock selected, the stored setting is left unchanged.
        Stock selected = this.stockBox.getSelectedStock();

        if (selected != null) {
            // The id is stored as text, for example id 42 is saved as "42".
            this.settings.setString(this.settingKey, String.valueOf(selected.getId()));
        }
    }

    private void loadSelectedStock() {
        // The id is read with getInt and widened to long for the lookup; when the lookup gives
        // null, the defaults below are used.
        long stkId = this.settings.getInt(this.settingKey);
        Stock stock = StockRepository.getInstance().getStockById(stkId);

        if (stock != null) {
            // Segments are loaded for the stock's exchange before its segment is selected, and
            // stocks for that segment before the stock itself, so each selection finds its item in
            // the box.
            this.exchangeBox.selectExchangeById(stock.getExchangeId());
            this.segmentBox.loadSegments(stock.getExchangeId());
            this.segmentBox.selectSegmentById(stock.getSegmentId());
            Segment seg = (Segment) this.segmentBox.getSelectedItem();
            this.stockBox.setStocksForSegment(seg);
            this.stockBox.selectStock(stock);
        } else {
            // default: second exchange (index 1)
            this.exchangeBox.setSelectedIndex(1);
            this.segmentBox.loadSegments(((Exchange) this.exchangeBox.getSelectedItem()).getId());

            if (this.segmentBox.getModel().getSize() > 0) {
                this.segmentBox.setSelectedIndex(0);
                Segment seg = (Segment) this.segmentBox.getSelectedItem();
                this.stockBox.setStocksForSegment(seg);

                // default: first stock
                if (this.stockBox.getModel().getSize() > 0) {
                    this.stockBox.selectIndex(0);
                    // Saving here means a default choice is stored even if the user never touches
                    // the boxes.
                    this.saveSelectedStock();
                }
            }
        }

        // listen to changes AFTER restore
        this.exchangeBox.addActionListener(this);
        this.segmentBox.addActionListener(this);
        this.stockBox.addActionListener(this);
    }

    /**
     * All labels share a 65-pixel width and right alignment, so they line up against the combo
     * boxes in column 2.
     */
    private JLabel createLabel(String text) {
        JLabel lbl = new JLabel(text);
        lbl.setPreferredSize(new Dimension(65, 16));
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        return lbl;
    }
}
