/*
 * Sorts the rows of a wrapped table model so that industry segment stocks come before all other
 * stocks, and leaves the order within each group to the parent class's compareRows.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.commun.ui.column.SortableTableModel;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.function.Function;

import javax.swing.table.TableModel;

/**
 * Trieu industry au dessus des autres
 */
public class IndustryFirstRowSorter<M extends TableModel> extends SortableTableModel<M> 
{
	private final Function<Integer, Stock> stockAt;

	public IndustryFirstRowSorter(M delegate, final Function<Integer, Stock> stockAt) 
	{
		super(delegate);
		this.stockAt = stockAt;
	}

	@Override
	public int compareRows(int o1, int o2) 
	{
		// Each row index must map to a non-null Stock, because isType is called on the result
		// directly. An industry row compared with a non-industry row gives -1, and the reverse
		// gives 1.
		Stock stock1 = stockAt.apply(o1);
		Stock stock2 = stockAt.apply(o2);
		//industries always on top
		if(stock1.isType(SegmentType.IND) && !stock2.isType(SegmentType.IND))
		{
			return -1;
		}
		if(!stock1.isType(SegmentType.IND) && stock2.isType(SegmentType.IND))
		{
			return 1;
		}
		//getting default sorting
		return super.compareRows(o1, o2);
	}
}
