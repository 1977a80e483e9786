/*
 * Builds the right-click menu for a stock table cell. With exactly one cell selected, it offers
 * per-stock actions: open a chart, open a CarnetTradeFrame, define quote alerts, show the
 * datasheet and edit the notebook. For tabs whose source type is 0 it also offers removing the
 * stock. A DDE copy item is added for the core table or the tab's event table when a DDE server is
 * registered in the context. The watchlist and duplicate-tab items are added in every case. Menu
 * actions hand the work to ContexteBourse listeners, to the owning DynamicTabFrame or to dialogs.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.alert.StockAlertsDialog;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.bourse.tree.WatchlistDialog;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.StockNames;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.carnet.CarnetTradeFrame;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrument;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.webaxial.model.Abonnement;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.JXTable;

public class StockPopupMenu extends JPopupMenu 
{
	protected AbstractRecapTablePanel ecranModel;
	/**
	 * Named after the runtime class, so subclasses log under their own name.
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Adds no items and leaves ecranModel null, so showNotebook would then set a null save
	 * listener.
	 */
	public StockPopupMenu() 
	{
	}

	public StockPopupMenu(final DynamicTabFrame tabFrame, final AbstractRecapTablePanel ecranModel, final JXTable table, final Recap recap, final Point location) 
	{
		this.ecranModel = ecranModel;
		// True only when exactly one row and one column are selected. This gates all per-stock
		// items and the separators around them.
		boolean singleSelectCoord = table.getSelectedColumnCount() == 1 && table.getSelectedRowCount() == 1;
		//ajout au graphique
		if(singleSelectCoord)
		{
			JMenuItem jMenuItem = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.addgraphe") + " " + getStockLabel(recap.getStock()));
			jMenuItem.setIcon(Icons.twoToneIcon.getIcon());
			this.add(jMenuItem);
			jMenuItem.addActionListener(e -> 
			{
				// The menu itself is passed as the request's source.
				FrameRequest frameRequest = new FrameRequest(StockPopupMenu.this, recap.getStock());
				ContexteBourse.getEcranListener().showGraph(frameRequest);
			});

			JMenuItem carnetMenu = new JMenuItem(Messages.getLocalizedString("menu.carnet.trade.show") + " " + getStockLabel(recap.getStock()));
			carnetMenu.setIcon(Icons.orderbookIcon.getIcon());
			this.add(carnetMenu);
			carnetMenu.addActionListener(e -> 
			{
				CarnetTradeFrame carnetTradeFrame = new CarnetTradeFrame();
				carnetTradeFrame.setStock(recap.getStock());
				FrameRequest frameRequest = new FrameRequest(StockPopupMenu.this, recap.getStock(), carnetTradeFrame);
				ContexteBourse.getEcranListener().showCarnetTrade(frameRequest);
			});
			
			JMenuItem alertQuoteMenu = new JMenuItem(Messages.getLocalizedString("menu.define.alert.quote") + " " + getStockLabel(recap.getStock()));
			alertQuoteMenu.setIcon(Icons.alertIcon.getIcon());
			this.add(alertQuoteMenu);
			alertQuoteMenu.addActionListener(e -> showAlertQuote(ecranModel, table, recap));

			this.addSeparator();
			JMenuItem jMenuItemVal = new JMenuItem(Messages.getLocalizedString("menu.val.readval") + " " + getStockLabel(recap.getStock()));
			jMenuItemVal.setIcon(Icons.editIcon.getIcon());
			this.add(jMenuItemVal);
			jMenuItemVal.addActionListener(e -> 
			{
				try 
				{
					new StockDatasheetDialog(recap.getStock(), table.getTopLevelAncestor()).show();
				}
				catch (Exception ex) 
				{
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			});

			final JMenuItem notebookMenu = new JMenuItem(Messages.getLocalizedString("lib.notebook") + " " + getStockLabel(recap.getStock()));
			notebookMenu.setIcon(Icons.playIcon.getIcon());
			this.add(notebookMenu);
			notebookMenu.addActionListener(e -> showNotebook(ecranModel, table, recap));

			if(tabFrame.getTab().getSourceType() == 0)
			{
				this.addSeparator();
				JMenuItem deleteMenu = new JMenuItem(Messages.getLocalizedString("verb.delete") + " " + getStockLabel(recap.getStock()));
				deleteMenu.setIcon(Icons.deleteIcon.getIcon());
				this.add(deleteMenu);
				deleteMenu.addActionListener(e -> 
				{
					if(recap != null)
					{
						tabFrame.removeStock(recap.getStock());
					}
				});
			}
		}
		// DDE Menu
		if(table == ecranModel.getTable()) 
		{//core table
			// The DDE item targets whichever table the menu was opened on. For the event table,
			// the event panel's stock model and its recap panel take the place of the tab and
			// ecranModel.
			addDdeLinkItem(tabFrame.getTab(), table, location, ecranModel);
		}else if(table == tabFrame.getEventPanel().getTable().getTable())
		{//event table
			addDdeLinkItem(tabFrame.getEventPanel().getStockModel(), table, location, tabFrame.getEventPanel().getTable());
		}

		//ajout a liste perso
		if(singleSelectCoord)
		{
			// Separates the watchlist and recopy items from the per-stock block, which exists only
			// on single selection.
			this.addSeparator();
		}

		JMenuItem jMenuItem = new JMenuItem(Messages.getLocalizedString("menu.val.updatelisteperso"));
		jMenuItem.setIcon(Icons.refreshIcon.getIcon());
		this.add(jMenuItem);
		jMenuItem.addActionListener(e -> new WatchlistDialog(tabFrame.getFrame(), ContexteBourse.getStocksModel().getPersonalList()).show());

		//ajout a tableau dynamique
		JMenuItem recopyMenu = new JMenuItem(Messages.format("lib.recopy.frame", Messages.getLocalizedString("menu.ecrangraph.tabdyn").toLowerCase()));
		recopyMenu.setIcon(Icons.exportIcon.getIcon());
		WorkspaceManager workspaceManager = (WorkspaceManager) ContexteBourse.get("ecranModel");
		// The duplicate-tab item is always added, but it is hidden unless the workspace held in
		// the context under "ecranModel" allows FrameType.TABDYN.
		recopyMenu.setVisible(workspaceManager.isFrameAllowed(FrameType.TABDYN));
		this.add(recopyMenu);
		recopyMenu.addActionListener(e -> 
		{
			GraphScreen ecranGraphiques = (GraphScreen) ContexteBourse.getEcranGraphiques();
			ecranGraphiques.duplicateDynamicTab(tabFrame.getTab());
		});
	}

	/**
	 * True only when a subscription of type "OPTION_DDE" exists and its end date is later than the
	 * current time. A missing subscription gives false.
	 */
	protected boolean hasDdeOption() 
	{
		SubscriptionDao userDao = new SubscriptionDao();
		Abonnement abonnement = userDao.findByType("OPTION_DDE");
		if(abonnement != null && abonnement.getDateFin().getTime() > System.currentTimeMillis())
			return true;
		return false;
	}

	protected void addDdeLinkItem(final DynamicTabModel tabModel, final JXTable table, final Point location, final AbstractRecapTablePanel ecranModel)
	{
		// Nothing is added unless at least one row and one column are selected.
		final boolean validity = table.getSelectedColumnCount() > 0 && table.getSelectedRowCount() > 0;
		if(validity)
		{
			boolean singleSelectCoord = table.getSelectedColumnCount() == 1 && table.getSelectedRowCount() == 1;
			// A multi-cell selection skips the per-stock block, so a separator is needed only when
			// the menu already holds items.
			if(!singleSelectCoord && getSubElements().length > 0)
			{
				this.addSeparator();
			}
			// The column under the click point is converted to a model index and passed to
			// getRowLabel. Its label, or null, decides whether the DDE item appears.
			final int rowIndex = table.columnAtPoint(location);
			final int rowIndexModel = table.convertColumnIndexToModel(rowIndex);
			String rowLabel = ecranModel.getRowLabel(rowIndexModel);
			//Is DDE server available?
			if(ContexteBourse.get("DDEServerAxial") != null && rowLabel != null)
			{
				// On single selection the constructor adds no separator before this item, so one
				// is added here, except on the commodities platform.
				if(singleSelectCoord && !PlatformInfo.isCommodities())
				{	//separator in case of single selection because it has not been yet done
					this.addSeparator();
				}
				JMenuItem jMenuItem = new JMenuItem(Messages.getLocalizedString("menu.liendde"));
				jMenuItem.setIcon(Icons.circleSmallIcon.getIcon());
				jMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
				this.add(jMenuItem);
				jMenuItem.addActionListener(new CopyListener(tabModel, table, ecranModel, ecranModel::getRowLabel));
			}
		}
	}

	protected void showNotebook(java.awt.Component parent, final JXTable table, final Recap recap) 
	{
		// A null recap moves the selection to cell (0, 0) and opens no dialog.
		if(recap==null)
		{
			table.changeSelection(0, 0, false, false);
		}
		if(recap != null) 
		{
			final NotebookDialog notebookDialog = new NotebookDialog(parent, recap.getStock());
			// The panel is the save listener, so closing the notebook sends it a "table.repaint"
			// action.
			notebookDialog.setSaveListener(ecranModel);
			notebookDialog.show();
		}
	}

	protected void showAlertQuote(java.awt.Component parent, final JXTable table, final Recap recap) 
	{
		if(recap==null)
		{
			table.changeSelection(0, 0, false, false);
		}
		if(recap != null) 
		{
			// Failures while building or showing the alerts dialog are logged as severe instead of
			// being propagated.
			try
			{
				final StockAlertsDialog notebookDialog = new StockAlertsDialog(parent, recap.getStock());
				notebookDialog.show();
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	protected boolean containsStock(final ListePerso stockEquivalent, final CompositeInstrument stock) 
	{
		// A linear scan by id; an empty list gives false.
		for(final Stock action : stockEquivalent.getStocks())
		{
	        if(action.getId() == stock.getId()) 
	        {
	            return true;
	        }
	    }
		return false;
	}

	protected String getStockLabel(final Stock stock)
	{
		return StockNames.getSymbolOrName(stock, false);
	}

	protected FrameType[] getAvailableGraphTypes(final Stock stock)
	{
		// The tests run in this order and the first match wins. The certificate range gives only
		// GRAPHE. The warrant range, future stocks and action stocks give GRAPHE, CARNET_TRADE and
		// TRADES. Index stocks and exchange 43 give GRAPHE, and anything else gives an empty
		// array. So a warrant-range stock gets three types even if it would also pass a later
		// test.
		if(StockClassifier.isCertificateRange(stock.getId()))
		{
			return new FrameType[]{FrameType.GRAPHE};
		}
		if(StockClassifier.isWarrantRange(stock.getId()))
		{
			return new FrameType[]{FrameType.GRAPHE, FrameType.CARNET_TRADE, FrameType.TRADES};
		}
		if(StockClassifier.isFutureStock(stock))
		{
			return new FrameType[]{FrameType.GRAPHE, FrameType.CARNET_TRADE, FrameType.TRADES};
		}
		if(StockClassifier.isActionStock(stock))
		{
			return new FrameType[]{FrameType.GRAPHE, FrameType.CARNET_TRADE, FrameType.TRADES};
		}
		if(StockClassifier.isIndexStock(stock))
		{
			return new FrameType[]{FrameType.GRAPHE};
		}
		if(stock.getExchange().getId() == 43)
		{
			return new FrameType[]{FrameType.GRAPHE};
		}
		return new FrameType[]{};
	}

}
