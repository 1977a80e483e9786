/*
 * Lays out one radio row for each order type the broker offers, each with optional limit and stop
 * price fields. If the broker lists other types, one more radio row holds a combo of them. Every
 * row reads and writes the single order given to setOrder, which also sets the price format and
 * refreshes all rows, so setOrder must run before the user interacts with the panel. The limit
 * field is stored in the order's lastFillPrice and the stop field in its commission, each checked
 * against the stock's price step before being kept. After edits or type changes the optional
 * estimate listener receives an updateEstimate action.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to select a order type.
 *
 */
public class OrderTypePanel extends JPanel {

  /**
   * Shared by every row; null until setOrder is called.
   */
  private Order2 order;

  /**
   * Holds the standard rows in broker order, followed by the combo row when it exists.
   */
  private List<OrderTypeRow> rows = new ArrayList<>();

  /**
   * Derived from the order's stock in setOrder; refresh and every field edit format with it.
   */
  private NumberFormat priceFormat;

  private ComboOrderTypeRow comboRow;

  /**
   * May stay null; each notification checks for it first.
   */
  private ActionListener estimateListener;

  public OrderTypePanel() {
    setLayout(new MigLayout("ins 0, wrap 3", "[left]10[center]10[center]"));

    OrderType2[] availableTypes = BrokerRepository.getInstance().getBroker().getOrderTypes();

    ButtonGroup group = new ButtonGroup();

    // Given to each standard row and fired when its radio is chosen, so the combo row disables its
    // combo and hides its price fields.
    ActionListener closeListener = e -> {
      if (comboRow != null) // sécurité
        comboRow.deactivate();
    };

    // Fired by the combo row on its own selection, so every standard row refreshes and shows
    // itself as deselected with disabled fields.
    ActionListener comboShowListener = e -> {
      if ("radio.selected".equals(e.getActionCommand())) {
        for (OrderTypeRow r : rows)
          if (!(r instanceof ComboOrderTypeRow))
            r.refresh();
      }
    };
    // Each row puts exactly three cells into the wrap-3 layout; empty labels stand in for missing
    // fields so the columns stay aligned.
    for (OrderType2 type : availableTypes) {
      OrderTypeRow row = new OrderTypeRow(type, closeListener);
      rows.add(row);
      group.add(row.getRadioButton());
      add(row.getRadioButton(), "gapleft 10");
      if (row.getPriceField() != null)
        add(row.getPriceField());
      else
        add(new JLabel());
      if (row.getStopPriceField() != null)
        add(row.getStopPriceField());
      else
        add(new JLabel());
    }
    // Add the "Other..." row

    if (BrokerRepository.getInstance().getBroker().getOtherOrderTypes().length > 0) {
      comboRow = new ComboOrderTypeRow(comboShowListener);
      rows.add(comboRow);
      group.add(comboRow.getRadioButton());
      // split 2 puts the radio and the combo in the first cell, so this row also takes exactly
      // three cells.
      add(comboRow.getRadioButton(), "gapleft 10, split 2");
      add(comboRow.getTypeCombo(), "gapleft 5");
      add(comboRow.getPriceField());
      add(comboRow.getStopPriceField());
      // Both fields stay hidden until refresh finds the order's type among the other types.
      comboRow.getPriceField().setVisible(false);
      comboRow.getStopPriceField().setVisible(false);
    }
  }

  public void setEstimateListener(ActionListener listener) {
    estimateListener = listener;
  }

  /**
   * Also called by each standard radio's listener, so every row refreshes against the order's new
   * type.
   */
  public void setOrder(Order2 order) {
    this.order = order;
    priceFormat = PriceFormats.formatForStock(order.getStock());
    for (OrderTypeRow row : rows)
      row.refresh();
  }

  /**
   * Listens to its own price fields for Enter (actionPerformed) and focus changes; the radio
   * button has a separate listener.
   */
  private class OrderTypeRow implements ActionListener, FocusListener {

    protected OrderType2 orderType;

    protected JRadioButton radioButton;

    protected JTextField priceField;

    protected JTextField stopPriceField;

    /**
     * Used only by ComboOrderTypeRow, which builds all components itself.
     */
    private OrderTypeRow() {
    }

