/*
 * A JNLP descriptor is written to a temporary file and parsed once, with os.name and os.arch set
 * so that the platform-specific resources blocks are selected. getResources reads these properties
 * again at each call, so changing them after parsing changes the result. The original values are
 * put back in a finally block. JavaVersion.isCompatible is checked on a few version pairs.
 */
package com.garverel.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system properties this class changes are JVM-wide and are restored after use.
 */
class JNLPParserTest {

    /**
     * A resources block without os applies everywhere; the Windows block declares a runtime, a
     * native library and an overriding property; the Linux block is limited to the architectures
     * amd64 and x86_64.
     */
    private static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE jnlp PUBLIC \"-//Sun Microsystems, Inc//DTD JNLP Descriptor 6.0//EN\" \"http://java.sun.com/dtd/JNLP-6.0.dtd\">\n"
            + "<jnlp spec=\"6.0+\" codebase=\"http://localhost/app\" href=\"axialfinance-expert.jnlp\">\n"
            + "  <information><title>Axial Finance</title><vendor>Vendor</vendor></information>\n"
            + "  <resources>\n"
            + "    <java version=\"1.8+\"/>\n"
            + "    <jar href=\"lib/axialfinance-expert.jar\" main=\"true\"/>\n"
            + "    <jar href=\"lib/common.jar\"/>\n"
            + "    <property name=\"axial.version\" value=\"2.0\"/>\n"
            + "  </resources>\n"
            + "  <resources os=\"Windows\">\n"
            + "    <java version=\"17+\" href=\"https://localhost/jre-win.zip\"/>\n"
            + "    <nativelib href=\"lib/native-win.jar\"/>\n"
            + "    <property name=\"axial.version\" value=\"win\"/>\n"
            + "  </resources>\n"
            + "  <resources os=\"Linux\" arch=\"amd64 x86_64\">\n"
            + "    <nativelib href=\"lib/native-linux.jar\"/>\n"
            + "  </resources>\n"
            + "  <application-desc main-class=\"com.garverel.axialfinance.Start\"/>\n"
            + "</jnlp>\n";

    /**
     * Keeps the order of the resources as returned, so the lists below check order as well as
     * content.
     */
    private static List<String> hrefs(List<JNLPResource> resources) {
        return resources.stream().map(JNLPResource::getHref).collect(Collectors.toList());
    }

    @Test
    void blocksApplyByOperatingSystemPrefixAndExactArchitecture(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("axialfinance-expert.jnlp");
        Files.writeString(file, DESCRIPTOR);
        // Saved so that the finally block can restore them.
        String os = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.name", "Windows 10");
            System.setProperty("os.arch", "amd64");
            JNLPDescriptor jnlp = new JNLPParser().parse(file.toFile());

            assertEquals("Axial Finance", jnlp.getTitle());
            assertEquals("com.garverel.axialfinance.Start", jnlp.getMainClass());
            assertEquals("lib/axialfinance-expert.jar", jnlp.getMainJar().getHref());
            // For "Windows 10" on amd64, os "Windows" matches by prefix: the two common jars, then
            // the Windows native library; the Linux block is left out.
            assertEquals(List.of("lib/axialfinance-expert.jar", "lib/common.jar", "lib/native-win.jar"),
                    hrefs(jnlp.getResources()));
            // the first runtime declared wins; a later block's property overrides an earlier one
            assertEquals("1.8+", jnlp.getJavaVersion());
            assertEquals("win", jnlp.getProperties().getProperty("axial.version"));

            // Same descriptor, new properties: aarch64 is not in the Linux block's list, so only
            // the two common jars remain.
            System.setProperty("os.name", "Linux");
            System.setProperty("os.arch", "aarch64");
            assertEquals(List.of("lib/axialfinance-expert.jar", "lib/common.jar"), hrefs(jnlp.getResources()));
            // With false no platform filter is applied: 2 jars plus 2 native libraries gives 4;
            // the java and property entries are not counted.
            assertEquals(4, jnlp.getResources(false).size());
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("os.arch", arch);
        }
    }

    @Test
    void javaVersionsCompareTheirMinorNumber() {
        // A runtime of 17 satisfies "1.8+", 1.8.0_281 satisfies "1.8", and 1.7 falls below "1.8+".
        assertTrue(JavaVersion.isCompatible("17", "1.8+"));
        assertTrue(JavaVersion.isCompatible("1.8.0_281", "1.8"));
        assertFalse(JavaVersion.isCompatible("1.7", "1.8+"));
    }
}
