/*
 * Runs every 30 seconds under ScheduledService and, when the ThreadMXBean reports deadlocked
 * threads, logs those threads and then a full thread dump through ThreadDumps.
 */
package com.garverel.commun.b;

import com.garverel.commun.ThreadDumps;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Un service qui s'assure que l'application n'a pas de situation d'interblocage.
 */
public class DeadlockHunter extends ScheduledService {

    @Override
    public String getName() {
        return "Deadlock Hunter";
    }

    @Override
    protected void runTask() throws Exception {

        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        // Monitoring is switched on at each run and then read back; if the JVM reports it off or
        // unsupported, the run only logs a warning.
        bean.setThreadContentionMonitoringEnabled(true);

        if (!bean.isThreadContentionMonitoringEnabled() || !bean.isThreadContentionMonitoringSupported()) {
            logger.warning("Détection des interblocages impossible");
            return;
        }

        if (ThreadDumps.hasDeadlockedThreads()) {
            ThreadDumps.logDeadlocks(logger);
            // Log full thread dump to help troubleshoot.
            ThreadDumps.dumpAllThreads(logger);
        }
    }

    @Override
    public int getPeriodMillis() {
        return 30 * 1000;
    }
}
