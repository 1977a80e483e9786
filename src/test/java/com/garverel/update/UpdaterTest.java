/*
 * Runs Updater and CommoditiesUpdater as child JVMs in a temporary installation folder, against
 * web sites served by StandIns. It then checks the files they leave: the new descriptor and jars,
 * deleted jars, folder permissions, and the mark that Launched writes once started. Files are
 * placed on the sites with put, and descriptors are built with jnlp. Other tests call Changelog,
 * ResourcesUpdater and URLResource in process. They cover HTML written from a changelog, the
 * update message per variant, a download stopped by a failed file, and a check that is retried
 * after failing.
 */
package com.garverel.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The two updaters run as the separate programs they are (their own JVM, in an installation
 * folder, with the settings of the stand-ins), against the update sites of the stand-ins; the
 * launched application is {@link Launched}.
 */
class UpdaterTest {

    /** Stands in for the application that the JNLP names: it leaves a mark in its working folder. */
    public static class Launched {
        /**
         * Runs in the child JVM whose working folder is the installation, so the relative path
         * lands there; exit then ends that JVM with status 0.
         */
        public static void main(String[] args) throws IOException {
            Files.writeString(Path.of("launched.txt"), "launched");
            System.exit(0);
        }
    }

    /**
     * Started before and closed after each test, serving the files kept in the servers folder.
     */
    private StandIns standIns;

    /**
     * Both folders are new for each test.
     */
    @TempDir
    Path install;
    @TempDir
    Path servers;

    @BeforeEach
    void startStandIns() throws Exception {
        standIns = StandIns.start(servers);
    }

    @AfterEach
    void stopStandIns() {
        standIns.close();
    }

    /** Puts a file on an update site of the stand-ins. */
    private Path put(String url, byte[] content) throws IOException {
        // A URL with host h and path /p/a.jar is stored as web/h/p/a.jar under the servers folder,
        // where the sites' files are kept.
        URI uri = URI.create(url);
        Path file = servers.resolve("web/" + uri.getHost() + uri.getPath());
        Files.createDirectories(file.getParent());
        return Files.write(file, content);
    }

    /**
     * Builds a descriptor naming one main jar, an axial.version property and Launched as the main
     * class; codebase and href are inserted as given, unescaped.
     */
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

