/*
 * Opens the "hello" database on an empty temporary data folder and checks that its data files
 * exist and that its revision is 1. It inserts a BROKER row and shuts down, then opens a new
 * HsqlDatabase on the same folder. Finding exactly one row proves the second open kept the data
 * rather than running the schema script again. The shutdown comes before the reopen so both
 * instances never have the files open at once.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HsqlDatabaseTest {

    @TempDir
    Path dataFolder;

    @Test
    void createsTheSchemaOnAFreshDataFolderAndReopensItWithoutRecreatingIt() throws Exception {
        // Set before the first HsqlDatabase is built, so both instances use the temporary folder.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);

        HsqlDatabase database = new HsqlDatabase("hello");
        assertTrue(database.open());
        assertTrue(database.dataFilesExist());
        assertEquals(1, database.getRevision());
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            // A single row written through the data source is the marker the reopened database
            // must still hold.
            s.executeUpdate("INSERT INTO BROKER (ID, CODE, NOM) VALUES (9, 'T', 'Test')");
        }
        database.shutdown();

        HsqlDatabase reopened = new HsqlDatabase("hello");
        assertTrue(reopened.open());
        try (Connection c = reopened.getDataSource().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM BROKER")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        reopened.shutdown();
    }
}
