/*
 * Assembles the main window's tabs and a trailing switch that toggles the chart's real-time feed.
 * The tabs are chart, strategies, trading aid, annual accounts and portfolio, in that order. The
 * portfolio and trading-aid screens are registered in ContexteBourse so other code can reach them.
 * Every tab change is saved to the preferences as the selected index under ongletmain.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.aidetrading.TradingAidPanel;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ScreenLayout;
import com.garverel.axialfinance.commons.icons.BarsIcon;
import com.garverel.axialfinance.fundamentals.FundamentalPanel2;
import com.garverel.axialfinance.graphiques.AbstractGraphScreen;
import com.garverel.axialfinance.graphiques.FluxSwitchPanel;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.portfolios.PortfolioScreen;
import com.garverel.axialfinance.trading.strategies.equity.EquityPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class MainTabbedPane extends MainTabbedPane2 {

    public MainTabbedPane() {
        setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        setFont(FontFactory.getDefaultFont());

        // Ecran graphique
        AbstractGraphScreen chart = (AbstractGraphScreen) ContexteBourse.getComponentManager().getComponent("ecrangraph");
        // The chart must already be registered as "ecrangraph" in the component manager; the flux
        // switch below opens or closes its real-time feed.
        addTab(Messages.getLocalizedString("onglet.main.eg"), new BarsIcon(16, 16, new Color(0x646464)), chart);

        // Ecran de stratégies
        EquityPanel equityPanel = new EquityPanel();
        addTab(Messages.getLocalizedString("onglet.main.es"), Icons.powerIcon.getIcon(), equityPanel);

        // Ecran de Portefeuille
        PortfolioScreen portfolioScreen = new PortfolioScreen();
        // The portfolio screen is registered here but added as the last tab, after the
        // fundamentals tab.
        ContexteBourse.setEcranPortfolio(portfolioScreen);

        // Ecran d'Aide au trading
        TradingAidPanel tradingAidPanel = new TradingAidPanel();
        // paletteIcon, portfolioIcon and labIcon come from MainTabbedPane2.
        addTab(Messages.getLocalizedString("onglet.main.at"), paletteIcon, tradingAidPanel);
        ContexteBourse.setEcranAideTrading(tradingAidPanel);

        // Ecran de comptes annuels
        FundamentalPanel2 fundamentalPanel = new FundamentalPanel2();
        addTab(Messages.getLocalizedString("onglet.main.af"), portfolioIcon, fundamentalPanel);

        // Below 900 pixels of screen width the portfolio tab uses a different label key.
        if (ScreenLayout.screenWidth >= 900) {
            addTab(Messages.getLocalizedString("onglet.main.gp"), labIcon, portfolioScreen);
        } else {
            addTab(Messages.getLocalizedString("word.portofs"), labIcon, portfolioScreen);
        }

        addChangeListener(e -> {
            // The saved value is a position, so adding or reordering tabs changes which tab a
            // stored value selects.
            PreferencesStore.getInstance().getDataConfiguration().setProperty(
                    "ongletmain", getSelectedIndex());
        });

        // flux switch
        FluxSwitchPanel fluxSwitch = new FluxSwitchPanel();
        fluxSwitch.setSwitchListener(e -> {
            // The switch carries no stock, so the event is built with a null one.
            chart.toggleStreaming(new GraphEvent(this, (Stock) null));
        });
        final JPanel tabCmp = new JPanel(new MigLayout("fill, ins 4"));
        tabCmp.add(fluxSwitch, "right");
        // The panel is attached only as a client property, so it appears only under a look and
        // feel that reads this key.
        putClientProperty("JTabbedPane.trailingComponent", tabCmp);
    }

}
