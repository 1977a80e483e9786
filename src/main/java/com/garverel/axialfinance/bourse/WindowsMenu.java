/*
 * Builds a menu whose items each ask a GraphEventListener to open one kind of frame. Each request
 * is a FrameRequest with this menu as source, plus either the stock selected in ContexteBourse's
 * stocks model, an empty string or a grid configuration. Most items are added only when
 * WorkspaceManager reports their frame type visible, but the portfolio item depends on the
 * platform not being commodities. The listener field starts null, so every action does nothing
 * until updateEnablement copies ContexteBourse's listener; that method also enables or disables
 * each item. Every item is built even when not added, so updateEnablement can set all of them.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.grid.GridConfig;
import com.garverel.commun.i18n.Messages;

import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu d'ouverture des écrans
 * 
 */
public class WindowsMenu extends JMenu {

    protected Logger logger = Logger.getLogger(getClass().getName());
    private JMenuItem graphItem;
	private JMenu gridMenu;
	private JMenuItem tabDynItem;
	private JMenuItem carnetTradeItem;
	private JMenuItem carnetHistoItem;
	private JMenuItem tradesItem;
	private JMenuItem screenerItem;
	private JMenuItem palmaresItem;
	private JMenuItem tickflowItem;
	private JMenuItem ptfItem;
	private JMenuItem forexItem;
	private JMenuItem newsItem;
	/**
	 * Null until updateEnablement runs. It is read at click time, so later clicks go to whichever
	 * listener was copied last.
	 */
	private GraphEventListener ecranListener;


	public WindowsMenu() {
        setText(Messages.getLocalizedString("lib.open.window"));
        setIcon(Icons.emptyIcon.getIcon());
        setMnemonic(KeyEvent.VK_O);
        
        graphItem = new JMenuItem(Messages.getLocalizedString("lib.quote.graph"));
        graphItem.setIcon(Icons.twoToneIcon.getIcon());
        graphItem.addActionListener(ev -> {
            if (ecranListener != null) {
				// The selected stock is read when the item is clicked, not when the menu is built.
				ecranListener.openGraph(
						new FrameRequest(this, ContexteBourse.getStocksModel().getSelectedStock()));
			}
		});
		// Visibility is decided once, in the constructor; updateEnablement only enables or
		// disables.
		if (WorkspaceManager.isFrameTypeVisible(FrameType.GRAPHE)) {
			add(graphItem);
		}
        
        gridMenu = new JMenu(Messages.getLocalizedString("lib.frame.grid"));
        gridMenu.setIcon(Icons.twoToneIcon.getIcon());
        // Six row submenus (1 to 6, singular label for 1), each holding five column items (2 to
        // 6), for 30 entries. Choosing 3 lines then 4 columns opens a GridConfig with 3 rows and 4
        // columns.
        for (int i = 1; i <= 6; i++) {
            // Loop counters are copied into final locals so each action captures its own row and
            // column count.
            final int rows = i;
            JMenu menu;
            if (i == 1) {
                menu = new JMenu(i + " " + Messages.getLocalizedString("word.line.c"));
            } else {
                menu = new JMenu(i + " " + Messages.getLocalizedString("word.lines.c"));
            }
            for (int j = 2; j <= 6; j++) {
                final int cols = j;
                JMenuItem item = new JMenuItem(j + " " + Messages.getLocalizedString("word.columns"));
                item.addActionListener(ev -> {
                    if (ecranListener != null) {
						GridConfig cfg = new GridConfig();
						cfg.setRows(rows);
						cfg.setColumns(cols);
						// Grid frames get no stock, only the configuration.
						ecranListener.openGrid(
								new FrameRequest(this, null, cfg));
					}
				});
                menu.add(item);
            }
            gridMenu.add(menu);
        }
        if (WorkspaceManager.isFrameTypeVisible(FrameType.GRID)) {
            add(gridMenu);
        }

        tabDynItem = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.tabdyn"));
        tabDynItem.setIcon(Icons.watchlistIcon.getIcon());
        tabDynItem.addActionListener(ev -> {
            if (ecranListener != null) {
				// Frames not tied to a stock receive an empty string in place of one.
				ecranListener.openTabDyn(new FrameRequest(this, ""));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.TABDYN)) {
			add(tabDynItem);
		}
        
        screenerItem = new JMenuItem(Messages.getLocalizedString("lib.screener.rt"));
        screenerItem.setIcon(Icons.gaugeIcon.getIcon());
        screenerItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openScreener(new FrameRequest(this, ""));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.SCREENER)) {
			add(screenerItem);
		}

