/*
 * Builds the main menu bar by taking the menus produced by the MainMenuBar superclass and
 * adjusting them: it adds an index-weight item, enables items it finds by component name, and
 * wires their actions to editors and windows kept in ContexteBourse. Each create method first
 * calls the superclass version and then looks up items with MenuUtils.findByName, so those names
 * must exist in the superclass menus. The broker submenu is rebuilt each time it opens.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.trading.indicateurs.IndicateursEditor;
import com.garverel.axialfinance.trading.signal.SignalEditor;
import com.garverel.axialfinance.trading.strategies.StrategyEditor;
import com.garverel.axialfinance.trading.strategies.equity.EquityCurvesDialog;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerConnectTask;
import com.garverel.broker.BrokerMap;
import com.garverel.broker.BrokerRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.MenuUtils;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

@SuppressWarnings("serial")
public class MainMenuBar2 extends MainMenuBar {

    public MainMenuBar2() {
        // Because this runs from the constructor, an override of addMenus in a subclass runs
        // before that subclass's own field initialisers.
        addMenus();
    }

    protected void addMenus() {
        add(new DisplayConfigAction());
        add(createValueMenu());
        add(createQuotesMenu());
        add(createTradeMenu());
        add(createPreferencesMenu());
        add(createHelpMenu());
    }

    @Override
    protected JMenu createValueMenu() {
        // menu Edition poids composition indices
        JMenuItem weightIndexItem = new JMenuItem(Messages.getLocalizedString("menu.weight.comp.index"));
        weightIndexItem.setIcon(Icons.settingsIcon.getIcon());
        weightIndexItem.setMnemonic(KeyEvent.VK_D);
        weightIndexItem.addActionListener(e -> {
            // The window is stored under this key on the first click, so later clicks find it and
            // create nothing new.
            if (ContexteBourse.get("FrameWeightEuronextIndex") == null) {
                IndexWeightWindow frameWeight = new IndexWeightWindow(ContexteBourse.getPlatform());
                frameWeight.show();
                ContexteBourse.put("FrameWeightEuronextIndex", frameWeight);
            }
        });

        JMenu valueMenu = super.createValueMenu();
        // Index 1 places the item right after the first item of the inherited menu.
        valueMenu.add(weightIndexItem, 1);
        return valueMenu;
    }

    @Override
    protected JMenu createQuotesMenu() {
        JMenu downloadQuotesMenu = super.createQuotesMenu();

        // menu item Chargement des séries intra-day
        Component intraDownloadMenu = MenuUtils.findByName(downloadQuotesMenu, "download.intra");
        // The item is found by its name, not its position, so reordering the superclass menu is
        // harmless but renaming the item is not.
        intraDownloadMenu.setEnabled(true);

        return downloadQuotesMenu;
    }

    @Override
    protected JMenu createTradeMenu() {
        // menu outils techniques
        JMenu toolsMenu = super.createTradeMenu();

        // menu item indicateurs
        JMenuItem indicatorsItem = (JMenuItem) MenuUtils.findByName(toolsMenu, "indicateurs");
        indicatorsItem.setEnabled(true);
        indicatorsItem.addActionListener(e -> {
            // The editors are read from ContexteBourse at click time, so they must be registered
            // under these keys before the user clicks, and the casts assume the stored types.
            IndicateursEditor indicEditor = (IndicateursEditor) ContexteBourse.get("IndicateursEditor");
            indicEditor.show(ContexteBourse.getPlatform());
        });

        // menu item signaux
        JMenuItem signalItem = (JMenuItem) MenuUtils.findByName(toolsMenu, "signaux");
        signalItem.setEnabled(true);
        signalItem.addActionListener(e -> {
            // Same lookup rule as the indicators item, here with the key SignauxEditor.
            SignalEditor dialog = (SignalEditor) ContexteBourse.get("SignauxEditor");
            dialog.showCentered(ContexteBourse.getPlatform());
        });

        // menu item strategies
        JMenuItem strategyItem = (JMenuItem) MenuUtils.findByName(toolsMenu, "strategies");
        strategyItem.setEnabled(true);
        strategyItem.addActionListener(e -> {
            StrategyEditor dialog = (StrategyEditor) ContexteBourse.get("StrategyEditor");
            dialog.display(ContexteBourse.getPlatform());
        });

        return toolsMenu;
    }


    /**
     * The broker listener is installed only after super.createPreferencesMenu() has run, and it
     * works on the inherited brokerMenu field.
     */
    @Override
    protected JMenu createPreferencesMenu() {
        // menu Préférences
        JMenu preferencesMenu = super.createPreferencesMenu();

        // init menu Broker
        installBrokerMenuListener();

        // menu item strategies
        JMenuItem editStrategiesItem = (JMenuItem) MenuUtils.findByName(preferencesMenu, "settings.strategies");
        editStrategiesItem.setEnabled(true);
        editStrategiesItem.addActionListener(e -> {
            // Each click creates a new dialog, unlike the trade-menu editors, which are shared
            // instances.
            new EquityCurvesDialog().show();
        });

        return preferencesMenu;
    }

    protected void installBrokerMenuListener() {
        // No broker items are built here; they are created when the menu opens, so the list shows
        // the brokers present at that moment.
        brokerMenu.setEnabled(true);

        brokerMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // getMenuComponents returns an array, so removing items while looping over it does
                // not disturb the loop, and every old item is cleared before the rebuild.
                for (Component c : brokerMenu.getMenuComponents()) {
                    brokerMenu.remove(c);
                }
                List<Broker> brokers = BrokerMap.getInstance().getBrokers();
                for (Broker broker : brokers) {
                    JRadioButtonMenuItem item = new JRadioButtonMenuItem(broker.getLabel());
                    // The item is selected when its number matches the currently connected
                    // broker's number. No ButtonGroup is used; the single selection comes from
                    // rebuilding the menu each time it opens.
                    item.setSelected(broker.getBrokerNumber() == BrokerRepository.getInstance().getBroker().getBrokerNumber());
                    item.addActionListener(ev -> {
                        try {
                            // The choice is saved under ptf.broker.select before the connection
                            // attempt, so it stays saved even if connecting throws. run() is
                            // called directly, so the task runs on the listener's thread.
                            PreferencesStore.getInstance().getDataConfiguration().setProperty("ptf.broker.select", broker.getBrokerNumber());
                            BrokerConnectTask task = new BrokerConnectTask();
                            task.setBroker(broker);
                            task.run();
                        } catch (Exception ex) {
                            // Failures are only logged; nothing is shown to the user here.
                            logger.log(Level.SEVERE, "Impossible de sélectionner le courtier " + broker.getLabel(), ex);
                        }
                    });
                    brokerMenu.add(item);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }
}
