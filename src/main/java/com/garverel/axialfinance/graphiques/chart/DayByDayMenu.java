/*
 * Builds a "Day By Day" chart submenu with two items: one flips the chart's boolean "dbd" setting
 * and repaints the chart area, and the other opens a shared analysis viewer for the chart's stock.
 * Each click checks access through a new SubscriptionDao, so the subscription state is read at
 * click time. Either a valid "DBD" subscription or PlatformInfo.isPlatform() unlocks an action;
 * otherwise an information dialog is shown over the chart area. The toggle item's text is
 * recomputed from the setting each time the menu opens.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.panels.AnalysisViewer;
import com.garverel.axialfinance.panels.DayByDayPane;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DayByDayMenu extends JMenu {
    /**
     * Kept so refreshLabel can read the chart's settings after construction.
     */
    private BaseChartPanel chart;
    private JMenuItem mniDbd;

    public DayByDayMenu(BaseChartPanel chart) {
        this.chart = chart;

        setText("Day By Day");
        setIcon(Icons.emptyIcon.getIcon());

        // The toggle item is created without text; refreshLabel gives it one.
        mniDbd = createToggleItem(chart);
        JMenuItem mniAnalyse = createRecoItem(chart);
        add(mniDbd);
        add(mniAnalyse);

        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Relabel on every opening so the text matches the "dbd" setting even if it was
                // changed elsewhere since the menu was last shown.
                refreshLabel();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
                // Nothing in this case
            }

            @Override
            public void menuCanceled(MenuEvent e) {
                // Nothing in this case
            }
        });
    }

    /**
     * Picks the "hide" text while "dbd" is true and the "show" text while it is false; until the
     * first call the toggle item has no text.
     */
    public void refreshLabel() {
        if (chart.getSettings().getBooleanSetting("dbd")) {
            mniDbd.setText(Messages.getLocalizedString("menu.dbd.hide.anal"));
        } else {
            mniDbd.setText(Messages.getLocalizedString("menu.dbd.show.anal"));
        }
    }

    private JMenuItem createToggleItem(BaseChartPanel chart) {
        JMenuItem mniDbd = new JMenuItem();
        mniDbd.addActionListener(e -> {
            SubscriptionDao subDao = new SubscriptionDao();
            boolean hasSubscription = subDao.isValidType("DBD");
            boolean dbdEnabled = chart.getSettings().getBooleanSetting("dbd");

            // This reduces to: no subscription, not platform, and "dbd" currently off. Turning the
            // setting off is therefore never blocked; for example, with no subscription and "dbd"
            // on, the else branch runs and stores false.
            if (!hasSubscription && !PlatformInfo.isPlatform() && (hasSubscription || !dbdEnabled)) {
                JOptionPane.showMessageDialog(chart.getChartArea(),
                    Messages.getLocalizedString("mes.abonwrong"),
                    Messages.getLocalizedString("word.info"),
                    JOptionPane.INFORMATION_MESSAGE);
            } else {
                // Store the flipped value first, then repaint so the chart area is drawn with the
                // new setting.
                chart.getSettings().setBooleanSetting("dbd", !dbdEnabled);
                chart.getChartArea().repaint();
            }
        });

        return mniDbd;
    }

    private JMenuItem createRecoItem(BaseChartPanel chart) {
        JMenuItem mniReco = new JMenuItem(Messages.getLocalizedString("menu.dbd.show.reco"));
        mniReco.addActionListener(e -> {
            SubscriptionDao subDao = new SubscriptionDao();
            if (subDao.isValidType("DBD") || PlatformInfo.isPlatform()) {
                AnalysisViewer frameShowAnalyse = ContexteBourse.getFrameShowAnalyse();
                // The viewer is a single instance held in ContexteBourse: it is created and moved
                // to (-20, -20) only the first time, and later clicks reuse it where it is.
                if (frameShowAnalyse == null) {
                    frameShowAnalyse = new DayByDayPane();
                    frameShowAnalyse.moveTo(-20, -20);
                    ContexteBourse.setFrameShowAnalyse(frameShowAnalyse);
                }

                // Reloaded on every click so a reused viewer shows this chart's stock, not the
                // stock of the chart that opened it before.
                frameShowAnalyse.loadStock(chart.getSettings().getStock());
                frameShowAnalyse.show();
            } else {
                JOptionPane.showMessageDialog(chart.getChartArea(),
                    Messages.getLocalizedString("mes.abonwrong"),
                    Messages.getLocalizedString("word.info"),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        });

        return mniReco;
    }
}
