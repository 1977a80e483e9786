/*
 * Shows the positions of a strategy run as a one-row-per-position table inside a scroll pane that
 * fills the panel. The model is given the run's indicator list as rows, and the table allows a
 * single selection with sorting turned off.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.PositionLabels;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Table panel listing the positions of a strategy run
 */

public class TradesTablePanel extends JPanel {
	
	public TradesTablePanel( StrategyRun strategy ) {
		// A 1x1 grid makes the single scroll pane take the whole panel.
		setLayout( new GridLayout( 1, 1 ));
		DataTableModel<PositionSummary> model;
		
		DataTable<PositionSummary> table;
		// The index column shows row index plus one, so numbering starts at 1. The "Equity" column
		// shows getFees and "% Cum" shows getExitPrice, both formatted as percentages. The
		// direction, type and quantity columns show values only for closed positions and an empty
		// string otherwise. The situation column always shows openedLabel of isClosed.
		model = new DataTableModel<>( 
				// Index
				new Column2<PositionSummary>()
				.setLocalizedTitle( "word.index" ).setWidth( 20 ).alignLeft()
				.setIndexedValueGetter( (i, p ) -> i+1 ),
				// Date
				new Column2<PositionSummary>().setLocalizedTitle( "word.date" ).setWidth( 90 ).alignLeft()
				.setValueGetter( p -> p.getDate() )
				.setFormatter( PriceFormats.getDashDateTimeShort() ),
				// Equity Cumulative
				new Column2<PositionSummary>().setTitle( "Equity" ).setWidth( 70 ).alignRight()
				.setValueGetter( p -> p.getFees() )
				.setFormatter( PriceFormats.getPercentOneDecimal() ),
				// cumulative 
				new Column2<PositionSummary>().setTitle( "% Cum " ).setWidth( 40 ).alignLeft()
				.setValueGetter( p -> p.getExitPrice() )
				.setFormatter( PriceFormats.getPercentUpToTwoDecimalsAlt()),
				// Closing price
				new Column2<PositionSummary>().setLocalizedTitle( "word.close" ).setWidth( 60 ).alignRight()
				.setValueGetter( p -> p.getAmount())
				.setFormatter( PriceFormats.getPercentOneDecimal() ),
				// Long / short
				new Column2<PositionSummary>().setLocalizedTitle( "word.position" ).setWidth( 30 ).alignLeft()
				.setValueGetter( p -> { return (p.isClosed() ? p.getDirection() : "" ); }),
				// Opening/ closing trade
				new Column2<PositionSummary>().setLocalizedTitle( "word.situation" ).setWidth( 50 ).alignLeft()
					.setValueGetter( p -> PositionLabels.openedLabel( p.isClosed() )),
				// Type of trade
				new Column2<PositionSummary>().setLocalizedTitle( "word.type" ).setWidth( 40 ).alignLeft()
					.setValueGetter( p -> { return p.isClosed() ? PositionLabels.directionLabel( p.getRank() ) : ""; } ),
				// Quantity
				new Column2<PositionSummary>().setTitle( "Qty" ).setWidth( 30 ).alignLeft()
						.setValueGetter( p -> p.isClosed() ? PriceFormats.getInteger().format(p.getCount()) : ""  )
		);
		// Transfer strategy data to the table
		model.setRows( strategy.getIndicators());
		table = new DataTable<PositionSummary>( model );
		// Only one position can be selected at a time.
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// With no row sorter, rows keep the order of getIndicators, so the 1-based index column
		// matches the displayed order.
		table.setRowSorter( null );
		// Hides the table's column control, so the user cannot change which columns are shown from
		// there.
		table.setColumnControlVisible( false ); 

		// Finalize
		add( new JScrollPane( table ));

	}
}
