package com.garverel.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two updaters run as the separate programs they are (their own JVM, in an installation
 * folder), against an update site on this machine; the launched application is {@link Launched}.
 */
class UpdaterTest {

    /** Stands in for the application that the JNLP names: it leaves a mark in its working folder. */
    public static class Launched {
        public static void main(String[] args) throws IOException {
            Files.writeString(Path.of("launched.txt"), "launched");
            System.exit(0);
        }
    }

    private final Map<String, byte[]> site = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String root;

    @TempDir
    Path install;

    @BeforeEach
    void startSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path);
            }
            byte[] body = site.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-MD5-hex", DigestUtils.md5Hex(body));
                exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopSite() {
        server.stop(0);
    }

    private static String jnlp(String codebase, String href, String jar, String version) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE jnlp PUBLIC \"-//Sun Microsystems, Inc//DTD JNLP Descriptor 6.0//EN\" \"http://java.sun.com/dtd/JNLP-6.0.dtd\">\n"
                + "<jnlp spec=\"6.0+\" codebase=\"" + codebase + "\" href=\"" + href + "\">\n"
                + "  <information><title>Axial Finance</title><vendor>Test</vendor></information>\n"
                + "  <resources>\n    <java version=\"1.8+\"/>\n"
                + "    <jar href=\"" + jar + "\" main=\"true\"/>\n"
                + "    <property name=\"axial.version\" value=\"" + version + "\"/>\n  </resources>\n"
                + "  <application-desc main-class=\"" + Launched.class.getName() + "\"/>\n</jnlp>\n";
    }

    private int run(Class<?> program, String... jvmOptions) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(jvmOptions));
        command.add(program.getName());
        ProcessBuilder builder = new ProcessBuilder(command).directory(install.toFile())
                .redirectErrorStream(true).redirectOutput(install.resolve("console.txt").toFile());
        builder.environment().remove("AXIALDEV");
        Process process = builder.start();
        assertTrue(process.waitFor(90, TimeUnit.SECONDS), "the updater did not end");
        return process.exitValue();
    }

    private String console() throws IOException {
        return Files.readString(install.resolve("console.txt"));
    }

    @Test
    void updaterDownloadsWhatTheNewDescriptorListsAndLaunchesItsMainClass() throws Exception {
        String codebase = root + "/webupdate/beta/expert";
        byte[] jar = "new jar".getBytes(StandardCharsets.UTF_8);
        String newDescriptor = jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "2.0");
        site.put("/webupdate/beta/expert/axialfinance-expert.jnlp", newDescriptor.getBytes(StandardCharsets.UTF_8));
        site.put("/webupdate/beta/expert/lib/axialfinance-expert.jar", jar);
        site.put("/webupdate/beta/expert/changes/en/changelog.md", "# 2.0\n\n## New\n\n- thing\n".getBytes(StandardCharsets.UTF_8));
        // installed: the old descriptor, whose codebase is the update site, an old jar, and a jar
        // that the new descriptor no longer lists
        Files.writeString(install.resolve("axialfinance-expert.jnlp"),
                jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "1.0"));
        Files.createDirectories(install.resolve("lib"));
        Files.writeString(install.resolve("lib/axialfinance-expert.jar"), "old jar");
        Files.writeString(install.resolve("lib/obsolete.jar"), "obsolete");

        assertEquals(0, run(Updater.class, "-Duser.language=en"), console());

        assertEquals(newDescriptor, Files.readString(install.resolve("axialfinance-expert.jnlp")));
        assertArrayEquals(jar, Files.readAllBytes(install.resolve("lib/axialfinance-expert.jar")));
        assertFalse(Files.exists(install.resolve("lib/obsolete.jar")), "jars the descriptor drops are deleted");
        assertEquals("launched", Files.readString(install.resolve("launched.txt")), console());
        assertTrue(requests.contains("GET /webupdate/beta/expert/changes/en/changelog.md"), requests.toString());
    }

    @Test
    void commoditiesUpdaterTakesItsSiteFromJnlpCodebase() throws Exception {
        byte[] jar = "agritel".getBytes(StandardCharsets.UTF_8);
        site.put("/commodities/axialfinance-agritel.jnlp",
                jnlp(root + "/commodities", "axialfinance-agritel.jnlp", "lib/agritel.jar", "1.0").getBytes(StandardCharsets.UTF_8));
        site.put("/commodities/lib/agritel.jar", jar);

        assertEquals(0, run(CommoditiesUpdater.class, "-Djnlp.codebase=" + root + "/commodities"), console());

        assertArrayEquals(jar, Files.readAllBytes(install.resolve("lib/agritel.jar")));
        assertEquals("launched", Files.readString(install.resolve("launched.txt")), console());
    }

    @Test
    void updaterKeepsTheInstalledDescriptorWhenTheNewOneNeedsANewerJava() throws Exception {
        String codebase = root + "/webupdate/beta/expert";
        String installed = jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "1.0");
        site.put("/webupdate/beta/expert/axialfinance-expert.jnlp", jnlp(codebase, "axialfinance-expert.jnlp",
                "lib/axialfinance-expert.jar", "2.0").replace("1.8+", "1.99+").getBytes(StandardCharsets.UTF_8));
        site.put("/webupdate/beta/expert/lib/axialfinance-expert.jar", "new jar".getBytes(StandardCharsets.UTF_8));
        Files.writeString(install.resolve("axialfinance-expert.jnlp"), installed);
        Files.createDirectories(install.resolve("lib"));
        Files.writeString(install.resolve("lib/axialfinance-expert.jar"), "old jar");

        assertEquals(0, run(Updater.class), console());

        assertEquals(installed, Files.readString(install.resolve("axialfinance-expert.jnlp")));
        assertEquals("old jar", Files.readString(install.resolve("lib/axialfinance-expert.jar")));
        assertTrue(Files.exists(install.resolve("launched.txt")), console());
    }

    @Test
    void changelogMainWritesTheWebPageBesideEachFile(@TempDir Path dir) throws Exception {
        Path fr = Files.createDirectories(dir.resolve("changes/fr"));
        Files.writeString(fr.resolve("changelog.md"),
                "# Axial Finance 2.0 (2024-03-01)\n\n## Nouveautés\n\n- [E] **graphique** amélioré\n- commun\n");

        Changelog.main(new String[] { fr.resolve("changelog.md").toString() });

        String html = Files.readString(fr.resolve("changelog.html"));
        assertTrue(html.contains("<h2>Version 2.0 (1er mars 2024)</h2>"), html);
        assertTrue(html.contains("<li class=\"expert\"><b>graphique</b> amélioré</li>"), html);
        assertTrue(html.contains("<li>commun</li>"), html);
    }

    @Test
    void updateMessageKeepsTheItemsOfTheVariantUpToTheFirstBreak() {
        Changelog changelog = new Changelog("# Axial Finance 2.0\n\n## Global\n\n- [G] global only\n\n"
                + "## New\n\n- [P] for all\n- [E] expert and up\n- untagged\n\n---\n\n# Axial Finance 1.0\n\n- old\n");

        // premier: the [E] and [G] items go, and with them the emptied Global section
        assertEquals("<h2>New</h2>\n<ul>\n<li>for all</li>\n<li>untagged</li>\n</ul>\n",
                changelog.toUpdateMessage("premier"));
        // global: [E] and [G] stay, [P] goes; nothing after the break
        assertEquals("<h2>Global</h2>\n<ul>\n<li class=\"global\">global only</li>\n</ul>\n<h2>New</h2>\n"
                + "<ul>\n<li class=\"expert\">expert and up</li>\n<li>untagged</li>\n</ul>\n",
                changelog.toUpdateMessage("global"));
    }

    @Test
    void aFailedDownloadStopsTheUpdateAndIsReported(@TempDir Path dir) {
        site.put("/app/a.jar", "a".getBytes(StandardCharsets.UTF_8));
        site.put("/app/b.jar", "b".getBytes(StandardCharsets.UTF_8));
        ResourcesUpdater updater = new ResourcesUpdater(dir.toFile());
        updater.addResource(new URLResource(root + "/app", "a.jar", 0));
        updater.addResource(new URLResource(root + "/app", "b.jar", 0));
        assertTrue(updater.hasUpdates());
        assertEquals(2, updater.getUpdateLength());

        site.remove("/app/a.jar");
        List<DownloadEvent> errors = new ArrayList<>();
        boolean completed = updater.update(new DownloadListener() {
            @Override
            public void update(DownloadEvent event) {
            }

            @Override
            public void error(DownloadEvent event) {
                errors.add(event);
            }

            @Override
            public void done() {
            }
        });

        assertFalse(completed);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).getThrowable() instanceof HttpException);
        assertFalse(new File(dir.toFile(), "b.jar").exists(), "nothing is downloaded after the failure");
    }
}
