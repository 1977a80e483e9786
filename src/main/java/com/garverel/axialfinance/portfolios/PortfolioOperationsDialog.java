/*
 * Lists, for one portfolio and a chosen month, the trades of its positions of kind 3 or 4, each
 * position followed by a total row. The constructor loads those positions and their orders once
 * through PortfolioDao and sets the shared calendar to the first day of the current month. It
 * syncs the month and year combos to that date, and only then registers itself as their listener.
 * Each combo change updates the calendar, rebuildRows refills the shared rows list, and
 * fireTableDataChanged makes OperationTableModel, which reads rows directly, redraw. The print
 * button sends the table to a landscape print preview.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.impression.PrintBookBuilder;
import com.garverel.axialfinance.impression.PrintPreviewDialog2;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.StockTrade;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Situation des liquidations des transactions &eacute;conomiques.
 */
public class PortfolioOperationsDialog implements ActionListener
{
    /** Cadre */
    private PanelFrame frame;

    /**
     * Must be a Portfolio2, because loadOperations casts it. Its name titles both the window and
     * the printout.
     */
    private Portfolio portfolio;

    /** Table des op&eacute;rations &eacute;conomiques */
    private JTable table;

    /** Mod&egrave;le de la table */
    private OperationTableModel model;

    /** Mois d'&eacute;tat des liquidations */
    private JComboBox<String> monthBox;

    /** Ann&eacute;e d'&eacute;tat des liquidations */
    private JComboBox<String> yearBox;

    /** Date courante */
    private Calendar calendar;

    /** Titres en portefeuille */
    private List<Position2> portfolios;

    /** Op&eacute;rations &eacute;conomiques */
    private List<StockTrade> rows;