    /**
     * Starts the program with the test's own java and classpath, adds the web host options of
     * StandIns and then the extra options. It runs in the installation folder with all output
     * merged into console.txt. AXIALDEV is removed from the child's environment. A run longer than
     * 90 s fails the test; otherwise the exit status is returned.
     */
    private int run(Class<?> program, String... jvmOptions) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(standIns.getWebHosts().jvmOptions());
        command.addAll(List.of(jvmOptions));
        command.add(program.getName());
        ProcessBuilder builder = new ProcessBuilder(command).directory(install.toFile())
                .redirectErrorStream(true).redirectOutput(install.resolve("console.txt").toFile());
        builder.environment().remove("AXIALDEV");
        Process process = builder.start();
        assertTrue(process.waitFor(90, TimeUnit.SECONDS), "the updater did not end");
        return process.exitValue();
    }

    /**
     * Used as the assertion message, so a failure shows what the child printed.
     */
    private String console() throws IOException {
        return Files.readString(install.resolve("console.txt"));
    }

    @Test
    void updaterDownloadsWhatTheNewDescriptorListsAndLaunchesItsMainClass() throws Exception {
        String codebase = "https://update.northwind.example/beta/expert";
        byte[] jar = "new jar".getBytes(StandardCharsets.UTF_8);
        // The new descriptor differs from the installed one only in its version, 2.0 instead of
        // 1.0.
        String newDescriptor = jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "2.0");
        put(codebase + "/axialfinance-expert.jnlp", newDescriptor.getBytes(StandardCharsets.UTF_8));
        put(codebase + "/lib/axialfinance-expert.jar", jar);
        // The changelog sits under changes/en, matching the English language the updater is
        // started with.
        put(codebase + "/changes/en/changelog.md", "# 2.0\n\n## New\n\n- thing\n".getBytes(StandardCharsets.UTF_8));
        // installed: the old descriptor, whose codebase is the update site, an old jar, and a jar
        // that the new descriptor no longer lists
        Files.writeString(install.resolve("axialfinance-expert.jnlp"),
                jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "1.0"));
        Files.createDirectories(install.resolve("lib"));
        Files.writeString(install.resolve("lib/axialfinance-expert.jar"), "old jar");
        Files.writeString(install.resolve("lib/obsolete.jar"), "obsolete");

        // Exit status 0 is expected; if it is not 0, the console output becomes the failure
        // message.
        assertEquals(0, run(Updater.class, "-Duser.language=en"), console());

        assertEquals(newDescriptor, Files.readString(install.resolve("axialfinance-expert.jnlp")));
        assertArrayEquals(jar, Files.readAllBytes(install.resolve("lib/axialfinance-expert.jar")));
        assertFalse(Files.exists(install.resolve("lib/obsolete.jar")), "jars the descriptor drops are deleted");
        assertEquals("launched", Files.readString(install.resolve("launched.txt")), console());
    }

    @Test
    void commoditiesUpdaterTakesItsSiteFromJnlpCodebase() throws Exception {
        byte[] jar = "agritel".getBytes(StandardCharsets.UTF_8);
        String codebase = "https://commodities.vendor.example/";
        put(codebase + "axialfinance-agritel.jnlp",
                jnlp(codebase, "axialfinance-agritel.jnlp", "lib/agritel.jar", "1.0").getBytes(StandardCharsets.UTF_8));
        put(codebase + "lib/agritel.jar", jar);

        // The commodities updater gets its site only from the jnlp.codebase property; no
        // descriptor is installed beforehand.
        assertEquals(0, run(CommoditiesUpdater.class, "-Djnlp.codebase=" + codebase), console());

        assertArrayEquals(jar, Files.readAllBytes(install.resolve("lib/agritel.jar")));
        assertEquals("launched", Files.readString(install.resolve("launched.txt")), console());
    }

    @Test
    void commoditiesUpdaterLeavesTheInstallFolderClosedToOtherUsers() throws Exception {
        String codebase = "https://commodities.vendor.example/";
        put(codebase + "axialfinance-agritel.jnlp",
                jnlp(codebase, "axialfinance-agritel.jnlp", "lib/agritel.jar", "1.0").getBytes(StandardCharsets.UTF_8));
        put(codebase + "lib/agritel.jar", "agritel".getBytes(StandardCharsets.UTF_8));

        assertEquals(0, run(CommoditiesUpdater.class, "-Djnlp.codebase=" + codebase), console());

        // Needs a POSIX file system: getPosixFilePermissions throws UnsupportedOperationException
        // on others.
        assertFalse(Files.getPosixFilePermissions(install).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    void updaterKeepsTheInstalledDescriptorWhenTheNewOneNeedsANewerJava() throws Exception {
        String codebase = "https://update.northwind.example/beta/expert";
        String installed = jnlp(codebase, "axialfinance-expert.jnlp", "lib/axialfinance-expert.jar", "1.0");
        // This descriptor also raises its java version requirement from 1.8+ to 1.99+.
        put(codebase + "/axialfinance-expert.jnlp", jnlp(codebase, "axialfinance-expert.jnlp",
                "lib/axialfinance-expert.jar", "2.0").replace("1.8+", "1.99+").getBytes(StandardCharsets.UTF_8));
        put(codebase + "/lib/axialfinance-expert.jar", "new jar".getBytes(StandardCharsets.UTF_8));
        Files.writeString(install.resolve("axialfinance-expert.jnlp"), installed);
        Files.createDirectories(install.resolve("lib"));
        Files.writeString(install.resolve("lib/axialfinance-expert.jar"), "old jar");

        assertEquals(0, run(Updater.class), console());

        // Descriptor and jar keep their installed content, yet the application is still launched.
        assertEquals(installed, Files.readString(install.resolve("axialfinance-expert.jnlp")));
        assertEquals("old jar", Files.readString(install.resolve("lib/axialfinance-expert.jar")));
        assertTrue(Files.exists(install.resolve("launched.txt")), console());
    }

    @Test
    void changelogMainWritesTheWebPageBesideEachFile(@TempDir Path dir) throws Exception {
        Path fr = Files.createDirectories(dir.resolve("changes/fr"));
        // A heading with a date, one tagged item with bold text, and one untagged item.
        Files.writeString(fr.resolve("changelog.md"),
                "# Axial Finance 2.0 (2024-03-01)\n\n## Nouveautés\n\n- [E] **graphique** amélioré\n- commun\n");

        // main takes the Markdown path and writes changelog.html in the same folder.
        Changelog.main(new String[] { fr.resolve("changelog.md").toString() });

        String html = Files.readString(fr.resolve("changelog.html"));
        // The product name in the heading is expected to be replaced by "Version" and its date
        // written out in words.
        assertTrue(html.contains("<h2>Version 2.0 (1er mars 2024)</h2>"), html);
        // [E] becomes the expert class and ** pairs become <b> tags.
        assertTrue(html.contains("<li class=\"expert\"><b>graphique</b> amélioré</li>"), html);
        assertTrue(html.contains("<li>commun</li>"), html);
    }

    @Test
    void updateMessageKeepsTheItemsOfTheVariantUpToTheFirstBreak() {
        // Two versions separated by a --- line; the version heading itself gives no h2 in either
        // expected message.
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
    void aFailedDownloadStopsTheUpdateAndIsReported(@TempDir Path dir) throws IOException {
        String root = "https://update.northwind.example/app/";
        Path a = put(root + "a.jar", "a".getBytes(StandardCharsets.UTF_8));
        put(root + "b.jar", "b".getBytes(StandardCharsets.UTF_8));
        // Resources are downloaded into this folder.
        ResourcesUpdater updater = new ResourcesUpdater(dir.toFile());
        updater.addResource(new URLResource(root, "a.jar", 0));
        updater.addResource(new URLResource(root, "b.jar", 0));
        assertTrue(updater.hasUpdates());
        // 2 agrees both with the number of resources and with their 1 + 1 bytes.
        assertEquals(2, updater.getUpdateLength());

        // a.jar is removed from the site after the check, so its download is the one to fail.
        Files.delete(a);
        List<DownloadEvent> errors = new ArrayList<>();
        // update reports the failure to error and returns false, as the assertions below expect.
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

    @Test
    void aResourceWhoseFirstCheckFailedIsAskedForAgain(@TempDir Path dir) throws IOException {
        String root = "https://update.northwind.example/app/";
        // The installed copy holds "old", 3 bytes.
        File installed = Files.writeString(dir.resolve("a.jar"), "old").toFile();
        URLResource resource = new URLResource(root, "a.jar", 0);
        // not yet on the site: the check fails
        assertThrows(HttpException.class, () -> resource.isContentChanged(installed));

        // Once the file is on the site, the same resource object is checked again and finds
        // different content.
        put(root + "a.jar", "new".getBytes(StandardCharsets.UTF_8));
        assertTrue(resource.isContentChanged(installed));
        // 3 is the length of "new" in UTF-8 bytes.
        assertEquals(3, resource.getContentLength());
    }
}