    public OrderTypeRow(final OrderType2 orderType, final ActionListener closeListener) {
      this.orderType = orderType;

      radioButton = new JRadioButton(BrokerRepository.getInstance().getBroker().getOrderTypeLabel(orderType));
      radioButton.addActionListener(e -> {
        OrderType2 oldOrderType = order.getOrderType();

        order.setOrderType(orderType);
        // Switching between ASD and STP_LMT keeps both prices; any other switch, even reselecting
        // the same type, resets limit and stop to 0.
        if ((OrderType2.ASD == oldOrderType && OrderType2.STP_LMT == orderType) || (OrderType2.STP_LMT == oldOrderType && OrderType2.ASD == orderType)) {
          // utilise les prix
        } else {
          order.setLastFillPrice(0d);
          order.setCommission(0d);
        }
        setOrder(order);
        closeListener.actionPerformed(new ActionEvent(this, 0, "typeOrdreItem.selected"));

        if (estimateListener != null)
          estimateListener.actionPerformed(new ActionEvent(this, 0, "updateEstimate"));
      });

      // Fields start disabled with a placeholder text and become editable only when refresh finds
      // this row's type selected.
      if (orderType.hasLimit()) {
        priceField = new JTextField(7);
        priceField.setEnabled(false);
        priceField.setText(Messages.getLocalizedString("lib.limit.price"));
        priceField.setToolTipText(Messages.getLocalizedString("lib.limit.price"));
        priceField.setHorizontalAlignment(JTextField.CENTER);
        priceField.addActionListener(this);
        priceField.addFocusListener(this);
      } else
        priceField = null;

      if (orderType.hasStop()) {
        stopPriceField = new JTextField(7);
        stopPriceField.setEnabled(false);
        stopPriceField.setText(Messages.getLocalizedString("lib.stop.price"));
        stopPriceField.setToolTipText(Messages.getLocalizedString("lib.stop.price"));
        stopPriceField.setHorizontalAlignment(JTextField.CENTER);
        stopPriceField.addActionListener(this);
        stopPriceField.addFocusListener(this);
      } else
        stopPriceField = null;
    }

    public JRadioButton getRadioButton() {
      return radioButton;
    }

    public JComponent getPriceField() {
      return priceField;
    }

    public JComponent getStopPriceField() {
      return stopPriceField;
    }

    public OrderType2 getOrderType() {
      return orderType;
    }

    /**
     * A row counts as selected only when the order's type equals its own; then its fields are
     * enabled and show the formatted limit and stop, otherwise they show the placeholder texts.
     */
    public void refresh() {
      boolean selected = order.getOrderType() == orderType;
      radioButton.setSelected(selected);
      if (priceField != null)
        priceField.setEnabled(selected);
      if (stopPriceField != null)
        stopPriceField.setEnabled(selected);
      if (priceField != null) {
        if (selected)
          priceField.setText(priceFormat.format(order.getLastFillPrice()));
        else
          priceField.setText(Messages.getLocalizedString("lib.limit.price"));
      }
      if (stopPriceField != null) {
        if (selected)
          stopPriceField.setText(priceFormat.format(order.getCommission()));
        else
          stopPriceField.setText(Messages.getLocalizedString("lib.stop.price"));
      }
    }

    /**
     * Handles Enter in either field. A valid limit is stored, reformatted and focus moves to the
     * stop field if present; an invalid entry shows a timed tip and restores the stored value.
     * Either way the estimate listener is told to update.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == priceField) {
        double enteredPrice = NumberParser.parseDouble(priceField.getText());
        if (isValidPrice(order.getStock(), enteredPrice)) {
          order.setLastFillPrice(enteredPrice);
          priceField.setText(priceFormat.format(order.getLastFillPrice()));
          if (stopPriceField != null) {
            stopPriceField.requestFocus();
          }
        } else {
          BalloonTips.showBelowTipTimed(priceField, Messages.getLocalizedString("mes.price.wrong.step"), 3);
          priceField.setText(priceFormat.format(order.getLastFillPrice()));
        }
      } else if (e.getSource() == stopPriceField) {
        double priceStop = NumberParser.parseDouble(stopPriceField.getText());
        if (isValidPrice(order.getStock(), priceStop)) {
          order.setCommission(priceStop);
          stopPriceField.setText(priceFormat.format(order.getCommission()));
        } else {
          BalloonTips.showBelowTipTimed(stopPriceField, Messages.getLocalizedString("mes.price.wrong.step"), 3);
          stopPriceField.setText(priceFormat.format(order.getCommission()));
        }
      }
      if (estimateListener != null)
        estimateListener.actionPerformed(new ActionEvent(this, 0, "updateEstimate"));
    }

    @Override
    public void focusGained(FocusEvent e) {
      // Selecting all text on focus lets typing replace the shown value.
      if (e.getSource() == priceField)
        priceField.selectAll();
      else if (e.getSource() == stopPriceField)
        stopPriceField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Same validation as actionPerformed, applied when focus leaves a field, without moving
      // focus.
      if (e.getSource() == priceField) {
        double priceLimite = NumberParser.parseDouble(priceField.getText());
        if (isValidPrice(order.getStock(), priceLimite)) {
          order.setLastFillPrice(priceLimite);
          priceField.setText(priceFormat.format(order.getLastFillPrice()));
        } else {
          BalloonTips.showBelowTipTimed(priceField, Messages.getLocalizedString("mes.price.wrong.step"), 3);
          priceField.setText(priceFormat.format(order.getLastFillPrice()));
        }
      } else if (e.getSource() == stopPriceField) {
        double priceStop = NumberParser.parseDouble(stopPriceField.getText());
        if (isValidPrice(order.getStock(), priceStop)) {
          order.setCommission(priceStop);
          stopPriceField.setText(priceFormat.format(order.getCommission()));
        } else {
          BalloonTips.showBelowTipTimed(stopPriceField, Messages.getLocalizedString("mes.price.wrong.step"), 3);
          stopPriceField.setText(priceFormat.format(order.getCommission()));
        }
      }
      if (estimateListener != null)
        estimateListener.actionPerformed(new ActionEvent(this, 0, "updateEstimate"));
    }
  }

  /**
   * The radio and the combo both report to this row itself, and closeListener is not used here.
   * Price-field events fall through to the inherited handler.
   */
  private class ComboOrderTypeRow extends OrderTypeRow {

