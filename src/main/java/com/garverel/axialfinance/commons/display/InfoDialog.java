/*
 * A window that shows three lines of text, the first in bold, above a row of buttons. The buttons
 * close this window, close every InfoDialog frame, and, when an alert is given, deactivate that
 * alert. Deactivating removes the alert from the alert manager. For a price alert it also resets
 * the alert in the chart cache and asks the chart screen to repaint that stock. showCentered packs
 * the window and places it near a parent window with a random offset, so several dialogs opened
 * together do not stack exactly.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.alert.AlertManager;
import com.garverel.axialfinance.alert.PriceAlert;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InfoDialog extends JFrame {

    public InfoDialog(final Alert alert, final String title, final String topStr, final String middleStr, final String bottomStr) {
        Icons.applyDefaultIcons(this);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle(title);
        Container container = getContentPane();
        container.setLayout(new BorderLayout(2, 5));
        ((JPanel) container).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // A single centered column wraps after each component, so each label gets its own row.
        JPanel p = new JPanel(new MigLayout("ins 0, wrap 1, fillx", "8u[center]8u"));

        JLabel l2 = new JLabel(topStr);
        l2.setFont(l2.getFont().deriveFont(Font.BOLD));
        JLabel l3 = new JLabel(middleStr);

        JLabel l6 = new JLabel(bottomStr);

        p.add(l2);
        p.add(l3);
        p.add(l6);

        container.add(p, BorderLayout.CENTER);

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));

        closeButton.addActionListener(new CloseWindowAction(this));

        JButton closeAllButton = Buttons.createButton(Messages.getLocalizedString("lib.close.all"));
        closeAllButton.addActionListener((final ActionEvent e) -> {
            // Frame.getFrames lists every frame the application has created, so this reaches every
            // InfoDialog, not just visible ones.
            for (final Frame dialog : Frame.getFrames()) {
                if (dialog instanceof InfoDialog) {
                    dialog.dispose();
                }
            }
        });

        JButton disableAlert = Buttons.createButton(Messages.getLocalizedString("verb.deactive"));
        // This listener is built even for a null alert, but the button is added only when the
        // alert is non-null, so the alert is set whenever this runs.
        disableAlert.addActionListener((e) -> {
            AlertManager.getInstance().removeAlert(alert.getStock(), alert);
            try {
                if (alert instanceof PriceAlert) {
                    GraphicCache.getInstance().resetAlert(alert.getStock(), ((PriceAlert) alert).getObjectId());
                    FrameRequest frameRequest = new FrameRequest(InfoDialog.this, AbstractGraphPanel.repaintMode, alert.getStock());
                    ContexteBourse.getEcranGraphiques().processRequest(frameRequest);
                }

            } catch (Exception ex) {
                // The alert was already removed before the try, so a failure while refreshing the
                // chart is only printed and the removal stands.
                ex.printStackTrace();
            }

        });

        JPanel bottomButtons = new JPanel(new MigLayout("align right, gapx 10, ins 0"));
        bottomButtons.setOpaque(false);
        if (alert != null) {
            bottomButtons.add(disableAlert);
        }
        bottomButtons.add(closeAllButton);
        bottomButtons.add(closeButton);

        container.add(bottomButtons, BorderLayout.SOUTH);

    }

    /**
     * Affiche le dialogue près de la fenêtre en entrée, avec un léger décalage aléatoire
     *
     */
	public void showCentered(final Window father) {

        // alea1 falls in [-100, 100] and alea2 in [-50, 50]. For example, a random 0.2 gives 200 *
        // 0.3 = 60.
        int alea1 = (int) Math.round(200 * (0.5 - Math.random()));
        int alea2 = (int) Math.round(100 * (0.5 - Math.random()));
        // Packing first gives the window its real size before it is placed relative to the parent.
        this.pack();
        WindowPlacement.placeNearComponent(father, this, alea1, alea2);
        this.setResizable(false);
        this.setVisible(true);
        // Restores the window if it was iconified, then raises it above other windows.
        this.setState(Frame.NORMAL);
        this.toFront();


    }
}
