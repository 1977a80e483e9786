/*
 * Keeps each composite instrument as its own XML file, C.<instrument code>.xml, in a composite
 * folder under the data path. save writes the XML by hand in ISO-8859-1, and delete removes the
 * file with the same name. loadAll scans the folder and parses each matching file with
 * CompositeXmlHandler through a SAX parser that refuses DOCTYPE declarations. A file that fails to
 * parse is logged and left on disk, and the other files still load.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;

public class CompositeInstrumentStore {
    
    /**
     * Computed once, when the class loads, from the data path at that moment.
     */
    private static String directory = ContexteBourse.getDataPath() + "composite";
    private Logger logger;

    public CompositeInstrumentStore() {
        logger = Logger.getLogger(this.getClass().getName());
    }
    
    /**
     * Returns an empty list when the folder is missing, since listFiles then gives null. The
     * length test needs at least one code character, because "C." plus ".xml" is already six
     * characters.
     */
    public List<CompositeInstrument> loadAll() {
        List<CompositeInstrument> list = new ArrayList<CompositeInstrument>();
        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File f : files) {
                String filename = f.getName();
                int dotIdx = filename.indexOf(".xml");
                CompositeInstrument composite = null;
                if (filename.startsWith("C.") && filename.endsWith(".xml") && filename.length() >= 7) {
                    try {
                        composite = parseFile(f);
                        
                        if (composite != null) {
                            list.add(composite);
                        } else {
                            // A handler that builds nothing is only logged, and that composite is
                            // skipped.
                            logger.warning("CompositeInstrument null dans file " + filename);
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Fichier composite illisible, conservé : " + f, e);
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * mkdir creates only the last folder level. An existing file for the same code is overwritten.
     * The name is XML-escaped, while the expression is written raw inside CDATA. A variable with
     * no stock still gets a parametre element, holding only its name.
     */
    public void save(CompositeInstrument composite) {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        File f = new File(directory + File.separator + "C." + composite.getInstrumentCode() + ".xml");
        try (PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)), true, "ISO-8859-1")) {
            ps.println("<?xml version=\"1.0\"" + " encoding=\"ISO-8859-1\"?>");
            ps.println("<composite>");
            ps.println("  <code>" + composite.getInstrumentCode() + "</code>");
            ps.println("  <idcompositestock>" + composite.getId() + "</idcompositestock>");
            ps.println("  <libelle>" + StringEscapeUtils.escapeXml(composite.getName()) + "</libelle>");
            ps.println("  <expression><![CDATA[" + composite.getExpression() + "]]></expression>");
            ps.println("  <parametres>");
            for (String var : composite.getComponents().keySet()) {
                Stock stock = composite.getComponents().get(var);
                ps.println("    <parametre>");
                ps.println("      <variable>" + var + "</variable>");
                if (stock != null) {
                    ps.println("      <idstock>" + stock.getId() + "</idstock>");
                }
                ps.println("    </parametre>");
            }
            ps.println("  </parametres>");
            ps.println("</composite>");

        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller is not told that the file was
            // not written.
            logger.log(Level.SEVERE, "Impossible d'enregistrer le fichier xml du compositeInstrument " + composite.getInstrumentCode(), e);
        }
    }
    
    public void delete(CompositeInstrument composite) {
        // Je delete le fichier .xml
        File xmlFile = new File(directory + File.separator + "C." + composite.getInstrumentCode() + ".xml");
        // The boolean result is ignored, so a missing file passes silently.
        xmlFile.delete();
    }
    
    /**
     * A new factory is built for each file. If the parser does not support the DOCTYPE feature,
     * setFeature throws, and loadAll logs that file as unreadable.
     */
    private CompositeInstrument parseFile(File file) throws Exception {
        try (FileInputStream fis = new FileInputStream(file)) {
            CompositeXmlHandler handler = new CompositeXmlHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Pas de DOCTYPE : bloque les entités externes
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(fis, handler);
            return handler.build();
        }
    }

}