    private JComboBox<OrderType2> typeCombo;

    private ActionListener listener;

    private ComboOrderTypeRow(ActionListener listener) {
      this.listener = listener;
      radioButton = new JRadioButton();
      typeCombo = buildTypeCombo();
      typeCombo.setEnabled(false);
      priceField = new JTextField(7);
      priceField.setVisible(false);
      priceField.setHorizontalAlignment(JTextField.CENTER);
      priceField.addActionListener(this);
      priceField.addFocusListener(this);
      stopPriceField = new JTextField(7);
      stopPriceField.setVisible(false);
      stopPriceField.setHorizontalAlignment(JTextField.CENTER);
      stopPriceField.addActionListener(this);
      stopPriceField.addFocusListener(this);

      radioButton.addActionListener(this);
      typeCombo.addActionListener(this);
    }

    public JComboBox<OrderType2> getTypeCombo() {
      return typeCombo;
    }

    @Override
    public void refresh() {
      // orderType follows the order rather than a fixed type, since the combo can pick any of the
      // other types.
      orderType = order.getOrderType();
      // When the order's type is not among the other types, nothing changes here; hiding the
      // fields is left to deactivate.
      if (isAvailable(orderType)) {
        radioButton.setSelected(true);
        typeCombo.setEnabled(true);
        typeCombo.setSelectedItem(orderType);
        priceField.setText(priceFormat.format(order.getLastFillPrice()));
        stopPriceField.setText(priceFormat.format(order.getCommission()));
        priceField.setVisible(orderType.hasLimit());
        stopPriceField.setVisible(orderType.hasStop());
      }
    }

    public void deactivate() {
      typeCombo.setEnabled(false);
      priceField.setVisible(false);
      stopPriceField.setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Choosing the radio enables the combo, applies the combo's current item to the order,
      // refreshes, then asks the panel to deselect the standard rows.
      if (e.getSource() == radioButton) {
        typeCombo.setEnabled(radioButton.isSelected());
        order.setOrderType((OrderType2) typeCombo.getSelectedItem());
        refresh();
        listener.actionPerformed(new ActionEvent(this, 0, "radio.selected"));
      } else if (e.getSource() == typeCombo) {
        OrderType2 selectedType = (OrderType2) typeCombo.getSelectedItem();
        order.setOrderType(selectedType);
        priceField.setVisible(selectedType.hasLimit());
        stopPriceField.setVisible(selectedType.hasStop());
      } else {
        super.actionPerformed(e);
      }
    }

    /**
     * Compares by identity, which matches because OrderType2 values are enum constants.
     */
    private boolean isAvailable(OrderType2 type) {
      OrderType2[] availableTypes = BrokerRepository.getInstance().getBroker().getOtherOrderTypes();
      for (OrderType2 availableType : availableTypes) {
        if (availableType == type)
          return true;
      }
      return false;
    }

    private JComboBox<OrderType2> buildTypeCombo() {
      OrderType2[] availableTypes = BrokerRepository.getInstance().getBroker().getOtherOrderTypes();
      JComboBox<OrderType2> combo = new JComboBox<OrderType2>(new DefaultComboBoxModel<OrderType2>(availableTypes));
      // Shows up to 24 types before the list scrolls.
      combo.setMaximumRowCount(24);
      // Items are rendered with the broker's label for each type.
      combo.setRenderer(new ComboItemRenderer<OrderType2>(type -> BrokerRepository.getInstance().getBroker().getOrderTypeLabel(type)));
      return combo;
    }
  }

  /**
   * Accepts a price when its distance from the nearest allowed value is below step/10,000,000, a
   * margin for floating-point error. For FRX segments and segment id 157 the step is a tenth of
   * the tick size; otherwise the stock's current price scale gives both the step and the rounding.
   * Example: with a step of 0.05, 12.37 rounds to 12.35 and leaves 0.02, so it is rejected, while
   * 12.35 leaves about 0 and is accepted.
   */
  private boolean isValidPrice(Stock stock, double price) {
    double step;
    double stepRest;
    if (SegmentType.FRX.equals(stock.getSegment().getType()) || stock.getSegment().getId() == 157) {
      step = PriceUtils.tickSize(price) / 10.0;
      long steps = Math.round(price / step);
      stepRest = Math.abs(price - (steps * step));
    } else {
      EchelleCotation echelle = stock.getCurrentEchelle();
      step = echelle.getPas(price);
      stepRest = Math.abs(price - echelle.round(price));
    }
    return stepRest < (step / 10000000.0);
  }
}
