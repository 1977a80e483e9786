/*
 * DailyFileHandler writes log records to a file named prefix + today's ISO date + suffix in the
 * given folder. The test logger is cut off from its parent handlers and cleared of its own, so the
 * file gets only the two records logged here. Each line must hold the date and time, the level,
 * the logger name in brackets and the message with its {0} argument filled in.
 */
package com.garverel.commun.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's log set-up: one file a day, named so that Start's cleaning of old logs finds it.
 */
class DailyFileHandlerTest {

    @TempDir
    Path logDirectory;

    @Test
    void writesEachRecordToTodaysFileWithItsTimeLevelAndLogger() throws Exception {
        Logger logger = Logger.getLogger("com.garverel.test.daily");
        // Without this the records would also go to the root logger's handlers.
        logger.setUseParentHandlers(false);
        LoggerUtils.removeHandlers(logger);
        DailyFileHandler handler = new DailyFileHandler(logDirectory.toString(), "axial-", ".log");
        logger.addHandler(handler);

        logger.log(Level.WARNING, "Premier message {0}", "ok");
        logger.info("Second message");
        // The handlers are taken off the logger before the file is read back.
        LoggerUtils.removeHandlers(logger);

        // LocalDate.toString gives the yyyy-MM-dd form, the same date part the handler puts
        // between prefix and suffix.
        File file = new File(logDirectory.toFile(), "axial-" + LocalDate.now() + ".log");
        assertEquals(file, handler.getFile());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d WARNING \\[com.garverel.test.daily\\] Premier message ok"), lines.get(0));
        assertTrue(file.getName().contains(".log"));
    }
}
