package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.Periodicite;

import java.util.Date;

/**
 * Summary figures taken from one backtest run. Many fields hold a getter result that does not
 * match the field's name, as listed in the constructor.
 */
public class StrategyStats {

  private Date startDate;
  private Date endDate;
  private int barCount;
  private double capital;
  private double netProfit;
  private double exposure;
  private int winCount;
  private int lossCount;
  private double totalWin;
  private double totalLoss;
  private double longWin;
  private double shortWin;
  private double longLoss;
  private double shortLoss;
  private double expectancy;
  private int longTrades;
  private int shortTrades;
  private int buyTrades;
  private int sellTrades;
  private double volatility;
  private double maxDrawdown;
  private int duration;
  private int settledCount;
  private int cycle;
  private int slot;
  private int level;
  private int rank;
  private double skew;

  private TradeStatistics backtest;

  public StrategyStats() {
  }

  public StrategyStats(TradeStatistics backtest, PositionSizer capitalManager) {
    this.backtest = backtest;
    // Everything below requires at least one record. With no records, only the dates are set, to
    // now.
    if (!backtest.getRecords().isEmpty()) {
      netProfit = backtest.getNetPnl();
      totalWin = backtest.getGrossProfit();
      totalLoss = backtest.getGrossLoss();
      longWin = backtest.getLongProfit();
      // The assignments cross between fields and getters: shortWin holds the long loss, and
      // longLoss holds the short profit. The payoff getters below depend on this layout.
      shortWin = backtest.getLongLoss();
      longLoss =  backtest.getShortProfit();
      shortLoss = backtest.getShortLoss();
      winCount = backtest.getWinCount();
      // The counts cross too: longTrades holds long wins, buyTrades short wins, shortTrades long
      // losses and sellTrades short losses.
      longTrades = backtest.getLongWinCount();
      buyTrades = backtest.getShortWinCount();
      lossCount = backtest.getLossCount();
      shortTrades = backtest.getLongLossCount();
      sellTrades = backtest.getShortLossCount();
      // The streak and average-bar figures are stored in cycle, slot, level and rank.
      cycle = backtest.getMaxWinBarsStreak();
      slot = backtest.getMaxLossBarsStreak();
      level= backtest.getAverageWinBars();
      rank = backtest.getAverageLossBars();
      duration = backtest.getMaxConsecutiveGains();
      settledCount= backtest.getMaxConsecutiveLosses();
      volatility = backtest.getMaxGain();
      maxDrawdown = backtest.getMaxLoss();
      skew = backtest.getTotalCost();
      exposure = backtest.getLastRecordLevel();

      startDate = backtest.getRecords().get(0).getDate();
      endDate = backtest.getRecords().get(backtest.getRecords().size()-1).getDate();


      // barCount is the number of records, which is used as the bar count in annualize.
      barCount = backtest.getRecords().size();
      capital = capitalManager.getCash();
      netProfit = backtest.getNetPnl();
      winCount = backtest.getWinCount();
      lossCount = backtest.getLossCount();
      // Average win divided by average loss, negated because losses are negative. For example,
      // 300/3 and -200/4 give 2.0. A zero win count or loss count yields NaN or Infinity, not an
      // exception.
      expectancy = -(totalWin/winCount) / (totalLoss/lossCount);
      exposure = backtest.getLastRecordLevel();
    }
    else {
      setStartDate(new Date());
      setEndDate(new Date());
    }
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public int getBarCount() {
    return barCount;
  }

  public void setBarCount(int barCount) {
    this.barCount = barCount;
  }

  public double getCapital() {
    return capital;
  }

  public void setCapital(double capital) {
    this.capital = capital;
  }

  public double getNetProfit() {
    return netProfit;
  }

  public void setNetProfit(double netProfit) {
    this.netProfit = netProfit;
  }

  public double getExposure() {
    return exposure;
  }

  public void setExposure(double exposure) {
    this.exposure = exposure;
  }

  public int getWinCount() {
    return winCount;
  }

  public void setWinCount(int winCount) {
    this.winCount = winCount;
  }

  public int getLossCount() {
    return lossCount;
  }

  public void setLossCount(int lossCount) {
    this.lossCount = lossCount;
  }

  public double getTotalWin() {
    return totalWin;
  }

  public void setTotalWin(double totalWin) {
    this.totalWin = totalWin;
  }

  public double getLongWin() {
    return longWin;
  }

  public double getShortWin() {
    return shortWin;
  }

  public double getLongLoss() {
    return longLoss;
  }

  public double getShortLoss() {
    return shortLoss;
  }

  public double getTotalLoss() {
    return totalLoss;
  }

  public void setTotalLoss(double totalLoss) {
    this.totalLoss = totalLoss;
  }

  public double getExpectancy() {
    return expectancy;
  }

  public void setExpectancy(double expectancy) {
    this.expectancy = expectancy;
  }

  /**
   * Returns longTrades, which holds the long winning count.
   */
  public int getTotalTrades() {
    return longTrades;
  }

  public void setLongTrades(int longTrades) {
    this.longTrades = longTrades;
  }

  public int getShortTrades() {
    return shortTrades;
  }

  public void setShortTrades(int shortTrades) {
    this.shortTrades = shortTrades;
  }

  public int getBuyTrades() {
    return buyTrades;
  }

  public void setBuyTrades(int buyTrades) {
    this.buyTrades = buyTrades;
  }

  public int getAllTrades() {
    return longTrades + shortTrades;
  }

  public int getTotalSells() {
    return buyTrades + sellTrades;
  }

  public int getSellTrades() {
    return sellTrades;
  }

  public void setSellTrades(int sellTrades) {
    this.sellTrades = sellTrades;
  }

  public double getVolatility() {
    return volatility;
  }

  public void setVolatility(double volatility) {
    this.volatility = volatility;
  }

  public double getMaxDrawdown() {
    return maxDrawdown;
  }

  public void setMaxDrawdown(double maxDrawdown) {
    this.maxDrawdown = maxDrawdown;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public int getSettledCount() {
    return settledCount;
  }

  public void setSettledCount(int settledCount) {
    this.settledCount = settledCount;
  }

  public int getCycle() {
    return cycle;
  }

  public void setCycle(int cycle) {
    this.cycle = cycle;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public double getSkew() {
    return skew;
  }

  public void setSkew(double skew) {
    this.skew = skew;
  }

  public double getReturnRatio() {
    // If capital is 0, this gives Infinity or NaN.
    return netProfit / capital;
  }

  public double getWinRate() {
    // With no trades at all, 0/0 gives NaN.
    return (winCount / (double)(winCount + lossCount));
  }

  public double getLossRate() {
    return (lossCount / (double)(winCount + lossCount));
  }

  public double getLongRatio() {
    return ((double) getTotalTrades() / getAllTrades());
  }

  public double getShortRatio() {
    return ((double) getBuyTrades() / getTotalSells());
  }

  public double getPayoffRatio() {
    return -totalWin/totalLoss;
  }

  public double getLongPayoff() {
    return -longWin / shortWin;
  }

  public double getShortPayoff() {
    return -longLoss / shortLoss;
  }

  public double getAverageWin() {
    return (totalWin / winCount);
  }

  public double getAverageLoss() {
    return (totalLoss / lossCount);
  }

  public double getPayoff() {
    return -(totalWin/winCount) / (totalLoss/lossCount);
  }

  public double getLongPayoffAdjusted() {
    return -(longWin/longTrades) / (shortWin/shortTrades);
  }

  public double getShortPayoffAdjusted() {
    return -(longLoss/buyTrades) / (shortLoss/sellTrades);
  }

  public double getReturnRatioAlt() {
    return netProfit / capital;
  }

  public double annualize(Periodicite resolution) {
    // A null resolution gives 0, as does any periodicity not matched below.
    if (resolution == null) {
      return 0;
    }
    double returnRatio = netProfit / capital;
    if (resolution.isDaily()) {
      if (Periodicite.DAILY.equals(resolution)) {
        // Scales the whole-run return by periods per year over bars. For example, 0.10 over 126
        // daily bars gives 0.10 × 252 / 126 = 0.20.
        return (returnRatio * 252) / barCount;
      }
      else if (Periodicite.WEEKLY.equals(resolution)) {
        return (returnRatio * 52) / barCount;
      }
      else if (Periodicite.MONTHLY.equals(resolution)){
        return (returnRatio * 12) / barCount;
      }
    }
    else if (resolution.isIntraday()) {
      // Intraday bars per day are the session length from getDureeOuverture(2) divided by the bar
      // minutes. For example, 510 minutes with 30-minute bars gives 17 bars per day. Requires a
      // backtest, so an instance built with the no-argument constructor throws here.
      return returnRatio * 252 * (backtest.getStock().getCurrentSchedule().getDureeOuverture(2)/(double)resolution.getMinutes() )/barCount;
    }
    return 0;
  }

}
