/*
 * Builds a two-column detail dialog for one TradePosition: the constructor fills a DialogFrame
 * with bold labels and right-aligned values, and showDialog packs and displays it. The trade's
 * getters are mapped to rows by position: getVolume gives the type code, getHigh the price,
 * getOpen the quantity, getClose the fees, getAverage the amount and getLow the profit. The profit
 * value appears only when OrderState2 accepts the type code.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.order.OrderState2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TradeDetailsDialog {
   private DialogFrame dialog;

   public TradeDetailsDialog(TradePosition trade, JFrame parent) {
      this.dialog = new DialogFrame(Messages.getLocalizedString("titre.frmdettrade"), parent);
      // With zero insets and wrap 2, each label and its value form one row.
      JPanel pnl = new JPanel(new MigLayout("ins 0, fill, wrap 2"));
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.date"))).bold());
      pnl.add(new JLabel(PriceFormats.getDashDateTimeShort().format(trade.getQuoteDate())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.type"))).bold());
      pnl.add(new JLabel(this.describeType(trade.getVolume())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.price"))).bold());
      pnl.add(new JLabel(PriceFormats.getPercentOneDecimal().format(trade.getHigh())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.qty"))).bold());
      pnl.add(new JLabel(PriceFormats.getInteger().format(trade.getOpen())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.fees"))).bold());
      pnl.add(new JLabel(PriceFormats.getPercentOneDecimal().format(trade.getClose())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.amount"))).bold());
      pnl.add(new JLabel(PriceFormats.getPercentOneDecimal().format(trade.getAverage())), "right");
      pnl.add((new FluentLabel(Messages.getLocalizedString("word.profit"))).bold());
      // The profit label is always added. Without a valid code it ends up alone on the last row
      // with an empty value cell.
      if (OrderState2.isValidCode(trade.getVolume())) {
         pnl.add(new JLabel(PriceFormats.getPercentOneDecimal().format(trade.getLow())), "right");
      }

      this.dialog.addCentre(pnl);
   }

   public void showDialog() {
      this.dialog.setPack();
      this.dialog.show();
   }

   /**
    * Maps a type code to a short fixed French label. Codes 4–9 and any code not listed, such as 22
    * or -1, give an empty string. From 10 to 19 the codes come in pairs sharing a label, while 20
    * and 21 each have their own.
    */
   private String describeType(int typeTrade) {
      switch(typeTrade) {
      case 0:
         return "Ouv. Long";
      case 1:
         return "Ouv. Short";
      case 2:
         return "Clôt. Long";
      case 3:
         return "Clôt. Short";
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      default:
         return "";
      case 10:
         return "Stop PerteMax";
      case 11:
         return "Stop PerteMax";
      case 12:
         return "Stop PerteProfit";
      case 13:
         return "Stop PerteProfit";
      case 14:
         return "Stop Inactif";
      case 15:
         return "Stop Inactif";
      case 16:
         return "Stop Objectif";
      case 17:
         return "Stop Objectif";
      case 18:
         return "Stop PointMort";
      case 19:
         return "Stop PointMort";
      case 20:
         return "Stop FinJournée";
      case 21:
         return "Stop MaxPeriods";
      }
   }
}
