/*
 * Holds the summary figures of one backtest. The two-argument constructor copies totals, counts,
 * streaks, fees and dates from a TradeStatistics and the committed capital from a PositionSizer;
 * with the no-argument constructor the same fields are filled through setters. Ratios such as win
 * rate, profit ratio and ROI are not stored but computed from the fields on each call, so they
 * reflect any later setter. Loss totals enter those ratios negated, so they are expected to be
 * negative. The intraday branch of annualize needs the TradeStatistics kept by the constructor.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.Periodicite;

import java.util.Date;

/**
 * Summary figures taken from one backtest run, or read back from its saved results file.
 */
public class StrategyStats {

  private Date startDate;
  private Date endDate;
  private int totalBars;
  private double investedCapital;
  private double netProfit;
  private double cumulativeGainPercent;
  private int winCount;
  private int lossCount;
  private double totalWin;
  private double totalLoss;
  private double longProfit;
  private double longLoss;
  private double shortProfit;
  private double shortLoss;
  private double meanWinLossRatio;
  private int longWinCount;
  private int longLossCount;
  private int shortWinCount;
  private int shortLossCount;
  private double maxGain;
  private double maxLoss;
  private int maxConsecutiveWins;
  private int maxConsecutiveLosses;
  private int maxPositionWins;
  private int maxPositionLosses;
  private int averagePositionWins;
  private int averagePositionLosses;
  private double totalFees;

  /**
   * The source statistics, kept only for the intraday branch of annualize. It is null when the
   * no-argument constructor is used.
   */
  private TradeStatistics backtest;

  public StrategyStats() {
  }