    /**
     * Constructeur
     */
    public PortfolioOperationsDialog( Portfolio portfolio )
    {
        this.portfolio = portfolio;

        this.frame = new PanelFrame( Messages.getLocalizedString( "titre.liquidstatus" ) );

        // After this only the year and month matter, since isInSelectedMonth compares just those
        // two fields.
        this.calendar = Calendar.getInstance();
        calendar.setTime( new Date() );
        // premier jour du mois : un changement de mois ne doit pas d&eacute;border sur le mois suivant
        calendar.set( Calendar.DAY_OF_MONTH, 1 );

        // Loaded once. Changing the month only filters these in memory and does not query again.
        this.portfolios = loadOperations();

        // Shared with OperationTableModel, which reads it on every call. rebuildRows clears and
        // refills this same list instead of replacing it.
        this.rows = new ArrayList<StockTrade>();

        JPanel titre = new JPanel( new GridBagLayout() );

        JLabel isin = new JLabel( Messages.getLocalizedString( "word.portof" ) + " : " + portfolio.getNom() );
        isin.setHorizontalAlignment( SwingConstants.CENTER );
        isin.setFont( FontFactory.boldFont() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.ipady = 5;
        titre.add( isin, gbc );

        JLabel label = new JLabel( Messages.getLocalizedString( "lib.srdorders" ) + "  " );
        label.setHorizontalAlignment( SwingConstants.CENTER );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.ipady = 10;
        titre.add( label, gbc );

        // Combo index i is Calendar month value i, with January as 0. actionPerformed and
        // syncSelection both rely on this.
        this.monthBox = new JComboBox<String>( monthNames() );
        monthBox.setPreferredSize( new Dimension( 70, 20 ) );
        monthBox.setMaximumRowCount( 12 );
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        titre.add( monthBox, gbc );

        // Offers the current year Y and the two before it, as the strings Y-2, Y-1 and Y.
        // actionPerformed parses them back to numbers.
        String[] lastYear = new String[] { String.valueOf(
                calendar.get( Calendar.YEAR ) - 2 ), String.valueOf( calendar.get( Calendar.YEAR ) - 1 ), String
                        .valueOf( calendar.get( Calendar.YEAR ) ) };
        this.yearBox = new JComboBox<String>( lastYear );
        yearBox.setPreferredSize( new Dimension( 70, 20 ) );
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        titre.add( yearBox, gbc );

        frame.addTitre( titre );

        JPanel panel = new JPanel( new BorderLayout() );
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension d = toolkit.getScreenSize();
        int w = d.width;
        int h = d.height;
        // The panel is sized from the screen, 150 pixels narrower and 400 shorter. For example, a
        // 1920 x 1080 screen gives 1770 x 680.
        panel.setPreferredSize( new Dimension( w - 150, h - 400 ) );

        this.model = new OperationTableModel();
        this.table = new JTable( model );
        JScrollPane pane = new JScrollPane( table );
        table.setRowHeight( 17 );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        panel.add( pane, BorderLayout.CENTER );

        // Each column gets its own renderer, so a colour or alignment set on one does not spill
        // onto the others. The indices follow columnNames in the model.
        TableColumn column = table.getColumnModel().getColumn( 0 );
        column.setPreferredWidth( 70 );
        // Create the cell renderer
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        // Set foreground of renderer
        renderer.setForeground( new Color( 10, 10, 124 ) );
        renderer.setHorizontalAlignment( SwingConstants.CENTER );

        column = table.getColumnModel().getColumn( 1 );
        column.setPreferredWidth( 130 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );

        column = table.getColumnModel().getColumn( 2 );
        column.setPreferredWidth( 100 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );

        column = table.getColumnModel().getColumn( 3 );
        column.setPreferredWidth( 150 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setForeground( Color.red );

        column = table.getColumnModel().getColumn( 4 );
        column.setPreferredWidth( 50 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setHorizontalAlignment( SwingConstants.CENTER );

        column = table.getColumnModel().getColumn( 5 );
        column.setPreferredWidth( 70 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );

        // Columns 5 to 7 hold formatted numbers and are right-aligned.
        column = table.getColumnModel().getColumn( 6 );
        column.setPreferredWidth( 70 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );

        column = table.getColumnModel().getColumn( 7 );
        column.setPreferredWidth( 70 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );

        column = table.getColumnModel().getColumn( 8 );
        column.setPreferredWidth( 80 );
        renderer = new DefaultTableCellRenderer();
        column.setCellRenderer( renderer );
        renderer.setForeground( Color.RED );
        renderer.setHorizontalAlignment( SwingConstants.CENTER );

        // Boutons
        JButton close = Buttons.createButton( Messages.getLocalizedString( "verb.close" ) );
        close.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                frame.dispose();
            }
        } );

        JButton print = new JButton( Icons.lockIcon.getIcon() );
        // Does nothing when no row is listed for the selected month.
        print.addActionListener( e -> {
            if( table.getRowCount() > 0 )
            {
                PrintPreviewDialog2 owner = null;
                PageFormat pf = new PageFormat();
                pf.setOrientation( PageFormat.LANDSCAPE );
                Paper paper = new Paper();
                // Leaves a 30-point margin on each side: the width and height shrink by 60, twice
                // the margin.
                paper.setImageableArea( 30, 30, paper.getWidth() - 60, paper.getHeight() - 60 );
                pf.setPaper( paper );
                // The builder gets no preview owner, the fixed name "EtatLiquidation", the table
                // itself and the portfolio name. Its page format is set before buildBook is
                // called.
                PrintBookBuilder book2 = new PrintBookBuilder( owner, "EtatLiquidation", table, portfolio.getNom() );
                book2.setPageFormat( pf );
                new PrintPreviewDialog2( frame, book2, book2.buildBook(), book2.getPageFormat() ).show();
            }
        } );

        frame.addCentre( panel );
        frame.addBas( close, print );

        // s&eacute;lection initiale, puis &eacute;coute des menus
        syncSelection( calendar );
        // Listeners are added after syncSelection, so the initial setSelectedIndex and
        // setSelectedItem calls do not run actionPerformed.
        monthBox.addActionListener( this );
        yearBox.addActionListener( this );
        // First fill of rows for the current month.
        rebuildRows();
    }

    /**
     * Permet de voir la fen&ecirc;tre.
     */
    public void showWindow()
    {
        frame.setPack();
        WindowPlacement.centerOnComponent( ContexteBourse.getPlatform(), frame );
        frame.show();
    }

    /*
     * Change la date de s&eacute;lection
     */
    private void syncSelection( Calendar cal )
    {
        // Takes the month index from cal and the year from the calendar field. The constructor
        // passes the field itself, so both come from the same date.
        monthBox.setSelectedIndex( cal.get( Calendar.MONTH ) );
        yearBox.setSelectedItem( String.valueOf( calendar.get( Calendar.YEAR ) ) );
    }

    /*
     * date de liquidation changee en menu Mois ou Annee.
     */
    public void actionPerformed( ActionEvent e )
    {
        // The month index is used directly as the Calendar month; the year text is parsed back to
        // a number. Only the field of the combo that fired changes.
        if( e.getSource() == monthBox )
        {
            calendar.set( Calendar.MONTH, monthBox.getSelectedIndex() );
        }
        else if( e.getSource() == yearBox )
        {
            calendar.set( Calendar.YEAR, Integer.parseInt( (String) yearBox.getSelectedItem() ) );
        }

        // The rows are refilled first, then the table is told that every row may have changed,
        // since the row count varies from month to month.
        rebuildRows();
        model.fireTableDataChanged();
    }

