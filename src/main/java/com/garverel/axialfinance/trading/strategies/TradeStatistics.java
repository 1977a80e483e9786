/*
 * Derives backtest figures for one StrategyTrader from its position history and a tick series. The
 * constructor runs init, which first builds one PositionSummary per tick in buildRecords by
 * replaying each position's orders against the ticks, tracking account value, running losses and
 * cumulative relative return. computeDrawdown and computeStreaks then read only those records,
 * while computeStatistics reads the positions directly, so the records must exist before the
 * drawdown and streak passes run. All totals are fields that only accumulate, so a repeated
 * computeStatistics call adds to whatever an earlier call left.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.trading.strategies.equity.PositionSummary;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TradeStatistics
{
    private StrategyTrader portfolio;
    private List<Tick> ticks;
    /**
     * Filled by buildRecords with exactly one entry per tick, in tick order, whichever branch
     * handles the tick.
     */
    private List<PositionSummary> records = new ArrayList<>();
    /**
     * Largest peak-to-trough fall found by computeDrawdown: its start and end dates, the peak
     * value in exitPrice and the trough value in entryPrice.
     */
    private TradeRecord drawdown;

    private int winCount = 0;
    private int lossCount = 0;
    private int longWinCount = 0;
    private int longLossCount = 0;
    private int shortWinCount = 0;
    private int shortLossCount = 0;
    private double grossProfit = 0.0;
    private double grossLoss = 0.0;
    private double longProfit = 0.0;
    private double longLoss = 0.0;
    private double shortProfit = 0.0;
    private double shortLoss = 0.0;
    private double totalCost = 0.0;
    /**
     * Both start at 0 and only ever move outward, so maxGain is never negative and maxLoss is
     * never positive.
     */
    private double maxGain;
    private double maxLoss;
    private int maxConsecutiveGains;
    private int maxConsecutiveLosses;
    private int maxWinBarsStreak;
    private int maxLossBarsStreak;
    /**
     * Counted per record, not per position: every record flagged closed adds one bar to the win or
     * the loss total, depending on its valid flag.
     */
    private int totalWinBars;
    private int totalLossBars;


    public TradeStatistics(StrategyTrader portfolio, List<Tick> ticks) 
    {
        this.portfolio = portfolio;
        this.ticks = ticks;
        init();        
    }
    
    public Stock getStock()
    {
        return portfolio.getStock();    
    }
    
    public List<PositionSummary> getRecords() 
    {
        return records;
    }


    public TradeRecord getDrawdown() 
    {
        return drawdown;
    }

    public double getNetPnl()
    {
        // grossLoss is built from negative amounts, so the plain sum is the net result; a profit
        // of 500 and a loss of -200 give 300.
        return grossProfit + grossLoss;
    }

    public double getReturnRatio()
    {
        // With a net result of 300 and an initial cash of 10000 this returns 0.03.
        return getNetPnl() / portfolio.getOrderRecord().getInitialCash();
    }

    public double getGrossLoss()
    {
        return grossLoss;
    }

    public double getTotalCost()
    {
        return totalCost;
    }

    public double getGrossProfit()
    {
        return grossProfit;
    }

    public double getLongProfit()
    {
        return longProfit;
    }

    public double getLongLoss()
    {
        return longLoss;
    }

    public double getShortProfit()
    {
        return shortProfit;
    }

    public double getShortLoss()
    {
        return shortLoss;
    }

    public int getLossCount()
    {
        return lossCount;
    }

    public int getWinCount()
    {
        return winCount;
    }

    public int getShortLossCount()
    {
        return shortLossCount;
    }

    public int getShortWinCount()
    {
        return shortWinCount;
    }

    public int getLongLossCount()
    {
        return longLossCount;
    }

    public int getLongWinCount()
    {
        return longWinCount;
    }

    public int getPositionCount()
    {
        // Counts every position, including hedged or zero-result positions that the win and loss
        // counts leave out.
        return portfolio.getPositionHistory().size();
    }

    public int getMaxWinBarsStreak()
    {
        return maxWinBarsStreak;
    }

    public int getMaxLossBarsStreak()
    {
        return maxLossBarsStreak;
    }

    public int getMaxConsecutiveLosses()
    {
        return maxConsecutiveLosses;
    }

    public int getMaxConsecutiveGains()
    {
        return maxConsecutiveGains;
    }

    public double getMaxGain()
    {
        return maxGain;
    }

    public double getMaxLoss()
    {
        return maxLoss;
    }

    public int getAverageWinBars()
    {
        if (winCount > 0)
        {
            // The integer division happens before floor, so 7 bars over 2 wins gives 3.
            return (int) Math.floor(totalWinBars / winCount);
        }
        return 0;
    }

    public int getAverageLossBars()
    {
        if (lossCount > 0)
        {
            return (int) Math.floor(totalLossBars / lossCount);
        }
        return 0;
    }

    public double getLastRecordLevel()
    {
        if (!records.isEmpty())
        {
            // In the replay path exitPrice holds the cumulative relative return, so this is the
            // running return at the last tick.
            return (records.get(records.size()-1)).getExitPrice();
        }
        return 0.0;
    }
    
    public void clearAll()
    {
        // Empties the trader's own history list as well as the records; the totals, streaks and
        // drawdown already computed are kept.
        portfolio.getPositionHistory().clear();
        records.clear();
    }
    
    private void init()
    {
        // buildRecords must run first because the drawdown and streak passes iterate over records.
        buildRecords();
        computeDrawdown();
        computeStatistics();
        computeStreaks();
    }
    

    
    private void buildRecords()
    {
        
        // With no positions, each tick gets a flat record whose fees value is the initial cash.
        if (portfolio.getPositionHistory().isEmpty())
        {
            for (Tick tick : ticks)
            {
                PositionSummary record = new PositionSummary();
                record.setDate(tick.getDate());
                record.setAmount(tick.getClose());
                record.setFees(portfolio.getOrderRecord().getInitialCash());
                records.add(record);
            }
            return;
        }
        
        double startingAmount = portfolio.getOrderRecord().getInitialCash();
        double capital = startingAmount;
        // Running money loss of closed positions; every update either adds a negative delta or
        // caps the sum at zero, so it never rises above 0.
        double feesPaid = 0.0;
        double entryPrice = 0.0;
        double nominalPositionReturn = 0.0;  // running sum of relative losses, capped at zero
        double openValuation = 0.0;  // relative return of the currently open position
        double containerReturn = 0.0;  // the sum of the relative returns of the closed positions

        // i indexes positions in the history and j indexes orders within the current position; the
        // first position is read directly, which the empty-history return above makes possible.
        int i = 0;
        int j = 0;
        Position2 trade = portfolio.getPositionHistory().get(i);
        OrderState2 order = getEventAt(trade, j);
        
        int lotSize = 0;
        boolean isTradeOpen = false;
        // Whether the current position's ordersAmount is non-negative; computeStreaks uses it to
        // class bars as winning or losing.
        boolean valid = trade != null && trade.getOrdersAmount() >= 0;
        
        for (Tick pulse : ticks)
        {
            // No order is due on this tick, either because every order has been used or because
            // the next one is later, so the record only revalues the position.
            if (order == null || (order != null && pulse.getDate().before(order.getTime())))
            {
                PositionSummary record = new PositionSummary();
                record.setDate(pulse.getDate());
                record.setOpen(false);
                record.setReversed(false);
                record.setRank(trade.getDirection());
                record.setDirection(trade.getPositionNumber());
                record.setClosed(isTradeOpen);
                record.setCount(lotSize);
                record.setValid(valid);
                record.setAmount(pulse.getClose());
                // Account value is capital plus the open lots at this close; computeDrawdown reads
                // it back through getFees.
                startingAmount = capital + (lotSize * pulse.getClose());
                record.setFees(startingAmount);
                
                if (isTradeOpen)
                {
                    if (trade.isLong())
                    {
                        // For a long the worst price in the bar is the low: entry 100, low 95 and
                        // 10 lots give a netProfit of -50 and a price of -0.05 when there is no
                        // earlier loss.
                        double delta = pulse.getLow() - entryPrice;
                        if (delta < 0)
                        {
                            record.setNetProfit(feesPaid + (delta * lotSize));
                            record.setPrice(nominalPositionReturn + delta / entryPrice);
                        }
                        else
                        {
                            // A favourable bar cannot lift the running loss above zero: an earlier
                            // loss of -80 plus a gain of +30 gives -50, and a gain of +100 gives
                            // 0.
                            record.setNetProfit(Math.min(0, feesPaid + (delta * lotSize)));
                            record.setPrice(Math.min(0, nominalPositionReturn + delta / entryPrice));
                        }

                        openValuation = pulse.getClose() / entryPrice - 1;
                    }
                    else if (trade.isShort())
                    {
                        // For a short the adverse price is the bar high, so a positive delta is
                        // the loss case and the relative term is subtracted.
                        double delta = pulse.getHigh() - entryPrice;
                        if (delta > 0)
                        {
                            record.setNetProfit(feesPaid + (delta * lotSize));
                            record.setPrice(nominalPositionReturn - delta / entryPrice);
                        }
                        else
                        {
                            record.setNetProfit(Math.min(0, feesPaid + (delta * lotSize)));
                            record.setPrice(Math.min(0, nominalPositionReturn - delta / entryPrice));
                        }

                        // The short's open return rises as the close falls below the entry price.
                        openValuation = 1 - pulse.getClose() / entryPrice;
                    }
                }
                else
                {
                    record.setNetProfit(feesPaid);
                    record.setPrice(nominalPositionReturn);
                    openValuation = 0;
                }
                // Returns of closed positions plus the open position's return at the close: 0.04
                // already banked and a long at 102 from an entry of 100 give 0.06.
                record.setExitPrice(containerReturn + openValuation);
                records.add(record);
                
            }
            else
            {
                PositionSummary record = new PositionSummary();
                record.setDate(pulse.getDate());
                record.setAmount(pulse.getClose());
                
                boolean hasEvent = false;
                // Applies every order dated at or before this tick, so several orders on one tick
                // fold into a single record; getEventAt returning null ends the loop.
                while (order != null && !pulse.getDate().before(order.getTime()))
                {
                    hasEvent = true;
                    
                    double reversalPrice = 0;
                    if (order.isPending())
                    {
                        isTradeOpen = true;
                        record.setOpen(true);
                        // An opening or adding order adds its bid to the lot count and its high to
                        // capital.
                        lotSize += order.getBid();
                        capital += order.getHigh();
                        
                        
                        record.setRank(trade.getDirection());
                        record.setClosed(isTradeOpen);
                        record.setDirection(trade.getPositionNumber());
                        record.setCount(lotSize);
                        record.setValid(valid);
                        
                        // Keeps the account value from before this order; computeDrawdown takes
                        // the lower of it and the new value on opening bars.
                        record.setQuantity(startingAmount);
                        startingAmount = capital + (lotSize * pulse.getClose());
                        record.setFees(startingAmount);
                        
                        // Spreads the position's fees over the lots: an opening price of 50, fees
                        // of 20 and 10 lots give an entry price of 52; with no lots the fees are
                        // left out so nothing is divided by zero.
                        if (lotSize != 0)
                        {
                            entryPrice = trade.getOpeningPrice() + (trade.getOrdersFees() / lotSize);
                        }
                        else
                        {
                            entryPrice = trade.getOpeningPrice();
                        }
                        
                        

                        if (trade.isLong())
                        {
                            openValuation = (pulse.getClose() / entryPrice)-1;
                        }
                        else if (trade.isShort())
                        {
                            openValuation = 1-(pulse.getClose() / entryPrice);
                        }
                        
                        record.setExitPrice(containerReturn + openValuation);
                        record.setNetProfit(feesPaid);
                        record.setPrice(nominalPositionReturn);
                        
                        
                        j++;
                        order = getEventAt(trade, j);
                    }
                    else if (order.isTracked())
                    {
                        isTradeOpen = false;
                        record.setReversed(true);
                        if (order.getBid() != 0)
                        {
                            // The exit price comes from the order's figures: a high of 1030 and a
                            // bid of -10 give 103.
                            reversalPrice = -order.getHigh() / order.getBid();
                        }
                        else
                        {
                            // With no quantity the exit is taken at the entry price, so delta is
                            // zero and the running sums stay as they are.
                            reversalPrice = entryPrice;
                        }
    
                        if (trade.isLong())
                        {
                            double delta = reversalPrice - entryPrice;
                            if (delta < 0)
                            {
                                
                                record.setNetProfit(feesPaid + (delta * lotSize));
                                record.setPrice(nominalPositionReturn + delta / entryPrice);
                                
                                // A losing exit is banked into the running sums that the following
                                // records start from.
                                feesPaid += delta * lotSize;
                                nominalPositionReturn += delta / entryPrice;
    
                            }
                            else
                            {
                                record.setNetProfit(Math.min(0, feesPaid + (delta * lotSize)));
                                record.setPrice(Math.min(0, nominalPositionReturn + delta / entryPrice));
    
                                // A winning exit can only bring the sums back toward zero, never
                                // above it.
                                feesPaid = Math.min(0, feesPaid + (delta * lotSize));
                                nominalPositionReturn = Math.min(0, nominalPositionReturn + (delta / entryPrice));

                            }
                            
                            // Banks the relative return of the closed long: an entry of 100 and an
                            // exit of 103 add 0.03.
                            containerReturn += reversalPrice / entryPrice - 1;
                            
                            
                        }
                        else if (trade.isShort())
                        {
                            double delta = reversalPrice - entryPrice;
                            if (delta > 0)
                            {
                                
                                record.setNetProfit(feesPaid + (delta * lotSize));
                                record.setPrice(nominalPositionReturn - delta / entryPrice);
                                
                                feesPaid += delta * lotSize;
                                nominalPositionReturn -= delta / entryPrice;
    
                            }
                            else
                            {
                                record.setNetProfit(Math.min(0, feesPaid + (delta * lotSize)));
                                record.setPrice(Math.min(0, nominalPositionReturn - delta / entryPrice));
    
                                feesPaid = Math.min(0, feesPaid + (delta * lotSize));
                                nominalPositionReturn = Math.min(0, nominalPositionReturn - (delta / entryPrice));
                            }
                            
                            // Mirror of the long case: an entry of 100 and an exit of 97 add 0.03.
                            containerReturn += 1 - (reversalPrice / entryPrice);

                        }
                        
                        capital += order.getHigh();
                        lotSize += order.getBid();
                        
                        // The account value after the exit is priced at the exit price, not at the
                        // tick close.
                        startingAmount = capital + (lotSize * reversalPrice);
                        record.setFees(startingAmount);
    
                        record.setRank(trade.getDirection());
                        record.setClosed(isTradeOpen);
                        record.setDirection(trade.getPositionNumber());
                        record.setCount(lotSize);
                        record.setValid(valid);
                        record.setExitPrice(containerReturn);
                        
                        
                        // Moves on to the next position, starting at its first order; after the
                        // last position order becomes null and the remaining ticks take the
                        // non-event branch.
                        i++;
                        j = 0;
                        if (i < portfolio.getPositionHistory().size())
                        {
                            trade = portfolio.getPositionHistory().get(i);
                            order = getEventAt(trade, j);
                        }
                        else
                        {
                            order = null;
                        }
                    }
                    
                    // Refreshed after every order, so after an exit it reflects the next position.
                    valid = trade.getOrdersAmount() >= 0;
                }
                
                if (hasEvent)
                {
                    records.add(record);
                }
            }
        }


    }

    private void computeDrawdown()
    {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so any
        // positive first value becomes the first peak.
        double peakMark = Double.MIN_VALUE;
        double bottomMark = Double.MAX_VALUE;
        Date peakDate = new Date();
        Date bottomDate = new Date();

        boolean primeSignal = false;
        double bestMaxDD = 0.0;
        Date bestMaxDDStartDate = new Date();
        Date bestMaxDDEndDate = new Date();

        double maxDD = 0.0;
        double recordHigh = 0.0;
        double recordLow = 0.0;
        boolean isOpen;

        double value;

        for (PositionSummary record : records)
        {
            // Only opening and exit records are considered, and only once the first opening record
            // has been seen.
            isOpen = record.isOpen() || record.isReversed() ? true : false;
            if (record.isOpen())
            {
                // On an opening bar the lower of the account values before and after the order is
                // used.
                value = Math.min(record.getQuantity(), record.getFees());
            }
            else
            {
                value = record.getFees();
            }
            
            if (record.isOpen())
            {
                primeSignal = true;
            }
            if (!primeSignal || !isOpen) continue;
            // A new peak ends the current fall: the fall is stored if it beats the best so far,
            // then tracking restarts at this value. The values 1000, 1050, 980, 1100 and 1090 keep
            // the fall of 70 from 1050 to 980.
            if (peakMark < value)
            {
                if (bestMaxDD < maxDD)
                {
                    bestMaxDD = maxDD;
                    bestMaxDDStartDate.setTime(peakDate.getTime());
                    bestMaxDDEndDate.setTime(bottomDate.getTime());
                    recordHigh = peakMark;
                    recordLow = bottomMark;
                }
                peakMark = value;
                bottomMark = value;
                peakDate.setTime(record.getDate().getTime());
                bottomDate.setTime(record.getDate().getTime());
                maxDD = 0.0;
            }
            if (bottomMark > value)
            {
                bottomMark = value;
                bottomDate.setTime(record.getDate().getTime());
                maxDD = peakMark - bottomMark;

            }
        }

        // The fall still open at the end of the records gets the same comparison.
        if (bestMaxDD < maxDD)
        {
            bestMaxDDStartDate.setTime(peakDate.getTime());
            bestMaxDDEndDate.setTime(bottomDate.getTime());
            recordHigh = peakMark;
            recordLow = bottomMark;
        }
                
        drawdown = new TradeRecord();
        drawdown.setStartDate(bestMaxDDStartDate);
        drawdown.setEndDate(bestMaxDDEndDate);
        // The peak goes into exitPrice and the trough into entryPrice; if no fall is found both
        // stay 0 and the dates hold the time this method ran.
        drawdown.setExitPrice(recordHigh);
        drawdown.setEntryPrice(recordLow);

    }


    /**
     * Nothing is reset on entry, so a second call adds every position to the totals again.
     */
    public void computeStatistics()
    {
        Position2 trade = null;
        int gainStreak = 0;
        int lossStreak = 0;

        for (int num = 0; num < portfolio.getPositionHistory().size(); num++)
        {
            trade = portfolio.getPositionHistory().get(num);
            totalCost += trade.getOrdersFees();
            // Hedged positions are left out here, and a position with a zero amount counts as
            // neither a win nor a loss.
            if (!trade.isHedged() && trade.getOrdersAmount() > 0)
            {
                grossProfit += trade.getOrdersAmount();
                if (trade.isLong())
                {
                    longProfit += trade.getOrdersAmount();
                }
                else if (trade.isShort())
                {
                    shortProfit += trade.getOrdersAmount();
                }
                winCount++;
                if (trade.isLong())
                {
                    longWinCount++;
                }
                else if (trade.isShort())
                {
                    shortWinCount++;
                }
            }
            else if (!trade.isHedged() && trade.getOrdersAmount() < 0)
            {
                grossLoss += trade.getOrdersAmount();
                lossCount++;
                if (trade.isLong())
                {
                    longLoss += trade.getOrdersAmount();
                    longLossCount++;
                }
                else if (trade.isShort())
                {
                    shortLoss += trade.getOrdersAmount();
                    shortLossCount++;
                }
            }

            // Verify biggest gain
            if (trade.getOrdersAmount() > maxGain)
            {
                maxGain = trade.getOrdersAmount();
            }

            // Verify biggest loss
            if (trade.getOrdersAmount() < maxLoss)
            {
                maxLoss = trade.getOrdersAmount();
            }

            // Verify consecutive gains and losses
            boolean isLastPos = num == portfolio.getPositionHistory().size() - 1;
            // Streaks use ordersAmount for every position except the last, which is judged by
            // getTotalGain; in both cases a zero result counts as a gain.
            if (!isLastPos)
            {
                if (trade.getOrdersAmount() >= 0)
                {
                    // a gain
                    lossStreak = 0;
                    gainStreak++;
                    if (maxConsecutiveGains < gainStreak)
                    {
                        maxConsecutiveGains = gainStreak;
                    }
                }
                else
                {
                    // a loss
                    gainStreak = 0;
                    lossStreak++;
                    if (maxConsecutiveLosses < lossStreak)
                    {
                        maxConsecutiveLosses = lossStreak;
                    }
                }
            }
            else
            {
                // the last position is a special case
                if (trade.getTotalGain() >= 0)
                {
                    // a gain
                    gainStreak++;
                    if (maxConsecutiveGains < gainStreak)
                    {
                        maxConsecutiveGains = gainStreak;
                    }
                }
                else
                {
                    // a loss
                    lossStreak++;
                    if (maxConsecutiveLosses < lossStreak)
                    {
                        maxConsecutiveLosses = lossStreak;
                    }
                }
            }
        }

        // special case at the last item of the list
        if (trade != null)
        {
            // The last position is the only hedged one counted, and it uses getTotalGain instead
            // of ordersAmount; earlier hedged positions stay out of the win and loss totals.
            if (trade.isHedged())
            {
                if (trade.getTotalGain() >= 0)
                {
                    // for gain
                    winCount++;
                    grossProfit += trade.getTotalGain();
                    if (trade.isLong())
                    {
                        longProfit += trade.getTotalGain();
                        longWinCount++;
                    }
                    else if (trade.isShort())
                    {
                        shortProfit += trade.getTotalGain();
                        shortWinCount++;
                    }
                    // check the biggest gain
                    if (trade.getTotalGain() > maxGain)
                    {
                        maxGain = trade.getTotalGain();
                    }
                }
                else
                {
                    // for loss
                    lossCount++;
                    grossLoss += trade.getTotalGain();
                    if (trade.isLong())
                    {
                        longLoss += trade.getTotalGain();
                        longLossCount++;
                    }
                    else if (trade.isShort())
                    {
                        shortLoss += trade.getTotalGain();
                        shortLossCount++;
                    }
                    // check the biggest loss
                    if (trade.getTotalGain() < maxLoss)
                    {
                        maxLoss = trade.getTotalGain();
                    }
                }
            }
        }
    }
    
    
    private void computeStreaks()
    {
        
        // runCount counts the bars of the current holding: an opening record sets it to 1 after
        // its increment, and an exit record closes the run. Opening, three held bars and a plain
        // exit give a streak of 4, because that exit record is not flagged closed.
        int runCount = 0;
        PositionSummary record = null;
        PositionSummary previous = null;
        for (Iterator<PositionSummary> it = records.iterator(); it.hasNext();)
        {
            record = it.next();
            if (record.isClosed())
            {
                if (record.isValid())
                {
                    totalWinBars++;
                }
                else
                {
                    totalLossBars++;
                }
            }

            if (record.isClosed())
            {
                runCount++;
            }
            // The finished run is credited according to the previous record's valid flag, which
            // belongs to the position that just closed.
            if (previous != null && record.isReversed())
            {
                if (previous.isValid())
                {
                    if (maxWinBarsStreak < runCount)
                    {
                        maxWinBarsStreak = runCount;
                    }
                }
                else
                {
                    if (maxLossBarsStreak < runCount)
                    {
                        maxLossBarsStreak = runCount;
                    }
                }
                runCount = 0;
            }
            if (record.isOpen())
            {
                runCount = 1;
            }
            previous = record;
        }
        // A position still open at the last record has its run credited here, judged by that
        // record's valid flag.
        if (record != null && record.isClosed())
        {
            if (record.isValid())
            {
                if (maxWinBarsStreak < runCount)
                {
                    maxWinBarsStreak = runCount;
                }
            }
            else
            {
                if (maxLossBarsStreak < runCount)
                {
                    maxLossBarsStreak = runCount;
                }
            }
        }
    }
    
    private OrderState2 getEventAt(Position2 trade, int index)
    {
        // Returning null past the last order tells buildRecords that the current position has no
        // further events.
        if (index < trade.getOrderCount())
        {
            return trade.getOrder(index);
        }
        return null;
    }    
    
}