        palmaresItem = new JMenuItem(Messages.getLocalizedString("lib.win.loss"));
        palmaresItem.setIcon(Icons.starIcon.getIcon());
        palmaresItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openPalmares(new FrameRequest(this, ""));
			}
		});
		if (WorkspaceManager.isFrameTypeVisible(FrameType.PALMARES)) {
			add(palmaresItem);
		}
        carnetTradeItem = new JMenuItem(Messages.getLocalizedString("lib.carnet.table"));
        carnetTradeItem.setIcon(Icons.orderbookIcon.getIcon());
        carnetTradeItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openCarnetTrade(new FrameRequest(this, ContexteBourse.getStocksModel().getSelectedStock()));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.CARNET_TRADE)) {
			add(carnetTradeItem);
		}
        carnetHistoItem = new JMenuItem(Messages.getLocalizedString("lib.carnet.histo"));
        carnetHistoItem.setIcon(Icons.sortIcon.getIcon());
        carnetHistoItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openCarnetHisto(new FrameRequest(this, ContexteBourse.getStocksModel().getSelectedStock()));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.CARNET_HISTO)) {
			add(carnetHistoItem);
		}
        tradesItem = new JMenuItem(Messages.getLocalizedString("lib.trade.list"));
        tradesItem.setIcon(Icons.tradesIcon.getIcon());
        tradesItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openTrades(new FrameRequest(this, ContexteBourse.getStocksModel().getSelectedStock()));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.TRADES)) {
			add(tradesItem);
		}
		tickflowItem = new JMenuItem(Messages.getLocalizedString("lib.tickflow.table"));
        tickflowItem.setIcon(Icons.bookIcon.getIcon());
        tickflowItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openTickflow(new FrameRequest(this, ""));
			}
        });
		if (WorkspaceManager.isFrameTypeVisible(FrameType.TICKFLOW)) {
			add(tickflowItem);
		}

		// This label is a fixed string rather than a localized message.
		forexItem = new JMenuItem("Forex Performance");
		forexItem.setIcon(Icons.gridIcon.getIcon());
		forexItem.addActionListener(ev -> {
			if (ecranListener != null) {
				ecranListener.openForexPerformance(new FrameRequest(this, ""));
			}
		});
		if (WorkspaceManager.isFrameTypeVisible(FrameType.FOREX_PERFO)) {
			add(forexItem);
		}

		ptfItem = new JMenuItem(Messages.getLocalizedString("lib.trading.ptf"));
        ptfItem.setIcon(Icons.bellIcon.getIcon());
        ptfItem.addActionListener(ev -> {
            if (ecranListener != null) {
				ecranListener.openTradingPortfolio(new FrameRequest(this, ""));
			}
        });
		// Unlike the other items, this one is shown depending on the platform, not on workspace
		// visibility.
		if (! PlatformInfo.isCommodities()) {
			add(ptfItem);
		}
		newsItem = new JMenuItem(Messages.getLocalizedString("titre.fluxRSS"));
		newsItem.setIcon(Icons.colorSwatchIcon.getIcon());
		newsItem.addActionListener(ev -> {
			if (ecranListener != null) {
				ecranListener.openNews(new FrameRequest(this, ""));
			}
		});
		if (WorkspaceManager.isFrameTypeVisible(FrameType.NEWS)) {
			add(newsItem);
		}


    }

	public void updateEnablement(WorkspaceManager workspace) {
		// The listener is re-read on each call, so this must run before any item can act.
		ecranListener = ContexteBourse.getEcranListener();
    	graphItem.setEnabled(workspace.isFrameAllowed(FrameType.GRAPHE));
    	gridMenu.setEnabled(workspace.isFrameAllowed(FrameType.GRID));
    	tabDynItem.setEnabled(workspace.isFrameAllowed(FrameType.TABDYN));
    	carnetTradeItem.setEnabled(workspace.isFrameAllowed(FrameType.CARNET_TRADE));
    	carnetHistoItem.setEnabled(workspace.isFrameAllowed(FrameType.CARNET_HISTO));
    	tradesItem.setEnabled(workspace.isFrameAllowed(FrameType.TRADES));
    	screenerItem.setEnabled(workspace.isFrameAllowed(FrameType.SCREENER));
    	palmaresItem.setEnabled(workspace.isFrameAllowed(FrameType.PALMARES));
    	tickflowItem.setEnabled(workspace.isFrameAllowed(FrameType.TICKFLOW));
    	forexItem.setEnabled(workspace.isFrameAllowed(FrameType.FOREX_PERFO));
    	newsItem.setEnabled(workspace.isFrameAllowed(FrameType.NEWS));

    	// The portfolio item is disabled first and then enabled only on the Maestro or Expert
    	// platform, independently of isFrameAllowed.
    	ptfItem.setEnabled(false);
    	if (PlatformInfo.isMaestro() || PlatformInfo.isExpert()) {
    		ptfItem.setEnabled(true);
    	}
    }
}
