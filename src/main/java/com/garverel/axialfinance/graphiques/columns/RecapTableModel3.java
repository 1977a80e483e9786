/*
 * Supplies the cells of a quote table. For each row it reads the Recap at that index from the
 * table's list and returns the value for the column's descriptor in Columns.COLUMNS, which may be
 * a String, a number, a date or an icon. Price cells are left empty for rows whose stock id is 0
 * and, when the "today.trades" setting is on, for stocks with no trade today; on the commodities
 * platform most prices are shown minus a per-stock value from CommodityCache. The spread column
 * runs a FuturesSpreadIndicator through the ContexteEvaluation context, and the year-performance
 * column reads TickCache. When editable, the name and description cells accept a Stock that
 * replaces the row's stock in the personal list saved through ListePersoDao, and the change is
 * announced on PersonChangeBus.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockNames;
import com.garverel.axialfinance.commons.icons.DelegatingIcon;
import com.garverel.axialfinance.commons.icons.ScalableIcon;
import com.garverel.axialfinance.graphiques.CommodityCache;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockInfoCache;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.technical.FuturesSpreadIndicator;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;

public class RecapTableModel3 extends RecapTableModel {

    /**
     * A single indicator instance is reused for every SPREAD cell of this model, and the
     * parameters are built only once from its definitions.
     */
    private Indicateur indicator = new FuturesSpreadIndicator();
    private Parametres params = IndicatorParams.paramsFromDefinitions(indicator.getArrayParams());
    /**
     * False by default. It gates isCellEditable and is also passed to StockNames when the NAME
     * cell is built.
     */
    private boolean editable;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getColumnCount() {
        // Column positions here are indices into Columns.getColumns(); getColumnClass and
        // getValueAt use the same index into Columns.COLUMNS.
        return Columns.getColumns().length;
    }

    @Override
    public String getColumnName (int index) {
        return Columns.getColumns()[index].getName();
    }

    @Override
    public Class<?> getColumnClass (int column) {
        return Columns.COLUMNS[column].getValueClass();
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object result = null;

        // A row outside the current list returns an empty string instead of throwing.
        if (row < 0 || row >= getRowCount()) return "";

        Recap data = table.getRecaps().get(row);
        ColumnData columnData = Columns.COLUMNS[col];
        // traded stays true unless "today.trades" is enabled. When it is enabled, rows whose last
        // trade is not dated today leave their price and volume cells null.
        boolean traded = true;
        if (configuration.getBoolean("today.trades", false)) traded = isTradedToday(data);

        switch (columnData.getDescriptor()) {
        case SYMBOL: {
            // Stocks whose id falls in the certificate range show no symbol.
            if (StockClassifier.isCertificateRange(data.getStock().getId())) {
                result = "";
            } else {
                result = data.getStock().getMnemo();
            }
            break;
        }
        case DESCRIPTION: {
            // A stock id of 0 marks a row without a real stock; it is shown blank here and in most
            // of the cases below.
            if (data.getStock().getId() == 0) {
               result = "";
            } else {
                // For a mnemonic ending in "!", the stock's "ES" identifier is appended in
                // parentheses, so a name N with identifier K shows as "N (K)".
                if (data.getStock().getMnemo() != null && data.getStock().getMnemo().endsWith("!")) {
                    result = data.getStock().getName() + " (" + data.getStock().getId("ES") + ")";
                } else {
                    result = data.getStock().getName();
                }
            }
           break;
        }
        case NAME: {
            if (data.getStock().getId() == 0) {
                result = "";
            } else {

                result = StockNames.getSymbolOrName(data.getStock(), editable);
            }
            break;
        }
        case DAY: {
            // DAY and HOUR both return the same last-trade Date unchanged.
            result = data.getLastTrade().getDate();
            break;
        }
        case HOUR: {
            result = data.getLastTrade().getDate();
            break;
        }
        case NOTA: {
            // Shows the play icon only when a non-blank note is stored for the stock in
            // StockInfoCache under "user.nota".
            if (StringUtils.isNotBlank(StockInfoCache.getInstance().getStockInfo(data.getStock(), "user.nota"))) {
                result = Icons.playIcon.getIcon();
            } else {
                result = Icons.emptyIcon.getIcon();
            }
            break;
        }
        case CLOSE: {
            // On the commodities platform the CommodityCache value is subtracted, but a zero price
            // stays 0 so a missing price does not become a negative offset. For example, a close
            // of 105 with a cached value of 100 shows 5, while a close of 0 shows 0. HIGH, LOW,
            // LAST and OPEN_ABR follow the same pattern.
            if (data.getStock().getId() != 0 && traded) {
                if (!PlatformInfo.isCommodities())
                    result = data.getPreviousClose();
                else
                    if (data.getPreviousClose() != 0)
                        result = data.getPreviousClose() - CommodityCache.getInstance().getValue(data.getStock());
                    else
                        result = 0;
            }
            break;
        }
        case BUYSELL: {
            // Index, commodity and forex segments get an empty icon instead of the buy/sell icon.
            if (!data.getStock().isType(SegmentType.IND, SegmentType.COM, SegmentType.FRX)) result = getBuySellIcon();
            else result = Icons.emptyIcon.getIcon();
            break;
        }
        case GRAPH: {
            result = getGraphIcon();
            break;
        }
        case EXCHANGE: {
            if (data.getStock().getId() != 0) result = data.getStock().getExchange().getNom();
            break;
        }
        case HIGH: {
            if (data.getStock().getId() != 0 && traded) {
                if (!PlatformInfo.isCommodities())
                    result = data.getHigh();
                else
                    if (data.getHigh() != 0)
                        result = data.getHigh() - CommodityCache.getInstance().getValue(data.getStock());
                    else
                        result = 0;
            }
            break;
        }
        case LOW: {
            if (data.getStock().getId() != 0 && traded) {
                if (!PlatformInfo.isCommodities())
                    result = data.getLow();
                else
                    if (data.getLow() != 0)
                        result = data.getLow() - CommodityCache.getInstance().getValue(data.getStock());
                    else
                        result = 0;
            }
            break;
        }
        case LAST: {
            if (data.getStock().getId() != 0 && traded) {
                if (!PlatformInfo.isCommodities())
                    result = data.getLastTrade().getCours();
                else
                    if (data.getLastTrade().getCours() != 0)
                        result = data.getLastTrade().getCours() - CommodityCache.getInstance().getValue(data.getStock());
                    else
                        result = 0;
            }
            break;
        }
        case LAST_B7: {
            // Filled only on the commodities platform. It uses CommodityCache.computeValue,
            // whereas the other price columns use getValue; on any other platform the cell stays
            // null.
            if (data.getStock().getId() != 0 && traded && PlatformInfo.isCommodities()) {
                if (data.getLastTrade().getCours() != 0)
                    result = data.getLastTrade().getCours() - CommodityCache.getInstance().computeValue(data.getStock());
                else
                    result = 0;
             }
            break;
        }
        case OPEN_ABR: {
            if (data.getStock().getId() != 0 && traded) {
                if (!PlatformInfo.isCommodities())
                    result = data.getOpen();
                else
                    if (data.getOpen() != 0)
                        result = data.getOpen() - CommodityCache.getInstance().getValue(data.getStock());
                    else
                        result = 0;
                }
            break;
        }
        case OI: {
            if (data.getStock().getId() != 0) result = data.getOpenInterest();
            break;
        }
        case SETTLE: {
            // Only futures and options have a settlement. Unlike the other price columns, the
            // commodities branch here has no zero check, so the cached value is always subtracted.
            if (data.getStock().getId() != 0 && (data.getStock().isType(SegmentType.FUT)
                    || data.getStock().isType(SegmentType.OPT))) {
                if (!PlatformInfo.isCommodities())
                    result = data.getSettlement();
                else
                    result = data.getSettlement() - CommodityCache.getInstance().getValue(data.getStock());
            }
            break;
        }
        case SPREAD: {
            // Stocks with an ES symbol skip the indicator and stay null. evaluate receives only a
            // bar index and the parameters, so the stock and the one-minute period come from the
            // context initialised just before it; this call order must be kept.
            if (!StockClassifier.hasEsSymbol(data.getStock())) {
                ContexteEvaluation.init(3, data.getStock(), new TickLookup(), new TickStore(), Periodicite.UNE_MINUTE, new Date());
                try {
                    double value = indicator.evaluate(0, params);
                    // A NaN result and an ArithmeticException both give a null, empty cell. This
                    // case returns directly instead of going through result.
                    if (Double.isNaN(value)) {
                        return null;
                    } else {
                        return value;
                    }
                } catch (ArithmeticException ex) {
                    return null;
                }
            }
            break;
        }
        case VAR_SENS: {
            if (data.getStock().getId() != 0  && traded) {
                // If the stock is a forex, only take care of open price
                if (data.getStock().isType(SegmentType.FRX)) {
                    if (data.getPcEcartOpen() > 0.001) {
                        result = new DelegatingIcon(getUpIcon(), data.getPcEcartOpen());
                    } else if (data.getPcEcartOpen() < -0.001) {
                        result = new DelegatingIcon(getDownIcon(), data.getPcEcartOpen());
                    } else {
                        result = new DelegatingIcon(getFlatIcon(), data.getPcEcartOpen());
                    }
                } else {
                    if (data.getPcEcartClose() > 0.001) {
                        result = new DelegatingIcon(getUpIcon(), data.getPcEcartClose());
                    } else if (data.getPcEcartClose() < -0.001) {
                        result = new DelegatingIcon(getDownIcon(), data.getPcEcartClose());
                    } else {
                        result = new DelegatingIcon(getFlatIcon(), data.getPcEcartClose());
                    }
                }
            }

            break;
        }
        case VAR_PC_CLOSE: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getPcEcartClose();
            break;
        }
        case VAR_CLOSE: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getEcartClose();
            break;
        }
        case VAR_PC_OPEN: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getPcEcartOpen();
            break;
        }
        case VAR_SETTLE: {
            // Last price minus settlement, so a last of 101.5 against a settlement of 100 gives
            // 1.5. No commodity offset is applied: subtracting the same value from both prices
            // would give the same difference.
            if (data.getStock().getId() != 0 && traded && (data.getStock().isType(SegmentType.FUT)
                                                           || data.getStock().isType(SegmentType.OPT))) result =
                    data.getLastTrade().getCours() - data.getSettlement();
            break;
        }
        case VAR_OPEN: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getEcartOpen();
            break;
        }
        case VAR_FST_YEAR: {
            // Not gated on stock id or on trading today. It is null whenever TickCache holds no
            // usable start-of-year close for the stock.
            result = TickCache.getInstance().getPerformance(data.getStock(), data.getLastTrade().getCours());
            break;
        }
        case VOLLAST: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getLastTrade().getVolume();
            break;
        }
        case ISIN: {
            result = data.getStock().getIsin();
            break;
        }
        case VOLCUM: {
            if (data.getStock().getId() != 0 && traded)
                result = data.getCumulVolume();
            break;
        }
        case VOL_PREV: {
            // A previous volume of zero or less leaves the cell empty.
            if (data.getStock().getId() != 0) if (data.getPreviousVolume() > 0) result = data.getPreviousVolume();
            break;
        }
        case VOL_BID: {
            // The bid and ask volume columns skip the stock-id check and show only positive
            // volumes.
            if (data.getBidVolume() > 0)
                result = data.getBidVolume();
            break;
        }
        case VOL_MONEY: {
           if (data.getStock().getId() != 0 && traded) result = data.getTodayMoney();
           break;
        }
        case PRICE_BID: {
            // A NaN bid leaves the cell empty. Off the commodities platform only a positive bid is
            // shown. On it, any non-NaN bid, including 0, is shown minus the cached value whenever
            // the stock id is not 0.
            if (!Double.isNaN(data.getBidPrice())) {
                if (!PlatformInfo.isCommodities()) {
                if (data.getBidPrice() > 0) result = data.getBidPrice();
                } else {
                    if (data.getStock().getId() != 0)
                        result = data.getBidPrice() - CommodityCache.getInstance().getValue(data.getStock());
                }
            }
            break;
        }
        case PRICE_ASK: {
            // Same rules as PRICE_BID, applied to the ask price.
            if (!Double.isNaN(data.getAskPrice())) {
                if (!PlatformInfo.isCommodities()) {
                    if (data.getAskPrice() > 0) result = data.getAskPrice();
                    } else {
                    if (data.getStock().getId() != 0)
                        result = data.getAskPrice() - CommodityCache.getInstance().getValue(data.getStock());
                    }
            }
            break;
        }
        case VOL_ASK: {
            if (data.getAskVolume() > 0)
                result = data.getAskVolume();
            break;
        }
        case DATE_BID: {
            result = data.getBidDate();
            break;
        }
        case DATE_ASK: {
            result = data.getAskDate();
            break;
        }
        case EXPIRY: {
            result = data.getStock().getDateExpiration();
            break;
        }
        case DELIVERY: {
            // The delivery date is filled in lazily on the Stock itself. On the first call it is
            // computed through CaltaRexSymbols, using the spread form when the "ES" id contains
            // ":", and stored, but the cell returns null that time; later calls format it as month
            // and short year. If parsing fails, the date stays null and the calculation is retried
            // on every call.
            if (data.getStock().getId() != 0 && (data.getStock().isType(SegmentType.FUT)
                    || data.getStock().isType(SegmentType.OPT))) {
                Date dateDelivery = data.getStock().getDateDelivery();
                if (dateDelivery == null) {
                    try {
                        if (data.getStock().getId("ES") != null && data.getStock().getId("ES").contains(":")) {
                            data.getStock().setDateDelivery(CaltaRexSymbols.getSpreadDelivery(data.getStock()));
                        } else {
                            data.getStock().setDateDelivery(CaltaRexSymbols.getDelivery(data.getStock()));
                        }
                    } catch (Exception e) {
                        logger.warning("Impossible parser dateDelivery de " + data.getStock());
                    }
                } else {
                    if (StockClassifier.hasEsSymbol(data.getStock())) {
                        // For stocks with an ES symbol, both spread legs are formatted as "A - B".
                        // If either date is null, the cell stays null.
                        Date[] spreadDate = CaltaRexSymbols.getSpreadDeliveries(data.getStock());
                        if (spreadDate[0] != null && spreadDate[1] != null) {
                            return PriceFormats.getMonthShortYear().format(spreadDate[0]) +
                                    " - " + PriceFormats.getMonthShortYear().format(spreadDate[1]);
                        }
                    } else {
                        return PriceFormats.getMonthShortYear().format(dateDelivery);
                    }
                }
            }
            break;
        }
        default:
            break;
        }
        return result;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only NAME and DESCRIPTION can be edited, and only while editable is set.
        return editable && (columnIndex == Columns.NAME.getIndex() ||
                columnIndex == Columns.DESCRIPTION.getIndex());
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Recap data = table.getRecaps().get(rowIndex);
        ListePersoDao dao = new ListePersoDao();
        ListePerso perso = table.getPerso();
        List<Stock> stocks = dao.loadStocks(perso);
        boolean updateStocks = false;
        if (aValue == null || !(aValue instanceof Stock) || (data.getStock().getId() != ((Stock) aValue).getId())) {
            if (aValue != null && data.getStock().getId() != 0) {
                dao.removeStockFromList(data.getStock(), perso);
                updateStocks = true;
            }
            if (aValue != null && aValue instanceof Stock && isNotInList(stocks, (Stock) aValue)) {
                dao.addStockToList((Stock) aValue, perso);
                updateStocks = true;
            }
            if (updateStocks) {
                PersonChangeBus.getInstance().setStocks(stocks);
                PersonChangeBus.getInstance().notifyListeners(perso,
                        3, this);
            }
        }
    }

    /**
     * Linear search that compares stocks by id only, so two different objects with the same id
     * count as the same stock.
     */
    private boolean isNotInList(List<Stock> stocks, Stock newStock) {
        for (Stock stock : stocks) {
            if (stock.getId() == newStock.getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The icon getters are protected hooks, so a subclass can change the icons without touching
     * getValueAt.
     */
    protected Icon getGraphIcon() {
        return Icons.twoToneIcon.getIcon();
    }

    protected Icon getBuySellIcon() {
        return Icons.nextIcon.getIcon();
    }

    /**
     * The cast requires that these Icons entries produce a ScalableIcon; any other icon type would
     * throw ClassCastException when the variation column is drawn.
     */
    protected ScalableIcon getUpIcon() {
        return (ScalableIcon) Icons.emptyRbIcon.getIcon();
    }

    protected ScalableIcon getDownIcon() {
        return (ScalableIcon) Icons.plainKdIcon.getIcon();
    }

    protected ScalableIcon getFlatIcon() {
        return (ScalableIcon) Icons.blankSmallIcon.getIcon();
    }

    /**
     * Compares the day-of-year and year of the current time and of the last trade, both taken in
     * the time zone of the stock's current schedule, so "today" means today at the exchange. A
     * last-trade time of 0 or earlier always counts as not traded.
     */
    private boolean isTradedToday(Recap recap) {
        Date today = recap.getLastTrade().getDate();
        boolean value = false;
        if (today.getTime() > 0) {
            Calendar d1 = Calendar.getInstance(recap.getStock().getCurrentSchedule().getTimeZone());
            d1.setTime(new Date());
            Calendar d2 = Calendar.getInstance(recap.getStock().getCurrentSchedule().getTimeZone());
            d2.setTime(today);
            value = d1.get(Calendar.DAY_OF_YEAR) == d2.get(Calendar.DAY_OF_YEAR) && d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR);
        }
        return value;
    }
}
