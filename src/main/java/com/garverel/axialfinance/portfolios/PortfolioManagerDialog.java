/*
 * Manages the list of investment portfolios through a small window of buttons. The list holds
 * names only: selected() turns the chosen name back into a Portfolio through
 * PortfolioDao.findByName, and askName refuses a name that is already taken, so a name identifies
 * one portfolio. Create, rename and delete each write through PortfolioDao and then call
 * changed(). changed() refills the list from the database and notifies other listeners.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.broker.BrokerAccount;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Création, renommage et suppression des portefeuilles (bouton tip.addelportef de l'écran des
 * portefeuilles). Each change is written to the database and announced on the PortfolioEventBus, so
 * the portfolio lists reload.
 */
public class PortfolioManagerDialog {

    private DialogFrame dialog;
    /**
     * This model backs the JList; reloadNames clears and refills it, and the list shows the change
     * at once.
     */
    private DefaultListModel<String> names = new DefaultListModel<>();
    private JList<String> list = new JList<>(names);

    public PortfolioManagerDialog() {
        dialog = new DialogFrame(Messages.getLocalizedString("tip.addelportef"));
        // Single selection because rename and delete act on one portfolio.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(220, 200));

        JButton addButton = Buttons.createButton(Messages.getLocalizedString("verb.add"));
        addButton.addActionListener(e -> create());
        JButton renameButton = Buttons.createButton(Messages.getLocalizedString("verb.rename"));
        renameButton.addActionListener(e -> rename());
        JButton deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
        deleteButton.addActionListener(e -> delete());

        // Two columns: the list takes the growing left column and spans the three button rows, and
        // the buttons stack at the top of the right column.
        JPanel pane = new JPanel(new MigLayout("ins 0, wrap 2", "[grow,fill][fill]"));
        pane.add(scroll, "spany 3, grow");
        pane.add(addButton, "top");
        pane.add(renameButton, "top");
        pane.add(deleteButton, "top");

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));
        dialog.addCentre(pane);
        dialog.addBas(closeButton);
        // The names are loaded in the constructor, so the list is already filled when show() makes
        // the window visible.
        reloadNames();
    }

    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    private void reloadNames() {
        names.clear();
        // Only TYPE_INVEST portfolios are listed, which is also the type create() gives new ones.
        for (Portfolio portfolio : PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST)) {
            names.addElement(portfolio.getNom());
        }
    }

    private void create() {
        String name = askName("");
        if (name != null) {
            Portfolio portfolio = new Portfolio();
            portfolio.setNom(name);
            portfolio.setType(BrokerAccount.TYPE_INVEST);
            // The insert runs first, so the portfolio row exists before its broker fee reference
            // is written.
            PortfolioDao.getInstance().insert(portfolio);
            // no broker fee schedule until one is chosen (an empty reference)
            PortfolioDao.getInstance().updateRefBrokerFees(portfolio);
            changed();
            // Selection works here because changed() has already reloaded the names, so the new
            // name is now in the model.
            list.setSelectedValue(name, true);
        }
    }

    private void rename() {
        Portfolio portfolio = selected();
        if (portfolio != null) {
            // The dialog starts with the current name. Confirming it unchanged counts as taken in
            // askName, shows the error, and nothing is renamed.
            String name = askName(portfolio.getNom());
            if (name != null) {
                PortfolioDao.getInstance().rename(portfolio, name);
                changed();
            }
        }
    }

    private void delete() {
        Portfolio portfolio = selected();
        // With no selection, the && stops before the confirmation, so nothing is asked and nothing
        // is deleted.
        if (portfolio != null && JOptionPane.showConfirmDialog(dialog,
                Messages.format("mes.delportef", portfolio.getNom()), Messages.getLocalizedString("word.confirm"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            PortfolioDao.getInstance().delete(portfolio);
            changed();
        }
    }

    private Portfolio selected() {
        String name = list.getSelectedValue();
        return name == null ? null : PortfolioDao.getInstance().findByName(name);
    }

    // un nom non vide et qui n'est pas déjà pris, ou null si l'utilisateur renonce
    private String askName(String initial) {
        // showInputDialog returns null on Cancel, and isBlank treats null, empty and
        // whitespace-only input alike as giving up.
        String name = (String) JOptionPane.showInputDialog(dialog, Messages.getLocalizedString("lib.nameportef"),
                Messages.getLocalizedString("word.portof"), JOptionPane.QUESTION_MESSAGE, null, null, initial);
        if (StringUtils.isBlank(name)) {
            return null;
        }
        // The name is trimmed before the uniqueness check, so " Actions " is checked and stored as
        // "Actions".
        name = name.trim();
        if (PortfolioDao.getInstance().findByName(name) != null) {
            JOptionPane.showMessageDialog(dialog, Messages.format("mes.portefexists", name),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return name;
    }

    private void changed() {
        reloadNames();
        // The dialog passes itself as the source of the change notice.
        PortfolioEventBus.getInstance().notifyObjectChanged(this);
    }
}
