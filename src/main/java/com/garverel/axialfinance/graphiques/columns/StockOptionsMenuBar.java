/*
 * Builds the "Options" menu for the dynamic quote tab. Each time the menu opens, it re-reads the
 * current stock and table from whichever panel the frame is showing. Stock-specific actions are
 * shown only when exactly one cell is selected, and their labels get the stock's name. The action
 * listeners then use the stock captured at that moment to open charts, order book, alert,
 * datasheet, notebook and watchlist dialogs, delete the stock from the tab or duplicate the tab.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.alert.StockAlertsDialog;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.tree.WatchlistDialog;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.carnet.CarnetTradeFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.lookandfeel.ComboBoxIcon;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicMenuBarUI;

import org.jdesktop.swingx.JXTable;

@SuppressWarnings("serial")
public class StockOptionsMenuBar extends JMenuBar {
	/**
	 * Host tab frame, used for panel lookup, removal and duplication.
	 */
	protected DynamicTabFrame frame;
	/**
	 * Reset and re-read each time the menu opens. Every action acts on this value rather than
	 * re-querying the table.
	 */
	protected Stock stock;
	/**
	 * Unlike the stock, this field keeps its previous value when the frame is in none of the three
	 * chart states.
	 */
	private JXTable table;
	protected JMenuItem addGraphMenuItem;
	private JMenuItem showTradeMenuItem;
	protected JMenuItem alertMenuItem;
	protected JPopupMenu.Separator separatorAfterAlert;
	protected JMenuItem readValueMenuItem;
	protected JMenuItem notebookMenuItem;
	protected JPopupMenu.Separator separatorAfterNotebook;
	protected JMenuItem deleteMenuItem;
	protected JPopupMenu.Separator separatorAfterDelete;
	protected JMenuItem recopyMenuItem;
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	public StockOptionsMenuBar() {
	}

	public StockOptionsMenuBar(DynamicTabFrame screen) {
		this.frame = screen;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setUI(new BasicMenuBarUI());

		JMenu optionsMenu = new JMenu("Options");
		optionsMenu.setIcon(new ComboBoxIcon());
		// The gap between icon and text is 1 for any look-and-feel whose class name contains
		// "Flat", otherwise 4.
		optionsMenu.setIconTextGap(UIManager.getLookAndFeel().getClass().getName().contains("Flat") ? 1 : 4);
		// Recomputes the gap when the UI changes, so switching look-and-feel at runtime keeps the
		// spacing consistent.
		this.addPropertyChangeListener("UI",evt -> optionsMenu.setIconTextGap(UIManager.getLookAndFeel().getClass().getName().contains("Flat") ? 1 : 4));
		optionsMenu.setHorizontalTextPosition(SwingConstants.LEFT);

		optionsMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// The stock must be refreshed before the visibility checks, because the enablement
				// and labels below read it.
				refreshStock();
				refreshTable();
				// True only for exactly one selected row and one selected column. A multi-cell
				// selection or a missing table hides every stock-specific item.
				boolean b = StockOptionsMenuBar.this.table != null && StockOptionsMenuBar.this.table.getSelectedColumnCount() == 1 && StockOptionsMenuBar.this.table.getSelectedRowCount() == 1;
				addGraphMenuItem.setVisible(b);
				showTradeMenuItem.setVisible(b);
				// Visibility and enablement are separate. The trade item can be shown but greyed
				// out for a null stock or an IND segment stock.
				showTradeMenuItem.setEnabled(stock != null && !stock.isType(SegmentType.IND));
				alertMenuItem.setVisible(b);
				separatorAfterAlert.setVisible(b);
				readValueMenuItem.setVisible(b);
				notebookMenuItem.setVisible(b);
				// Deletion is offered only when the tab's source type is 0.
				deleteMenuItem.setVisible(b && frame.getTab().getSourceType() == 0);

				separatorAfterNotebook.setVisible(b);
				// Recopy visibility depends only on the workspace allowing TABDYN frames, not on
				// the selection.
				recopyMenuItem.setVisible(((WorkspaceManager) ContexteBourse.get("ecranModel")).isFrameAllowed(FrameType.TABDYN));
				separatorAfterDelete.setVisible(b && (stock != null && frame.getTab().getSourceType() == 0));
				// Labels are rewritten only with a selected stock. Otherwise they keep the text
				// set the last time a stock was selected.
				if (b && (stock != null)) {
					addGraphMenuItem.setText(Messages.getLocalizedString("menu.ecrangraph.addgraphe") + " " + stock.getName());
					showTradeMenuItem.setText(Messages.getLocalizedString("menu.carnet.trade.show") + " " + stock.getName());
					alertMenuItem.setText(Messages.getLocalizedString("menu.define.alert.quote") + " " + stock.getName());
					notebookMenuItem.setText(Messages.getLocalizedString("lib.notebook") + " " + stock.getName());
					readValueMenuItem.setText(Messages.getLocalizedString("menu.val.readval") + " " + stock.getName());
					deleteMenuItem.setText(Messages.getLocalizedString("verb.delete") + " " + stock.getName());
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		addGraphMenuItem = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.addgraphe"));
		addGraphMenuItem.setIcon(Icons.twoToneIcon.getIcon());
		optionsMenu.add(addGraphMenuItem);
		// The graph request carries this menu bar as the source and the stock captured when the
		// menu last opened.
		addGraphMenuItem.addActionListener(e -> ContexteBourse.getEcranListener().showGraph(new FrameRequest(this, stock)));

		showTradeMenuItem = new JMenuItem(Messages.getLocalizedString("menu.carnet.trade.show"));
		showTradeMenuItem.setIcon(Icons.orderbookIcon.getIcon());
		optionsMenu.add(showTradeMenuItem);
		showTradeMenuItem.addActionListener(e -> {
			CarnetTradeFrame cc = new CarnetTradeFrame();
			cc.setStock(stock);
			ContexteBourse.getEcranListener().showCarnetTrade(new FrameRequest(this, stock, cc));
		});

		alertMenuItem = new JMenuItem(Messages.getLocalizedString("menu.define.alert.quote"));
		alertMenuItem.setIcon(Icons.alertIcon.getIcon());
		optionsMenu.add(alertMenuItem);
		alertMenuItem.addActionListener(e -> {
			try {
				// Failures while opening the dialog are logged at SEVERE and not rethrown, so the
				// menu stays usable.
				new StockAlertsDialog(frame.getFrameHolder().getHostFrame(), stock).show();
			} catch (Exception e1) {
				logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		});

		separatorAfterAlert = new JPopupMenu.Separator();
		optionsMenu.add(separatorAfterAlert);

		readValueMenuItem = new JMenuItem(Messages.getLocalizedString("menu.val.readval"));
		readValueMenuItem.setIcon(Icons.editIcon.getIcon());
		optionsMenu.add(readValueMenuItem);
		readValueMenuItem.addActionListener(e -> {
			try {
				StockDatasheetDialog dialog = new StockDatasheetDialog(stock, this.getTopLevelAncestor());
				dialog.show();
			} catch (Exception e1) {
				logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		});

		notebookMenuItem = new JMenuItem(Messages.getLocalizedString("lib.notebook"));
		notebookMenuItem.setIcon(Icons.playIcon.getIcon());
		optionsMenu.add(notebookMenuItem);
		notebookMenuItem.addActionListener(e -> {
			NotebookDialog dialog = new NotebookDialog(this.getTopLevelAncestor(), stock);
			dialog.show();
		});

		separatorAfterNotebook = new JPopupMenu.Separator();
		optionsMenu.add(separatorAfterNotebook);

		deleteMenuItem = new JMenuItem(Messages.getLocalizedString("verb.delete"));
		deleteMenuItem.setIcon(Icons.helpIcon.getIcon());
		optionsMenu.add(deleteMenuItem);
		// The null check protects removal when the menu opened without a resolved stock.
		deleteMenuItem.addActionListener(e -> {
			if (stock != null)
				frame.removeStock(stock);
		});

		separatorAfterDelete = new JPopupMenu.Separator();
		optionsMenu.add(separatorAfterDelete);
		JMenuItem upadateListMenuItem = new JMenuItem(Messages.getLocalizedString("menu.val.updatelisteperso"));
		upadateListMenuItem.setIcon(Icons.refreshIcon.getIcon());
		optionsMenu.add(upadateListMenuItem);
		upadateListMenuItem.addActionListener(e -> {
			WatchlistDialog dialog = new WatchlistDialog(frame.getFrame(), ContexteBourse.getStocksModel().getPersonalList());
			dialog.show();
		});

		recopyMenuItem = new JMenuItem(Messages.format("lib.recopy.frame", Messages.getLocalizedString("menu.ecrangraph.tabdyn").toLowerCase()));
		recopyMenuItem.setIcon(Icons.exportIcon.getIcon());
		// Enablement is fixed at construction, while visibility is re-evaluated on every menu
		// open.
		recopyMenuItem.setEnabled(((WorkspaceManager) ContexteBourse.get("ecranModel")).isFrameAllowed(FrameType.TABDYN));
		optionsMenu.add(recopyMenuItem);
		recopyMenuItem.addActionListener(e -> ((GraphScreen) ContexteBourse.getEcranGraphiques()).duplicateDynamicTab(frame.getTab()));

		add(optionsMenu);
	}

	private void refreshStock() {
		// Checks frame states in a fixed priority: ready reads the stream panel, loaded reads the
		// volume panel, visible reads the event panel. If none applies, the stock stays null.
		stock = null;
		if (frame.isChartReady())
			stock = frame.getStreamPanel().getTablePanel().getStock();
		else if (frame.isChartLoaded())
			stock = frame.getVolumePanel().getTable().getStock();
		else if (frame.isChartVisible())
			stock = frame.getEventPanel().getTable().getStock();

	}

	private void refreshTable() {
		// Uses the same priority as refreshStock, so the stock and the table come from the same
		// panel.
		if (frame.isChartReady())
			table = frame.getStreamPanel().getTablePanel().getTable();
		else if (frame.isChartLoaded())
			table = frame.getVolumePanel().getTable().getTable();
		else if (frame.isChartVisible())
			table = frame.getEventPanel().getTable().getTable();
	}

}
