/*
 * Builds a submenu that lists every editable personal list as an item. Choosing an item adds the
 * stock to that list, stamps the list's update date, saves it locally, then notifies list
 * listeners on a new thread. Items for lists that already hold the stock are disabled. One DAO is
 * created in the constructor and shared by every item's listener.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

// chaque liste modifiable est un sous item du menu
public class AddToListMenu extends JMenu {

    public AddToListMenu(Stock stock) {
        // The menu label uses the stock's plain name.
        this(stock, Stock::getName);
    }

    public AddToListMenu(final Stock stock, final Function<Stock, String> namer) {
        super();
        this.setText(Messages.format("menu.val.addtolisteperso", namer.apply(stock)));
        this.setIcon(Icons.emptyIcon.getIcon());
        ListePersoDao dao = new ListePersoDao();
        final List<ListePerso> lists = dao.findByEditable(true);
        for (final ListePerso listePerso : lists) {

            JMenuItem item = new JMenuItem(listePerso.getNom());
            item.addActionListener((e) -> {
                dao.addStockToList(stock, listePerso);
                listePerso.setDateUpdate(new Date());
                dao.updateLocal(listePerso);
                new Thread() {
                    @Override
                    public void run() {

                        // Running this on its own thread lets the click handler return without
                        // waiting for the listeners.
                        PersonChangeBus.getInstance().notifyListeners(listePerso, 3, this);

                    }
                }.start();
            });
            // Membership is checked only while the menu is built, and the click handler does not
            // disable the item afterwards.
            if (dao.isStockInList(stock, listePerso)) {
                item.setEnabled(false);
            }
            this.add(item);
        }
    }
}
