/*
 * Lets the user attach a broker fee schedule to the portfolio shown in a PortfolioPanel and switch
 * it on or off. The constructor loads the schedules from BrokerFeesStore into a combo box and
 * builds the dialog. When a portfolio exists, it preselects that portfolio's schedule through
 * selectSchedule, and only at that point does this object start listening to the checkbox and
 * combo. After that, each user change goes through actionPerformed, which writes a schedule name
 * or an empty string into the portfolio and persists it through PortfolioDao.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BrokerFeesDialog2 implements ActionListener {

    private DialogFrame dialog;
    private PortfolioPanel portfolioPanel;
    /**
     * Loaded once in the constructor; both the combo model and findSchedule read from this list.
     */
    private List<FeeSchedule> feeSchedules;
    private JCheckBox activateCheck;
    private JComboBox<FeeSchedule> combo;

    public BrokerFeesDialog2(PortfolioPanel panel) {
        portfolioPanel = panel;

        dialog = new DialogFrame(Messages.getLocalizedString("titre.setbrokerptf"));
        String msg;
        // Without a portfolio the header shows a question mark and the preselection block below is
        // skipped, so selectSchedule never runs and no listeners are registered.
        if (panel.getPortfolio() != null) {
            msg = Messages.getLocalizedString("word.portof") + " : " + panel.getPortfolio().getNom();
        } else {
            msg = Messages.getLocalizedString("word.portof") + " : ?";
        }

        BrokerFeesStore store = new BrokerFeesStore();
        feeSchedules = store.loadAll();

        activateCheck = new JCheckBox();
        // The twenty-character prototype fixes the combo's preferred width, so the width does not
        // depend on the lengths of the loaded schedule names.
        FeeSchedule prototype = new FeeSchedule("XXXXXXXXXXXXXXXXXXXX");
        combo = new JComboBox<>(feeSchedules.toArray(new FeeSchedule[0]));
        combo.setPrototypeDisplayValue(prototype);
        combo.setRenderer(new ComboItemRenderer<>(FeeSchedule::getName));

        JPanel centerPanel = new JPanel(new MigLayout("ins 0, wrap 2"));
        centerPanel.add(new JLabel(msg), "span 2, center");
        centerPanel.add(new JLabel(Messages.getLocalizedString("verb.activate")), "wrap");
        centerPanel.add(activateCheck, "center");
        centerPanel.add(combo);

        JButton defineButton = Buttons.createButton(Messages.getLocalizedString("verb.define"));
        // The fee editor is opened on a separate thread after this dialog is disposed; exceptions
        // raised there are caught and dropped.
        defineButton.addActionListener((ActionEvent e) -> {
            dialog.dispose();
            new Thread(() -> {
                try {
                    new BrokerFeesDialog(true).show();
                } catch (Exception ignored) {
                }
            }).start();            
        });
        JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        cancelButton.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(centerPanel);
        dialog.addBas(defineButton, cancelButton);

        if (panel.getPortfolio() != null) {
            FeeSchedule schedule = findSchedule(panel.getPortfolio().getRefBrokerFees());
            // A stored name that matches no loaded schedule falls back to the store's default
            // fees, and the portfolio's reference is reset to an empty string and saved at once.
            if (schedule == null) {
                schedule = store.createDefaultFees();
                panel.getPortfolio().setRefBrokerFees("");
                PortfolioDao.getInstance().updateRefBrokerFees(panel.getPortfolio());
            }
            selectSchedule(schedule);
        }
    }

    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    private void selectSchedule(FeeSchedule schedule) {
        boolean active = portfolioPanel.getPortfolio().isTypeFeesOn();
        activateCheck.setSelected(active);
        combo.setEnabled(active);
        combo.setSelectedItem(schedule);
        // Listeners are added only after the initial checkbox state and selection are set, so the
        // programmatic selection does not fire actionPerformed and trigger a save.
        combo.addActionListener(this);
        activateCheck.addActionListener(this);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both sources end in one updateRefBrokerFees call, so toggling the checkbox or picking
        // another item saves immediately. Unchecking stores an empty name, and checking stores the
        // name of whatever the combo currently shows.
        if (portfolioPanel.getPortfolio() != null) {
            if (e.getSource() == activateCheck) {
                combo.setEnabled(activateCheck.isSelected());
                if (activateCheck.isSelected()) {
                    portfolioPanel.getPortfolio().setRefBrokerFees(((FeeSchedule) combo.getSelectedItem()).getName());
                } else {
                    portfolioPanel.getPortfolio().setRefBrokerFees("");
                }
            } else if (e.getSource() == combo) {
                portfolioPanel.getPortfolio().setRefBrokerFees(((FeeSchedule) combo.getSelectedItem()).getName());
            }
            PortfolioDao.getInstance().updateRefBrokerFees(portfolioPanel.getPortfolio());
        }
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when no schedule matches.
     */
    private FeeSchedule findSchedule(String name) {
        for (FeeSchedule schedule : feeSchedules) {
            if (name.equals(schedule.getName())) {
                return schedule;
            }
        }
        return null;
    }
}
