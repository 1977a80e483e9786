package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Listener;
import com.garverel.axialfinance.commons.ProgressEvent;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.PerformanceEvent;
import com.garverel.axialfinance.portfolios.commons.PerformanceHandler;
import com.garverel.axialfinance.portfolios.commons.PerformanceThread;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.mutable.MutableDouble;

/**
 * Calcule, dans un thread dédié, la valeur quotidienne de chaque ligne d'un
 * portefeuille sur les jours ouvrés, ainsi que son point mort de trésorerie.
 *
 * Les résultats sont écrits dans la liste de dates, la liste de valeurs et
 * la valeur du point mort passées au constructeur.
 */
public class PerformanceCalculator extends Thread {

  private Portfolio portfolio;

  private boolean running;

  // Valeurs de chaque ligne, une valeur par date
  private List<List<Double>> values;

  // Date de chacun des calculs effectués
  private List<Date> dates;

  // Liste des ticks journaliers sur la période concernée
  private List<Tick> ticks;

  // Point mort calculé
  private MutableDouble cashNeed;

  private PerformanceHandler completionListener;
  // Listener de suivi de la progression de la tâche
  private Listener progressListener;

  /**
   * The lists and cashNeed belong to the caller and are cleared and filled in place. The thread is
   * a daemon, so it does not keep the JVM alive.
   */
  public PerformanceCalculator(Portfolio portfolio, List<Date> dates, List<List<Double>> values, MutableDouble cashNeed) {
    super("perfPortof");
    setDaemon(true);
    this.portfolio = portfolio;
    this.dates = dates;
    this.values = values;
    this.cashNeed = cashNeed;
    this.ticks = new ArrayList<>();
  }

  @Override
  public void run(){
    // The order matters: dates must be built first, because both later steps iterate over them and
    // loadTicks reads dates.get(0), which buildWeekdayDates keeps non-empty.
    running = true;
    // Récupération des lignes du portefeuille
    List<Position2> positions = PortfolioDao.getInstance().findPositionsByType((Portfolio2) portfolio, Position2.tertiarySortMode);
    // Peuplement du tableau des dates
    buildWeekdayDates(positions);
    // Calcul des valeurs
    computeValues(positions);
    // Calcul du point mort
    computeShortfall(positions);

    // Completion is delivered on a separate thread, even if running was cleared meanwhile.
    if(completionListener != null) {
      PerformanceEvent event = new PerformanceEvent(this, "perfo");
      new PerformanceThread(completionListener, event).start();
    }
  }

  public void setCompletionListener(PerformanceHandler listener) {
    this.completionListener = listener;
  }

