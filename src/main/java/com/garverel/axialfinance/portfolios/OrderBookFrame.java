/*
 * Shows the operations of one portfolio in a table window. loadEntries first collects the open,
 * closed and cash positions and has each position compute its realised result. It then fetches the
 * matching trades from PortfolioDao, copies each computed accrual onto the trade with the same
 * sequence, and sorts the trades by date. Each table column reads one StockTrade through a getter
 * lambda. amountOf and realizes decide what the amount and profit columns show, and the export
 * button hands the same list to OrdersBookExporter.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.StockTrade;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.renderer.DateRenderer;
import com.garverel.commun.ui.renderer.SignedNumberRenderer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Carnet des opérations d'un portefeuille (titre.tradesnotebook) : every recorded operation, cash
 * movements included, by date, with its fees, its amount and the result it realised; exportable to
 * a spreadsheet.
 */
public class OrderBookFrame extends PanelFrame {

    /**
     * One list, built once per window, serves both the table rows and the export, so the
     * spreadsheet gets the same operations in the same order.
     */
    private final List<StockTrade> entries;

    public OrderBookFrame(Portfolio portfolio) {
        super(Messages.getLocalizedString("titre.tradesnotebook") + " - " + portfolio.getNom());
        entries = loadEntries(portfolio);

        // Blank cells are null values. Quantity is blank for cash events. Price is blank for cash
        // events and free shares. The lib.frmordbook8 total is blank for cash events other than
        // portfolio fees. Profit is shown only for the kinds that realizes accepts.
        DataTableModel<StockTrade> model = new DataTableModel<>(
            new Column2<StockTrade>().setLocalizedTitle("word.date").setWidth(70).setColumnClass(Date.class)
                .setValueGetter((StockTrade t) -> t.getDate())
                .setRenderer(DateRenderer.create(PriceFormats.getMediumDate(), JLabel.CENTER)),
            new Column2<StockTrade>().setLocalizedTitle("word.name").setWidth(130)
                .setValueGetter((StockTrade t) -> t.getStock() != null ? t.getStock().getName() : ""),
            new Column2<StockTrade>().setLocalizedTitle("word.order").setWidth(110)
                .setValueGetter((StockTrade t) -> PortfolioOperation.getOperationLabel(t.getKind(), t.getStock())),
            new Column2<StockTrade>().setLocalizedTitle("lib.qty").setWidth(50).setColumnClass(Double.class).alignRight()
                .setValueGetter((StockTrade t) -> t.isCashEvent() ? null : t.getQuantity())
                .setFormatter(PriceFormats.getUpToFiveDecimals()),
            new Column2<StockTrade>().setLocalizedTitle("word.price").setWidth(60).setColumnClass(Double.class).alignRight()
                .setValueGetter((StockTrade t) -> t.isCashEvent() || t.getKind() == PortfolioOperation.FREE_SHARES ? null : t.getPrice())
                .setFormatter(PriceFormats.getUpToFiveDecimals()),
            new Column2<StockTrade>().setLocalizedTitle("lib.frmordbook8").setWidth(60).setColumnClass(Double.class).alignRight()
                .setValueGetter((StockTrade t) -> t.isCashEvent() && t.getKind() != PortfolioOperation.PORTFOLIO_FEES ? null : t.getTotal())
                .setFormatter(PriceFormats.getTwoDecimals()),
            new Column2<StockTrade>().setLocalizedTitle("word.amount").setWidth(80).setColumnClass(Double.class)
                .setValueGetter((StockTrade t) -> amountOf(t))
                .setRenderer(SignedNumberRenderer.create(PriceFormats.getTwoDecimals())),
            new Column2<StockTrade>().setLocalizedTitle("word.profit").setWidth(80).setColumnClass(Double.class)
                .setValueGetter((StockTrade t) -> realizes(t) ? t.getAccrual() : null)
                .setRenderer(SignedNumberRenderer.create(PriceFormats.getTwoDecimals()))
        );
        model.setRows(entries);
        DataTable<StockTrade> table = new DataTable<>(model);
        table.setRowHeight(18);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(700, 400));

