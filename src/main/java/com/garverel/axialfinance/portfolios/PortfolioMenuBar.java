/*
 * Builds the menu bar of the portfolio screen, with Order, Display, Parameters, Export and Help
 * menus whose actions open dialogs for the screen's portfolio or its selected position. The Order
 * menu's items are created once in the constructor but added to the menu only by refreshOrderMenu.
 * refreshOrderMenu clears the menu and refills it from the selected position's kind, renaming
 * items with the stock's name. The Order menu stays empty until refreshOrderMenu is called, and it
 * must be called again whenever the selection changes. Most handlers catch any exception and log
 * it at SEVERE. The trades notebook frame last opened from the Display menu is kept and returned
 * by getTradesNotebook.
 */
package com.garverel.axialfinance.portfolios;

import static com.garverel.commun.i18n.Messages.getLocalizedString;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.CurrencyMenu;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.impression.PrintBookBuilder;
import com.garverel.axialfinance.impression.PrintPreviewDialog2;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;

import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public class PortfolioMenuBar extends JMenuBar
{
    /**
     * Only the screen reference is kept, so each handler reads the portfolio and selection at
     * click time rather than at construction.
     */
    public PortfolioMenuBar( PortfolioScreen view )
    {
        this.view = view;

        // ---- Ordre ----
        orderMenu = new JMenu( getLocalizedString("word.order") );
        orderMenu.setMnemonic( KeyEvent.VK_O );

        buyItem = new JMenuItem( getLocalizedString("verb.buy"));
        // refreshOrderMenu adds this item only when the selected position is of kind 2 or 3, so in
        // normal use a selection exists when it fires.
        buyItem.addActionListener( event -> {
            try
            {
                // Kind 3 positions are bought with BUY_LONG orders, every other kind with BUY_CASH.
                int orderType = view.getSelectedPosition().getKind() == 3 ? PortfolioOperation.BUY_LONG : PortfolioOperation.BUY_CASH;

                final TradeOrderDialog2 orderDialog = new TradeOrderDialog2( orderType );
                orderDialog.setPosition( view.getSelectedPosition() );
                orderDialog.show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        sellItem = new JMenuItem( getLocalizedString("verb.sell"));
        sellItem.addActionListener( event -> {
            try
            {
                // SELL_CASH is only the starting type; bindPosition replaces it with SELL_CASH,
                // SELL_LONG or SELL_SHORT for kinds 2, 3 and 4.
                final SellOrderDialog orderDialog = new SellOrderDialog( PortfolioOperation.SELL_CASH );
                orderDialog.bindPosition( view.getSelectedPosition() );
                orderDialog.show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        liqLongItem = new JMenuItem( getLocalizedString("lib.liqLongPos"));
        liqLongItem.setToolTipText( getLocalizedString("tip.sitposit2"));
        liqLongItem.addActionListener( event -> {
            try
            {
                // Added to the menu only for kind 3 positions.
                new TradeOrderPanel(view.getSelectedPosition()).show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        shortSellItem = new JMenuItem( getLocalizedString("lib.shortsell"));
        shortSellItem.addActionListener( event -> {
            try
            {
                // Added only for kind 4 positions; the dialog receives the stock alone, not the
                // position.
                final StockOrderDialog orderDialog = new StockOrderDialog( PortfolioOperation.SELL_SHORT );
                orderDialog.loadStock( view.getSelectedPosition().getStock() );
                orderDialog.show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        liqShortItem = new JMenuItem( getLocalizedString("lib.liqShortPos"));
        liqShortItem.setToolTipText( getLocalizedString("tip.sitposit6"));
        liqShortItem.addActionListener( event -> {
            try
            {
                // Added only for kind 4 positions.
                new PositionAdjustDialog(view.getSelectedPosition()).show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        dividendsItem = new JMenuItem( getLocalizedString("word.dividends"));
        dividendsItem.setToolTipText( getLocalizedString("tip.sitposit4"));
        dividendsItem.addActionListener( event -> {
            try
            {
                // Offered for kinds 2, 3 and 4; the dialog gets the platform window and the
                // portfolio, then the selected holding.
                final DividendEntryDialog dialog = new DividendEntryDialog( ContexteBourse.getPlatform(), view.getPortfolio() );
                dialog.setHolding(view.getSelectedPosition());
                dialog.show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        freeSharesItem = new JMenuItem( getLocalizedString("lib.freeshares"));
        freeSharesItem.setToolTipText( getLocalizedString("tip.sitposit5"));
        freeSharesItem.addActionListener( event -> {
            try
            {
                // Free shares are entered through the buy dialog, built on the portfolio and then
                // given the selected position.
                final BuyOrderDialog dialog = new BuyOrderDialog( view.getPortfolio() );
                dialog.setPosition( view.getSelectedPosition() );
                dialog.show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        
        cashOpItem = new JMenuItem( getLocalizedString("lib.inoutcash")); // Entrees-sorties especes
        cashOpItem.setToolTipText( getLocalizedString("tip.doCashOp"));
        cashOpItem.addActionListener( event -> {
            try
            {
                // This item and the next are the only ones added when nothing is selected, and
                // they use just the portfolio.
                final CashDialog dialog = new CashDialog( view.getPortfolio() );
                dialog.show();
            }
            catch (final Exception err)
            {
              logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        
        recDivFeesItem = new JMenuItem( getLocalizedString("lib.recdivfrais")); // Receptions de dividendes et frais
        recDivFeesItem.setToolTipText( getLocalizedString("tip.adddivfrais"));
        recDivFeesItem.addActionListener( event -> {
            try
            {
                final CashEntryDialog dialog = new CashEntryDialog( view.getPortfolio() );
                dialog.show();
            }
            catch (final Exception err)
            {
              logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );

        // The Order menu is added empty here; its contents come only from refreshOrderMenu.
        add( orderMenu );

        // ---- Affichage ----

        JMenu menu = new JMenu( getLocalizedString("word.display") );
        menu.setMnemonic( KeyEvent.VK_A );

        // Afficher le journal de portefeuille
        JMenuItem item = new JMenuItem (getLocalizedString("titre.tradesnotebook")+"...");
        item.setMnemonic( KeyEvent.VK_O );
        item.setIcon( Icons.emptyIcon.getIcon() );
        item.addActionListener( event -> {
            try
            {
                // Each click builds a new frame and overwrites tradesNotebook, so
                // getTradesNotebook returns the most recently opened one.
                tradesNotebook = new OrderBookFrame( view.getPortfolio() );
                tradesNotebook.setVisible( true );
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        menu.add( item );

        item = new JMenuItem (getLocalizedString("lib.selloffstat")+"...");
        item.setMnemonic( KeyEvent.VK_S );
        item.setIcon( Icons.emptyIcon.getIcon() );
        item.addActionListener( event -> {
            try
            {
                new PortfolioOperationsDialog( view.getPortfolio() ).showWindow();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        menu.add( item );

        menu.addSeparator();

        {
            final JCheckBoxMenuItem checkBoxItem = new JCheckBoxMenuItem( getLocalizedString("menu.val.liquid.tr"));
            checkBoxItem.setMnemonic( KeyEvent.VK_V );
            // The check state is read from the boolean "liquidptf" setting, defaulting to false,
            // and each toggle writes the new state straight back.
            checkBoxItem.setSelected( PreferencesStore.getInstance().getDataConfiguration()
                    .getBoolean( "liquidptf",
                    false ) );
            checkBoxItem.addActionListener( event -> PreferencesStore.getInstance()
                    .getDataConfiguration().
                            setProperty( "liquidptf",
                    checkBoxItem.isSelected() ) );
            // On the premier platform the item still shows the stored value but cannot be changed.
            if (PlatformInfo.isPremier())
            {
                checkBoxItem.setEnabled( false );
            }
            
            menu.add( checkBoxItem );
        }

        // Separateur
        menu.addSeparator();

        // Notes sur la position
        item = new JMenuItem( getLocalizedString("lib.notebook")+"..." );
        item.setMnemonic( KeyEvent.VK_N );
        item.setIcon( Icons.playIcon.getIcon() );
        item.addActionListener( event -> {
        	// Nothing happens without a selection. A null comment is replaced by an empty string
        	// before the dialog is built, so the dialog always loads a string. The dialog saves
        	// the text when it closes.
        	if (view.getSelectedPosition()!=null){
        		if (view.getSelectedPosition().getComment()==null)
        			view.getSelectedPosition().setComment("");
        		final NotebookDialog dialog=new NotebookDialog(view.getSelectedPosition());
        		dialog.setVisible(true);
        	}
            
        } );
        menu.add( item );
        
        // Separateur
        menu.addSeparator();

        // Impression
        item = new JMenuItem( getLocalizedString("verb.print")+"..." );
        item.setMnemonic( KeyEvent.VK_P );
        item.setIcon( Icons.lockIcon.getIcon() );
        // Prints a table built on a new PositionTableModel, with a null preview dialog passed to
        // the builder.
        item.addActionListener( event -> {
            final PrintPreviewDialog2 dialog = null;
            final PositionTableModel model = new PositionTableModel();
            final JTable table = new JTable( model );
            
            final PageFormat pageFormat = new PageFormat();
            // Landscape is set on the PageFormat, while the Paper itself stays in portrait
            // dimensions.
            pageFormat.setOrientation( PageFormat.LANDSCAPE );
            
            final Paper p = new Paper();            
            final double margin = 30.0;
            // A default Paper is US Letter at 612x792 points. With 30-point margins, the imageable
            // area starts at (30, 30) and is 552x732.
            p.setImageableArea( margin, margin, p.getWidth()-2*margin, p.getHeight()-2*margin);
            pageFormat.setPaper( p );
            
            // The same landscape pageFormat is given to the builder and to the preview dialog,
            // which shows the book built from it.
            final PrintBookBuilder builder = new PrintBookBuilder( dialog, "Portefeuille", table, view.getPortfolio().getNom() );
            builder.setPageFormat( pageFormat );
            
            new PrintPreviewDialog2( ContexteBourse.getPlatform(), builder, builder.buildBook(), pageFormat ).setVisible( true );
        } );
        menu.add( item );
        
        add( menu );
        
        // ---- Parametres ----

        menu = new JMenu( getLocalizedString("word.params") );
        menu.setMnemonic( KeyEvent.VK_S );

        // Frais de courtage
        JMenuItem orderFeesItem = new JMenuItem( getLocalizedString("lib.orderfees")+"..." );
        orderFeesItem.setMnemonic( KeyEvent.VK_F );
        orderFeesItem.addActionListener( event -> {
            try
            {
                // The fees dialog is given the screen itself rather than the portfolio.
                new BrokerFeesDialog2(view).show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        menu.add( orderFeesItem );

        // Specifier les taux de taxes
        item = new JMenuItem( getLocalizedString("menu.pref.taxbrs")+"..." );
        item.setMnemonic( KeyEvent.VK_M );
        item.setIcon( Icons.emptyIcon.getIcon() );
        // This handler and the leverage one below have no try/catch, so their exceptions are not
        // logged here.
        item.addActionListener( event -> new TaxRatesDialog().show() );
        menu.add( item );

        // Specifier les taux de levier
        item = new JMenuItem( getLocalizedString("menu.pref.levier")+"..." );
        item.setMnemonic( KeyEvent.VK_D );
        item.setIcon( Icons.emptyIcon.getIcon() );
        item.addActionListener( event -> new LeverageDialog().show() );
        menu.add( item );

        // Conversion des devises des operations
        menu.add( new CurrencyMenu() );

        add( menu );

        // ---- Exportations ----

        menu = new JMenu( getLocalizedString("word.export") );
        menu.setMnemonic( KeyEvent.VK_X );

        // Portefeuilles
        item = new JMenuItem( getLocalizedString("lib.pos.portfolios")+"..." );
        item.setMnemonic( KeyEvent.VK_P );
        item.setIcon( Icons.circleSmallIcon.getIcon() );
        item.addActionListener( event -> {
            try
            {
                // The dialog is owned by the window that holds this menu bar.
                new PortfolioExportDialog( getTopLevelAncestor() ).show();
            }
            catch (final Exception err)
            {
                logger.log( Level.SEVERE, err.getMessage(), err );
            }
        } );
        menu.add( item );

        add( menu );

        // ---- Aide ----
        menu = new JMenu( getLocalizedString("word.help") );
        menu.setMnemonic( KeyEvent.VK_E );

        item = new JMenuItem( getLocalizedString("menu.ptf.helpecran") );
        item.setIcon( Icons.paletteIcon17.getIcon() );
        item.setMnemonic( KeyEvent.VK_M );
        // The guide topic key is passed as it stands.
        item.addActionListener( event -> HelpManager.openUserGuide("portofolio") );
        menu.add( item );
        add( menu );
    }

    /**
	 * Actualise le menu "Ordre" selon la position selectionnee.
	 */
	public void refreshOrderMenu()
	{
        // Clearing first stops repeated calls from stacking duplicates. The same item instances
        // are re-added with new text each time.
        orderMenu.removeAll();

        // With no selection, only the two portfolio-wide cash items are offered.
        if ( view.getSelectedPosition() == null )
        {
            orderMenu.add( cashOpItem ); // Operations en especes
            orderMenu.add( recDivFeesItem ); // Dividendes et frais divers
        }
        else
        {
            final String name = view.getSelectedPosition().getStock().getName();
            // Kind 2 offers cash buy and sell. Kind 3 adds long liquidation to long buy and sell.
            // Kind 4 offers short sell and short liquidation instead of buy and sell. Any other
            // kind leaves the menu empty.
            if (view.getSelectedPosition().getKind() == 2)
            {
                buyItem.setText(getLocalizedString("lib.cashbuy") + " "+ name);
                orderMenu.add( buyItem );
                sellItem.setText(getLocalizedString("lib.cashsell") + " "+ name);
                orderMenu.add( sellItem );
                orderMenu.addSeparator();
                dividendsItem.setText(getLocalizedString("word.dividends")+ " "+ name);
                orderMenu.add( dividendsItem );
                freeSharesItem.setText(getLocalizedString("lib.freeshares") + " "+ name);
                orderMenu.add( freeSharesItem );
                orderMenu.addSeparator();
                orderMenu.add( cashOpItem ); // Operations en especes
                orderMenu.add( recDivFeesItem ); // Dividendes et frais divers
            }
            else if (view.getSelectedPosition().getKind() == 3)
            {
                buyItem.setText(getLocalizedString("lib.longbuy") + " "+ name);
                orderMenu.add( buyItem );
                sellItem.setText(getLocalizedString("lib.longsell") + " "+ name);
                orderMenu.add( sellItem );
                orderMenu.addSeparator();
                liqLongItem.setText(getLocalizedString("lib.liqLongPos") + " "+ name);
                orderMenu.add( liqLongItem );
                orderMenu.addSeparator();
                dividendsItem.setText(getLocalizedString("word.dividends")+ " "+ name);
                orderMenu.add( dividendsItem );
                freeSharesItem.setText(getLocalizedString("lib.freeshares") + " "+ name);
                orderMenu.add( freeSharesItem );
                orderMenu.addSeparator();
                orderMenu.add( cashOpItem ); // Operations en especes
                orderMenu.add( recDivFeesItem ); // Dividendes et frais divers
            }
            else if (view.getSelectedPosition().getKind() == 4)
            {
                shortSellItem.setText(getLocalizedString("lib.shortsell") + " "+ name);
                orderMenu.add( shortSellItem );
                orderMenu.addSeparator();
                liqShortItem.setText(getLocalizedString("lib.liqShortPos") + " "+ name);
                orderMenu.add( liqShortItem );
                orderMenu.addSeparator();
                dividendsItem.setText(getLocalizedString("word.dividends")+ " "+ name);
                orderMenu.add( dividendsItem );
                freeSharesItem.setText(getLocalizedString("lib.freeshares") + " "+ name);
                orderMenu.add( freeSharesItem );
                orderMenu.addSeparator();
                orderMenu.add( cashOpItem ); // Operations en especes
                orderMenu.add( recDivFeesItem ); // Dividendes et frais divers
            }
        }
	}

    /**
	 * Fenetre du carnet des operations.
	 */
	public OrderBookFrame getTradesNotebook()
	{
		// Null until the trades notebook item has been clicked once.
		return tradesNotebook;
	}

    /**
     * The screen whose portfolio and selected position every handler and refreshOrderMenu read.
     */
    private PortfolioScreen view;

    private JMenu orderMenu;
    /**
     * These items are built once and reused; refreshOrderMenu changes their text and decides which
     * of them appear.
     */
    private JMenuItem buyItem, sellItem, liqLongItem, shortSellItem, liqShortItem,
        dividendsItem, freeSharesItem, cashOpItem, recDivFeesItem;

    private OrderBookFrame tradesNotebook;
    
    private Logger logger = Logger.getLogger( getClass().getName() );
}
