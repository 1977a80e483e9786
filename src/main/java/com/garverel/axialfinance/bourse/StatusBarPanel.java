/*
 * Status bar that normally shows a small, disabled label with the instrument count. At
 * construction it registers itself with ContexteBourse as the status listener. onStatus swaps the
 * label for an indeterminate progress bar that shows the status text. onMessage changes that text,
 * and onDone puts the label back.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

public class StatusBarPanel extends JPanel implements ProgressListener2 {

    private JLabel statusLabel;
    private JProgressBar progressBar = new JProgressBar();

    public StatusBarPanel() {
        this.setLayout(new MigLayout("fill, ins 0"));

        this.statusLabel = new FluentLabel().scaleFont(0.8, Font.PLAIN);
        this.statusLabel.setEnabled(false);

        this.add(statusLabel, "right");

        ContexteBourse.setStatusMessageListener(this);
    }

    public void setInstrumentCount(int count) {
        // For example, a count of 12 gives two spaces, then 12, a space and the localized word in
        // lower case.
        statusLabel.setText("  " + count + " " + Messages.getLocalizedString("word.instruments").toLowerCase());
    }

    @Override
    public void onStatus(String status) {
        // The panel holds only one child at a time, so it is emptied first. revalidate and repaint
        // are needed for the swap to show.
        removeAll();
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(true);
        progressBar.setString(status);
        add(progressBar, "grow");
        revalidate();
        repaint();
    }

    @Override
    public void onDone() {
        removeAll();
        add(statusLabel, "right");
        revalidate();
        repaint();
    }

    @Override
    public void onProgress(int current, int total, String status) {
        // Pas utilisé
    }

    @Override
    public void onMessage(String status) {
        if (progressBar != null) {
            progressBar.setString(status);
        }
    }
}
