/*
 * Restores a backup file into the database in two phases. First, a SAX pass reads the whole file
 * into memory as rows, keyed by upper-case table name. Then one JDBC transaction empties and
 * refills each table of the chosen scope that the file contains. doRestaure wraps restaure with a
 * file chooser, a confirmation and the result dialogs. restaure drives BackupReader and
 * insertRows, and insertRows converts each text value through toValue, using the column types read
 * from the table's metadata. Tables of the scope that the file does not contain are left
 * untouched.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.persistence.DataSourceManager;
import com.garverel.commun.i18n.Messages;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Restauration d'une sauvegarde XML écrite par SaxExporter. Pour chaque table de la portée
 * présente dans le fichier, les lignes existantes sont remplacées par celles du fichier, le tout
 * dans une seule transaction : en cas d'erreur rien n'est modifié.
 */
public class Restaure {

    private final Logger logger = Logger.getLogger(getClass().getName());

    /** Demande le fichier à restaurer et une confirmation, puis le restaure */
    public void doRestaure(int scope) {
        // The focused window, which may be null, parents every dialog so they appear over the
        // screen the user is on.
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileFilter(new FileNameExtensionFilter("XML", "xml"));
        // Cancelling or closing the chooser returns before anything is read or written.
        if (fc.showDialog(owner, Messages.getLocalizedString("verb.restore")) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        if (JOptionPane.showConfirmDialog(owner, Messages.getLocalizedString("mes.confirm"), Messages.getLocalizedString("verb.restore"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            restaure(scope, fc.getSelectedFile());
            // Les écrans ouverts gardent les anciennes données jusqu'au prochain lancement
            JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("mes.restartprog"), Messages.getLocalizedString("verb.restore"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            // Any failure, from parsing to a row refused by the database, ends here after restaure
            // has rolled back any transaction it started. String.valueOf shows "null" rather than
            // failing when the exception has no message.
            logger.log(Level.WARNING, "Restauration impossible de " + fc.getSelectedFile(), e);
            JOptionPane.showMessageDialog(owner, String.valueOf(e.getMessage()), Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Restaure les tables de la portée depuis le fichier.
     *
     * @return le nombre de lignes restaurées
     */
    public int restaure(int scope, File file) throws Exception {
        logger.info("Restauration XML (portée " + scope + ") depuis " + file);
        BackupReader reader = new BackupReader();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Les sauvegardes de SaxExporter n'ont pas de DOCTYPE : un fichier qui en déclare un (entités, DTD externe) est refusé
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The whole file is parsed before any connection is opened, so a malformed or foreign file
        // throws here and no table is touched.
        factory.newSAXParser().parse(file, reader);

        // Copied into an ArrayList because the list from Arrays.asList cannot shrink. retainAll
        // keeps the scope's order and matches names exactly against the upper-cased keys. For
        // example, scope tables [A, B, C] with only B and C in the file leave [B, C].
        List<String> tables = new ArrayList<>(Arrays.asList(SaxExporter.getTables(scope)));
        tables.retainAll(reader.rows.keySet());

        int count = 0;
        try (Connection conn = DataSourceManager.getInstance().getDataSource("hello").getConnection()) {
            // The connection's own auto-commit mode is noted so the finally block can hand it back
            // as it was found.
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                // Lignes filles effacées avant leurs parents, parents insérés avant leurs filles
                for (int i = tables.size() - 1; i >= 0; i--) {
                    try (Statement st = conn.createStatement()) {
                        // A table that appears in the file with no row element is still emptied
                        // here.
                        st.executeUpdate("DELETE FROM " + tables.get(i));
                    }
                }
                for (String table : tables) {
                    count += insertRows(conn, table, reader.rows.get(table));
                }
                conn.commit();
            } catch (Exception e) {
                // Undoes every DELETE and INSERT done so far, then rethrows so the original
                // exception reaches the caller.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        }
        logger.info(count + " lignes restaurées");
        // Sum of the rows inserted over all tables; for example, 3 rows in B and 5 in C give 8.
        return count;
    }

    /**
     * Inserts each parsed row of one table with its own prepared statement, whose column list is
     * the row's column elements in file order. Columns a row lacks are not named in the INSERT, so
     * the database fills them as it would for any omitted column. Returns the table's row count,
     * which the caller adds up.
     */
    private int insertRows(Connection conn, String table, List<Map<String, String>> rows) throws SQLException {
        // Types des colonnes de la table, par nom
        Map<String, Integer> types = new LinkedHashMap<>();
        // A query that can match no row yields the column names and JDBC types without reading
        // data. Names are upper-cased so that file columns match whatever case the driver reports.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                types.put(meta.getColumnName(i).toUpperCase(), meta.getColumnType(i));
            }
        }
        for (Map<String, String> row : rows) {
            List<String> columns = new ArrayList<>(row.keySet());
            for (String column : columns) {
                // An unknown column aborts the whole restore, through the caller's rollback,
                // rather than being skipped.
                if (!types.containsKey(column.toUpperCase())) {
                    throw new SQLException("Colonne inconnue " + table + "." + column);
                }
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (").append(String.join(",", columns)).append(") VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
                for (int i = 0; i < columns.size(); i++) {
                    // setObject receives a value already converted to the column's Java type. A
                    // text that does not parse for a numeric, date or time column throws here; for
                    // example, an empty string in an INTEGER column gives a NumberFormatException,
                    // which also leads to the rollback.
                    st.setObject(i + 1, toValue(row.get(columns.get(i)), types.get(columns.get(i).toUpperCase())));
                }
                st.executeUpdate();
            }
        }
        return rows.size();
    }

    /** Convertit le texte du fichier vers le type de la colonne */
    static Object toValue(String text, int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(text.trim());
            case Types.BIGINT:
                return Long.valueOf(text.trim());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(text.trim());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new BigDecimal(text.trim());
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(text.trim());
            case Types.DATE:
                return java.sql.Date.valueOf(text.trim());
            case Types.TIME:
                return java.sql.Time.valueOf(text.trim());
            case Types.TIMESTAMP:
                return java.sql.Timestamp.valueOf(text.trim());
            default:
                return text;
        }
    }

    /** Lit les lignes du fichier, table par table */
    private static class BackupReader extends DefaultHandler {

        /**
         * Keyed by upper-case table name in first-seen order; two table elements with the same
         * name add to one list.
         */
        private final Map<String, List<Map<String, String>>> rows = new LinkedHashMap<>();
        /**
         * Set by the root element; any element before it fails the parse.
         */
        private boolean root;
        private List<Map<String, String>> table;
        private Map<String, String> row;
        private String column;
        /**
         * Non-null only between a column's start and end, so whitespace between other elements is
         * never collected.
         */
        private StringBuilder text;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            switch (qName) {
                case SaxExporter.ROOT:
                    root = true;
                    break;
                case SaxExporter.TABLE:
                    table = rows.computeIfAbsent(attributes.getValue(SaxExporter.NAME).toUpperCase(), k -> new ArrayList<>());
                    break;
                case SaxExporter.ROW:
                    row = new LinkedHashMap<>();
                    break;
                case SaxExporter.COL:
                    // Column names keep the file's case; insertRows upper-cases them only to look
                    // up their types.
                    column = attributes.getValue(SaxExporter.NAME);
                    text = new StringBuilder();
                    break;
                default:
                    // Any element outside the four known names stops the parse, so the restore
                    // changes nothing.
                    throw new SAXException("Elément inattendu " + qName);
            }
            // Checked after the switch, so a first element that is a known name other than the
            // root is still refused.
            if (!root) {
                throw new SAXException("Ce fichier n'est pas une sauvegarde");
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (text != null) {
                // The parser may split one value over several calls, hence appending rather than
                // assigning.
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (SaxExporter.COL.equals(qName)) {
                // A column with no text gives an empty string, never null.
                row.put(column, text.toString());
                text = null;
            } else if (SaxExporter.ROW.equals(qName)) {
                // The finished row goes into the list of the table element last opened.
                table.add(row);
            }
        }
    }
}
