/*
 * Builds a menu of radio items, one per currency code from the DAO, and switches the display
 * currency when one is picked. A pick may first ask for confirmation. On acceptance the code is
 * stored through the DAO and set on the shared exchange-rate cache, and the portfolio screen is
 * then refreshed. On refusal the radio group is put back on the current currency.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.ExchangeRateCache;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.apache.commons.lang.SystemUtils;

public class CurrencyMenu extends JMenu {

  public CurrencyMenu() {
    setText(Messages.getLocalizedString("menu.pref.currency"));
    setMnemonic(KeyEvent.VK_D);
    ButtonGroup group = new ButtonGroup();

    // One listener is shared by every item, and the action command carries the currency code, set
    // below to the item's label.
    ActionListener listener =
        e -> {
          String cur = e.getActionCommand();

          int result = JOptionPane.YES_OPTION;
          // On macOS no dialog is shown, so result stays YES_OPTION and the change applies at
          // once. Elsewhere the dialog appears only when the pick differs from the cached
          // currency.
          if (!SystemUtils.IS_OS_MAC) {
            if (!ExchangeRateCache.getInstance().getCurrency().equals(cur)) {
              result =
                  JOptionPane.showConfirmDialog(
                      getTopLevelAncestor(),
                      Messages.getLocalizedString("mes.menubrs"),
                      Messages.getLocalizedString("word.info"),
                      JOptionPane.OK_CANCEL_OPTION);
            }
          }

          // OK_OPTION and YES_OPTION share the value 0, so only Cancel or closing the dialog lands
          // here. The button group has already moved the selection, so the item matching the
          // cached currency is reselected.
          if (JOptionPane.YES_OPTION != result) {
            for (Enumeration<AbstractButton> en = group.getElements(); en.hasMoreElements(); ) {
              JRadioButtonMenuItem item = (JRadioButtonMenuItem) en.nextElement();
              if (item.getActionCommand().equals(ExchangeRateCache.getInstance().getCurrency())) {
                item.setSelected(true);
                break;
              }
            }
            return;
          }

          CurrencyDao dao = new CurrencyDao();
          dao.setCurrency(cur);

          ExchangeRateCache manager = ExchangeRateCache.getInstance();
          manager.setCurrency(cur);

          ContexteBourse.getEcranPortfolio().refreshCurrency();
        };

    CurrencyDao dao = new CurrencyDao();
    List<String> currencies = dao.getCurrencies();
    for (String currency : currencies) {
      JMenuItem menuItem = new JRadioButtonMenuItem(currency);
      menuItem.setFont(getFont());
      menuItem.addActionListener(listener);
      menuItem.setActionCommand(currency);

      if (currency.equals(ExchangeRateCache.getInstance().getCurrency())) {
        menuItem.setSelected(true);
      }
      add(menuItem);
      group.add(menuItem);
    }
  }
}
