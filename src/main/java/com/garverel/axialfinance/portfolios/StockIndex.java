package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.commons.Position2;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Cotation de la ligne sélectionnée, au-dessus de la table des positions : la valeur, son dernier
 * cours et la date de ce cours.
 */
public class StockIndex extends JPanel {

    private final PortfolioPanel portfolioPanel;
    private final JLabel nameLabel = new JLabel();
    private final JLabel quoteLabel = new JLabel();
    private final JLabel dateLabel = new JLabel();
    private OrderBookFrame orderBook;

    public StockIndex(PortfolioPanel portfolioPanel) {
        // Name on the left, then a push gap, the right-aligned quote, 10 pixels, and the date.
        super(new MigLayout("ins 2 5 2 5", "[]push[right]10[]"));
        this.portfolioPanel = portfolioPanel;
        add(nameLabel);
        add(quoteLabel);
        add(dateLabel);
    }

    // affiche la cotation de la position sélectionnée, ou rien
    public void refresh() {
        Position2 position = portfolioPanel.getSelectedPosition();
        // No selection, or a position without a stock, clears all three labels.
        if (position == null || position.getStock() == null) {
            nameLabel.setText("");
            quoteLabel.setText("");
            dateLabel.setText("");
            return;
        }
        nameLabel.setText(position.getStock().getName());
        quoteLabel.setText(PriceFormats.formatForStock(position.getStock()).format(position.getLastPrice())
                + " " + position.getStock().getDevise());
        // A date at epoch 0 stands for no quote date and leaves the label blank.
        dateLabel.setText(position.getLastPriceDate().getTime() > 0 ? PriceFormats.getMediumDate().format(position.getLastPriceDate()) : "");
    }

    /** Carnet des opérations du portefeuille affiché, ouvert à la première demande. */
    public OrderBookFrame getOrderBook() {
        // A disposed frame is rebuilt, but a frame still displayable is kept even if another
        // portfolio is shown now. The result is null when no portfolio is selected.
        if (orderBook == null || !orderBook.isDisplayable()) {
            orderBook = portfolioPanel.getPortfolio() == null ? null : new OrderBookFrame(portfolioPanel.getPortfolio());
        }
        return orderBook;
    }
}