        JPanel title = new JPanel();
        // getCurrency asks a new CurrencyDao each time it is called, here once while the window is
        // built.
        title.add(new JLabel(Messages.getLocalizedString("word.portof") + " : " + portfolio.getNom()
                + "   (" + getCurrency() + ")"));
        addTitre(title);
        addCentre(scroll);

        JButton exportButton = Buttons.createButton(Messages.getLocalizedString("verb.export"));
        // The exporter runs on each click with the list loaded at construction, so operations
        // recorded later are not exported until the window is opened again.
        exportButton.addActionListener(e -> new OrdersBookExporter(this, entries).exportOrdersBook());
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(this));
        addBas(exportButton, closeButton);
        pack();
        setLocationRelativeTo(null);
    }

    /** Devise des montants du carnet : la devise de référence. */
    public static String getCurrency() {
        return new CurrencyDao().getCurrency();
    }

    // les opérations des positions ouvertes, closes et de trésorerie, par date
    private static List<StockTrade> loadEntries(Portfolio portfolio) {
        // The open positions are copied into a new list, so adding the closed and cash positions
        // does not change the portfolio's own open list.
        List<Position2> positions = new ArrayList<>(portfolio.getOpenPositions());
        positions.addAll(portfolio.getClosedPositions());
        if (portfolio.getCashPosition() != null) {
            positions.add(portfolio.getCashPosition());
        }
        // the realised result of each sale is the accrual its position computes from its trades
        Map<Integer, Double> accruals = new HashMap<>();
        for (Position2 position : positions) {
            // computeRealizedGain must run before the trades are read, so that each trade's
            // getAccrual holds the freshly computed value.
            position.computeRealizedGain();
            for (PortfolioOperation op : position.getTrades()) {
                // Accruals are keyed by operation sequence; if two positions hold the same
                // sequence, the one visited last wins.
                accruals.put(op.getSequence(), op.getAccrual());
            }
        }
        List<StockTrade> trades = PortfolioDao.getInstance().findOrdersForPositions(positions);
        for (StockTrade trade : trades) {
            // A trade whose sequence appears in no position keeps the accrual it was loaded with,
            // thanks to getOrDefault.
            trade.setAccrual(accruals.getOrDefault(trade.getSequence(), trade.getAccrual()));
        }
        // List.sort is stable, so operations with the same date stay in the order PortfolioDao
        // returned them.
        trades.sort(Comparator.comparing(StockTrade::getDate));
        return trades;
    }

    // montant en espèces : négatif pour un achat, positif pour une vente ou un apport
    private static double amountOf(StockTrade t) {
        // Dividends are checked first, so they show their accrual whatever isCashEvent returns for
        // them.
        if (t.getKind() == PortfolioOperation.DIVIDENDS) {
            return t.getAccrual();
        }
        if (t.isCashEvent()) {
            // Cash events keep the sign of their gross amount as stored, so a deposit stored as
            // +500 shows +500.
            return t.getGrossUnitAmount();
        }
        if (t.getKind() == PortfolioOperation.FREE_SHARES) {
            return 0;
        }
        // Trades show the gross amount negated: a gross amount of 1,000 shows as -1,000.
        return -t.getGrossUnitAmount();
    }

    // opérations qui réalisent un résultat
    private static boolean realizes(StockTrade t) {
        // Besides closing sales and buys, DIVIDENDS and PORTFOLIO_FEES count as realising, so
        // their accrual also appears in the profit column.
        switch (t.getKind()) {
        case PortfolioOperation.SELL_CASH:
        case PortfolioOperation.SELL_LONG:
        case PortfolioOperation.BUY_SHORT:
        case PortfolioOperation.LIQUIDATE_SHORT:
        case PortfolioOperation.REPORT_LONG:
        case PortfolioOperation.REPORT_SHORT:
        case PortfolioOperation.DIVIDENDS:
        case PortfolioOperation.PORTFOLIO_FEES:
            return true;
        default:
            return false;
        }
    }
}
