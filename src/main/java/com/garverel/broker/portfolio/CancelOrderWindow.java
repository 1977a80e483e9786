/*
 * Builds and shows a non-modal dialog that summarises one order and lets the user ask for its
 * cancellation. The constructor fills a two-column MigLayout panel with label/value pairs read
 * from the order and its stock, then adds Close and Cancel buttons. Pressing Cancel marks the
 * order pending cancellation and hands it to the portfolio controller. It then starts a background
 * worker that passes the order to the broker controller and disposes the dialog when it finishes.
 * show() must be called after construction to pack and display the dialog.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Container;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class CancelOrderWindow {

  /**
   * Shared by the constructor, show() and the worker, which disposes it once the cancellation
   * request ends.
   */
  protected DialogFrame dialog;

  /**
   * The same instance is set to pending cancel and handed to both controllers, so they see one
   * shared object.
   */
  protected Order2 order;
  
  /**
   * Created before bindCancelAction runs, which attaches the cancellation listener to it.
   */
  protected JButton cancelButton;

  public CancelOrderWindow(Container parent, Order2 order) {
    this.order = order;

    // Only a JFrame or JDialog can own the dialog; any other container hits the early return
    // below, leaving dialog unset and no content built.
    if (parent instanceof JFrame)
      dialog = new DialogFrame(Messages.getLocalizedString("lib.cancel.order"), (JFrame) parent);
    else if (parent instanceof JDialog)
      dialog = new DialogFrame(Messages.getLocalizedString("lib.cancel.order"), (JDialog) parent);
    else {
      System.out.println("Imposssible caster " + parent);
      return;
    }
    dialog.setModal(false);
    JPanel contentPanel = new JPanel();
    contentPanel.setOpaque(false);
    // With wrap 2, each label/value pair fills one row: labels right-aligned in the first column,
    // values left-aligned in the second.
    contentPanel.setLayout(new MigLayout("wrap 2", "[right]10[left]"));

    //centre
    String fullname = order.getStock().getName();
    // The mnemonic is appended in parentheses only when present, so a stock without one shows its
    // bare name.
    if (order.getStock().getMnemo() != null)
      fullname += " (" + order.getStock().getMnemo() + ")";
    JLabel nameLabel = new JLabel(fullname);
    nameLabel.setFont(FontFactory.getTitleFont());
    contentPanel.add(nameLabel, "span 2, align center");
    contentPanel.add(new JLabel(order.getStock().getIsin()), "span 2, align center");
    contentPanel.add(new JLabel(Messages.getLocalizedString("word.title") + " : "));
    JLabel desc = new JLabel(order.getStock().getSegment().getType().getName());
    desc.setFont(FontFactory.getValueFont());
    contentPanel.add(desc);
    // An empty label split with a separator spanning both columns draws a horizontal rule between
    // groups; the same pair recurs further down.
    contentPanel.add(new JLabel(), "split, span, gaptop 5");
    contentPanel.add(new JSeparator(), "growx, wrap, gaptop 5");

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.place") + " : "));
    JLabel value = new JLabel(order.getStock().getExchange().getNom());
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(value);

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.sens") + " : "));
    if (order.getAction().isBuy()) {
      value = new JLabel(Messages.getLocalizedString("word.buy"));
      value.setForeground(ColorConfig.getColor("table.sensPlus"));
      contentPanel.add(value);
    } else if (order.getAction().isSell()) {
      value = new JLabel(Messages.getLocalizedString("word.sell"));
      value.setForeground(ColorConfig.getColor("table.sensMinus"));
      contentPanel.add(value);
    }
    // Styles whichever label the branch created; if the action is neither buy nor sell, nothing is
    // added and this call re-styles the exchange label.
    value.setFont(FontFactory.getValueFont());

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.reglement") + " : "));
    // isCash and isDeferred are exact opposites over isManaged, so exactly one label is added here
    // unless a subclass overrides them.
    if (isCash(order)) {
      value = new JLabel(Messages.getLocalizedString("word.comptant"));
      contentPanel.add(value);
    } else if (isDeferred(order)) {
      value = new JLabel(Messages.getLocalizedString("lib.abr.srd"));
      contentPanel.add(value);
    }
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(new JLabel(), "split, span, gaptop 5");
    contentPanel.add(new JSeparator(), "growx, wrap, gaptop 5");

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.qty") + " : "));
    // Quantity is the absolute difference between limit and stop price, formatted as an integer:
    // limit 105 and stop 100 give 5. estimateAmount uses the same value.
    value = new JLabel(NumberFormat.getIntegerInstance().format(Math.abs(order.getLimitPrice() - order.getStopPrice())));
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(value);

    NumberFormat nf = NumberFormat.getNumberInstance();
    // At most three decimals for the estimate and both limit lines below.
    nf.setMaximumFractionDigits(3);

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.estimate") + " : "));
    value = new JLabel(nf.format(estimateAmount(order)) + "  " + order.getStock().getDevise());
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(value);

    contentPanel.add(new JLabel(), "split, span, gaptop 5");
    contentPanel.add(new JSeparator(), "growx, wrap, gaptop 5");

    contentPanel.add(new JLabel(Messages.getLocalizedString("lib.ordertype") + " : "));
    value = new JLabel(BrokerRepository.getInstance().getBroker().getOrderTypeLabel(order.getOrderType()));
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(value);
    
    // The first limit line appears for LMT, ASD and STP_LMT and shows lastFillPrice; the second
    // only for STP_LMT and shows commission, the same prices estimateAmount multiplies for these
    // types.
    OrderType2 otype = order.getOrderType();
    if(OrderType2.LMT.equals(otype) || OrderType2.ASD.equals(otype) || OrderType2.STP_LMT.equals(otype)) {
      contentPanel.add(new JLabel(Messages.getLocalizedString("word.limit") + " 1 : "));
      value = new JLabel(nf.format(order.getLastFillPrice()));
      value.setFont(FontFactory.getValueFont());
      contentPanel.add(value);
    }
    if (OrderType2.STP_LMT.equals(order.getOrderType())) {
      contentPanel.add(new JLabel(Messages.getLocalizedString("word.limit") + " 2 : "));
      value = new JLabel(nf.format(order.getCommission()));
      value.setFont(FontFactory.getValueFont());
      contentPanel.add(value);
    }

    contentPanel.add(new JLabel(Messages.getLocalizedString("word.validity") + " : "));
    value = new JLabel(PriceFormats.getSlashDate().format(order.getDate()));
    value.setFont(FontFactory.getValueFont());
    contentPanel.add(value);

    dialog.addCentre(contentPanel);
    
    cancelButton = Buttons.createButton(Messages.getLocalizedString("lib.order.cancel"));
    // Cancel is usable only while the order's current status reports itself cancellable; Close is
    // always usable.
    cancelButton.setEnabled(order.getStatus().isCancellable());
    bindCancelAction();
    JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
    closeButton.addActionListener(new CloseWindowAction(dialog));
    dialog.addBas(closeButton, cancelButton);
  }

  public void show() {
    // Packing here sizes the dialog to the content the constructor built.
    dialog.setPack();
    dialog.setVisible(true);
  }
  
  protected void bindCancelAction() {
    // Status is set first so processOrder and publishOrderUpdate both see a pending cancel; the
    // broker call then runs off the event thread in the worker.
    cancelButton.addActionListener(e -> {
      order.setStatus(OrderStatus2.PENDING_CANCEL);
      PortfolioController.getInstance().processOrder(order);
      PortfolioController.getInstance().publishOrderUpdate(order, false, true);
      //annulation
      new CancelOrderWorker(order).execute();
    });
  }
  
  /**
   * Cash means not managed; isDeferred is its inverse. Both are protected, so subclasses can
   * change the rule.
   */
  protected boolean isCash(Order2 order) {
    return !order.isManaged();
  }
  
  protected boolean isDeferred(Order2 order) {
    return order.isManaged();
  }
  
  /**
   * Returns 0 when the stock has no recap or the order type is not one of the five listed. MKT and
   * AML use the last trade price, LMT and ASD use lastFillPrice, and STP_LMT uses commission.
   * Example: LMT with lastFillPrice 12.5 and quantity 40 gives 500.
   */
  private double estimateAmount(Order2 order) {
    Recap recap = RecapRepository.getInstance().getRecap(order.getStock());
    double quantity = Math.abs(order.getLimitPrice() - order.getStopPrice());
    if (recap == null)
      return 0d;
    switch (order.getOrderType()) {
    case MKT:
    case AML:
      return recap.getLastTrade().getCours() * quantity;
    case LMT:
    case ASD:
      return order.getLastFillPrice() * quantity;
    case STP_LMT:
      return order.getCommission() * quantity;
    default:
      break;
    }
    return 0;
  }
  
  /**
   * Raw SwingWorker whose result is always null; its only job is to run the broker call and then
   * close the dialog.
   */
  private class CancelOrderWorker extends SwingWorker {

    private Order2 order;
    
    private CancelOrderWorker(Order2 order) {
      this.order = order;
    }
    

    @Override
    protected Object doInBackground() throws Exception {
      try {
        // Passes the worker itself as the first argument, together with the order.
        BrokerRepository.getInstance().getController().onOrder(this, order);
      } catch (Exception e) {
        // On failure the exception message is shown as a warning owned by the dialog and the
        // dialog is disposed; done() then disposes it again.
        JOptionPane.showMessageDialog(dialog, e.getMessage(), Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
        dialog.dispose();
      }
      return null;
    }

    @Override
    protected void done() {
      // Runs on the event thread after doInBackground returns, whether the call succeeded or not,
      // so the dialog closes in both cases.
      dialog.dispose();
    }
  }

}