    /*
     * Les positions :
     * 
     * Lit la BDD pour trouver les positions dans ce portefeuille, avec leurs op&eacute;rations &eacute;conomiques.
     * Efface les positions non concern&eacute;es par les liquidations.
     */
    private List<Position2> loadOperations()
    {
        // Positions of kind 3 or 4 are gathered here with their orders attached; all others are
        // removed from the DAO list.
        List<Position2> portfolios = new ArrayList<Position2>();

        List<Position2> list = PortfolioDao.getInstance().findPositionsByType( (Portfolio2) portfolio,
                Position2.tertiarySortMode );
        for( int r = 0; r < list.size(); r++ )
        {
            Position2 p = list.get( r );
            // Removing an entry shifts the later ones down one place, so r steps back to look at
            // the same index again. For kinds 3, 1, 4, index 1 is removed, r goes back to 0 and
            // then to 1, which now holds the kind-4 entry.
            if( p.getKind() == 3 || p.getKind() == 4 )
            {
                // Orders are read once per kept position and stored on it. rebuildRows reads them
                // through getTrades.
                p.setTrades( PortfolioDao.getInstance().findOrders( p ) );
                portfolios.add( p );
            }
            else
            {
                list.remove( p );
                r--;
            }
        }
        return portfolios;
    }

    /*
     * Contruit la liste d'op&eacute;rations &eacute;conomiques pour le mois de liquidation choisi : achats et ventes du
     * mois, total achats -ventes, "Liquidation termin&eacute;e".
     */
    private void rebuildRows()
    {
        // The list is cleared rather than replaced, because the model holds a reference to this
        // same list.
        rows.clear();

        for( Position2 p : portfolios )
        {
            List<PortfolioOperation> orders = p.getTrades();
            // Net quantity of this position's trades in the month, written into its total row.
            int sum = 0;
            // Records where this position's rows begin, so rows.size() > first later tells whether
            // any trade matched.
            int first = rows.size();
            for( PortfolioOperation o : orders )
            {
                if( isInSelectedMonth( o ) )
                {
                    // Each matching trade is copied field by field into a StockTrade tied to the
                    // position's stock; the position's own trade list is not modified.
                    StockTrade r = new StockTrade();
                    r.setStock( p.getStock() );
                    r.setDate( o.getDate() );
                    r.setKind( o.getKind() );
                    r.setBrokerage( o.getBrokerage() );
                    r.setTax( o.getTax() );
                    r.setStampDuty( o.getStampDuty() );
                    r.setOtherFees( o.getOtherFees() );
                    r.setQuantity( o.getQuantity() );
                    r.setPrice( o.getPrice() );
                    r.setAccrual( o.getAccrual() );
                    r.setExposure( o.getExposure() );
                    r.setSequence( o.getSequence() );
                    r.setParentId( o.getParentId() );
                    rows.add( r );
                    sum += o.getQuantity();
                }
            }
            // Only positions with at least one trade in the month get a total row. The others add
            // nothing at all.
            if( rows.size() > first )
                rows.add( createTotalRow( p, sum ) );
        }
    }

    /**
     * Builds the closing row for one position, with the month's net sum as quantity. The situation
     * reads lib.liquiddone when the sum is 0, as with trades of 10 and -10, and lib.toliquid
     * otherwise, as with 10 alone.
     */
    private StockTrade createTotalRow( Position2 p, int sum )
    {
        StockTrade termine = new StockTrade();
        // MONTH_BALANCE marks a total row. The model blanks its date, price, fee and amount columns
        // and shows the situation in the situation column instead.
        termine.setKind( PortfolioOperation.MONTH_BALANCE );
        termine.setStock( p.getStock() );
        termine.setQuantity( sum );

        if( sum == 0 )
            termine.setSituation( Messages.getLocalizedString( "lib.liquiddone" ) );
        else
            termine.setSituation( Messages.getLocalizedString( "lib.toliquid" ) );

        return termine;
    }

    /*
     * L'op&eacute;ration &eacute;conomique est-elle dans le mois de liquidation ?
     */
    private boolean isInSelectedMonth( PortfolioOperation o )
    {
        // Compares only year and month, so any day of the selected month matches. A fresh Calendar
        // is made on each call, so the shared calendar is never modified.
        Calendar af = Calendar.getInstance();
        af.setTime( o.getDate() );
        return af.get( Calendar.YEAR ) == calendar.get( Calendar.YEAR )
                && af.get( Calendar.MONTH ) == calendar.get( Calendar.MONTH );
    }

