/*
 * Drives the demo login window against a service address where nothing listens. It first checks
 * that LicenceValidator reports an error directly. It then builds the window on the event thread,
 * types a padded code and clicks validate. Finally it asserts that a visible label shows the
 * service message and that LicenseStore holds no key. It changes process-wide state (data path,
 * component manager, remoting.root) and restores only the property.
 */
package com.garverel.axialfinance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.commun.i18n.Messages;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.LicenceValidator;
import com.garverel.axialfinance.persistence.LicenseStore;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The demo login checks the typed code with the trial service; when the service cannot be
 * reached it says so and stores no code.
 */
class LoginFrameTest {

    @TempDir
    Path dataFolder;

    @Test
    void aDemoCodeThatCannotBeCheckedIsNotStored() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        int closedPort;
        // Port 0 makes the system pick a free port. Closing the socket at once leaves an address
        // where nothing listens, so calls to the service fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Saved so the finally block can restore the caller's value, or clear the property if it
        // was unset.
        String previous = System.getProperty("remoting.root");
        System.setProperty("remoting.root", "http://localhost:" + closedPort + "/services/");
        try {
            assertEquals(LicenceValidator.STATUS_ERROR, LicenceValidator.checkTrialCode("PERCEVAL0001"));

            // The one-element array lets the lambda running on the event thread hand the frame
            // back to the test thread.
            LoginFrame[] frame = new LoginFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new LoginFrame("DemoCode", LicenceValidator.STATUS_NO_CODE));
            JTextField key = find(frame[0].getContentPane(), JTextField.class).get(0);
            AbstractButton validate = null;
            // Buttons are matched by their localized text, so the test follows the current locale.
            // When several match, the last one found is kept.
            for (AbstractButton b : find(frame[0].getContentPane(), AbstractButton.class)) {
                if (b.getText().contains(Messages.getLocalizedString("verb.validate"))) {
                    validate = b;
                }
            }
            AbstractButton button = validate;
            SwingUtilities.invokeAndWait(() -> {
                // The code is typed and submitted within the same event-thread task, so the click
                // sees the new text.
                key.setText(" PERCEVAL0001 ");
                button.doClick();
            });

            // Labels are read after invokeAndWait returns, so this holds only if the click handler
            // updated the label during that same event-thread task.
            boolean told = false;
            for (JLabel label : find(frame[0].getContentPane(), JLabel.class)) {
                told |= label.isVisible() && label.getText().contains(Messages.getLocalizedString("lib.demo.15"));
            }
            assertTrue(told);
            assertNull(LicenseStore.getInstance().readKey());
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        } finally {
            if (previous == null) {
                System.clearProperty("remoting.root");
            } else {
                System.setProperty("remoting.root", previous);
            }
        }
    }

    /**
     * Walks the whole tree depth first, parents before children. A match is still searched inside
     * when it is itself a Container, which every Swing JComponent is.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
