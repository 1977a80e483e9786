package com.garverel.axialfinance.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The Help menu's About box and problem report, as MainMenuBar opens them; the report goes to the
 * support server of the stand-ins.
 */
class HelpDialogsTest {

    @TempDir
    Path data;
    private String dataPath;

    @BeforeEach
    void storeLicence() throws Exception {
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // ContexteBourse holds static state shared across tests, so the previous path is kept for
        // restore().
        dataPath = ContexteBourse.getDataPath();
        ContexteBourse.setDataPath(data.toString() + "/");
        // The first line is the licence key and the second the holder's name; the About test
        // expects both as label texts.
        Files.write(data.resolve("license.key"), List.of("NOT-A-KEY-42", "Jeanne Martin"));
        // The Help menu lives in the main window, which the dialogs are centred on.
        SwingUtilities.invokeAndWait(() -> ContexteBourse.setPlatform(new MainFrame() {
            // An empty initialize lets the frame be created without running its usual setup.
            @Override
            protected void initialize() {
            }
        }));
    }

    @AfterEach
    void restore() throws Exception {
        ContexteBourse.setDataPath(dataPath);
        SwingUtilities.invokeAndWait(() -> {
            // Disposing every window, dialogs included, keeps showing() in a later test from
            // finding a leftover.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            ContexteBourse.setPlatform(null);
        });
    }

    /**
     * Walks the tree depth-first. A match that is also a container is searched as well, so nested
     * matches are all collected.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s in all), for a showing window of the type.
     * Returns null on timeout, which the caller's assertNotNull reports.
     */
    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    void aboutShowsTheLicenceHolderAndNumber() throws Exception {
        // The dialog is shown later on the event thread, and the test thread finds it by polling
        // with showing().
        SwingUtilities.invokeLater(() -> new AboutDialog().display());
        DialogFrame about = showing(DialogFrame.class);
        assertNotNull(about);

        List<String> texts = new ArrayList<>();
        // Label texts are read on the event thread.
        SwingUtilities.invokeAndWait(() -> find(about, JLabel.class).forEach(label -> texts.add(label.getText())));
        assertTrue(texts.contains("Jeanne Martin"), texts.toString());
        assertTrue(texts.contains("NOT-A-KEY-42"), texts.toString());
    }

    @Test
    void problemReportIsSentWithTheLicenceAndTheDiagnostics(@TempDir Path servers) throws Exception {
        try (StandIns standIns = StandIns.start(servers)) {
            // A list serves as the holder because the lambda can only capture effectively final
            // variables.
            List<IssueReportDialog> dialog = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                dialog.add(new IssueReportDialog());
                dialog.get(0).setVisible(true);
                // The send button is matched by its localized label, and orElseThrow fails the
                // test if it is absent.
                find(dialog.get(0), AbstractButton.class).stream()
                        .filter(button -> Messages.getLocalizedString("verb.send").equals(button.getText()))
                        .findFirst().orElseThrow().doClick();
            });

            // The support server keeps each report, one file a field.
            Path report = servers.resolve("web/support.vendor.example/reports/1");
            List<String> fields = List.of("licence", "thread-dump.txt", "logs.zip");
            // Waits up to 600 × 100 ms, one minute, for all three field files to exist.
            for (int i = 0; i < 600 && !fields.stream().allMatch(field -> Files.exists(report.resolve(field))); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(report.resolve("logs.zip")), "no report reached the support server");
            assertTrue(Files.exists(report.resolve("thread-dump.txt")));
            // The licence field must hold the first line of the licence file.
            assertEquals("NOT-A-KEY-42", Files.readString(report.resolve("licence")));
        }
    }
}
