package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the database dump that DataArchive uploads and restores. */
class DatabaseSyncTest {

    @TempDir
    Path dataFolder;

    private static int count(HsqlDatabase database, String sql) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void update(HsqlDatabase database, String sql) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    private HsqlDatabase database;

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void aDumpRestoresTheUserDataItHeld() throws Exception {
        database = FreshDatabase.open(dataFolder);
        update(database, "INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES ('Favoris', 1, 1, 0)");
        update(database, "INSERT INTO LISTE_PERSO_STOCK (LISTE_ID, ID_STOCK) VALUES (1, 101)");
        File dump = dataFolder.resolve("hello.script.sync").toFile();
        database.exportTo(dump);

        update(database, "DELETE FROM LISTE_PERSO_STOCK");
        update(database, "DELETE FROM LISTE_PERSO");
        update(database, "INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES ('Autre', 2, 1, 0)");

        database.importFrom(dump);

        assertEquals(1, count(database, "SELECT COUNT(*) FROM LISTE_PERSO WHERE NOM = 'Favoris'"));
        assertEquals(0, count(database, "SELECT COUNT(*) FROM LISTE_PERSO WHERE NOM = 'Autre'"));
        assertEquals(1, count(database, "SELECT COUNT(*) FROM LISTE_PERSO_STOCK"));
    }
}
