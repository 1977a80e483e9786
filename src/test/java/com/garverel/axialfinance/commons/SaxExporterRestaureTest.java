/*
 * Checks that SaxExporter writes every scope into one XML file and that Restaure puts back only
 * the scope it is asked for, leaving the other scopes' tables alone. It also checks that a file
 * with a bad column, a wrong root element or a document type declaration is refused without
 * changing any row. Each test starts from the rows inserted in openDatabase. The sql and value
 * helpers take a fresh connection from the database's data source on each call.
 */
package com.garverel.axialfinance.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.HsqlDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * XML backup of the personal data and its restore, scope by scope, on the program's
 * database.
 */
class SaxExporterRestaureTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;

    @BeforeEach
    void openDatabase() throws Exception {
        // The data path is set, with a trailing separator, before the database is built, so the
        // program's data path is this test's temporary folder.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        database = new HsqlDatabase("hello");
        assertTrue(database.open());
        // One row per table, linked by key: portfolio 5 holds position 7 on stock 1001, order 9
        // belongs to that position, list 3 holds stock 1001, and SOCIETE has a timestamp. The
        // order's reference carries & and <, which the XML must escape.
        sql("INSERT INTO PORTFOLIO (ID, NOM, TYPE) VALUES (5, 'PEA', 'R')",
            "INSERT INTO PORTFOLIO_POSITION (ID_POSITION, ID_PORTFOLIO, ID_STOCK, OPEN, DATEOPEN, STOPVAL) VALUES (7, 5, 1001, TRUE, 1600000000000, 12.5)",
            "INSERT INTO PORTFOLIO_ORDRE (IDORDRE, IDPOSITION, QTY, PRIX, REFERENCE) VALUES (9, 7, 100, 10.25, 'A&B <1>')",
            "INSERT INTO LISTE_PERSO (LISTE_ID, NOM, DTUPDATE, EDITABLE) VALUES (3, 'Suivi', 0, 1)",
            "INSERT INTO LISTE_PERSO_STOCK (LISTE_ID, ID_STOCK) VALUES (3, 1001)",
            "INSERT INTO SOCIETE (ID_STOCK, ANNEE_REF, DATE_MODIF) VALUES (1001, 2023, '2024-01-31 10:15:00')");
    }

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void aBackupRestoresItsScopeOnlyAndNewRowsFollowTheRestoredKeys() throws Exception {
        File backup = dataFolder.resolve("backup.xml").toFile();
        new SaxExporter().save(SaxExporter.SCOPE_ALL, backup);

        // After the backup, every portfolio-scope table is changed, a second portfolio gets a
        // generated key, and the list scope loses its stock rows.
        sql("DELETE FROM PORTFOLIO_ORDRE", "DELETE FROM PORTFOLIO_POSITION", "UPDATE PORTFOLIO SET NOM = 'changed'",
            "INSERT INTO PORTFOLIO (NOM) VALUES ('other')", "DELETE FROM LISTE_PERSO_STOCK");

        int rows = new Restaure().restaure(SaxExporter.SCOPE_PORTFOLIO, backup);

        // 3 is one row each for PORTFOLIO, PORTFOLIO_POSITION and PORTFOLIO_ORDRE.
        assertEquals(3, rows);
        assertEquals("PEA", value("SELECT NOM FROM PORTFOLIO"));
        // A count of 1 shows the 'other' portfolio added after the backup is gone, so the scope's
        // tables are replaced by the file's rows, not merged with them.
        assertEquals("1", value("SELECT COUNT(*) FROM PORTFOLIO"));
        // The reference comes back with & and < intact, so the writer's escaping and the reader's
        // unescaping match.
        assertEquals("A&B <1>", value("SELECT REFERENCE FROM PORTFOLIO_ORDRE WHERE IDPOSITION = 7"));
        assertEquals("12.5", value("SELECT STOPVAL FROM PORTFOLIO_POSITION WHERE ID_POSITION = 7"));
        // the lists are another scope: they stay as they were
        assertEquals("0", value("SELECT COUNT(*) FROM LISTE_PERSO_STOCK"));

        // A row inserted after the restore gets a key above the restored 5, so generated keys do
        // not collide with keys put back from the file.
        sql("INSERT INTO PORTFOLIO (NOM) VALUES ('new')");
        assertTrue(Integer.parseInt(value("SELECT ID FROM PORTFOLIO WHERE NOM = 'new'")) > 5);

        // 2 is the LISTE_PERSO row plus its one LISTE_PERSO_STOCK row; 1 below is the SOCIETE row.
        assertEquals(2, new Restaure().restaure(SaxExporter.SCOPE_LISTES_PERSO, backup));
        assertEquals("1001", value("SELECT ID_STOCK FROM LISTE_PERSO_STOCK WHERE LISTE_ID = 3"));
        assertEquals(1, new Restaure().restaure(SaxExporter.SCOPE_DATAFIN, backup));
        // Both sides go through Timestamp, so the check holds whatever string form the column is
        // read back in.
        assertEquals(Timestamp.valueOf("2024-01-31 10:15:00"), Timestamp.valueOf(value("SELECT DATE_MODIF FROM SOCIETE")));
    }

    @Test
    void aFileWithAnUnknownColumnChangesNothing() throws Exception {
        File bad = dataFolder.resolve("bad.xml").toFile();
        // The PORTFOLIO table is well formed, but PORTFOLIO_ORDRE names a column NOPE that the
        // table does not have.
        Files.write(bad.toPath(), ("<sauvegarde scope=\"1\"><table name=\"PORTFOLIO\"><row><col name=\"ID\">1</col></row></table>"
                + "<table name=\"PORTFOLIO_ORDRE\"><row><col name=\"NOPE\">1</col></row></table></sauvegarde>").getBytes(StandardCharsets.UTF_8));

        assertThrows(java.sql.SQLException.class, () -> new Restaure().restaure(SaxExporter.SCOPE_PORTFOLIO, bad));

        // PORTFOLIO keeps PEA and PORTFOLIO_ORDRE keeps its row, although the file's PORTFOLIO
        // table came before the bad column, so a failed restore leaves the whole scope as it was.
        assertEquals("PEA", value("SELECT NOM FROM PORTFOLIO WHERE ID = 5"));
        assertEquals("1", value("SELECT COUNT(*) FROM PORTFOLIO_ORDRE"));
    }

    @Test
    void aFileThatIsNoBackupIsRefused() throws Exception {
        File other = dataFolder.resolve("other.xml").toFile();
        // Valid XML, but its root is a table element rather than sauvegarde.
        Files.write(other.toPath(), "<table name=\"PORTFOLIO\"/>".getBytes(StandardCharsets.UTF_8));

        assertThrows(SAXException.class, () -> new Restaure().restaure(SaxExporter.SCOPE_ALL, other));
        assertEquals("1", value("SELECT COUNT(*) FROM PORTFOLIO"));
    }

    @Test
    void aFileDeclaringADocumentTypeIsRefused() throws Exception {
        // An external DTD beside the file declares an entity nom, which the file's NOM column
        // refers to.
        Files.write(dataFolder.resolve("sauvegarde.dtd"), "<!ENTITY nom \"Autre\">".getBytes(StandardCharsets.UTF_8));
        File typed = dataFolder.resolve("typed.xml").toFile();
        Files.write(typed.toPath(), ("<!DOCTYPE sauvegarde SYSTEM \"sauvegarde.dtd\"><sauvegarde scope=\"1\"><table name=\"PORTFOLIO\">"
                + "<row><col name=\"ID\">5</col><col name=\"NOM\">&nom;</col></row></table></sauvegarde>").getBytes(StandardCharsets.UTF_8));

        // The file is refused and the name stays PEA, so the entity's text never reaches the
        // table.
        assertThrows(SAXException.class, () -> new Restaure().restaure(SaxExporter.SCOPE_PORTFOLIO, typed));
        assertEquals("PEA", value("SELECT NOM FROM PORTFOLIO WHERE ID = 5"));
    }

    /**
     * Runs each statement in order through executeUpdate on one connection, so only statements
     * that return no result set belong here.
     */
    private void sql(String... statements) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.executeUpdate(statement);
            }
        }
    }

    /**
     * Returns the first column of the first row as a string, which is how counts and numbers are
     * compared above, e.g. COUNT(*) as "1".
     */
    private String value(String query) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
            rs.next();
            return rs.getString(1);
        }
    }
}
