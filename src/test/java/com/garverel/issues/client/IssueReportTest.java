/*
 * Each test starts local servers with StandIns.start in its own folder, and those servers save
 * every report they receive as one file per field. The client window is built and closed on the
 * Swing event thread. The report is sent from the test thread, and the saved fields of report 1
 * are checked: the licence, the zip of logs, the connectivity text and the gzip listing of the
 * installation. The other tests cover an HTTP error, the include and exclude patterns of
 * ArchiveReportElement, and CommandRunner's output.
 */
package com.garverel.issues.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.issues.client.elements.ArchiveReportElement;
import com.garverel.issues.client.elements.CommandRunner;
import com.garverel.issues.client.form.Attachment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The support upload goes to the support server of the stand-ins, which keeps each report, and the
 * connectivity checks to the stand-ins' own port (the settings the stand-ins set).
 */
class IssueReportTest {

    /**
     * The installation folder whose files the report picks up.
     */
    @TempDir
    Path install;
    /**
     * The folder where the started servers keep what they receive.
     */
    @TempDir
    Path servers;
    private StandIns standIns;

    /**
     * The servers start fresh for each test, so the report a test sends is always number 1.
     */
    @BeforeEach
    void startStandIns() throws Exception {
        standIns = StandIns.start(servers);
    }

    @AfterEach
    void stopStandIns() {
        standIns.close();
    }

    /** A field of the first report the support server received. */
    private byte[] received(String name) throws IOException {
        // Each field of the received report is a file named after the field, under the folder of
        // report 1.
        return Files.readAllBytes(servers.resolve("web/support.vendor.example/reports/1").resolve(name));
    }

    /**
     * Names are sorted in natural order so the check does not depend on the order of entries in
     * the zip.
     */
    private static List<String> zipEntries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                names.add(entry.getName());
            }
        }
        names.sort(null);
        return names;
    }

    @Test
    void supportToolSendsTheFormTheLicenceAndTheLogsOfTheChosenInstallation() throws Exception {
        // A log and a licence, which go into logs.zip, and notes.txt, which must appear only in
        // the listing of the installation folder.
        Files.writeString(install.resolve("axialfinance.log"), "log line");
        Files.writeString(install.resolve("license.key"), "1234567890123456\n");
        Files.writeString(install.resolve("notes.txt"), "not sent");

        IssueReportClient client = new IssueReportClient();
        // invokeAndWait blocks until start has run on the event thread, so the content pane exists
        // when the panel is read.
        SwingUtilities.invokeAndWait(client::start);
        IssueReportPanel panel = (IssueReportPanel) client.getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> panel.setDirectory(install.toString()));
        try {
            // Runs on the test thread; dispose sits in finally so the window is released even when
            // sending throws.
            client.sendReport();
        } finally {
            SwingUtilities.invokeAndWait(client::dispose);
        }

        // The licence field holds the file's text without its trailing newline, read back as
        // ISO-8859-1 bytes.
        assertEquals("1234567890123456", new String(received("licence"), StandardCharsets.ISO_8859_1));
        assertEquals(List.of("axialfinance.log", "license.key"), zipEntries(received("logs.zip")));
        String connectivity = new String(received("connectivity.txt"));
        assertTrue(connectivity.contains("127.0.0.1"), connectivity);
        try (GZIPInputStream listing = new GZIPInputStream(new ByteArrayInputStream(received("installdir.gz")))) {
            assertTrue(new String(listing.readAllBytes()).contains("notes.txt"));
        }
    }

    @Test
    void anErrorAnswerFailsTheSending() {
        // An address with no page behind it: send must throw an IOException whose message carries
        // the 404 status.
        IssueReport report = new IssueReport("https://support.vendor.example/action/noSuchPage");
        report.setDescription("description");
        IOException error = assertThrows(IOException.class, report::send);
        assertTrue(error.getMessage().contains("404"), error.getMessage());
    }

    @Test
    void archiveLeavesOutExcludedNamesEvenWhenIncluded() throws Exception {
        for (String name : new String[] { "a.log", "b.log", "trace.log", "hello.data" }) {
            Files.writeString(install.resolve(name), name);
        }
        // Included "*.log" and "hello.?ata" match a.log, b.log, trace.log and hello.data; excluded
        // "trace*" removes trace.log even though it is included.
        Attachment archive = new ArchiveReportElement("logs", install.toFile(), "*.log,hello.?ata", "trace*").getContent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        archive.write(bytes);

        assertEquals("application/zip", archive.getContentType());
        assertEquals(List.of("a.log", "b.log", "hello.data"), zipEntries(bytes.toByteArray()));
    }

    @Test
    void commandRunnerKeepsTheOutputOfTheLastCommandAndFailsOnAMissingOne() throws Exception {
        // The command's error output is expected after its standard output in the same text; sh
        // and echo must be on the path.
        CommandRunner runner = new CommandRunner();
        runner.exec("sh", "-c", "echo first; echo err >&2");
        assertEquals("first\nerr\n", runner.getOutput());
        // A new exec replaces the output of the previous command.
        runner.exec("echo", "second");
        assertEquals("second\n", runner.getOutput());
        assertThrows(IOException.class, () -> runner.exec("no-such-command-here"));
    }
}
