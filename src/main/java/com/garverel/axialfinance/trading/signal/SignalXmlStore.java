/*
 * Writes a signal definition as an ISO-8859-1 XML file named after its code, in the signaux folder
 * under the data path, and reads such files back through a SAX handler. Saving builds the text
 * with println calls in writeSignal: the name is escaped for XML, and the expression and comment
 * are placed in CDATA. Loading from a file first lets the parser detect the encoding; after a
 * parse error it retries, decoding the bytes as ISO-8859-1. Both load paths go through
 * parseSignal, which turns off external entity and external DTD loading before parsing.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Persistance XML des signaux.
 */
public class SignalXmlStore {

  /**
   * Logs save failures and parser configuration failures.
   */
  private Logger logger = Logger.getLogger(getClass().getName());

  /**
   * Enregistre le fichier XML du signal.
   */
  public void saveSignal(Signal3 signal) {
    // creation si besoin du repertoire
    File rep = new File(ContexteBourse.getDataPath(), "signaux");
    // mkdirs also creates any missing parent folders.
    if (!rep.exists()) {
      rep.mkdirs();
    }
    // creation fichier signal
    File xmlFile = new File(rep, signal.getCode() + ".xml");
    // The stream autoflushes and encodes in ISO-8859-1 to match the declaration written next, and
    // an existing file with the same code is overwritten. Any exception is logged, and the method
    // returns normally.
    try (PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(xmlFile)), true, "ISO-8859-1")) {
      out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      writeSignal(out, signal);
    } catch (Exception e) {
      logger.log(Level.WARNING, "Impossible de créer le fichier du signal " + signal.getCode(), e);
    }
  }

  /**
   * Output signal definition to a print stream.
   */
  public void writeSignal(PrintStream out, Signal3 signal) {

    out.println("<signal>");
    // The date is written in its toString form.
    out.println("<date>" + signal.getDate() + "</date>");
    out.println("<code>" + signal.getCode() + "</code>");
    out.println("<libelle>" + StringEscapeUtils.escapeXml(signal.getName()) + "</libelle>");

    out.println("<parametres>");
    // Each value is written according to its parameter type: a price field by its value, a
    // moving-average type by its index, a unit by its ordinal, and numeric or stock-like types as
    // text. Any other type gets no value element.
    for (Parameter param : signal.getParameters()) {
      out.println("<parametre>");
      out.println("<codep>" + param.getName() + "</codep>");
      out.println("<nom>" + param.getKey() + "</nom>");
      out.println("<mode>" + param.getType().getCode() + "</mode>");
      if ( param.getType()==ParamType.PRIX)
        out.println("<value>" + ((PriceField) param.getValue()).getValue() + "</value>");
      else if ( param.getType()==ParamType.MOVAVER)
        out.println("<value>" + ((MovingAverageType) param.getValue()).getIndex() + "</value>");
      else if ( param.getType()==ParamType.UNITE)
        out.println("<value>" + ((PriceUnit) param.getValue()).ordinal() + "</value>");
      else if (param.getType().isNumeric())
        out.println("<value>" + param.getValue().toString() + "</value>");
      else if (param.getType().isStockLike())
        out.println("<value>" + param.getValue() + "</value>");
      out.println("</parametre>");
    }
    out.println("</parametres>");

    // CDATA lets characters such as < and & in the script pass through without escaping.
    out.println("<expression><![CDATA[" + signal.getExpression() + "]]></expression>");

    out.println("<type>" + signal.getType() + "</type>");

    out.println("<comment><![CDATA[" + signal.getComment() + "]]></comment>");

    out.println("</signal>");
  }

  /**
   * Charge un signal à partir d'un fichier XML.
   */
  public Signal loadSignal(File f, boolean imported) throws IOException {
    // tentative de lecture avec l'encodage detecte par le parseur
    try (InputStream in = new FileInputStream(f)) {
      // The parser reads raw bytes and takes the encoding from the XML declaration. On a
      // SAXException the file is reopened and decoded as ISO-8859-1, and if that also fails, the
      // first error is wrapped in an IOException.
      return parseSignal(new InputSource(in), imported);
    } catch (SAXException e) {
      // lecture en ISO_8859-1
      try (InputStream in = new FileInputStream(f)) {
        return parseSignal(new InputSource(new InputStreamReader(in, "ISO-8859-1")), imported);
      } catch (SAXException ex) {
        throw new IOException("Impossible de lire le signal", e);
      }
    }
  }

  /**
   * Charge un signal à partir d'une source quelconque.
   */
  public Signal loadSignal(InputStream in, boolean imported) throws IOException {
    // A single attempt only, since a stream passed in cannot be reopened to try a second encoding.
    try {
      return parseSignal(new InputSource(in), imported);
    } catch (SAXException ex) {
      throw new IOException("Impossible de lire le signal", ex);
    }
  }

  /**
   * Parse une source de donnees en tant que signal.
   */
  private Signal parseSignal(InputSource inputSource, boolean imported) throws SAXException, IOException {
    // A new handler for each parse keeps separate loads from sharing state.
    SignalXmlHandler handler = new SignalXmlHandler(imported);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // aucune entite externe n'est resolue dans les fichiers de signaux
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(inputSource, handler);
      Signal sig = handler.getSignal();
      // Imported signals get priority 3, set after the handler has built the signal.
      if (imported)
        sig.setPriority(3);
      return sig;
    } catch (ParserConfigurationException e) {
      logger.log(Level.WARNING, "Impossible de parser le signal", e);
      return null;
    }
  }

}
