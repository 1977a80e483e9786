/*
 * Drives the licence window as a user would. A LicenseCheck is built on its own thread, which
 * stays blocked while the window is open. The test finds the window by its localized title, fills
 * its fields, clicks OK and answers each message box that follows. The helpers find, button,
 * answer and await search the Swing component tree and poll every 50 ms until a window or dialog
 * shows. Afterwards the licence store is read to check that nothing was kept, and disposing the
 * frame must let the check thread end.
 */
package com.garverel.axialfinance.bourse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.commun.i18n.Messages;
import com.garverel.axialfinance.persistence.LicenseStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On a data folder with no licence the start blocks on the licence window, which refuses a
 * name under three characters and a code that fails the checksum, and stores nothing.
 */
class LicenseCheckTest {

    @TempDir
    Path dataFolder;

    @Test
    void theLicenceWindowRefusesAShortNameAndAWrongCodeAndStoresNothing() throws Exception {
        // Points the data folder at the empty temporary folder, so the licence store starts with
        // no key, as the assertion below checks.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        assertNull(LicenseStore.getInstance().readKey());

        // LicenseCheck's constructor does not return while the window is open, so it runs on its
        // own thread and the test thread stays free to drive the window.
        Thread check = new Thread(LicenseCheck::new, "licence-check");
        check.start();
        // Polls for a showing frame whose title holds the localized word for licence; await gives
        // up after about ten seconds.
        Frame frame = await(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f.getTitle().contains(Messages.getLocalizedString("word.licence"))) {
                    return f;
                }
            }
            return null;
        });
        // Fields come in depth-first tree order: the first is the name, the second the code.
        List<JTextField> fields = find(frame, JTextField.class);
        JTextField name = fields.get(0);
        JTextField code = fields.get(1);
        AbstractButton ok = button(frame, "word.ok");

        // invokeAndWait sets the text before the click. The click goes through invokeLater because
        // it opens a modal message box, and invokeAndWait would not return until that box was
        // answered.
        SwingUtilities.invokeAndWait(() -> name.setText("Al"));
        SwingUtilities.invokeLater(ok::doClick);
        // A two-character name is refused with a message box, dismissed here with OK.
        answer(frame, JOptionPane.OK_OPTION);

        SwingUtilities.invokeAndWait(() -> {
            name.setText("Alice");
            code.setText("1234567890123456");
        });
        SwingUtilities.invokeLater(ok::doClick);
        // "mes.cheklice1": the code is wrong, try again?
        answer(frame, JOptionPane.YES_OPTION);

        // After answering yes to try again, nothing is stored: the licence read back is invalid,
        // there is no key, and the window and its thread are still waiting.
        assertFalse(LicenseStore.getInstance().readLicense().isValid());
        assertNull(LicenseStore.getInstance().readKey());
        assertTrue(frame.isShowing());
        assertTrue(check.isAlive());

        // Disposing the frame ends LicenseCheck's wait; join allows its thread up to ten seconds
        // to finish.
        SwingUtilities.invokeAndWait(frame::dispose);
        check.join(10000);
        assertFalse(check.isAlive());
    }

    /**
     * Waits for a showing JDialog owned by the window that holds a JOptionPane, sets the pane's
     * value as a click on that option would, then waits for the pane to hide so the next step
     * cannot pick up the same dialog.
     */
    private static void answer(Window owner, int option) throws Exception {
        JOptionPane pane = await(() -> {
            for (Window w : owner.getOwnedWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JOptionPane> panes = find((JDialog) w, JOptionPane.class);
                    if (!panes.isEmpty()) {
                        return panes.get(0);
                    }
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        // The probe gives null while the pane still shows, so await polls until the dialog has
        // closed.
        await(() -> pane.isShowing() ? null : pane);
    }

    /**
     * Matches when the label contains the localized text rather than equals it; throws
     * AssertionError when no button matches.
     */
    private static AbstractButton button(Container root, String key) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (b.getText() != null && b.getText().contains(Messages.getLocalizedString(key))) {
                return b;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /**
     * Depth-first search that collects every component of the given type below root, each parent
     * before its children; root itself is never included.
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

    /**
     * Calls probe up to 201 times, sleeping 50 ms between the first 200 calls (about ten seconds),
     * and returns the first non-null value; if the last call still gives null, the test fails on
     * assertNotNull.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        T value = probe.get();
        assertNotNull(value);
        return value;
    }
}
