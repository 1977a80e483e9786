/*
 * Writes JVM thread diagnostics to a java.util.logging Logger using the platform ThreadMXBean.
 * hasDeadlockedThreads and logDeadlocks both query findDeadlockedThreads. logDeadlocks and
 * dumpAllThreads print each thread through logThreadInfo in a jstack-like layout: a header line, a
 * state line, one line per stack frame, then a blank line. logUncaughtExceptions installs a
 * JVM-wide handler, and logLiveThreads lists threads.
 */
package com.garverel.commun;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe qui regroupe des méthodes utilitaires pour gérer des thread dumps.
 */
public class ThreadDumps {

    public static void logUncaughtExceptions(Logger logger) {
        // Becomes the handler for every thread that has none of its own, so an uncaught exception
        // is logged at SEVERE with the thread name and the stack trace.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (t, e) ->
                logger.log(Level.SEVERE, "Exception in thread \"" + t.getName() + "\" ", e);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public static boolean hasDeadlockedThreads() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long[] threadIds = bean.findDeadlockedThreads(); // Returns null if no threads are deadlocked.
        // A non-empty array means at least one cycle of threads waiting on each other's monitors
        // or synchronizers.
        return threadIds != null && threadIds.length > 0;
    }

    public static void logLiveThreads(Logger logger) {
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only live non-daemon threads are listed, since these are the ones that keep the
                // JVM from exiting.
                if (!thread.isDaemon() & thread.isAlive()) {
                    logger.info("Thread: " + thread.toString() + " (" + thread.getClass().getSimpleName() + ")");
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void logThreadInfo(ThreadInfo threadInfo, Logger logger) {
        Formatter fmt = new Formatter();
        Object[] tab = new Object[2];
        tab[0] = threadInfo.getThreadName();
        tab[1] = threadInfo.getThreadId();
        // The id is printed as eight hex digits, so thread id 17 gives tid=0x00000011; the
        // suspended and native words appear only when those flags are set.
        logger.info(fmt.format("\"%s\" tid=0x%08x "+ (threadInfo.isSuspended() ? "suspended" : "") +" " + (threadInfo.isInNative() ? "native" : ""), tab).toString());
        StringBuilder sb = new StringBuilder();
        sb.append("State: ");
        sb.append(threadInfo.getThreadState().name());
        if (threadInfo.getLockName() != null) {
            sb.append(" on ");
            sb.append(threadInfo.getLockName());
        }
        // ThreadInfo reports -1 and null when no other thread owns the awaited lock, so the owner
        // part appears only for a contended lock.
        if (threadInfo.getLockOwnerId() != -1 || threadInfo.getLockOwnerName() != null) {
            sb.append(" (owner: [").append(threadInfo.getLockOwnerId()).append("] ").append(threadInfo.getLockOwnerName()).append(")");
        }
        logger.info(sb.toString());
        for (StackTraceElement lineNumber : threadInfo.getStackTrace()) {
            logger.info("\tat " + lineNumber);
        }
        logger.info("");
    }

    /**
     * Affichage du dump de tous les threads.
     */
    public static void dumpAllThreads(Logger logger) {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();

        logger.info("Full thread dump " + runtime.getVmName() + " (" + runtime.getVmVersion() + "):");
        logger.info("");

        long[] threadLongs = bean.getAllThreadIds();
        for (long threadLong : threadLongs) {
            // Integer.MAX_VALUE asks for the whole stack; null comes back for a thread that ended
            // after getAllThreadIds took its snapshot.
            ThreadInfo threadInfo = bean.getThreadInfo(threadLong, Integer.MAX_VALUE);
            if (threadInfo != null) {
                logThreadInfo(threadInfo, logger);
            }
        }

        logger.info("");
    }

    public static void logDeadlocks(Logger logger) {
        logger.warning("Interblocaque détecté :");
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long[] threadLongs = bean.findDeadlockedThreads();
        for (long threadLong : threadLongs) {
            logThreadInfo(bean.getThreadInfo(threadLong, Integer.MAX_VALUE), logger);
        }
        logger.info("");
    }
}
