package com.garverel.issues.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.issues.client.elements.ArchiveReportElement;
import com.garverel.issues.client.elements.CommandRunner;
import com.garverel.issues.client.form.Attachment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support upload goes to a server on this machine (issue.report.url), and the connectivity
 * checks to a closed local port (issue.report.hosts, issue.report.lookup).
 */
class IssueReportTest {

    private HttpServer server;
    private final List<Map<String, byte[]>> received = new ArrayList<>();
    private int status = 200;

    @TempDir
    Path install;

    @BeforeEach
    void startSupportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/action/issueReport", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (received) {
                received.add(parts(body, type.substring(type.indexOf("boundary=") + "boundary=".length())));
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("issue.report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/action/issueReport");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("issue.report.hosts", "127.0.0.1:" + closed.getLocalPort());
        }
        System.setProperty("issue.report.lookup", "127.0.0.1");
    }

    @AfterEach
    void stopSupportServer() {
        server.stop(0);
        System.clearProperty("issue.report.url");
        System.clearProperty("issue.report.hosts");
        System.clearProperty("issue.report.lookup");
    }

    /** Form fields by name, from a multipart/form-data body. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameStart = headers.indexOf("name=\"") + "name=\"".length();
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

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
        Files.writeString(install.resolve("axialfinance.log"), "log line");
        Files.writeString(install.resolve("license.key"), "1234567890123456\n");
        Files.writeString(install.resolve("notes.txt"), "not sent");

        IssueReportClient client = new IssueReportClient();
        SwingUtilities.invokeAndWait(client::start);
        IssueReportPanel panel = (IssueReportPanel) client.getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> panel.setDirectory(install.toString()));
        try {
            client.sendReport();
        } finally {
            SwingUtilities.invokeAndWait(client::dispose);
        }

        assertEquals(1, received.size());
        Map<String, byte[]> form = received.get(0);
        assertEquals("1234567890123456", new String(form.get("licence"), StandardCharsets.ISO_8859_1));
        assertEquals(List.of("axialfinance.log", "license.key"), zipEntries(form.get("logs.zip")));
        String connectivity = new String(form.get("connectivity.txt"));
        assertTrue(connectivity.contains("127.0.0.1"), connectivity);
        try (GZIPInputStream listing = new GZIPInputStream(new ByteArrayInputStream(form.get("installdir.gz")))) {
            assertTrue(new String(listing.readAllBytes()).contains("notes.txt"));
        }
    }

    @Test
    void aServerErrorFailsTheSending() {
        status = 500;
        IssueReport report = new IssueReport();
        report.setDescription("description");
        IOException error = assertThrows(IOException.class, report::send);
        assertTrue(error.getMessage().contains("500"), error.getMessage());
    }

    @Test
    void archiveLeavesOutExcludedNamesEvenWhenIncluded() throws Exception {
        for (String name : new String[] { "a.log", "b.log", "trace.log", "hello.data" }) {
            Files.writeString(install.resolve(name), name);
        }
        Attachment archive = new ArchiveReportElement("logs", install.toFile(), "*.log,hello.?ata", "trace*").getContent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        archive.write(bytes);

        assertEquals("application/zip", archive.getContentType());
        assertEquals(List.of("a.log", "b.log", "hello.data"), zipEntries(bytes.toByteArray()));
    }

    @Test
    void commandRunnerKeepsTheOutputOfTheLastCommandAndFailsOnAMissingOne() throws Exception {
        CommandRunner runner = new CommandRunner();
        runner.exec("sh", "-c", "echo first; echo err >&2");
        assertEquals("first\nerr\n", runner.getOutput());
        runner.exec("echo", "second");
        assertEquals("second\n", runner.getOutput());
        assertThrows(IOException.class, () -> runner.exec("no-such-command-here"));
    }
}
