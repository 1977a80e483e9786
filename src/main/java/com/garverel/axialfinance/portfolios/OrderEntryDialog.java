/*
 * Opens a non-modal dialog that edits a PortfolioOperation in place: instrument details, buy/sell
 * side, quantity, price, computed total and date. Focus-loss listeners on the quantity and price
 * fields parse the text, write the value straight into the operation and recompute the total. The
 * date picker and the buy/sell panel also write into the same operation. Transmit passes the
 * operation to the StockListener and closes the dialog only when the quantity is positive. Cancel
 * just closes the frame, and edits already written into the operation stay there.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.graphiques.strategy.OptionLabels;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Non-modal dialog for entering an order (side, quantity, price, date)
 * on a PortfolioOperation.
 * <p>
 * Built with MigLayout: one wrap per row, with right-aligned label and value columns.
 */
public class OrderEntryDialog {

    /**
     * The listener is read when Transmit is clicked, so it can be set any time before that; if it
     * is still null, Transmit closes without notifying anyone.
     */
    public void setListener(StockListener pListener) {
        listener = pListener;
    }

    /**
     * Window used to centre the dialog in show; it is also cast to JFrame as the dialog's parent.
     */
    private Component owner;
    private DialogFrame frame;
    /**
     * The operation being edited; the field listeners and BuySellPanel all change this same
     * object.
     */
    private PortfolioOperation position;
    private JTextField qtyField;
    private JLabel totalLabel;
    private JLabel priceLabel;
    private JTextField priceField;
    private DatePickerPanel dateField;
    private StockListener listener;

