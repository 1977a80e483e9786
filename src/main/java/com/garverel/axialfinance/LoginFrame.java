/*
 * Shows an undecorated, fixed-size, screen-centred window that asks for a licence key and lets
 * another thread wait for the outcome. The constructor builds the layout and picks the prompt
 * lines from the licence state code it receives. The Enter key in the field and the validate
 * button both run validateKey, while cancel records CANCELLED. A successful validation and a
 * cancel both end in close, which releases the latch that getStatus blocks on, so the caller reads
 * the status only after the user has finished.
 */
package com.garverel.axialfinance;

import com.garverel.axialfinance.bourse.LicenceValidator;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.JXPanel;

/**
 * Fenêtre de saisie d'une clé de licence.
 */
public class LoginFrame extends JFrame {
    /**
     * Starts as NOT_STARTED and is set to SUCCEEDED or CANCELLED just before close; getStatus
     * returns whatever it holds once the latch opens.
     */
    private JXLoginPane.Status status = JXLoginPane.Status.NOT_STARTED;

    /**
     * A count of one means the single countDown in close releases every thread waiting in
     * getStatus. The latch also makes those threads see the status written before it.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private JTextField keyField = new JTextField(18);
    private JLabel message = new JLabel("");
    
    private Color darkColor = new Color(98,  125, 144,  255);
    private Color lightColor = new Color(154, 182, 202, 255);

    /**
     * @param title titre de la fenêtre
     * @param code état de la licence
     * @throws HeadlessException
     */
    public LoginFrame(final String title, final int code) throws HeadlessException {
        super(title);

        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        keyField.setFont(keyField.getFont().deriveFont(Font.BOLD));
        keyField.addActionListener(l -> validateKey());
        message.setForeground(Color.RED.brighter());
        // Hidden until validateKey has an error text to show, so the row is empty when the window
        // first appears.
        message.setVisible(false);

        JButton cancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        cancel.addActionListener(l -> {
            status = JXLoginPane.Status.CANCELLED;
            close();
        });

        JButton valid = Buttons.createButton(Messages.getLocalizedString("verb.validate"));
        valid.addActionListener(l -> validateKey());

        JXPanel content = new JXPanel(new MigLayout("ins 0, fill, wrap 1", "[center]", "[]1u[]"));
        content.setBackground(lightColor);
        content.setPreferredSize(new Dimension(300,  120));
        content.add(new JLabel(), "pushy"); // centrage vertical

        // NO_CODE and EXPIRED get the same single prompt line, and INVALID adds a second line
        // above it. Any other code shows the key field alone.
        if (code == LicenceValidator.STATUS_NO_CODE) { 
            content.add(new JLabel(Messages.getLocalizedString("lib.demo.2")));
        } else if (code == LicenceValidator.STATUS_EXPIRED) {
            content.add(new JLabel(Messages.getLocalizedString("lib.demo.2")));
        } else if (code == LicenceValidator.STATUS_INVALID) {
            content.add(new JLabel(Messages.getLocalizedString("lib.demo.3")));
            content.add(new JLabel(Messages.getLocalizedString("lib.demo.2")));
        }
        content.add(keyField);
        content.add(message);
        content.add(new JLabel(), "pushy"); // centrage vertical

        JLabel logo = new JLabel("Axial Finance");
        logo.setFont(logo.getFont().deriveFont(Font.BOLD , 20f));
        logo.setForeground(Color.WHITE);
        
        Container pane = getContentPane();
        pane.setLayout(new MigLayout("ins 10, fill, wrap 1", "[center]", "[center]"));
        pane.setBackground(darkColor);
        pane.add(logo, "left");
        pane.add(content);
        pane.add(cancel, "split 2, right");
        pane.add(valid, "gapleft 1u");

        pack();

        setResizable(false);
        WindowPlacement.centerOnScreen(this);
    }

    /**
     * Blocks until close runs. Close is reached only from button or field listeners on the event
     * dispatch thread, so this must be called from another thread or it never returns. If
     * interrupted, it prints the trace and returns the current status, which may still be
     * NOT_STARTED.
     */
    public JXLoginPane.Status getStatus() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    private void close() {
        latch.countDown();
        dispose();
    }

    /**
     * Checks the trimmed field text. Only STATUS_VALID stores the key and closes the window. Every
     * other recognised result shows its message and leaves the window open for another try, and an
     * unrecognised result changes nothing.
     */
    private void validateKey() {
        final int valid = LicenceValidator.checkTrialCode(keyField.getText().trim());
        if (valid == LicenceValidator.STATUS_VALID) {
            LicenseStore.getInstance().writeKey(keyField.getText().trim());
            status = JXLoginPane.Status.SUCCEEDED;
            close();
        } else if (valid == LicenceValidator.STATUS_INVALID) {
            message.setText(Messages.getLocalizedString("lib.demo.3"));
            message.setVisible(true);
        } else if (valid == LicenceValidator.STATUS_EXPIRED) {
            message.setText(Messages.getLocalizedString("lib.demo.4"));
            message.setVisible(true);
        } else if (valid == LicenceValidator.STATUS_ERROR) {
            message.setText(Messages.getLocalizedString("lib.demo.15"));
            message.setVisible(true);
        }
    }
}
