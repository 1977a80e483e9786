package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Action pour tester la possibilité de suppression d'une valeur et si possible la supprimer.
 * Une valeur ne peut pas être supprimée si elle possède au moins une position.
 * Le résultat de l'action (succès/échec) est disponible après l'appel à la méthode actionPerformed
 * via la méthode isChanged.
 */
public class StockDeleteAction implements ActionListener {

    private JDialog dialog;
    private Stock stock;
    private boolean changed;
    private boolean disposeAfter;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Définis la FrameStocks à utiliser comme parent pour la fenêtre d'alerte et la valeur à supprimer.
     */
    public StockDeleteAction(JDialog frameStocks, Stock stock, boolean disposeAfter) {
        dialog = frameStocks;
        this.stock = stock;
        this.disposeAfter = disposeAfter;
    }

    /**
     * Deletion happens only when no invested portfolio holds the stock in either position mode.
     * Otherwise a modal warning lists the portfolios and nothing is removed.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Récupérer la liste des portefeuilles possédant cette valeur
        final List<Portfolio> openPortfolios =
                findHoldingPortfolios(stock, Position2.defaultSortMode);
        final List<Portfolio> closePortfolios =
                findHoldingPortfolios(stock, Position2.secondarySortMode);

        if (openPortfolios.isEmpty() && closePortfolios.isEmpty()) {
            changed = true;
            deleteStock(stock);
        }
        else {
            new PositionsWarningDialog(this.dialog, openPortfolios, closePortfolios).show();
            changed = false;
        }
        // The parent dialog is disposed after either outcome, after the modal warning has been
        // closed.
        if (disposeAfter) {
            this.dialog.dispose();
        }
    }

    /**
     * Indique si l'action a été annulée ou bien si la suppression a réellement été faite.
     * @return true si la valeur a été supprimée définitivement.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Order matters: references in personal lists, the chart screen and local tick caches are
     * removed before the stock row itself.
     */
    private void deleteStock(Stock stock) {

        // Suppression des tickers de la liste
        ListePersoDao listeDao = new ListePersoDao();
        for (Long listId : listeDao.findListIdsByStock(stock)) {
            // Listeners are notified per list so each one can refresh after the stock is removed.
            ListePerso l = listeDao.findById(listId);
            listeDao.removeStockFromList(stock, l);

            // Notifier les abonnés du retrait de l'action
            PersonChangeBus.getInstance().notifyListeners(l, 3, this.dialog);
        }

        // Liste des stocks de l'écran graphique
        if (ContexteBourse.getEcranGraphiques() != null) {
            ContexteBourse.getEcranGraphiques().removeStock(stock);
        }

        // Suppression en local des tickers historiques
        DailyTickCache.getInstance().deleteTicks(stock);
        IntradayTickStore.getInstance().deleteAllTicks(stock);

        // Suppression de la valeur
        try {
            StockRepository.getInstance().deleteStock(stock);
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Impossible supprimer la valeur perso : " + stock.getName(), e);
            changed = false;
        }

        // Suppression de la ligne
        ContexteBourse.getStocksModel().refresh();
        if (ContexteBourse.getPanelStocks() != null) {
            ContexteBourse.getPanelStocks().reload();
        }
    }

    /**
     * Recherche les portefeuilles possédant une position dans la valeur passée
     * @param positionSortMode type de Position
     */
    private List<Portfolio> findHoldingPortfolios(Stock stock,
                                                              int positionSortMode) {
        List<Portfolio> openPortfolios = new ArrayList<>();

        // On récupère la liste de tous les portefeuilles et on vérifie si ce stock s'y retrouve.
        for (Portfolio p : PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST)) {
            final List<Position2> positions = PortfolioDao.getInstance().
                    findPositionsByType((Portfolio2) p, positionSortMode);
            for (Position2 pos : positions) {
                Stock s = pos.getStock();
                if (s != null && s.getId() == stock.getId()) {

                    // On ajoute le portefeuille dans la liste
                    openPortfolios.add(p);
                    // One match is enough to list the portfolio.
                    break;
                }
            }
        }
        return openPortfolios;
    }

    /**
     * Boite de dialogue informative indiquant que la suppression de la valeur n'est
     * pas possible car une ou plusieurs positions existent dans des portefeuilles.
     */
    private static class PositionsWarningDialog {

        private DialogFrame dialog;
        private Component owner;

        /**
         * Titles for the open and closed sections are added only when their list is non-empty.
         */
        private PositionsWarningDialog(JDialog owner,
                                       List<Portfolio> openPortfolios,
                                       List<Portfolio> closePortfolios) {

            this.owner = owner;
            this.dialog = new DialogFrame(Messages.getLocalizedString("word.info"), owner);
            // Modal, so show() blocks until the user closes the warning.
            this.dialog.setModal(true);

            // Panneau titre
            JPanel titlePanel = new JPanel();
            titlePanel.setLayout(new MigLayout("wrap 2, ins 0, fillx", "[]20[]"));
            JLabel title = new JLabel(Messages.getLocalizedString("lib.cancel.impossible"));
            title.setFont(FontFactory.getTitleFont());
            titlePanel.add(title, "span 2, center");

            // Panneau central et scroll pane
            JPanel centralPanel = new JPanel();
            centralPanel.setLayout(new MigLayout("wrap 2, ins 5", "[]20[]"));
            centralPanel.setOpaque(false);

            // Liste des positions dans les portefeuilles
            if (!openPortfolios.isEmpty()) {
                addPositionSection(
                        centralPanel,
                        new JLabel(Messages.getLocalizedString("lib.open.position.in") + " :"),
                        openPortfolios);
            }
            if (!closePortfolios.isEmpty()) {
                addPositionSection(
                        centralPanel,
                        new JLabel(Messages.getLocalizedString("lib.close.position.in") + " :"),
                        closePortfolios);
            }

            JScrollPane centralScrollPane = new JScrollPane(centralPanel);
            centralScrollPane.setPreferredSize(new Dimension(260, 100));

            this.dialog.addTitre(titlePanel);
            this.dialog.addCentre(centralScrollPane);

            // Panneau de boutons et bouton
            JButton bClose = Buttons.createButton(Messages.getLocalizedString("verb.close"));
            bClose.setPreferredSize(new Dimension(60, 25));
            bClose.setMargin(new Insets(0, 0, 0, 0));
            bClose.addActionListener(new CloseWindowAction(this.dialog));
            this.dialog.addBas(bClose);
        }

        private void show() {
            this.dialog.setPack();
            WindowPlacement.centerOnComponent(owner, this.dialog);
            dialog.setVisible(true);
        }

        private void addPositionSection(JPanel centralPanel,
                                        JLabel typeTitleLabel,
                                        List<Portfolio> portfolios) {
            typeTitleLabel.setFont(FontFactory.getTitleFont());
            centralPanel.add(typeTitleLabel, "gaptop 5, wrap");
            for (Portfolio portfolio : portfolios) {
                JLabel positionLabel = new JLabel("- " + portfolio.getNom());
                centralPanel.add(positionLabel, "gapleft 15, wrap");
            }
        }
    }

}