    public OrderEntryDialog(Component pOwner, PortfolioOperation pPosition) {
        owner = pOwner;
        position = pPosition;
        // pOwner must be a JFrame, or null, because of this cast; the title comes from the
        // operation's current side.
        frame = new DialogFrame(pPosition.getSide().getOrderLabel(), (JFrame) pOwner);
        // Being non-modal, show returns at once and the result arrives only through the listener.
        frame.setModal(false);

        // both the label column and the value column are right-aligned
        JPanel panel = new JPanel();
        // Three columns: a right-aligned label, a gap of 20, a right-aligned value with no gap,
        // then a third column used by spans.
        panel.setLayout(new MigLayout("wrap 3", "[right]20[right]0[]"));
        panel.setOpaque(false);

        JLabel titleLabel;
        // Options are titled with their expiry description, other instruments with their plain
        // name.
        if (pPosition.getStock().isType(new SegmentType[] { SegmentType.OPT })) {
            titleLabel = new JLabel(OptionLabels.describeWithExpiry(pPosition.getStock()));
        } else {
            titleLabel = new JLabel(pPosition.getStock().getName());
        }
        // Bold version of the default label font, reused for values; the title is 1.3 times
        // larger, for example 12 pt becomes 15.6 pt.
        Font titleFont = new JLabel().getFont().deriveFont(Font.BOLD);
        titleLabel.setFont(titleFont.deriveFont(titleFont.getSize() * 1.3f));

        JLabel mnemoLabel = new JLabel("(" + pPosition.getStock().getMnemo() + ")");

        // bold hint shown at the top
        JLabel waitingHint = waitLabel();

        // ROW 1: hint, title, mnemonic and the BUY/SELL choice
        panel.add(waitingHint, "span 3, align center");
        panel.add(titleLabel, "span 3, align center");
        panel.add(mnemoLabel, "span 3, align center");
        BuySellPanel buysell = new BuySellPanel();
        // Recolours the two buttons to match the operation's current side before the panel is
        // shown.
        buysell.syncSide();
        panel.add(buysell, "span 3, center, wrap");

        // ROW 2: instrument type
        panel.add(new JLabel(), "split, span, gaptop 5");
        panel.add(new JSeparator(), "growx, wrap, gaptop 5");
        panel.add(new JLabel(Messages.getLocalizedString("word.stock") + " : "));
        // Stays empty for an option that is neither CALL nor PUT, or for a type other than OPT,
        // FUT or ACT.
        String infoText = "";
        if (pPosition.getStock().isType(new SegmentType[] { SegmentType.OPT })) {
            if (pPosition.getStock().getOptionType() == OptionType.CALL) {
                infoText = "Call";
            } else if (pPosition.getStock().getOptionType() == OptionType.PUT) {
                infoText = "Put";
            }
        } else if (pPosition.getStock().isType(new SegmentType[] { SegmentType.FUT })) {
            infoText = "Future";
        } else if (pPosition.getStock().isType(new SegmentType[] { SegmentType.ACT })) {
            infoText = Messages.getLocalizedString("word.share");
        }
        JLabel marketLabel = new JLabel(infoText);
        marketLabel.setFont(titleFont);
        panel.add(marketLabel, "wrap");

        if (pPosition.getStock().isType(new SegmentType[] { SegmentType.OPT })) {
            panel.add(new JLabel("Strike : "));
            // The strike is shown as an integer, so any fractional part is rounded away.
            JLabel v = new JLabel(NumberFormat.getIntegerInstance().format(pPosition.getStock().getStrike()));
            v.setFont(titleFont);
            panel.add(v, "wrap");
        }

        // ROW: maturity
        if (pPosition.getStock().isType(new SegmentType[] { SegmentType.OPT })
                || pPosition.getStock().isType(new SegmentType[] { SegmentType.FUT })) {
            // Only options and futures get a maturity row; formatExpiration supplies the text.
            panel.add(new JLabel(Messages.getLocalizedString("word.maturity") + " : "));
            JLabel maturityLabel = new JLabel(formatExpiration(pPosition.getStock()));
            maturityLabel.setFont(titleFont);
            panel.add(maturityLabel, "wrap");
        }

        panel.add(new JLabel(), "split, span, gaptop 5");
        panel.add(new JSeparator(), "growx, wrap, gaptop 5");

        // Always two decimals; for example 1234.5 prints as 1,234.50 in an English locale.
        NumberFormat plainNumber = NumberFormat.getNumberInstance();
        plainNumber.setMaximumFractionDigits(2);
        plainNumber.setMinimumFractionDigits(2);

        // ROW 3: Quantity
        panel.add(new JLabel(Messages.getLocalizedString("word.qty") + " : "));
        qtyField = new JTextField(6);
        qtyField.setText(NumberFormat.getIntegerInstance().format(pPosition.getQuantity()));
        qtyField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Pressing Enter moves to the price field; the focus loss that follows runs the quantity
        // listener below.
        qtyField.addActionListener(e -> {
            priceField.requestFocus();
        });
        qtyField.addFocusListener(new SelectAllOnFocus());
        qtyField.addFocusListener(new ActionFocusListener(focusEvent -> {
            // parse the value, ignoring its sign
            double qty = Math.abs(NumberParser.parseDouble(qtyField.getText()));
            pPosition.setQuantity(qty);
            // update quantity and total fields
            qtyField.setText(NumberFormat.getNumberInstance().format(qty));
            // totalLabel is assigned later in the constructor, but this runs only on a focus
            // event, by which time it exists.
            totalLabel.setText(plainNumber.format(computeTotal(pPosition)));
        }));
        panel.add(qtyField, "wrap");

        if (pPosition.getStock().isType(new SegmentType[] { SegmentType.OPT })) {
            panel.add(new JLabel(Messages.getLocalizedString("word.trading.unit") + " : "));
            // Options and futures both show their contract multiplier, the same factor used in
            // computeTotal.
            panel.add(new JLabel(String.valueOf(ContractMultiplier.getMultiplier(pPosition.getStock()))), "wrap");
        } else if (pPosition.getStock().isType(new SegmentType[] { SegmentType.FUT })) {
            panel.add(new JLabel(Messages.getLocalizedString("word.trading.unit") + " : "));
            panel.add(new JLabel(String.valueOf(ContractMultiplier.getMultiplier(pPosition.getStock()))), "wrap");
        }

        // ROW 4: Price
        priceLabel = new JLabel("");
        // Sets the price caption according to the instrument type; it is called again after each
        // side change.
        updatePriceLabel();
        panel.add(priceLabel);

        priceField = new JTextField(6);
        priceField.setHorizontalAlignment(SwingConstants.RIGHT);
        priceField.setText(plainNumber.format(pPosition.getPrice()));
        // Enter moves to the date picker and triggers the price listener through focus loss.
        priceField.addActionListener(e -> {
            dateField.requestFocus();
        });
        priceField.addFocusListener(new SelectAllOnFocus());
        priceField.addFocusListener(new ActionFocusListener(focusEvent -> {
            // parse the value
            double price = NumberParser.parseDouble(priceField.getText());
            pPosition.setPrice(price);
            // update price and total fields
            priceField.setText(plainNumber.format(pPosition.getPrice()));
            totalLabel.setText(plainNumber.format(computeTotal(pPosition)));
        }));
        panel.add(priceField, "wrap");

        // ROW: Total
        panel.add(new JLabel(Messages.getLocalizedString("lib.total.price") + " : "));
        totalLabel = new JLabel(plainNumber.format(computeTotal(pPosition)));
        totalLabel.setFont(titleFont);
        panel.add(totalLabel, "wrap");

        // ROW: Date
        dateField = new DatePickerPanel(true, "dd.MM.yyyy");
        dateField.setDate(pPosition.getDate());
        // The new-date argument is ignored; the date is read back from the picker and written into
        // the operation.
        dateField.setListener(newDate -> pPosition.setDate(dateField.getDate()));
        panel.add(new JLabel(Messages.getLocalizedString("word.date") + " : "));
        panel.add(dateField, "span 2, left");

        frame.addCentre(panel);

        // the transmit button
        JButton successButton = Buttons.createButton(Messages.getLocalizedString("verb.transmit"));
        successButton.addActionListener(evt -> {
            // A quantity of zero or less blocks sending; the balloon explains this and the dialog
            // stays open.
            if (pPosition.getQuantity() > 0) {
                if (listener != null) {
                    listener.onStockAdded(pPosition.getStock(), pPosition);
                }
                // The frame is disposed only after the listener has received the stock and the
                // operation.
                frame.dispose();
            } else {
                BalloonTips.showBelowTipTimed(successButton, Messages.getLocalizedString("mes.qty.zero"), 2);
            }
        });
        JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        cancelButton.addActionListener(new CloseWindowAction(frame));
        // Cancel closes the frame but does not undo values already written into the operation.
        frame.addBas(cancelButton, successButton);
    }