    /**
     * Mod&egrave;le de TableModel.
     */
    public class OperationTableModel extends AbstractTableModel
    {
        /**
         * Declared before columnNames, because field initializers run in order and the fee and
         * amount headers append this code.
         */
        private String currencyCode = new CurrencyDao().getCurrency();

        /** Libell&eacute;s des colonnes */
        String[] columnNames = new String[] { Messages.getLocalizedString( "word.date" ),
                Messages.getLocalizedString( "word.name" ), Messages.getLocalizedString( "lib.isincode" ),
                Messages.getLocalizedString( "word.order" ), Messages.getLocalizedString( "lib.qty" ),
                Messages.getLocalizedString( "word.price" ),
                Messages.getLocalizedString( "lib.frmordbook8" ) + " " + currencyCode,
                Messages.getLocalizedString( "word.amount" ) + " " + currencyCode,
                Messages.getLocalizedString( "word.situation" ) };

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public String getColumnName( int column )
        {
            return columnNames[column];
        }

        /**
         * One row per entry of the shared rows list, trades and total rows alike.
         */
        public int getRowCount()
        {
            return rows.size();
        }

        /**
         * Name, ISIN, order label and quantity show for both kinds of row; on a total row the
         * quantity is the month's net sum. Any column index past 8 yields an empty string.
         */
        public Object getValueAt( int row, int col )
        {
            StockTrade order = rows.get( row );
            switch( col )
            {
            case 0:
            {
                if( order.getKind() != PortfolioOperation.MONTH_BALANCE )
                    return PriceFormats.getMediumDate().format( order.getDate() );
                else
                    return "";
            }
            case 1:
                return order.getStock().getName();
            case 2:
                return order.getStock().getIsin();
            case 3:
                return PortfolioOperation.getOperationLabel( order.getKind(), order.getStock() );
            case 4:
                return PriceFormats.getUpToFiveDecimals().format( order.getQuantity() );
            case 5:
                if( order.getKind() != PortfolioOperation.MONTH_BALANCE )
                    return PriceFormats.getPercentOneDecimal().format( order.getPrice() );
                else
                    return "";
            case 6:
                if( order.getKind() != PortfolioOperation.MONTH_BALANCE )
                    return PriceFormats.getPercentOneDecimal().format( order.getTotal() );
                else
                    return "";
            case 7:
                // Shows getGrossUnitAmount with its sign flipped, so -1500 is displayed as 1500.
                if( order.getKind() != PortfolioOperation.MONTH_BALANCE )
                    return PriceFormats.getPercentOneDecimal().format( -order.getGrossUnitAmount() );
                else
                    return "";
            case 8:
                if( order.getKind() != PortfolioOperation.MONTH_BALANCE )
                    return "";
                else
                    return order.getSituation();
            }
            return "";
        }

        public Class<?> getColumnClass( int c )
        {
            // The class is that of the first row's value in this column. The blanked columns
            // return a String for both kinds of row.
            return getValueAt( 0, c ).getClass();
        }

        public void setValueAt( Object value, int row, int col )
        {
            // Stores nothing; the rows list changes only through rebuildRows.
            fireTableCellUpdated( row, col );
        }
    }

    /**
     * Les 12 mois de l'ann&eacute;e.
     */
    private String[] monthNames()
    {
        // sdf et cal donnent les noms abr&eacute;g&eacute;s des mois dans la locale de l'application,
        // en partant de janvier.
        SimpleDateFormat sdf = new SimpleDateFormat( "MMM", ContexteBourse.getLocale() );
        String[] names = new String[12];
        Calendar cal = Calendar.getInstance();
        // Starts from the epoch and then forces day 1 and January, so the loop begins on the first
        // of January whatever the time zone makes of Date(0). Day 1 also keeps each one-month step
        // from skipping a short month.
        cal.setTime( new Date( 0 ) );
        cal.set( Calendar.DAY_OF_MONTH, 1 );
        cal.set( Calendar.MONTH, Calendar.JANUARY );
        for( int m = 0; m < names.length; m++ )
        {
            // names[m] is the name for Calendar month m, which is the ordering the month combo's
            // index depends on.
            names[m] = sdf.format( cal.getTime() );
            cal.add( Calendar.MONTH, 1 );
        }
        return names;
    }
}
