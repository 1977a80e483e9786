package com.garverel.commun.logging;

import java.util.logging.Handler;
import java.util.logging.Logger;

public final class LoggerUtils {

    private LoggerUtils() {
    }

    /** Retire et ferme tous les handlers du logger */
    public static void removeHandlers(Logger logger) {
        // getHandlers returns an array, so removing inside the loop does not disturb the
        // iteration. Only this logger's own handlers are removed, not those of its parents.
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
            handler.close();
        }
    }
}