  public void setProgressListener(Listener progressListener) {
    this.progressListener = progressListener;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Setting this to false skips the remaining lines in computeValues; the shortfall is still
   * computed.
   */
  public void setRunning(boolean running) {
    this.running = running;
  }

  /**
   * On ne va pas calculer de valeurs pour des jours non ouvrés
   * ou pour des jours futurs
   */
  private void buildWeekdayDates(List<Position2> positions){
    // Starts from today, so with no positions, or only future first dates, the period is just
    // today.
    Calendar firstDate = Calendar.getInstance();
    firstDate.setTime(new Date());
    // Détermination de la date de la première position
    if(!positions.isEmpty()) {
      for (Position2 position : positions) {
        Date first = position.getFirstDate();
        if (firstDate.getTime().after(first)) {
          firstDate.setTime(first);
        }
      }
    }
    // Dates are truncated to midnight to match startOfDay in pollTransaction. lastDate keeps the
    // current time, so today is included. For example, a first date on Friday with today Monday
    // yields Friday and Monday.
    DateHelper.truncateToDay(firstDate);
    Calendar lastDate = Calendar.getInstance();
    lastDate.setTime(new Date());
    dates.clear();
    while(!firstDate.after(lastDate)) {
      if (firstDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && firstDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
        dates.add(firstDate.getTime());
      }
      firstDate.add(Calendar.DAY_OF_YEAR, 1);
    }

    // Sans jour ouvré sur la période, on conserve au moins la date du jour
    if(dates.isEmpty()) {
      // Reached only when the period is a single weekend day.
      DateHelper.truncateToDay(lastDate);
      dates.add(lastDate.getTime());
    }
  }

  private void computeValues(List<Position2> positions){
    values.clear();
    // Dans le cas où aucune position n'a été ouverte
    if(positions.isEmpty()) {
      return;
    }
    // Tri des positions par date de première opération
    sortByDate(positions);
    // This phase reports progress from 0 to 50. The division is on integers, so with 3 lines
    // progress reads 16, 33, 50.
    for(int cptPos = 0; cptPos < positions.size(); cptPos ++) {
      // Les calculs ne sont faits que tant que l'opération n'a pas été interrompue
      if(running){
        Position2 position = positions.get(cptPos);
        // Lines of kind 1 get no series, so values can hold fewer series than there are positions.
        if(position.getKind() != 1) {
          loadTicks(position.getStock());
          // Construction de la courbe individuelle pour le sous-jacent
          List<Double> performanceData = computeSeries(position);
          values.add(performanceData);
        }
      }
      ProgressEvent progressEvent = new ProgressEvent();
      progressEvent.setTotal(100);
      progressEvent.setCurrent(Math.round(50 * (cptPos + 1) / positions.size()));
      if(progressListener != null){
        progressListener.onData(progressEvent);
      }
    }
  }

  /**
   * Construction de la série
   */
  private List<Double> computeSeries(Position2 position){
    // pollTransaction consumes this list. Every order dated on or before each date is applied at
    // that date.
    List<PortfolioOperation> orders = PortfolioDao.getInstance().findOrders(position);
    List<Double> performanceData = new ArrayList<>();
    double rate = getCurrencyRate(position.getStock());

    // Dernier cours de clôture connu, conservé pour les dates sans tick
    double lastClose = ClosePriceLookup.closePriceOn(dates, ticks);
    // 0 pour la quantité, 1 pour la trésorerie
    double[] cumulated = { 0.0, 0.0};
    // Parcours des dates de référence
    for(Date date : dates) {
      // Certaines dates peuvent ne pas être couvertes par des ordres
      PortfolioOperation order;
      while((order = pollTransaction(orders,date)) != null) {
        accumulate(cumulated,order);
      }
      double market;
      // Sans quantité détenue, la valeur se limite à la trésorerie
      if(cumulated[0] == 0){
        market = cumulated[1];
      } else {
        Tick tick =  ClosePriceLookup.findTick(ticks, date);
        // S'il existe un tick daté de la journée en cours, il sera
        // utilisé pour le calcul
        if(tick != null) {
          lastClose = tick.getClose();
        }
        double currentCumulated = cumulated[0];
        // The rate divides the price into the portfolio currency. For example, 10 units at a close
        // of 50 with a rate of 2 and cash of -200 gives 10*50/2 - 200 = 50.
        market = (currentCumulated * lastClose) / rate + cumulated[1];
      }
      performanceData.add(market);
    }
    return performanceData;
  }

  private double getCurrencyRate(Stock stock) {
    CurrencyDao currencyDao = new CurrencyDao();
    // Récupération des cours de la devise
    return currencyDao.getRate(currencyDao.getCurrency(), stock.getDevise());
  }

  /**
   * Agrégation de cumul de l'opération en cours
   */
  private void accumulate(double[] quantityCash, PortfolioOperation order) {
    // Kinds not listed leave both totals unchanged. DIVIDENDS moves only cash, and FREE_SHARES
    // moves only quantity.
    switch (order.getKind()) {
    case PortfolioOperation.BUY_CASH:
    case PortfolioOperation.SELL_CASH:
    case PortfolioOperation.BUY_LONG:
    case PortfolioOperation.SELL_LONG:
      quantityCash[0] += order.getQuantity();
      quantityCash[1] -= order.getGrossUnitAmount();
      break;
    case PortfolioOperation.LIQUIDATE_LONG:
      quantityCash[0] += order.getQuantity();
      quantityCash[1] = quantityCash[1] - order.getGrossUnitAmount() - order.getTotal();
      break;
    case PortfolioOperation.REPORTED_LONG:
    case PortfolioOperation.SELL_SHORT:
    case PortfolioOperation.BUY_SHORT:
    case PortfolioOperation.LIQUIDATE_SHORT:
    case PortfolioOperation.REPORTED_SHORT:
      quantityCash[0] += order.getQuantity();
      quantityCash[1] -= order.getGrossUnitAmount();
      break;
    case PortfolioOperation.DIVIDENDS:
      quantityCash[1] += order.getAccrual();
      break;
    case PortfolioOperation.FREE_SHARES:
      quantityCash[0] += order.getQuantity();
      break;
    case PortfolioOperation.REPORT_LONG:
    case PortfolioOperation.REPORT_SHORT:
      quantityCash[0] += order.getQuantity();
      quantityCash[1] -= order.getGrossUnitAmount();
      break;
    default:
      break;
    }
  }

  private PortfolioOperation pollTransaction(List<PortfolioOperation> orders, Date currentDate) {
    if(orders.isEmpty()) {
      return null;
    }
    PortfolioOperation order = orders.get(0);
    // The order date is truncated to the day so that its time of day cannot push it past the
    // matching date.
    Date orderDate = DateHelper.startOfDay(order.getDate());
    if(currentDate.equals(orderDate) || currentDate.after(orderDate)) {
      orders.remove(order);
      return order;
    }
    return null;
  }

  private void loadTicks(Stock stock) {
    ticks.clear();
    // Récupération de l'historique, à partir d'une semaine avant la première date
    Date dateDebutGraph = new Date(dates.get(0).getTime() - 604800000l);
    ticks.addAll(DailyTickCache.getInstance().getTicksSince(stock, dateDebutGraph));
  }

  /**
   * Reorders the list in place, moving a line one slot back when its first date precedes the
   * previous line's. The pass repeats once per line.
   */
  private void sortByDate(List<Position2> positions) {
    if(positions.size() <= 1) {
      return;
    }
    for(int cptPos = 0; cptPos < positions.size(); cptPos ++) {
      Position2 currentPosition = positions.get(0);
      for(int cptPos2 = 1; cptPos2 < positions.size(); cptPos2 ++) {
        Position2 next = positions.get(cptPos2);
        if(next.getFirstDate().before(currentPosition.getFirstDate())) {
          positions.remove(next);
          positions.add(cptPos2 - 1, next);
        }
        currentPosition = next;
      }
    }
  }

  /**
   * Calcul du point mort : somme des apports nécessaires pour que la
   * trésorerie cumulée ne passe jamais en négatif.
   */
  private void computeShortfall(List<Position2> positions) {

    // La trésorerie part de 0
    double cndStrt = 0;
    // Whenever cash would go negative, the deficit is added to cashNeed and cash resets to 0. For
    // example, buys of 100 and then 50 starting from 0 give a need of 150. SELL_CASH, SELL_LONG and
    // DIVIDENDS change cash without this check.
    cashNeed.setValue(0.0);
    for(int cptDates = 0; cptDates < dates.size(); cptDates ++) {
      for(Position2 position : positions) {
        for(PortfolioOperation transaction : PortfolioDao.getInstance().findOrders(position)) {
          // Each operation is counted at the first date on or after its day, as in pollTransaction.
          Date transactionDate = DateHelper.startOfDay(transaction.getDate());
          if(!transactionDate.after(dates.get(cptDates)) && (cptDates == 0 || transactionDate.after(dates.get(cptDates - 1)))) {
            switch (transaction.getKind()) {
            case PortfolioOperation.BUY_CASH:
            case PortfolioOperation.BUY_LONG:
              cndStrt -= transaction.getGrossUnitAmount();
              if (cndStrt < 0) {
                cashNeed.setValue(cashNeed.doubleValue() - cndStrt);
                cndStrt = 0;
              }
              break;
            case PortfolioOperation.SELL_CASH:
            case PortfolioOperation.SELL_LONG:
              cndStrt -= transaction.getGrossUnitAmount();
              break;
            case PortfolioOperation.LIQUIDATE_LONG:
              cndStrt -= transaction.getGrossUnitAmount() + transaction.getTotal();
              if (cndStrt < 0) {
                cashNeed.setValue(cashNeed.doubleValue() - cndStrt);
                cndStrt = 0;
              }
              break;
            case PortfolioOperation.SELL_SHORT:
              cndStrt += transaction.getGrossUnitAmount();
              if (cndStrt < 0) {
                cashNeed.setValue(cashNeed.doubleValue() - cndStrt);
                cndStrt = 0;
              }
              break;
            case PortfolioOperation.BUY_SHORT:
            case PortfolioOperation.LIQUIDATE_SHORT:
            case PortfolioOperation.REPORT_LONG:
            case PortfolioOperation.REPORT_SHORT:
              cndStrt += transaction.getAccrual();
              if (cndStrt < 0) {
                cashNeed.setValue(cashNeed.doubleValue() - cndStrt);
                cndStrt = 0;
              }
              break;
            case PortfolioOperation.DIVIDENDS:
              cndStrt += transaction.getAccrual();
              break;
            default:
              break;
            }
          }
        }
      }
      ProgressEvent progressEvent = new ProgressEvent();
      progressEvent.setTotal(100);
      // The second half runs from 50 upward. With integer division, the last step is 50 +
      // 50*(n-1)/n, which stays below 100 when n > 1.
      progressEvent.setCurrent(50 + Math.round(50 * cptDates / dates.size()));
      if(progressListener != null){
        progressListener.onData(progressEvent);
      }
    }
  }
}
