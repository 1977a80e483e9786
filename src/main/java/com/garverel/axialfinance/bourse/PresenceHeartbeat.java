/*
 * A scheduled service that reports the running client to a remote presence service every 60000 ms.
 * Each report carries a service name built from the platform and license, a user name, and
 * properties describing OS, architecture, Java version, locale, start time, monitors and physical
 * memory. Runs are skipped when the "dev" or "support" system property is "true". Unknown-host and
 * no-route failures are swallowed, so an offline machine raises no error each period; other
 * runtime failures propagate to ScheduledService.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.b.ScheduledService;
import com.garverel.webdata.service.PresenceService;
import com.garverel.webdata.service.ServiceFactory;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class PresenceHeartbeat extends ScheduledService {

    @Override
    public String getName() {
        return "Service de présence";
    }

    @Override
    public int getPeriodMillis() {
        return 60000;
    }

    @Override
    protected void runTask() throws Exception {
        // Only the exact string "true" skips a run.
        if ("true".equals(System.getProperty("dev"))) {
            return;
        }

        if ("true".equals(System.getProperty("support"))) {
            return;
        }

        try {
            final PresenceService presenceService = ServiceFactory.getInstance().create(PresenceService.class);
            presenceService.notifyPresence(buildServiceName(), getUserName(), buildProperties());
        } catch (final RuntimeException e) {
            // The root cause is inspected because the network exception may arrive wrapped in
            // another exception. Only UnknownHostException and NoRouteToHostException are
            // silenced; any other cause, such as a refused connection, is rethrown.
            final Throwable rootCause = ExceptionUtils.getRootCause(e);

            if (rootCause instanceof UnknownHostException || rootCause instanceof NoRouteToHostException) {
                return;
            }

            throw e;
        }
    }

    private String getUserName() {
        final String userName;

        // On the platform build the name comes from a system property; otherwise it comes from the
        // stored license.
        if (PlatformInfo.isPlatform())
            userName = System.getProperty("jnlp.fortuneo.username");
        else
            userName = new LicenseStore().readLicense().getName();

        return userName;
    }

    private String buildServiceName() {
        if (PlatformInfo.isPlatform()) {
            return "livetrader";
        }

        final LicenseStore licenseStore = new LicenseStore();
        // For a non-platform build with version V and a demo account the result is
        // "axialfinance-V-demo". The license flag is checked first, and both demo checks add the
        // same suffix.
        String serviceName = "axialfinance-" + PlatformInfo.getVersion();

        if (licenseStore.readLicense().isPerceval()) {
            serviceName += "-perceval";
        } else if (PlatformInfo.isDemoAccount()) {
            serviceName += "-demo";
        } else if (PlatformInfo.isDemo()) {
            serviceName += "-demo";
        }

        return serviceName;
    }

    private Properties buildProperties() {
        final Properties properties = new Properties();

        final String patch = System.getProperty("sun.os.patch.level");
        // The patch level replaces os.version only when present and not "unknown".
        properties.setProperty("os", System.getProperty("os.name") + " " + ((patch == null || "unknown".equals(patch)) ? System.getProperty("os.version") : patch));
        properties.setProperty("arch", getArch());

        properties.setProperty("java", System.getProperty("java.version"));

        final Locale locale = Locale.getDefault();
        properties.setProperty("locale", String.valueOf(locale));
        // The start time is omitted when that system property is absent.
        final String startTime = System.getProperty("jnlp.axial.startTime");

        if (startTime != null) {
            properties.setProperty("startTime", startTime);
        }

        final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] screenDevices = graphicsEnvironment.getScreenDevices();
        properties.setProperty("monitorCount", String.valueOf(screenDevices.length));

        // Monitor sizes are joined by spaces, e.g. "1920x1080 2560x1440", and the trailing space
        // is trimmed. With no screen devices this gives "" and monitorCount "0".
        String monitorSize = "";

        for (final GraphicsDevice screenDevice : screenDevices) {
            monitorSize += describeMonitor(screenDevice) + " ";
        }

        properties.setProperty("monitorSize", monitorSize.trim());

        final long memory = getTotalMemory();

        // Zero means the lookup failed, so the key is left out.
        if (memory != 0L) {
            properties.setProperty("memory", String.valueOf(memory));
        }

        return properties;
    }

    private String getArch() {
        // A 32-bit JVM on Windows reports an x86 arch even on a 64-bit system. The
        // ProgramFiles(x86) variable exists only on 64-bit Windows, so its presence means x86_64.
        if (SystemUtils.IS_OS_WINDOWS && System.getProperty("os.arch").contains("x86")) {
            if (System.getenv("ProgramFiles(x86)") == null) {
                return "x86";
            }

            return "x86_64";
        }

        return System.getProperty("os.arch");
    }

    private String describeMonitor(final GraphicsDevice device) {
        final DisplayMode displayMode = device.getDisplayMode();

        if (displayMode != null) {
            return displayMode.getWidth() + "x" + displayMode.getHeight();
        }

        // Without a display mode, bounds are scaled by the default transform to approximate
        // pixels: 1280x720 at scale 1.5 gives 1920x1080.
        final Rectangle bounds = device.getDefaultConfiguration().getBounds();
        int width = bounds.width;
        int height = bounds.height;

        width = (int) (width * device.getDefaultConfiguration()
                .getDefaultTransform().getScaleX());
        height = (int) (height * device.getDefaultConfiguration()
                .getDefaultTransform().getScaleY());

        return width + "x" + height;
    }

    private long getTotalMemory() {
        try {
            final OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

            // Reflection on the runtime class reaches a getter that the java.lang.management
            // interface lacks. getTotalMemorySize is used when the class declares it, and
            // getTotalPhysicalMemorySize otherwise.
            final List methodNames = Stream.of(operatingSystemMXBean.getClass().getDeclaredMethods()).map(Method::getName).collect(Collectors.toList());
            final String methodName;

            if (methodNames.contains("getTotalMemorySize")) {
                methodName = "getTotalMemorySize";
            } else {
                methodName = "getTotalPhysicalMemorySize";
            }

            final Method method = operatingSystemMXBean.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
            final long mem = (long) method.invoke(operatingSystemMXBean);
            // Bytes to mebibytes: 17179869184 gives 16384. Any exception, including a getter not
            // declared on the runtime class itself, gives 0.
            return mem / 1024 / 1024;
        } catch (final Exception e) {
        }

        return 0;
    }

}
