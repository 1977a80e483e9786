package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.LeverageDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opérations sur les portefeuilles locaux : chargement, enregistrement des opérations (ordres,
 * mouvements d'espèces) en base et dans le portefeuille en mémoire, calcul de la liquidité, du
 * résultat réalisé, de la marge disponible et des frais d'un ordre.
 *
 * Conventions of the model: the OPEN flag of a position is held by Position2.isClosed()/setClosed();
 * a sale carries a negative quantity; an operation's exposure is the exchange rate from the
 * portfolio currency to the stock currency, and its fees are in the portfolio currency.
 */
public class PortfolioOperations {

    /**
     * Stateless singleton; every figure is read from or written to PortfolioDao.
     */
    private static final PortfolioOperations INSTANCE = new PortfolioOperations();

    // en dessous, une quantité est considérée comme nulle (sommes de doubles)
    private static final double EMPTY_QUANTITY = 1.0E-6;

    private PortfolioOperations() {
    }

    public static PortfolioOperations getInstance() {
        return INSTANCE;
    }

    // -------------------------------------------------------------------------------------------
    // Chargement
    // -------------------------------------------------------------------------------------------

    /**
     * Charge complètement le portefeuille de ce nom (positions ouvertes et closes, opérations), ou
     * null s'il n'existe pas. See loadPortfolioById for the mode.
     */
    public Portfolio loadPortfolioByName(String name, int mode) {
        // A null name returns null without querying.
        if (name == null) {
            return null;
        }
        Portfolio light = PortfolioDao.getInstance().findByName(name);
        return light == null ? null : loadPortfolioById(light.getId(), mode);
    }

    /**
     * Charge complètement le portefeuille, calcule sa liquidité et son résultat réalisé. The mode
     * chooses the positions listed by getPositions(), as PortfolioDao.findPositionsByType does:
     * Position2.defaultSortMode the open ones, secondarySortMode the closed ones, tertiarySortMode
     * all of them.
     */
    public Portfolio loadPortfolioById(int id, int mode) {
        Portfolio portfolio = PortfolioDao.getInstance().findById(id);
        if (portfolio == null) {
            return null;
        }
        List<Position2> listed = new ArrayList<>();
        // Any other mode leaves getPositions() empty.
        if (mode == Position2.defaultSortMode || mode == Position2.tertiarySortMode) {
            listed.addAll(portfolio.getOpenPositions());
        }
        if (mode == Position2.secondarySortMode || mode == Position2.tertiarySortMode) {
            listed.addAll(portfolio.getClosedPositions());
        }
        portfolio.setPositions(listed);
        // The liquidity goes into cash and the realised result into closedProfit; both are read
        // back from the database, not from the lists just set.
        portfolio.setCash(getRealizedGains(portfolio));
        portfolio.setClosedProfit(getPositionsMarketValue(portfolio));
        return portfolio;
    }

    /**
     * Names in list order; an empty list gives an empty array.
     */
    public String[] getPortfolioNames(List<? extends Portfolio2> portfolios) {
        String[] names = new String[portfolios.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = portfolios.get(i).getNom();
        }
        return names;
    }

    // -------------------------------------------------------------------------------------------
    // Positions
    // -------------------------------------------------------------------------------------------

    /**
     * La position ouverte de ce type (2 comptant, 3 achat SRD, 4 vente SRD) sur cette valeur, ou
     * null.
     */
    public Position2 findOpenPositionForStock(Portfolio2 portfolio, Stock stock, int kind) {
        // isClosed() true means open (the OPEN flag). Stocks are matched by id, and positions with
        // no stock are skipped.
        for (Position2 position : portfolio.getOpenPositions()) {
            if (position.isClosed() && position.getKind() == kind && position.getStock() != null
                    && position.getStock().getId() == stock.getId()) {
                return position;
            }
        }
        return null;
    }

    public boolean hasOpenPosition(Portfolio portfolio, Stock stock, int kind) {
        return findOpenPositionForStock(portfolio, stock, kind) != null;
    }

    // la première position ouverte du portefeuille, ou null
    public Position2 getFirstOpenPosition(Portfolio portfolio) {
        for (Position2 position : portfolio.getOpenPositions()) {
            // isClosed() true means open.
            if (position.isClosed()) {
                return position;
            }
        }
        return null;
    }

    /**
     * Une opération ne peut être datée d'un jour antérieur à la dernière opération de la position :
     * the trades are read back in the order they were recorded, and the average cost is computed in
     * that order.
     */
    public boolean adjustTransactionDate(Position2 position, Date date) {
        // A null position or trades list accepts any non-null date; a null date is always refused.
        if (position == null || date == null || position.getTrades() == null) {
            return date != null;
        }
        Date day = DateHelper.startOfDay(date);
        for (PortfolioOperation trade : position.getTrades()) {
            // Compared by day, so an operation on the same day as the last one is accepted,
            // whatever its time.
            if (trade.getDate() != null && day.before(DateHelper.startOfDay(trade.getDate()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ouvre une nouvelle position sur la valeur avec l'opération donnée ; le type de position suit
     * celui de l'opération (comptant, SRD à l'achat, SRD à la vente).
     */
    public Position2 openNewPosition(Portfolio portfolio, Stock stock, PortfolioOperation operation) {
        Position2 position = new Position2();
        // The portfolio id goes in lots.
        position.setLots(portfolio.getId());
        position.setStock(stock);
        position.setCurrency(portfolio.getDevise());
        position.setKind(positionKindOf(operation.getKind()));
        // true marks the position open.
        position.setClosed(true);
        position.setFirstDate(operation.getDate());
        position.setLastDate(operation.getDate());
        position.setValueDate(new Date());
        position.setComment("");
        // Inserted before the operation, because applyTransaction takes the operation's parent id
        // from getShares().
        PortfolioDao.getInstance().insertPosition(position);
        // Listed as open before the operation is applied, so that updatePositionState can move it
        // to the closed list if the operation empties it.
        portfolio.getOpenPositions().add(position);
        operation.setStock(stock);
        applyTransaction(portfolio, position, operation);
        return position;
    }

    /**
     * Enregistre l'opération sur la position, en base et en mémoire, puis met à jour l'état de la
     * position (ouverte tant qu'il reste une quantité), la liquidité et le résultat réalisé du
     * portefeuille.
     */
    public void applyTransaction(Portfolio portfolio, Position2 position, PortfolioOperation operation) {
        if (operation.getStock() == null) {
            operation.setStock(position.getStock());
        }
        operation.setParentId(position.getShares());
        // The order is stored before the in-memory list grows; the figures recomputed below are
        // read from the database, so they include it.
        PortfolioDao.getInstance().insertOrder(operation);
        position.addTrade(operation);
        // The state must be updated before updatePosition so that the stored OPEN flag and last
        // date match.
        updatePositionState(portfolio, position, operation.getDate());
        PortfolioDao.getInstance().updatePosition(position);
        portfolio.setCash(getRealizedGains(portfolio));
        portfolio.setClosedProfit(getPositionsMarketValue(portfolio));
    }

    // relit les opérations de la position en base
    public void refreshPosition(Position2 position) {
        position.setTrades(PortfolioDao.getInstance().findOrders(position));
    }

    private void updatePositionState(Portfolio portfolio, Position2 position, Date date) {
        // The last date only moves forward; an earlier operation date leaves it as it is.
        if (date != null && (position.getLastDate() == null || date.after(position.getLastDate()))) {
            position.setLastDate(date);
        }
        position.setValueDate(new Date());
        // Open while the absolute quantity exceeds EMPTY_QUANTITY: a sale of all 100 shares leaves
        // 0 and closes the position.
        boolean open = Math.abs(position.computeQuantity()) > EMPTY_QUANTITY;
        // The position moves between the open and closed lists only when its flag changes.
        if (open != position.isClosed()) {
            position.setClosed(open);
            if (open) {
                portfolio.getClosedPositions().remove(position);
                portfolio.getOpenPositions().add(position);
            } else {
                portfolio.getOpenPositions().remove(position);
                portfolio.getClosedPositions().add(position);
            }
        }
    }

    // type de position (2, 3, 4) d'une opération d'ouverture
    private int positionKindOf(int operationKind) {
        // Long deferred operations give MODE_LONG_SHORT, short ones MODE_EXTENDED; any other kind
        // gives MODE_LONG_ONLY.
        switch (operationKind) {
        case PortfolioOperation.BUY_LONG:
        case PortfolioOperation.SELL_LONG:
        case PortfolioOperation.LIQUIDATE_LONG:
        case PortfolioOperation.REPORTED_LONG:
        case PortfolioOperation.REPORT_LONG:
            return Position2.MODE_LONG_SHORT;
        case PortfolioOperation.SELL_SHORT:
        case PortfolioOperation.BUY_SHORT:
        case PortfolioOperation.LIQUIDATE_SHORT:
        case PortfolioOperation.REPORTED_SHORT:
        case PortfolioOperation.REPORT_SHORT:
            return Position2.MODE_EXTENDED;
        default:
            return Position2.MODE_LONG_ONLY;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Espèces
    // -------------------------------------------------------------------------------------------

    /**
     * Enregistre un mouvement d'espèces (apport, retrait, frais, dividendes) ; la position de
     * trésorerie du portefeuille est créée si elle n'existe pas encore.
     */
    public void addCashTransaction(Portfolio portfolio, PortfolioOperation operation) {
        Position2 cash = portfolio.getCashPosition();
        if (cash == null) {
            cash = new Position2();
            cash.setLots(portfolio.getId());
            // MODE_ALL is what every sum uses to tell the cash position from the others.
            cash.setKind(Position2.MODE_ALL);
            cash.setCurrency(portfolio.getDevise());
            cash.setClosed(true);
            cash.setFirstDate(operation.getDate());
            cash.setLastDate(operation.getDate());
            cash.setValueDate(new Date());
            // Inserted before recording, since recordCash takes the parent id from getShares().
            PortfolioDao.getInstance().insertPosition(cash);
            portfolio.addCashPosition(cash);
        }
        recordCash(portfolio, cash, operation);
    }

    // ajoute un mouvement d'espèces à la position de trésorerie existante
    public void appendCashTransaction(Portfolio portfolio, PortfolioOperation operation) {
        Position2 cash = portfolio.getCashPosition();
        if (cash == null) {
            addCashTransaction(portfolio, operation);
        } else {
            recordCash(portfolio, cash, operation);
        }
    }

    private void recordCash(Portfolio portfolio, Position2 cash, PortfolioOperation operation) {
        operation.setParentId(cash.getShares());
        PortfolioDao.getInstance().insertOrder(operation);
        cash.addTrade(operation);
        if (operation.getDate() != null && (cash.getLastDate() == null || operation.getDate().after(cash.getLastDate()))) {
            cash.setLastDate(operation.getDate());
        }
        cash.setValueDate(new Date());
        PortfolioDao.getInstance().updatePosition(cash);
        // Only the liquidity is recomputed; the realised result skips the cash position, so a cash
        // movement leaves it unchanged.
        portfolio.setCash(getRealizedGains(portfolio));
    }

    /**
     * Liquidité disponible du portefeuille, d'après les opérations enregistrées en base : the cash
     * movements, plus the realised gains of every position (dividends included), less the amount
     * still invested in the open positions (their quantity at their average cost, fees included; a
     * short position brings its proceeds in).
     */
    public double getRealizedGains(Portfolio portfolio) {
        // Reads every position and its orders from the database on each call, one query per
        // position.
        List<Position2> positions = storedPositions(portfolio);
        double cash = sumCashMovements(positions, false);
        for (Position2 position : positions) {
            if (position.getKind() != Position2.MODE_ALL) {
                cash += position.computeRealizedGain();
                if (position.isClosed()) {
                    // Only open positions (isClosed() true) count. 10 shares at an average cost of
                    // 20 with a multiplier of 1 take 200; a short of -5 at 30 gives +150.
                    cash -= position.computeQuantity() * ContractMultiplier.getMultiplier(position.getStock()) * position.computeAverageCost();
                }
            }
        }
        return cash;
    }

    /**
     * Résultat réalisé du portefeuille, d'après les opérations enregistrées en base : the realised
     * gains of its open and closed positions (sales against the average cost, fees deducted,
     * dividends added).
     */
    public double getPositionsMarketValue(Portfolio portfolio) {
        double gains = 0;
        for (Position2 position : storedPositions(portfolio)) {
            if (position.getKind() != Position2.MODE_ALL) {
                gains += position.computeRealizedGain();
            }
        }
        return gains;
    }

    /**
     * Capital apporté au portefeuille : deposits less withdrawals, the base against which the
     * portfolio's performance is measured.
     */
    public double getRealizedLongGains(Portfolio portfolio) {
        return sumCashMovements(storedPositions(portfolio), true);
    }

    // somme signée des opérations de trésorerie (apports et retraits seulement si demandé)
    private double sumCashMovements(List<Position2> positions, boolean depositsOnly) {
        double sum = 0;
        for (Position2 position : positions) {
            if (position.getKind() == Position2.MODE_ALL) {
                for (PortfolioOperation operation : position.getTrades()) {
                    // Deposits and withdrawals always count, other cash events only when
                    // depositsOnly is false; non-cash operations are never summed.
                    boolean deposit = operation.getKind() == PortfolioOperation.ADD_CASH || operation.getKind() == PortfolioOperation.REDUCE_CASH;
                    if (deposit || (!depositsOnly && operation.isCashEvent())) {
                        sum += operation.getGrossUnitAmount();
                    }
                }
            }
        }
        return sum;
    }

    // les positions du portefeuille, trésorerie comprise, lues en base avec leurs opérations
    private List<Position2> storedPositions(Portfolio portfolio) {
        // tertiarySortMode returns open and closed positions alike.
        List<Position2> positions = PortfolioDao.getInstance().findPositionsByType(portfolio, Position2.tertiarySortMode);
        for (Position2 position : positions) {
            position.setTrades(PortfolioDao.getInstance().findOrders(position));
        }
        return positions;
    }

    /**
     * Marge disponible pour les ordres à règlement différé : the coverage (cash weighted by the
     * "liquidities" ratio, plus each open cash-account position at its market value weighted by the
     * ratio of its market segment), times the SRD leverage ratio, less the market value already
     * committed in open deferred positions. Ratios are those of the leverage dialog (0 until set).
     */
    public double getPortfolioValue(Portfolio portfolio) {
        LeverageDao leverageDao = new LeverageDao();
        // Uses the in-memory cash, so it must be current; a missing ratio row makes the coverage 0
        // and the result minus the committed value.
        double coverage = portfolio.getCash() * ratioOf(leverageDao, syntheticSegment(-1));
        double committed = 0;
        for (Position2 position : portfolio.getOpenPositions()) {
            // Skips positions that are not open (isClosed() false).
            if (!position.isClosed()) {
                continue;
            }
            if (position.getKind() == Position2.MODE_LONG_ONLY) {
                Segment segment = position.getStock().getSegment();
                // A stock with no segment adds nothing to the coverage. For example, cash of 1000
                // at ratio 1 plus a position worth 2000 at ratio 0.5, with an SRD ratio of 5 and
                // 3000 committed, gives (1000 + 1000) × 5 - 3000 = 7000.
                coverage += position.computeMarketValue() * (segment == null ? 0 : ratioOf(leverageDao, segment));
            } else if (position.getKind() == Position2.MODE_LONG_SHORT || position.getKind() == Position2.MODE_EXTENDED) {
                // The absolute value makes short deferred positions count as committed too.
                committed += Math.abs(position.computeMarketValue());
            }
        }
        return coverage * ratioOf(leverageDao, syntheticSegment(-2)) - committed;
    }

    // lignes "liquidités" (-1) et "SRD" (-2) de la table des effets de levier
    private Segment syntheticSegment(int id) {
        Segment segment = new Segment();
        segment.setId(id);
        return segment;
    }

    private double ratioOf(LeverageDao dao, Segment segment) {
        LeverageRow row = dao.findLeverage(segment);
        return row == null ? 0 : row.getRatio();
    }

    // -------------------------------------------------------------------------------------------
    // Frais
    // -------------------------------------------------------------------------------------------

    /** Courtage de l'ordre selon le barème (aucun barème : pas de courtage). */
    public double getGridFee(FeeSchedule schedule, PortfolioOperation order) {
        // A null schedule means no brokerage fee.
        return schedule == null ? 0 : schedule.computeFee(orderAmount(order));
    }

    /** Taxe sur l'ordre selon les taux de taxe (seuil, taux, abattement, plafond). */
    public double getFeeAmount(TieredCommission taxRates, PortfolioOperation order) {
        return taxRates == null ? 0 : taxRates.computeFee(orderAmount(order));
    }

    /**
     * Frais de règlement différé calculés d'office pour un ordre SRD : aucun, the CRD fee is typed
     * on the order form.
     */
    public double getNoFee(PortfolioOperation order) {
        // Always 0 for every order.
        return 0;
    }

    // montant de l'ordre dans la devise du portefeuille
    private double orderAmount(PortfolioOperation order) {
        // An exposure of 0 or less is treated as 1. Dividing by the rate converts the amount into
        // the portfolio currency: 10 × 50 with a multiplier of 1 at an exposure of 1.25 gives 400.
        // The absolute value gives a sale, with its negative quantity, the same amount as a
        // purchase.
        double exposure = order.getExposure() > 0 ? order.getExposure() : 1;
        return Math.abs(order.getQuantity() * order.getPrice() * ContractMultiplier.getMultiplier(order.getStock())) / exposure;
    }
}