  /**
   * With no records, only the two dates are set, both to the current time, and every numeric
   * figure stays 0.
   */
  public StrategyStats(TradeStatistics backtest, PositionSizer capitalManager) {
    this.backtest = backtest;
    if (!backtest.getRecords().isEmpty()) {
      netProfit = backtest.getNetPnl();
      totalWin = backtest.getGrossProfit();
      totalLoss = backtest.getGrossLoss();
      longProfit = backtest.getLongProfit();
      longLoss = backtest.getLongLoss();
      shortProfit = backtest.getShortProfit();
      shortLoss = backtest.getShortLoss();
      winCount = backtest.getWinCount();
      longWinCount = backtest.getLongWinCount();
      shortWinCount = backtest.getShortWinCount();
      lossCount = backtest.getLossCount();
      longLossCount = backtest.getLongLossCount();
      shortLossCount = backtest.getShortLossCount();
      // Longest and average number of bars of the winning and losing positions.
      maxPositionWins = backtest.getMaxWinBarsStreak();
      maxPositionLosses = backtest.getMaxLossBarsStreak();
      averagePositionWins = backtest.getAverageWinBars();
      averagePositionLosses = backtest.getAverageLossBars();
      maxConsecutiveWins = backtest.getMaxConsecutiveGains();
      maxConsecutiveLosses = backtest.getMaxConsecutiveLosses();
      maxGain = backtest.getMaxGain();
      maxLoss = backtest.getMaxLoss();
      totalFees = backtest.getTotalCost();

      // Dates of the first and last record in list order.
      startDate = backtest.getRecords().get(0).getDate();
      endDate = backtest.getRecords().get(backtest.getRecords().size()-1).getDate();

      // totalBars is the number of records, which is used as the bar count in annualize.
      totalBars = backtest.getRecords().size();
      // The capital reported by the PositionSizer at construction; later changes there are not
      // seen here.
      investedCapital = capitalManager.getCommittedCapital();
      // Average win over average loss, negated because the loss total is negative. For example,
      // 600 over 3 wins is 200 and -300 over 2 losses is -150, so the ratio is 200/150 ≈ 1.33. A
      // zero count gives NaN or Infinity instead of an exception.
      meanWinLossRatio = -(totalWin/winCount) / (totalLoss/lossCount);
      // Taken from the level of the last record.
      cumulativeGainPercent = backtest.getLastRecordLevel();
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

  public int getTotalBars() {
    return totalBars;
  }

  public void setTotalBars(int totalBars) {
    this.totalBars = totalBars;
  }

  public double getInvestedCapital() {
    return investedCapital;
  }

  public void setInvestedCapital(double investedCapital) {
    this.investedCapital = investedCapital;
  }

  public double getNetProfit() {
    return netProfit;
  }

  public void setNetProfit(double netProfit) {
    this.netProfit = netProfit;
  }

  /** Cumulated return of the positions at the end of the run (0.1 = 10 %). */
  public double getCumulativeGainPercent() {
    return cumulativeGainPercent;
  }

  public void setCumulativeGainPercent(double cumulativeGainPercent) {
    this.cumulativeGainPercent = cumulativeGainPercent;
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

  public double getTotalLoss() {
    return totalLoss;
  }

  public void setTotalLoss(double totalLoss) {
    this.totalLoss = totalLoss;
  }

  public double getLongProfit() {
    return longProfit;
  }

  public double getLongLoss() {
    return longLoss;
  }

  public double getShortProfit() {
    return shortProfit;
  }

  public double getShortLoss() {
    return shortLoss;
  }

  public double getMeanWinLossRatio() {
    return meanWinLossRatio;
  }

  public void setMeanWinLossRatio(double meanWinLossRatio) {
    this.meanWinLossRatio = meanWinLossRatio;
  }

  public int getLongWinCount() {
    return longWinCount;
  }

  public void setLongWinCount(int longWinCount) {
    this.longWinCount = longWinCount;
  }

  public int getLongLossCount() {
    return longLossCount;
  }

  public void setLongLossCount(int longLossCount) {
    this.longLossCount = longLossCount;
  }

  public int getShortWinCount() {
    return shortWinCount;
  }

  public void setShortWinCount(int shortWinCount) {
    this.shortWinCount = shortWinCount;
  }

  public int getShortLossCount() {
    return shortLossCount;
  }

  public void setShortLossCount(int shortLossCount) {
    this.shortLossCount = shortLossCount;
  }

  /**
   * The total, long and short position counts are summed from the stored win and loss counts, so
   * they match whatever the setters last put there.
   */
  public int getPositionCount() {
    return winCount + lossCount;
  }

  public int getLongCount() {
    return longWinCount + longLossCount;
  }

  public int getShortCount() {
    return shortWinCount + shortLossCount;
  }

  public double getMaxGain() {
    return maxGain;
  }

  public void setMaxGain(double maxGain) {
    this.maxGain = maxGain;
  }

  public double getMaxLoss() {
    return maxLoss;
  }

  public void setMaxLoss(double maxLoss) {
    this.maxLoss = maxLoss;
  }

  public int getMaxConsecutiveWins() {
    return maxConsecutiveWins;
  }

  public void setMaxConsecutiveWins(int maxConsecutiveWins) {
    this.maxConsecutiveWins = maxConsecutiveWins;
  }

  public int getMaxConsecutiveLosses() {
    return maxConsecutiveLosses;
  }

  public void setMaxConsecutiveLosses(int maxConsecutiveLosses) {
    this.maxConsecutiveLosses = maxConsecutiveLosses;
  }

  public int getMaxPositionWins() {
    return maxPositionWins;
  }

  public void setMaxPositionWins(int maxPositionWins) {
    this.maxPositionWins = maxPositionWins;
  }

  public int getMaxPositionLosses() {
    return maxPositionLosses;
  }

  public void setMaxPositionLosses(int maxPositionLosses) {
    this.maxPositionLosses = maxPositionLosses;
  }

  public int getAveragePositionWins() {
    return averagePositionWins;
  }

  public void setAveragePositionWins(int averagePositionWins) {
    this.averagePositionWins = averagePositionWins;
  }

  public int getAveragePositionLosses() {
    return averagePositionLosses;
  }

  public void setAveragePositionLosses(int averagePositionLosses) {
    this.averagePositionLosses = averagePositionLosses;
  }

  public double getTotalFees() {
    return totalFees;
  }

  public void setTotalFees(double totalFees) {
    this.totalFees = totalFees;
  }

  public double getNetProfitPercent() {
    // If the invested capital is 0, this gives Infinity or NaN.
    return netProfit / investedCapital;
  }

  /**
   * Win rate as a fraction: 3 wins and 2 losses give 0.6. With no positions the result is NaN.
   */
  public double getWinPercent() {
    return (winCount / (double)(winCount + lossCount));
  }

  public double getLossRate() {
    return (lossCount / (double)(winCount + lossCount));
  }

  /** Share of all positions in the positions column: 1 (100 %) once there is one. */
  public double getPositionPercent() {
    return getPositionCount() / (double) getPositionCount();
  }

  /**
   * The cast to double comes before the division, so 2 long wins out of 4 long positions give 0.5
   * and not integer 0.
   */
  public double getLongWinPercent() {
    return ((double) getLongWinCount() / getLongCount());
  }

  public double getShortWinPercent() {
    return ((double) getShortWinCount() / getShortCount());
  }

  /**
   * Gross win over gross loss with the sign flipped: 600 and -300 give 2.0.
   */
  public double getProfitRatio() {
    return -totalWin/totalLoss;
  }

  public double getLongProfitRatio() {
    return -longProfit / longLoss;
  }

  public double getShortProfitRatio() {
    return -shortProfit / shortLoss;
  }

  public double getAverageGain() {
    return (totalWin / winCount);
  }

  public double getAverageLoss() {
    return (totalLoss / lossCount);
  }

  /**
   * Same formula as meanWinLossRatio, but computed on each call from the long or short totals and
   * counts.
   */
  public double getLongMeanWinLossRatio() {
    return -(longProfit/longWinCount) / (longLoss/longLossCount);
  }

  public double getShortMeanWinLossRatio() {
    return -(shortProfit/shortWinCount) / (shortLoss/shortLossCount);
  }

  /**
   * Same value as getNetProfitPercent.
   */
  public double getRoi() {
    return netProfit / investedCapital;
  }

  /**
   * Scales the net return ratio to a year using the bar count: daily bars use 252 per year, weekly
   * 52 and monthly 12. For example, a profit of 1000 on capital of 10000 is 0.1, and over 126
   * daily bars it gives 0.1 × 252 / 126 = 0.2. A null resolution, a daily resolution other than
   * those three constants, or a resolution that is neither daily nor intraday returns 0.
   */
  public double annualize(Periodicite resolution) {
    if (resolution == null) {
      return 0;
    }
    double returnRatio = netProfit / investedCapital;
    if (resolution.isDaily()) {
      if (Periodicite.DAILY.equals(resolution)) {
        return (returnRatio * 252) / totalBars;
      }
      else if (Periodicite.WEEKLY.equals(resolution)) {
        return (returnRatio * 52) / totalBars;
      }
      else if (Periodicite.MONTHLY.equals(resolution)){
        return (returnRatio * 12) / totalBars;
      }
    }
    else if (resolution.isIntraday()) {
      // For intraday bars, the ratio is multiplied by 252 and by the stock's getDureeOuverture(2)
      // divided by the resolution's minutes, then divided by totalBars. This reads backtest, so
      // only instances built from a TradeStatistics can take this branch.
      return returnRatio * 252 * (backtest.getStock().getCurrentSchedule().getDureeOuverture(2)/(double)resolution.getMinutes() )/totalBars;
    }
    return 0;
  }

}
