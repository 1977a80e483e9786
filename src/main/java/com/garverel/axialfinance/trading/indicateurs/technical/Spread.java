/*
 * Computes the close of the current stock's bar n steps back minus Ratio times the close of
 * another stock's matching bar. The other stock comes from StockRepository by the Code parameter.
 * Its bar is fetched by the date that advanceDate derives from the context date and n.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

public class Spread extends BaseIndicator {

	@Override
	public String getCode() {
		return "SPR";
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		Parameter codeParam = new Parameter("Code", ParamType.STOCK);
		codeParam.setKey("Code");
		codeParam.setValue("15328");

		Parameter ratioParam = new Parameter("Ratio", ParamType.DOUBLE);
		ratioParam.setKey("Ratio");
		ratioParam.setVisible(false);
		ratioParam.setNumber(1);
		return new Parameter[] { nParam, codeParam, ratioParam };

	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		long code = parameters.getLong("Code");
		Stock stock2 = context().getStock();
		Tick tick1 = tickAccess().getTick(n);
		if (tick1 == null) {
			return undefined(i);
		}
		// a code of 0 compares the current stock with itself
		Stock stock3 = stock2;
		Tick tick3 = tick1;
		// With a code of 0 the result is close times (1 - ratio), which is 0 at the default ratio
		// of 1.
		if (code != 0) {
			stock3 = StockRepository.getInstance().getStockById(code);
			tick3 = tickAccess().getTickOfStock(code, this.advanceDate(stock3, context().getDate(), n));
		}

		if (stock3 == null || tick3 == null) {
			// The result is NaN here, not undefined(i), when the other stock or its bar is
			// missing.
			return Double.NaN;
		}

		double ratio = parameters.getDouble("Ratio");
		// For example, a close of 50, another close of 20 and a ratio of 2 give 10.
		return tick1.getClose() - ratio * tick3.getClose();
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

}