    /**
     * Packs the frame, centres it on the owner, shows it, then selects the quantity so typing
     * replaces it.
     */
    public void show() {
        frame.setPack();
        WindowPlacement.centerOnComponent(owner, frame);
        frame.setVisible(true);
        qtyField.requestFocus();
        qtyField.selectAll();
    }

    /**
     * Quantity times price times the contract multiplier; for example 2 contracts at 3.50 with
     * multiplier 100 gives 700.00.
     */
    private double computeTotal(PortfolioOperation pPosition) {
        return pPosition.getQuantity() * pPosition.getPrice()
                * ContractMultiplier.getMultiplier(pPosition.getStock());
    }

    /**
     * An option without an expiry date and any instrument that is neither an option nor a future
     * get a single space; a future's expiry is formatted directly.
     */
    private String formatExpiration(Stock pStock) {
        if (pStock.isType(new SegmentType[] { SegmentType.OPT })) {
            if (pStock.getDateExpiration() != null) {
                return PriceFormats.getDayMonthYear().format(pStock.getDateExpiration());
            }
            return " ";
        } else if (pStock.isType(new SegmentType[] { SegmentType.FUT })) {
            return PriceFormats.getDayMonthYear().format(pStock.getDateExpiration());
        }
        return " ";
    }

    /**
     * Bold localized hint placed at the top of the panel.
     */
    private JLabel waitLabel() {
        JLabel ret = new JLabel(Messages.getLocalizedString("lib.wait.position"));
        ret.setFont(ret.getFont().deriveFont(Font.BOLD));
        return ret;
    }

    /**
     * Inner panel that writes the chosen side into the enclosing operation and retitles the
     * enclosing frame.
     */
    private class BuySellPanel extends JPanel implements ActionListener {

        private JButton buyButton;
        private JButton sellButton;

        public BuySellPanel() {
            setLayout(new MigLayout("ins 0, wrap 2"));

            buyButton = new JButton(Messages.getLocalizedString("verb.buy"));
            buyButton.setFont(FontFactory.getButtonFont());
            buyButton.setForeground(Color.WHITE);
            // Both buttons start in their active colours; syncSide or a click then greys the one
            // not chosen.
            buyButton.setBackground(ColorPalette.getPositiveText());
            buyButton.setPreferredSize(new Dimension(60, 25));
            buyButton.addActionListener(this);

            sellButton = new JButton(Messages.getLocalizedString("verb.sell"));
            sellButton.setFont(FontFactory.getButtonFont());
            sellButton.setForeground(Color.WHITE);
            sellButton.setBackground(Color.RED);
            sellButton.setPreferredSize(new Dimension(60, 25));
            sellButton.addActionListener(this);

            add(buyButton);
            add(sellButton, "gapleft 10");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The event source tells which button was pressed; the side is written only for these
            // two sources.
            if (evt.getSource() == buyButton) {
                selectBuy();
                position.setSide(OrderSide.BUY);
            } else if (evt.getSource() == sellButton) {
                selectSell();
                position.setSide(OrderSide.SELL);
            }
            // The title always follows the operation's side, the same way the constructor set it.
            frame.setTitle(position.getSide().getOrderLabel());
            updatePriceLabel();
        }

        /**
         * A side that is neither BUY nor SELL leaves both buttons in their starting colours.
         */
        public void syncSide() {
            if (position.getSide() == OrderSide.BUY) {
                selectBuy();
            } else if (position.getSide() == OrderSide.SELL) {
                selectSell();
            }
        }

        /**
         * Marks buy as active by greying the sell button's background.
         */
        private void selectBuy() {
            buyButton.setForeground(Color.WHITE);
            buyButton.setBackground(ColorPalette.getPositiveText());
            sellButton.setBackground(Color.LIGHT_GRAY);
        }

        private void selectSell() {
            sellButton.setForeground(Color.WHITE);
            sellButton.setBackground(Color.RED);
            buyButton.setBackground(Color.LIGHT_GRAY);
        }
    }

    /**
     * Options get the option-price caption and every other instrument gets the generic price
     * caption; the side plays no part.
     */
    private void updatePriceLabel() {
        if (position.getStock().isType(new SegmentType[] { SegmentType.OPT })) {
            priceLabel.setText(Messages.getLocalizedString("lib.prix.option") + " : ");
        } else {
            priceLabel.setText(Messages.getLocalizedString("word.price") + " : ");
        }
    }
}
