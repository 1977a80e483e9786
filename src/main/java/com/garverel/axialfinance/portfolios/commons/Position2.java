/*
 * Holds one stock position with its list of portfolio operations, and derives quantity, average
 * cost, market value and gains from that list. The kind field picks which operation kinds count
 * toward quantity. Market figures take the last price from the shared tick cache and divide it by
 * an exchange rate that a new currency DAO looks up on each call. Average cost and realized gain
 * replay the trades in list order with a running weighted average, so the order of the trades
 * matters. computeRealizedGain and computeGainAndRatio also write each closing trade's realized
 * gain back onto that trade as its accrual. Stored fields such as cost, profit and marketValue are
 * plain holders that the computations neither read nor update.
 */
package com.garverel.axialfinance.portfolios.commons;

import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Position2 {
  private int       lots;
  private int       shares; 
  private Stock     stock;
  /**
   * Defaults to EUR; the exchange rate used by the computations comes from the stock's own
   * currency, not from this field.
   */
  private String    currency = "EUR";
  /**
   * Kept in insertion order, and the replay methods treat index 0 as the opening trade. setTrades
   * can replace it with null, in which case the compute and total methods return zero and addTrade
   * creates a new list.
   */
  private List<PortfolioOperation> trades = new ArrayList<PortfolioOperation>();
  
  private boolean   closed;
  /**
   * Compared against the MODE_ constants by computeQuantity and computeReturnRatio; MODE_ALL, or
   * any unlisted value, makes computeQuantity return 0.
   */
  private int       kind;
  /**
   * Earliest trade date, kept by updateFirstDate as a separate Date object so it can be moved
   * earlier in place without touching any trade's date.
   */
  private Date      firstDate;
  private Date      lastDate;
  private double    cost;
  private double    fee;
  private double    profit;
  private boolean   hedged;
  private double    marketValue;
  private String    comment;
  private Date      valueDate;
  
  
  /**
   * Values for kind: LONG_ONLY counts every trade except dividends, LONG_SHORT counts only
   * long-side trades, and EXTENDED counts only short-side trades.
   */
  public final static int MODE_ALL        = 1;
  public final static int MODE_LONG_ONLY  = 2;
  public final static int MODE_LONG_SHORT = 3;
  public final static int MODE_EXTENDED   = 4;
  
  /**
   * Static and not final, so a change applies to every position at once; no method of this class
   * reads them.
   */
  public static int defaultSortMode   = MODE_ALL;
  public static int secondarySortMode = MODE_LONG_ONLY;
  public static int tertiarySortMode  = MODE_LONG_SHORT;


	public int getLots() {
		return lots;
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}
	
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }
  
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}


  public Date getFirstDate() {
    return firstDate;
  }


  public void setFirstDate(Date firstDate) {
    this.firstDate = firstDate;
  }


  public Date getLastDate() {
    return lastDate;
  }


  public void setLastDate(Date lastDate) {
    this.lastDate = lastDate;
  }


  /**
   * Returns the live list, so callers that change it directly bypass addTrade and leave firstDate
   * as it was.
   */
  public List<PortfolioOperation> getTrades() {
    return trades;
  }


  /**
   * Does not recompute firstDate, which is refreshed only on the next addTrade.
   */
  public void setTrades(List<PortfolioOperation> trades) {
    this.trades = trades;
  }


  public double getCost() {
    return cost;
  }


  public void setCost(double cost) {
    this.cost = cost;
  }


  public double getMarketValue() {
    return marketValue;
  }


  public void setMarketValue(double marketValue) {
    this.marketValue = marketValue;
  }


  public double getProfit() {
    return profit;
  }


  public void setProfit(double profit) {
    this.profit = profit;
  }


  public boolean isHedged() {
    return hedged;
  }


  public void setHedged(boolean hedged) {
    this.hedged = hedged;
  }


  public double getFee() {
    return fee;
  }


  public void setFee(double fee) {
    this.fee = fee;
  }


  public String getComment() {
    return comment;
  }


  public void setComment(String comment) {
    this.comment = comment;
  }


  public Date getValueDate() {
    return valueDate;
  }


  public void setValueDate(Date valueDate) {
    this.valueDate = valueDate;
  }

  /**
   * Looked up in the shared LastTickCache on every call rather than stored; the marketValue field
   * is not updated.
   */
  public double getLastPrice() {
  	return LastTickCache.getInstance().getClose(stock);
  }

  public Date getLastPriceDate() {
    return LastTickCache.getInstance().getDate(stock);
  }

	/**
	 * Appends at the end without sorting by date, so the replay order is insertion order, then
	 * rescans every trade for the earliest date.
	 */
	public void addTrade(PortfolioOperation trade) {
		if (trades == null) {
			trades = new ArrayList<PortfolioOperation>();
		}
		trades.add(trade);
		updateFirstDate();
	}
	
	/**
	 * Leaves firstDate unchanged, even when the removed trade held the earliest date.
	 */
	public void removeTrade(PortfolioOperation trade) {
    if (trades != null) {
      trades.remove(trade);
    }
	}
  /**
   * Compares key with each trade's sequence number, not its kind, and removes only the first
   * match; firstDate is not updated.
   */
  public void removeTradeOfKind(int key) {
    if (trades != null) {
      for (int i=0; i<trades.size(); i++) {
        PortfolioOperation op = trades.get(i);
        if (op.getSequence() == key) {
          trades.remove(op);
          break;
        }
      }
    }
  }
  
  /**
   * Kind of the most recently appended trade, or 0 when the list is empty.
   */
  public int getLastTradeKind() {
    if (!trades.isEmpty()) {
      return trades.get(trades.size()-1).getKind();
    }
    else {
      return 0;
    }
  }
  
  /**
   * Can only move firstDate earlier, so an earlier value left by a removed trade or by
   * setFirstDate stays; it is cleared only when the list is empty.
   */
  private void updateFirstDate() {
  	if (!trades.isEmpty()) {
  		for (PortfolioOperation trade : trades) {
  			Date d = trade.getDate();
  			if (firstDate == null) {
  				// Copies the time into a new Date so that later in-place setTime calls cannot
  				// alter the trade's own date object.
  				firstDate = new Date();
  				firstDate.setTime(d.getTime());
  			}
  			else {
	  			if (d.before(firstDate)) {
	  				firstDate.setTime(d.getTime());
	  			}
  			}
  		}
  	}
  	else {
  		firstDate = null;
  	}
  }
  
  /**
   * Price of the first trade in list order, not the earliest by date; 0 when there are no trades.
   */
  public double getFirstTradePrice() {
  	double price = 0D;
  	if (!trades.isEmpty()) {
  		price = trades.get(0).getPrice();
  	}
  	return price;
  }


  /**
   * Sums getQuantity over the kinds chosen by kind and applies no sign here, so each trade's
   * direction must be carried by its own quantity.
   */
  public double computeQuantity() {
    if (trades == null) {
      return 0.0;
    }
    double qty = 0.0;

    switch (kind) {
    case MODE_LONG_ONLY:
      for (PortfolioOperation trade : trades) {
        // a dividend records the quantity it was paid on, which is no change of quantity
        if (trade.getKind() != PortfolioOperation.DIVIDENDS) {
          qty += trade.getQuantity();
        }
      }
    break;

    case MODE_LONG_SHORT:
      for (PortfolioOperation trade : trades) {
        if (    trade.getKind() == PortfolioOperation.BUY_LONG
            ||  trade.getKind() == PortfolioOperation.SELL_LONG
            ||  trade.getKind() == PortfolioOperation.LIQUIDATE_LONG) {
          qty += trade.getQuantity();
        }
      }
    break;

    case MODE_EXTENDED:
      for (PortfolioOperation trade : trades) {
        if (    trade.getKind() == PortfolioOperation.SELL_SHORT
            ||  trade.getKind() == PortfolioOperation.BUY_SHORT
            ||  trade.getKind() == PortfolioOperation.LIQUIDATE_SHORT) {
          qty += trade.getQuantity();
        }
      }
    }
    return qty;
  }

  // Weighted average unit cost; REPORT_LONG and REPORT_SHORT reset it to the trade price.
  public double computeAverageCost() {
    if (trades == null) {
      return 0.0;
    }
    double cost, qty;
    cost = 0.0;
    qty  = 0.0;
    // Gross amounts are divided by the contract multiplier so the cost stays per unit of price.
    // For example, with multiplier 1, 100 bought at 10 and then a buy of 200 with a gross amount
    // of 2400 gives (10*100+2400)/300 ≈ 11.33.
    double multiplier = ContractMultiplier.getMultiplier(stock);
    double longPrice = 0;
    // Set by a report trade; after that, each sell resets cost to the report price instead of
    // leaving it unchanged.
    boolean hasOpened = false;

    for (int i=0; i<trades.size(); i++) {
      PortfolioOperation trade = trades.get(i);
      switch (trade.getKind()) {
      case PortfolioOperation.REPORT_LONG:
      case PortfolioOperation.REPORT_SHORT:
        hasOpened = true;
        longPrice = trade.getPrice();
        cost = longPrice;
        break;
      
      case PortfolioOperation.LIQUIDATE_LONG:
      case PortfolioOperation.LIQUIDATE_SHORT:
        // Liquidations only change the running quantity; the average cost is kept.
        qty += trade.getQuantity();
        break;

      case PortfolioOperation.SELL_CASH:
      case PortfolioOperation.SELL_LONG:
      case PortfolioOperation.BUY_SHORT:
        // Sells change qty, which weights later buys, but leave cost alone unless a report has
        // been seen.
        qty += trade.getQuantity();
        if (hasOpened) {
          cost = longPrice;
        }
        break;

      case PortfolioOperation.BUY_CASH:
      case PortfolioOperation.BUY_LONG:
      case PortfolioOperation.SELL_SHORT:
        // Only index 0 seeds cost and qty directly from the adjusted unit value. A buy at any
        // later index blends in, even when the running quantity has come back to zero or the first
        // trade was of another kind.
        if (i==0) {
          cost = trade.getAdjustedUnitValue();
          qty  = trade.getQuantity();
        }
        else {
          cost = (cost*qty + trade.getGrossUnitAmount()/multiplier)/(qty+trade.getQuantity());
          qty = qty + trade.getQuantity();
        }
        break;

      // Always blends, even as the first trade. Free shares with a zero gross amount dilute the
      // cost: 100 at 10 plus 100 free gives (1000+0)/200 = 5.
      case PortfolioOperation.FREE_SHARES:
        cost = (cost*qty + trade.getGrossUnitAmount()/multiplier)/(qty+trade.getQuantity());
        qty = qty + trade.getQuantity();
        break;
      }
    }
    // Only the final per-unit cost is returned; qty is just a local running weight.
    return cost;
  }
  
  /**
   * The buying side here includes LIQUIDATE_LONG and both report kinds. DIVIDENDS, PORTFOLIO_FEES
   * and FREE_SHARES are counted in neither this total nor getTotalSold.
   */
  public double getTotalBought() {
    if (trades == null) {
      return 0.0;
    }
    double bought = 0.0;
    for (PortfolioOperation trade : trades) {
      switch (trade.getKind()) {
      case PortfolioOperation.BUY_CASH:
      case PortfolioOperation.BUY_LONG:
      case PortfolioOperation.SELL_SHORT:
      case PortfolioOperation.LIQUIDATE_LONG:
      case PortfolioOperation.REPORT_LONG:
      case PortfolioOperation.REPORT_SHORT:
        bought += trade.getTotal();
        break;
      }
    }
    return bought;
  }
  
  public double getTotalSold() {
    if (trades == null) {
      return 0.0;
    }
    double sold = 0.0;
    for (PortfolioOperation trade : trades) {
      switch (trade.getKind()) {
      case PortfolioOperation.SELL_CASH:
      case PortfolioOperation.SELL_LONG:
      case PortfolioOperation.BUY_SHORT:
      case PortfolioOperation.LIQUIDATE_SHORT:
        sold += trade.getTotal();
        break;
      }
    }
    return sold;
  }
  
  /**
   * Sums getGrossUnitAmount rather than getQuantity; LIQUIDATE_LONG is counted with the sells
   * here, unlike in getTotalBought.
   */
  public double getBuyQuantity() {
    if (trades == null) {
      return 0.0;
    }
    double bought = 0.0;
    for (PortfolioOperation trade : trades) {
      switch (trade.getKind()) {
      case PortfolioOperation.BUY_CASH:
      case PortfolioOperation.BUY_LONG:
      case PortfolioOperation.SELL_SHORT:
        bought += trade.getGrossUnitAmount();
      }
    }
    return bought;
  }
  
  public double getSellQuantity() {
    if (trades == null) {
      return 0.0;
    }
    double sold = 0.0;
    for (PortfolioOperation trade : trades) {
      switch (trade.getKind()) {
      case PortfolioOperation.SELL_CASH:
      case PortfolioOperation.SELL_LONG:
      case PortfolioOperation.LIQUIDATE_LONG:
      case PortfolioOperation.BUY_SHORT:
      case PortfolioOperation.LIQUIDATE_SHORT:
        sold += trade.getGrossUnitAmount();
      }
    }
    return sold;
  }
  
  /**
   * Adds the two sides without any change of sign.
   */
  public double getTotalQuantity() {
    return getBuyQuantity() + getSellQuantity();
  }
  
  /**
   * Quantity × multiplier × last price, divided by the exchange rate. For example, 10 contracts
   * with multiplier 50 at price 4000 and a rate of 1.1 give 2,000,000/1.1 ≈ 1,818,182.
   */
  public double computeMarketValue() {
    double multiplier = ContractMultiplier.getMultiplier(stock);
    return (computeQuantity() * multiplier * getLastPrice()) / getExchangeRate();
  }

  /**
   * Only the last price is divided by the exchange rate; the average cost enters as
   * computeAverageCost returns it. For example, quantity 100, multiplier 1, price 12, rate 1 and
   * cost 10 give 200.
   */
  public double computeUnrealizedGain() {
    double multiplier = ContractMultiplier.getMultiplier(stock);
    return computeQuantity() * multiplier * (getLastPrice()/getExchangeRate() - computeAverageCost());
  }
  
  /**
   * For example, price 12, rate 1 and cost 10 give 0.2, or -0.2 when kind is MODE_EXTENDED.
   */
  public double computeReturnRatio() {
    // The sign flip applies to the whole ratio after subtracting 1; a zero average cost
    // gives Infinity or NaN.
    return (kind == MODE_EXTENDED? -1: 1) * ((getLastPrice()/getExchangeRate())/ computeAverageCost() - 1.);
  }

  // Also stores each closing trade's realized gain as its accrual.
  public double computeRealizedGain() {
    if (trades == null) {
      return 0.0;
    }
    // Same running average as computeAverageCost, but FREE_SHARES here also takes the first-trade
    // branch.
    double cost, qty;
    cost = qty = 0.0;
    double gain = 0.0;

    // The same multiplier scales both the averaging of buys and each realized gain.
    double multiplier = ContractMultiplier.getMultiplier(stock);
    for (int i=0; i<trades.size(); i++) {
      PortfolioOperation trade = trades.get(i);
      switch (trade.getKind()) {
      case PortfolioOperation.BUY_CASH:
      case PortfolioOperation.BUY_LONG:
      case PortfolioOperation.SELL_SHORT:
      case PortfolioOperation.FREE_SHARES:
        if (i==0) {
          cost = trade.getAdjustedUnitValue();
          qty  = trade.getQuantity();
        }
        else {
          cost = (cost*qty + trade.getGrossUnitAmount()/multiplier)/(qty+trade.getQuantity());
          qty += trade.getQuantity();
        }
        break;

      case PortfolioOperation.SELL_CASH:
      case PortfolioOperation.SELL_LONG:
      case PortfolioOperation.BUY_SHORT:
      case PortfolioOperation.LIQUIDATE_SHORT:
        {
          // Gain = quantity × multiplier × (cost − price/exposure) − total. For example, quantity
          // −50, multiplier 1, cost 10, price 12, exposure 1 and total 5 give −50 × (−2) − 5 = 95;
          // the average cost itself stays unchanged.
          double val = trade.getQuantity() * multiplier * (cost - (trade.getPrice()/trade.getExposure())) - trade.getTotal();
          trade.setAccrual(val);
          gain += val;
          qty += trade.getQuantity();
        }
        break;
        
      case PortfolioOperation.DIVIDENDS:
      case PortfolioOperation.PORTFOLIO_FEES:
        // DIVIDENDS and PORTFOLIO_FEES contribute their stored accrual unchanged.
        gain += trade.getAccrual();
        break;

      case PortfolioOperation.REPORT_LONG:
      case PortfolioOperation.REPORT_SHORT:
        {
          // Same formula as for a sale, but the running quantity is not changed. The cost is then
          // reset to the raw price, which is not divided by exposure as it is in the gain.
          double val = trade.getQuantity() * multiplier * (cost - (trade.getPrice()/trade.getExposure())) - trade.getTotal();
          trade.setAccrual(val);
          gain += val;
          // REPORT_LONG and REPORT_SHORT realize a gain, then reset the average cost to their price.
          cost = trade.getPrice();
        }
        break;
      }
    }
    return gain;
  }
  
  /**
   * Repeats computeRealizedGain's pass, except that FREE_SHARES is ignored, and also builds a
   * base. It returns {gain, gain/base}, so a base of 0 gives Infinity or NaN.
   */
  public Double[] computeGainAndRatio() {
    if (trades == null) {
      return new Double[] {0.,0.};
    }
    double cost, qty;
    cost = qty = 0.0;
    double gain = 0.0;
    double base = 0.0;

    double multiplier = ContractMultiplier.getMultiplier(stock);
    for (int i=0; i<trades.size(); i++) {
      PortfolioOperation trade = trades.get(i);
      switch (trade.getKind()) {
      case PortfolioOperation.BUY_CASH:
      case PortfolioOperation.BUY_LONG:
      case PortfolioOperation.SELL_SHORT:
        if (i==0) {
          cost = trade.getAdjustedUnitValue();
          qty  = trade.getQuantity();
        }
        else {
          cost = (cost*qty + trade.getGrossUnitAmount()/multiplier)/(qty+trade.getQuantity());
          qty += trade.getQuantity();
        }
        break;

      case PortfolioOperation.SELL_CASH:
      case PortfolioOperation.SELL_LONG:
      case PortfolioOperation.BUY_SHORT:
      case PortfolioOperation.LIQUIDATE_SHORT:
        { 
          double val = (trade.getQuantity() * multiplier * (cost - (trade.getPrice()/trade.getExposure()))) - trade.getTotal();
          trade.setAccrual(val);
          gain += val;
          // BUY_SHORT and LIQUIDATE_SHORT add their proceeds to the ratio base, while SELL_CASH and
          // SELL_LONG subtract them.
          if (trade.getKind() != PortfolioOperation.SELL_CASH && trade.getKind() != PortfolioOperation.SELL_LONG) {
            // For example, a BUY_SHORT of quantity 50 at price 12 with exposure 1 and total 5 adds
            // 605 to base.
            base += trade.getQuantity() * trade.getPrice()/trade.getExposure() + trade.getTotal();
          }
          else {
            base -= trade.getQuantity() * trade.getPrice()/trade.getExposure() + trade.getTotal();
          }
          qty += trade.getQuantity();
        }
        break;
        
      case PortfolioOperation.DIVIDENDS:
      case PortfolioOperation.PORTFOLIO_FEES:
        gain += trade.getAccrual();
        break;

      case PortfolioOperation.REPORT_LONG:
      case PortfolioOperation.REPORT_SHORT:
        { 
          double val = (trade.getQuantity() * multiplier * (cost - (trade.getPrice()/trade.getExposure()))) - trade.getTotal();
          trade.setAccrual(val);
          gain += val;
          cost = trade.getPrice();
        }
        break;
      }
    }
    // Gain includes dividends, fees and report trades, but base only counts the four closing
    // kinds.
    return new Double[] {gain, gain/base};
  }

  /**
   * Asks for the rate between the DAO's currency and the stock's currency, using EUR when the
   * stock has none; the currency field of this class is not consulted.
   */
  private double getExchangeRate() {

    CurrencyDao currDao = new CurrencyDao();
    if (stock.getDevise() != null) {
      return currDao.getRate(currDao.getCurrency(), stock.getDevise());
    }
    else {
      return currDao.getRate(currDao.getCurrency(), "EUR");
    }
  }
  

}
