/*
 * Writes small SQL scripts in ISO-8859-1 into a temporary folder and runs them with
 * DbScripts.executeScript against an in-memory HSQLDB. The first test checks that a statement
 * spread over two lines runs and that comment lines, including an indented one, are skipped. The
 * second checks that the SQLException raised by a failing statement names the script file and the
 * line of that statement.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script format that hello.sql and its updates are written in.
 */
class DbScriptsTest {

    @TempDir
    Path dir;

    /**
     * Each test passes its own name because in-memory databases live for the whole JVM: a shared
     * name would let the table of one test meet the other's.
     */
    private static Connection memoryDatabase(String name) throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        return DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "sa", "");
    }

    @Test
    void runsStatementsSpreadOverLinesAndSkipsComments() throws Exception {
        Path script = dir.resolve("schema.sql");
        // The leading comment holds semicolons. If the script were split on them before comments
        // were dropped, fragments of the comment would be run as SQL and the count would not be 2.
        Files.write(script, ("-- a comment; with a semicolon;\n"
                + "CREATE CACHED TABLE T (ID INTEGER,\n"
                + "   NOM VARCHAR(20));\n"
                + "INSERT INTO T VALUES (1, 'un');\n"
                + "  -- indented comment\n"
                + "INSERT INTO T VALUES (2, 'deux');\n").getBytes(StandardCharsets.ISO_8859_1));
        try (Connection c = memoryDatabase("scripts1")) {
            DbScripts.executeScript(script.toUri().toURL(), c);
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T");
            rs.next();
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void aFailingStatementNamesTheScriptAndItsLine() throws Exception {
        Path script = dir.resolve("hello-update-3.sql");
        Files.write(script, ("CREATE TABLE U (ID INTEGER);\n"
                + "INSERT INTO NOWHERE VALUES (1);\n").getBytes(StandardCharsets.ISO_8859_1));
        try (Connection c = memoryDatabase("scripts2")) {
            SQLException e = assertThrows(SQLException.class, () -> DbScripts.executeScript(script.toUri().toURL(), c));
            // The failing INSERT is the second line of the script, hence the ":2" after the file
            // name.
            assertTrue(e.getMessage().contains("hello-update-3.sql:2"), e.getMessage());
        }
    }
}
