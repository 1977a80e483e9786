/*
 * Writes an XML backup of the personal-data tables of one scope, reading each table straight from
 * the database. The scope number picks a row of TABLES, or every row joined for SCOPE_ALL, and
 * getTables returns the tables in that order. The dialog form of save asks for the file and
 * reports success or failure. save(scope, file) opens the file and one connection and streams SAX
 * events through an indenting UTF-8 transformer. It calls writeTable once per table, and
 * writeTable turns each result row into row and col elements.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.persistence.DataSourceManager;
import com.garverel.commun.i18n.Messages;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sauvegarde XML des données personnelles (portefeuilles, données financières, listes perso,
 * objets graphiques, niveaux de supports et résistances). Chaque table de la portée est écrite
 * ligne à ligne ; Restaure relit le fichier.
 *
 * <pre>
 * &lt;sauvegarde scope="0" date="..."&gt;
 *   &lt;table name="PORTFOLIO"&gt;&lt;row&gt;&lt;col name="ID"&gt;1&lt;/col&gt;...&lt;/row&gt;&lt;/table&gt;
 * &lt;/sauvegarde&gt;
 * </pre>
 *
 * Une colonne NULL n'est pas écrite.
 */
public class SaxExporter {

    /**
     * Each scope value is an index into TABLES, so a new scope needs a row at the same position;
     * SCOPE_ALL matches the empty first row and is handled on its own in getTables.
     */
    public static final int SCOPE_ALL = 0;
    public static final int SCOPE_PORTFOLIO = 1;
    public static final int SCOPE_DATAFIN = 2;
    public static final int SCOPE_LISTES_PERSO = 3;
    public static final int SCOPE_GRAPHIQUES = 4;
    public static final int SCOPE_RESSUP = 5;

    /**
     * Element and attribute names written to the file; changing one changes the format that
     * anything reading these backups has to match.
     */
    static final String ROOT = "sauvegarde";
    static final String TABLE = "table";
    static final String ROW = "row";
    static final String COL = "col";
    static final String NAME = "name";

    /**
     * Row 0 stays empty so that row indices line up with the SCOPE constants; for SCOPE_ALL, rows
     * 1 to 5 give 10 tables in this order.
     */
    private static final String[][] TABLES = {
            {},
            {"PORTFOLIO", "PORTFOLIO_POSITION", "PORTFOLIO_ORDRE"},
            {"SOCIETE", "SOCIETE_COMPTE"},
            {"LISTE_PERSO", "LISTE_PERSO_STOCK"},
            {"OBJET_GRAPHIQUE", "OBJET_GRAPHIQUE_POINT"},
            {"NIV_RESSUP"},
    };

    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * @return les tables d'une portée, les tables parentes avant leurs lignes filles ; toutes pour
     *         SCOPE_ALL
     */
    public static String[] getTables(int scope) {
        // A scope outside 0 to 5, such as 6 or -1, throws ArrayIndexOutOfBoundsException here; the
        // array returned is the TABLES row itself, not a copy.
        if (scope != SCOPE_ALL) {
            return TABLES[scope];
        }
        // Flattening keeps row order, so parents still come before their children: PORTFOLIO,
        // PORTFOLIO_POSITION, PORTFOLIO_ORDRE, then SOCIETE, and so on.
        return java.util.Arrays.stream(TABLES).flatMap(java.util.Arrays::stream).toArray(String[]::new);
    }

    /** Demande le fichier de sauvegarde puis l'écrit */
    public void save(int scope) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setFileFilter(new FileNameExtensionFilter("XML", "xml"));
        // The suggested name carries the current day as eight digits, year first, in the yyyyMMdd
        // pattern.
        fc.setSelectedFile(new File("axialfinance-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xml"));
        // The active window is null when none of the application's windows has focus, and the
        // chooser and message dialogs then open without an owner.
        java.awt.Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (fc.showDialog(owner, Messages.getLocalizedString("verb.export")) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        // Only a name with no dot at all gets .xml added: backup becomes backup.xml, while
        // backup.old is kept as typed.
        if (!file.getName().contains(".")) {
            file = new File(file.getParentFile(), file.getName() + ".xml");
        }
        try {
            save(scope, file);
            JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("word.exported"), Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            logger.log(Level.WARNING, Messages.getLocalizedString("mes.failexport"), e);
            JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("mes.failexport"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Ecrit les tables de la portée dans le fichier */
    public void save(int scope, File file) throws Exception {
        logger.info("Sauvegarde XML (portée " + scope + ") dans " + file);
        // Both resources close when the block ends, the connection first and then the output
        // stream, and they also close when an exception is thrown.
        try (OutputStream out = new FileOutputStream(file);
             Connection conn = DataSourceManager.getInstance().getDataSource("hello").getConnection()) {
            SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
            TransformerHandler handler = factory.newTransformerHandler();
            handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
            handler.setResult(new StreamResult(out));
            // Events must stay balanced: each startElement has its endElement, and endDocument
            // runs before the try block closes the stream.
            handler.startDocument();
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "", "scope", "CDATA", String.valueOf(scope));
            // The date attribute is local time to the second; scope is written as its number, for
            // example 0 for a full backup.
            atts.addAttribute("", "", "date", "CDATA", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            handler.startElement("", "", ROOT, atts);
            for (String table : getTables(scope)) {
                writeTable(conn, table, handler);
            }
            handler.endElement("", "", ROOT);
            handler.endDocument();
        }
    }

    private void writeTable(Connection conn, String table, TransformerHandler handler) throws SQLException, SAXException {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "", NAME, "CDATA", table);
        // A table with no rows still gives an empty table element, so the file names every table
        // of the scope.
        handler.startElement("", "", TABLE, atts);
        // Le nom de table vient de la liste fixe ci-dessus
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
            ResultSetMetaData meta = rs.getMetaData();
            // Each result row becomes one row element; a row whose columns are all NULL gives an
            // empty row element.
            while (rs.next()) {
                handler.startElement("", "", ROW, new AttributesImpl());
                // JDBC numbers columns from 1 up to getColumnCount inclusive.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value != null) {
                        AttributesImpl colAtts = new AttributesImpl();
                        colAtts.addAttribute("", "", NAME, "CDATA", meta.getColumnName(i));
                        handler.startElement("", "", COL, colAtts);
                        // The text is the value's own toString, so how dates and numbers look
                        // depends on the Java types the driver returns; the transformer escapes
                        // characters such as & and < in the text.
                        String text = value.toString();
                        handler.characters(text.toCharArray(), 0, text.length());
                        handler.endElement("", "", COL);
                    }
                }
                handler.endElement("", "", ROW);
            }
        }
        handler.endElement("", "", TABLE);
    }
}
