package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lecteur et generateur pour le fichier de presentation des indicateurs.
 * Cet IO range les fichiers dans {root}/indicateurs/
 */
public class IndicatorXmlIO {
  private ScriptIndicateur script;
  private ScriptIndicatorSeries format;
  private Logger logger = Logger.getLogger(getClass().getName());

  /**
   * @return the script
   */
  public ScriptIndicateur getScript() {
    return script;
  }

  /**
   * @return the series
   */
  public ScriptIndicatorSeries getFormat() {
    return format;
  }

  /**
   * Writes {dataPath}/indicateurs/{code}.xml, overwriting any earlier file of that code. Any
   * failure is logged and thrown back as an IOException, so the caller can tell the save failed.
   */
  public void saveXml(Indicateur indic) throws IOException {
    File dir = new File(ContexteBourse.getDataPath(), "indicateurs");
    if (!dir.exists())
      dir.mkdirs();

    File file = new File(dir, indic.getCode() + ".xml");
    // PrintStream writes ISO-8859-1, as the header declares. The libelle, parameter names and keys
    // and the format title are XML-escaped; the other text values are written as they are.
    try (PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)), false, "ISO-8859-1")) {
      out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      out.println("<indicateur>");
      out.println("<date>" + indic.getDate() + "</date>");
      out.println("<code>" + indic.getCode() + "</code>");
      out.println("<libelle>" + StringEscapeUtils.escapeXml(indic.getLibelle()) + "</libelle>");
      out.println("<parametres>"); // parametres du calcul de l'indicateur
      Parameter[] params = indic.getArrayParams();
      for (Parameter p : params) // pour chaque parametre
      {
        out.println("<parametre>"); // parametre : value + type
        out.println("<codep>" + StringEscapeUtils.escapeXml(p.getName()) + "</codep>");
        out.println("<nom>" + StringEscapeUtils.escapeXml(p.getKey()) + "</nom>");
        out.println("<mode>" + p.getType().getCode() + "</mode>");
        // The value encoding depends on the type: PRIX stores its code, MOVAVER its index, UNITE
        // its ordinal. Reordering the PriceUnit constants therefore changes how existing files are
        // read back.
        if (p.getType() == ParamType.PRIX)
          out.println("<value>" + ((PriceField) p.getValue()).getCode() + "</value>");
        else if (p.getType() == ParamType.MOVAVER)
          out.println("<value>" + ((MovingAverageType) p.getValue()).getIndex() + "</value>");
        else if (p.getType() == ParamType.UNITE)
          out.println("<value>" + ((PriceUnit) p.getValue()).ordinal() + "</value>");
        else if (p.getType().isNumeric())
          out.println("<value>" + p.getValue().toString() + "</value>");
        else if (p.getType().isStockLike())
          out.println("<value>" + p.getValue() + "</value>");
        out.println("</parametre>");
      }
      GraphIndicatorFormat fi = indic.getFormatGrapheIndic();
      // The <format> block sits inside <parametres>, after the last <parametre>, so the reader has
      // to expect it there.
      out.println("<format>");
      out.println("<couleur>" + fi.getLineStyle().getColorRGB() + "</couleur>");
      out.println("<position>" + fi.getThickness() + "</position>");
      out.println("<pourcent>" + fi.isVisible() + "</pourcent>");
      out.println("<echelle>" + StringEscapeUtils.escapeXml(fi.getTitle()) + "</echelle>");
      out.println("<courbe>" + fi.getLineStyle().getForm().code + "</courbe>");
      out.println("<thick>" + fi.getLineStyle().getThickness() + "</thick>");
      out.println("<dash>" + DashUtils.indexOfDash(fi.getLineStyle().getDash()) + "</dash>");
      out.println("</format>");
      out.println("</parametres>");

      // The expression and comment go into CDATA unescaped. A text containing "]]>" would end the
      // section early and break the file.
      out.println("<expression><![CDATA[" + indic.getExpression() + "]]></expression>");
      out.println("<type>" + indic.getType() + "</type>");
      out.println("<comment><![CDATA[" + indic.getComment() + "]]></comment>");
      out.println("</indicateur>");
      // PrintStream keeps write errors (a full disk) to itself; checkError flushes and reports them.
      if (out.checkError())
        throw new IOException("Erreur d'ecriture " + file);
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new IOException("Impossible d'enregistrer l'indicateur " + file, ex);
    }
  }

  /**
   * Charge l'indicateur a partir du nom du fichier xml.
   * 
   * @param xmlFile nom du fichier
   * @throws IOException sous protection de SAX
   */
  public void loadFile(File xmlFile, boolean def) throws IOException {
    // The first pass lets the parser detect the encoding from the header or BOM. A SAXException
    // falls through to a second pass that forces ISO-8859-1.
    try (FileInputStream fi = new FileInputStream(xmlFile)) {
      parseSource(new InputSource(fi), def); // auto encoding
    }
    catch (SAXException ex) { // retente en ISO-8859-1
      try (FileInputStream fi = new FileInputStream(xmlFile)) {
        Reader reader = new InputStreamReader(fi, "ISO-8859-1");
        parseSource(new InputSource(reader), def); // encoding fr
      }
      catch (SAXException ex2) {
        // The cause attached is the first failure, ex; ex2 from the retry is dropped.
        throw new IOException("Impossible de lire l'indicateur " + xmlFile, ex);
      }
    }
  }

  /**
   * Charge l'indicateur a partir d'un stream.
   * 
   * @param inputStream stream connecte sur le document de presentation de l'indicateur
   * @throws IOException sous protection de SAX
   */
  public void loadStream(InputStream inputStream, boolean def) throws IOException {
    try {
      parseSource(new InputSource(inputStream), def);
    }
    catch (SAXException ex) {
      throw new IOException("Impossible de lire l'indicateur", ex);
    }
  }

  /**
   * On success, replaces script and format with the handler results. A
   * ParserConfigurationException is only logged, so both fields keep their previous values, which
   * may be null.
   */
  private void parseSource(InputSource source, boolean def) throws SAXException, IOException {
    IndicatorXmlHandler handler = new IndicatorXmlHandler(def);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // pas d'entites externes dans les fichiers lus
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(source, handler);
      script = handler.getIndicateur();
      format = handler.getRetour();
    }
    catch (ParserConfigurationException ex) {
      logger.log(Level.WARNING, "Impossible de lire l'indicateur", ex);
    }
  }
}
