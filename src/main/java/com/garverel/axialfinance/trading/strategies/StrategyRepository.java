/*
 * Saves and loads trading strategies as XML files named S.<code>.xml in a "strategies" folder
 * under the data path. Reading goes through readFile and readStream, which run a SAX parse with a
 * StrategyParser and then set the code taken from the file name, since the written XML holds no
 * code. Writing runs writeStrategy, writeXml and writeRule, then writeRuleGroup and writeSignal
 * recursively over the condition tree, with orderToAttributes and the stop writers for each rule's
 * order. These writers share the indent field, so one instance should write one strategy at a
 * time. newStrategy and createRule build a fresh four-rule strategy, and copyStrategy with
 * nextCopyName makes a renamed copy from disk.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.strategies.exits.CloseTimeExit;
import com.garverel.axialfinance.trading.strategies.exits.RangeStop;
import com.garverel.axialfinance.trading.strategies.exits.StopBreakeven;
import com.garverel.axialfinance.trading.strategies.exits.StopLossMax;
import com.garverel.axialfinance.trading.strategies.exits.StopProfitMax;
import com.garverel.axialfinance.trading.strategies.exits.TimeExit;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Stop;
import com.garverel.commun.i18n.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Gestion de l'enregistrement et recuperation depuis fichier
 *
 */
public class StrategyRepository {

  /**
   * Spaces added for each nesting level of the written XML.
   */
  private int indentStep = 2;
  /**
   * Current indentation depth, shared by writeRule, writeRuleGroup and writeSignal while one
   * strategy is written; writeRule resets it to indentStep for each rule.
   */
  private int indent;

  private Logger logger = Logger.getLogger(getClass().getName());

  /**
   * Every path loadAll reads comes from this folder.
   */
  private File strategiesDir;

  public StrategyRepository() {
    strategiesDir = new File(ContexteBourse.getDataPath(), "strategies");
  }

  /**
   * Fills the given map, keyed by strategy code, from each file named S.<code>.xml in
   * strategiesDir and skips all other files. If the folder is missing or unreadable, listFiles
   * returns null and nothing is added. A file that fails to parse is logged and left out. An entry
   * already in the map with the same code is replaced.
   */
  public void loadAll(Map<String, Strategy> sicavStrategies) {
    File[] files = strategiesDir.listFiles();
    if (files != null) {
      for (File f : files) {
        String name = f.getName();
        // The minimum length of 7 is "S." plus ".xml" plus at least one character of code.
        if (name.length() < 7 || !name.startsWith("S.") || !name.endsWith(".xml") )
          continue;
        // The code is the text between "S." and the first ".xml", e.g. "S.42.xml" gives "42", and
        // readStream sets it on the parsed strategy. The empty map means no name conversions are
        // applied.
        Strategy strategy = readFile(name.substring(2, name.indexOf(".xml")), f, new HashMap<>());
        if (strategy != null) {
          sicavStrategies.put(strategy.getCode(), strategy);
        }
        else {
          logger.warning("Strategy null dans file "+name);
        }
      }
    }
  }

  /**
   * Creation nouvelle strategie
   */
  public Strategy newStrategy() {
    // Builds an unsaved strategy with a fresh code from StrategyRepository2, a localized "(new)"
    // label, the current date, default modalities and origin 0.
    Strategy strategie = new Strategy();
    strategie.setCode(StrategyRepository2.nextStrategyCode());
    strategie.setLibelle("("+ Messages.getLocalizedString("word.new")+")");
    strategie.setDate(new Date());
    strategie.setModalites(new StrategyModalities());
    strategie.setOrigine(0);
    // One empty rule for each kind 0 to 3, the same four rules writeXml later writes through
    // getRegle(0) to getRegle(3).
    strategie.setRegle(createRule(0));
    strategie.setRegle(createRule(1));
    strategie.setRegle(createRule(2));
    strategie.setRegle(createRule(3));
    return strategie;
  }


  /**
   * Builds a copy of an existing strategy with a new code and a label from nextCopyName, e.g.
   * "Trend" becomes "Trend Copy(1)".
   */
  public Strategy copyStrategy(Strategy regle) {
    File file = StrategyRepository2.getStrategyFile(regle);
    // Re-reads the source strategy from its saved file, so unsaved edits to the given object are
    // not copied. If the file cannot be read, readFile returns null and so does this method.
    Strategy newstrategy = readFile(regle.getCode(), file, new HashMap<>());
    if (newstrategy == null) {
      return null;
    }
    newstrategy.setCode(StrategyRepository2.nextStrategyCode());
    newstrategy.setLibelle(nextCopyName(regle.getLibelle()));
    return newstrategy;
  }

  /**
   * Opens the file and hands it to readStream. Any failure, including a missing file, is logged
   * and gives null. The converter map is passed unchanged to StrategyParser.
   */
  public Strategy readFile(String code, File file, Map<String, String> indicConverter) {
    Strategy strategy = null;
    try (FileInputStream fin = new FileInputStream(file)) {
      strategy = readStream(code, fin, indicConverter);
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Impossible de lire le fichier strategie "+file, e);
    }
    return strategy;
  }

  /**
   * Parses strategy XML from the stream with a SAX parser driven by StrategyParser and returns
   * what it built, or null if parsing fails or produces nothing. The stream is not closed here;
   * readFile closes it.
   */
  public Strategy readStream(String code, InputStream fin, Map<String, String> converter) {
    StrategyParser parser = new StrategyParser(converter);
    try {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // Pas d'entites externes dans les fichiers strategie
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = parserFactory.newSAXParser();
      saxParser.parse(fin, parser);
      Strategy strategie = parser.getStrategy();
      // The code passed in replaces anything the parser set, because writeXml stores no code in
      // the file; loadAll derives it from the file name.
      if (strategie != null) {
        strategie.setCode(code);
      }
      return strategie;
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Impossible de lire le fichier strategie "+code, e);
      return null;
    }
  }

  /**
   * Writes the strategy to its file unless isMaestro() is true. Write errors are logged and not
   * thrown, so callers cannot tell whether the save happened.
   */
  public void save(Strategy strategy) {
    // Enregistrement regles
    try {
      if (!strategy.isMaestro()) {
        writeStrategy(strategy);
      }
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Impossible d'enregistrer la strategie "+strategy.getCode(), e);
    }
  }

  /**
   * Removes the strategy's file if it exists. The boolean result of File.delete is ignored, and
   * in-memory maps holding the strategy are not touched.
   */
  public void delete(Strategy strategy) {
    // Suppression fichier XML
    File f = StrategyRepository2.getStrategyFile(strategy);
    if (f.exists()) {
      f.delete();
    }
  }

  /**
   * Reads ten semicolon-separated tokens in a fixed order: mode, cash limit, price limit, lot
   * size, time-limit flag, time limit, disabled flag, loss-limit flag, loss limit and indicator
   * code. A flag is true only when its token is 1, so "2;5000;10.5;100;1;30;0;1;5;X" turns the
   * time and loss limits on and leaves disabled off. Too few tokens throw NoSuchElementException
   * and a bad number throws NumberFormatException. StringTokenizer skips empty fields, so an empty
   * field shifts every later token.
   */
  public StrategyModalities parseModalities(String data) {
    StrategyModalities modalities = new StrategyModalities();
    StringTokenizer st = new StringTokenizer(data, ";");
    int mode = Integer.parseInt(st.nextToken());
    modalities.setMode(mode);
    modalities.setCashLimit(Double.parseDouble(st.nextToken()));
    modalities.setPriceLimit(Double.parseDouble(st.nextToken()));
    modalities.setLotSize(Integer.parseInt(st.nextToken()));
    int ist = Integer.parseInt(st.nextToken());
    if (ist == 1) {
      modalities.setUseTimeLimit(true);
    }
    else {
      modalities.setUseTimeLimit(false);
    }
    modalities.setTimeLimit(Integer.parseInt(st.nextToken()));
    ist = Integer.parseInt(st.nextToken());
    if (ist == 1) {
      modalities.setDisabled(true);
    }
    else {
      modalities.setDisabled(false);
    }

    ist = Integer.parseInt(st.nextToken());
    if (ist == 1) {
      modalities.setUseLossLimit(true);
    }
    else {
      modalities.setUseLossLimit(false);
    }
    modalities.setLossLimit(Integer.parseInt(st.nextToken()));
    String indicCode = st.nextToken();
    modalities.setIndicator(ContexteBourse.getIndicateurFactory().getIndicateur(indicCode));
    return modalities;
  }

  /**
   * Adds or raises a "Copy(n)" suffix: "Trend Copy(2)" gives "Trend Copy(3)" and "Trend" gives
   * "Trend Copy(1)". Any text after the closing parenthesis is dropped.
   */
  public String nextCopyName(String name) {
    int idx = name.indexOf("Copy(");
    // Because the test is idx > 0, a name that starts with "Copy(" counts as having no suffix, so
    // "Copy(2)" becomes "Copy(2) Copy(1)".
    if (idx > 0) {
      try {
        String s = name.substring(idx+5);
        int idx2 = s.indexOf(")");
        String s2 = s.substring(0, idx2);
        int idx3 = Integer.parseInt(s2);
        s2 = name.substring(0, idx)+"Copy(";
        return s2+(idx3+1)+")";
      }
      catch (NumberFormatException e) {
        return name+ " Copy(1)";
      }
    }
    else {
      return name+ " Copy(1)";
    }
  }

  /**
   * Writes to the path StrategyRepository2 gives for this strategy, overwriting any earlier file
   * there.
   */
  public void writeStrategy(Strategy strategy) throws Exception {
    File file = StrategyRepository2.getStrategyFile(strategy);
    writeXml(strategy, file);
  }

  /**
   * Writes the whole strategy document: date, escaped label, origin, modalities as attributes,
   * then the four rules in kind order 0 to 3. No code element is written, because the reader takes
   * the code from the file name.
   */
  public void writeXml(Strategy strategy, File file) throws Exception {
    try (PrintWriter pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)))) {
      pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      pw.println("<strategy>");
      pw.println("<date>"+ PriceFormats.getDashDate().format(strategy.getDate())+"</date>");
      pw.println("<libelle>"+ StringEscapeUtils.escapeXml(strategy.getLibelle())+"</libelle>");
      pw.println("<origine>"+strategy.getOrigine()+"</origine>");
      pw.println("<modalities "+modalitiesToAttributes(strategy.getModalites())+"/>");
      writeRule(pw, strategy.getRegle(0));
      writeRule(pw, strategy.getRegle(1));
      writeRule(pw, strategy.getRegle(2));
      writeRule(pw, strategy.getRegle(3));
      pw.println("</strategy>");
      // PrintWriter swallows IOExceptions, so checkError is the only way to detect a failed write.
      // The exception is thrown while the writer is still open, and try-with-resources then closes
      // it.
      if (pw.checkError()) {
        throw new IOException("Échec d'écriture de la stratégie " + file);
      }
    }
  }

  /**
   * Builds the attribute list for the modalities element, with a space after each value. A null
   * indicator gives an empty as_indic attribute.
   */
  private String modalitiesToAttributes(StrategyModalities modalities) {
    StringBuilder sb = new StringBuilder();
    sb.append("trmode=\"").append(modalities.getMode()).append("\" ");
    sb.append("mcap=\"").append(modalities.getCashLimit()).append("\" ");
    sb.append("trval=\"").append(modalities.getPriceLimit()).append("\" ");
    sb.append("qtytr=\"").append(modalities.getLotSize()).append("\" ");
    sb.append("ismin=\"").append(modalities.isUseTimeLimit()).append("\" ");
    sb.append("mintr=\"").append(modalities.getTimeLimit()).append("\" ");
    sb.append("ismax=\"").append(modalities.isUseLossLimit()).append("\" ");
    sb.append("maxpos=\"").append(modalities.getLossLimit()).append("\" ");
    if (modalities.getIndicator() != null) {
      sb.append("as_indic=\"").append(modalities.getIndicator().getCode()).append("\" ");
    }
    else {
      sb.append("as_indic=\"").append("\" ");
    }
    return sb.toString();
  }

  /**
   * Enregistrement d'une regle
   */
  private void writeRule(PrintWriter pw, com.garverel.axialfinance.trading.condition.Strategy2 rule) {
    // The account type is stored by its enum ordinal, so reordering that enum changes what
    // existing files mean.
    pw.println("<regle type=\""+rule.getKind()+ "\" reglement=\"" +rule.getAccountType().ordinal() +"\">");
    // Resets the shared indent so each rule's tree starts two spaces in, whatever the previous
    // rule left.
    indent = indentStep;
    com.garverel.axialfinance.trading.condition.CompositeConditionNode root = rule.getRoot();
    String fg = root.isDeactivated() ? " disabled=\"true\"" : "";
        pw.println(indent(indent) +"<"+root.getCode()+fg+">");
    writeRuleGroup(pw, root);
    pw.println(indent(indent) +"</"+root.getCode()+">");

    // A rule with no order parameters gets a default market order for its kind before writing.
    // This changes the rule object itself, and the default order carries no stops.
    if (rule.getParams() == null) {
      initOrder(rule);
    }
    pw.println("<ordre "+orderToAttributes(rule.getParams())+"/>");

    // Ecriture stops
    if (rule.isSecondKind()) {
      // Only rules for which isSecondKind() is true get stop elements.
      writeStops(pw, rule);
    }
    pw.println("</regle>");
  }

  /**
   * Ecriture d'un groupe
   */
  private void writeRuleGroup(PrintWriter pw, com.garverel.axialfinance.trading.condition.CompositeConditionNode group) {
    // Walks the children depth first and indents each child one step deeper than its group: the
    // root tag sits at 2, its children at 4, and the children of a nested group at 6. Children
    // that are neither Signal2 nor CompositeConditionNode produce no output.
    for (ConditionNode n : group.getChildren()) {
      indent += indentStep;
      if (n instanceof Signal2) {
        writeSignal(pw, (Signal2)n);
      }
      else if (n instanceof CompositeConditionNode) {
        String fg = n.isDeactivated() ? " disabled=\"true\"" : "";
            pw.println(indent(indent) +"<"+n.getCode()+fg+">");
        writeRuleGroup(pw, (CompositeConditionNode) n);
        pw.println(indent(indent) +"</"+n.getCode()+">");
      }
      // Undoing the step after each child keeps the shared indent right for the next sibling and
      // for the caller's closing tag.
      indent -= indentStep;
    }
  }

  /**
   * Writes one signal with one param element for each parameter in the signal's definition, taking
   * each value from the signal's own Parametres, then its periodicity if one is set.
   */
  private void writeSignal(PrintWriter pw, Signal2 s) {
    // Etat disabled
    String fg = s.isDeactivated() ? " disabled=\"true\"" : "";
    pw.println(indent(indent) +"<signal code=\""+s.getCode()+"\""+fg+">");
    // Ecriture valeurs des parametres propres a la strategie
    Parametres p = s.getParametres();
    for (Parameter pf : s.getDefinition().getParameters()) {
      String xmlname = pf.getKey();
      String xmltype = pf.getType().getCode();
      // When a variation sequence is attached to the parameter, its name is written in a variat
      // attribute next to the value.
      IndicatorSequence variateur = p.getVariateur(xmlname);
      Object value = p.get(xmlname, false);
      indent += indentStep;
      if (variateur == null) {
        pw.println(indent(indent) +"<param name=\""+xmlname+"\" value=\""+value+"\" type=\""+xmltype+"\"/>");
      }
      else {
        pw.println(indent(indent) +"<param name=\""+xmlname+"\" value=\""+value+"\" type=\""+xmltype+"\" variat=\""+variateur.getName() + "\"/>");
      }
      indent -= indentStep;
    }

    if (s.getPeriodicite() != null) {
      indent += indentStep;
      // The periodicity is written as unit and duration joined by "|" in the code attribute.
      pw.println(indent(indent) +"<periodicite code=\""+s.getPeriodicite().getUnite()+"|"+s.getPeriodicite().getDuree()+"\"></periodicite>");
      indent -= indentStep;
    }

    pw.println(indent(indent) +"</signal>");

  }

  /**
   * The attribute names form the saved file layout and do not follow the getter names: delay holds
   * getRetries, valid holds getMultiplier, typefee holds getAttempts and fee holds getStopLimit. A
   * null strategy or indicator gives an empty attribute.
   */
  private String orderToAttributes(com.garverel.broker.order.Order2 ord) {
    StringBuilder sb = new StringBuilder();
    sb.append("mode=\"").append(ord.getOrderType().getCode()).append("\" ");
    sb.append("prix=\"").append(ord.getPriceSource().getCode()).append("\" ");
    if (ord.getStrategy() != null) {
      sb.append("regle=\"").append(ord.getStrategy().getCode()).append("\" ");
    }
    else {
      sb.append("regle=\"").append("\" ");
    }
    if (ord.getIndicator() != null) {
      sb.append("indic=\"").append(ord.getIndicator().getCode()).append("\" ");
    }
    else {
      sb.append("indic=\"").append("\" ");
    }
    sb.append("delay=\"").append(ord.getRetries()).append("\" ");
    sb.append("valid=\"").append(ord.getMultiplier()).append("\" ");
    sb.append("typefee=\"").append(ord.getAttempts()).append("\" ");
    sb.append("fee=\"").append(ord.getStopLimit()).append("\" ");
    return sb.toString();
  }

  /**
   * Initialisation param order si null
   */
  private void initOrder(Strategy2 r) {
    // The action follows the rule kind (0 open long, 1 open short, 2 close long, 3 close short),
    // and any other kind leaves it unset. Unlike createRule, no stops are attached.
    com.garverel.broker.order.Order2 p = new com.garverel.broker.order.Order2();
    switch (r.getKind()) {
      case 0 : p.setAction(OrderAction.OPEN_LONG); break;
      case 1 : p.setAction(OrderAction.OPEN_SHORT); break;
      case 2 : p.setAction(OrderAction.CLOSE_LONG); break;
      case 3 : p.setAction(OrderAction.CLOSE_SHORT); break;
    }
    p.setOrderType(OrderType2.MKT);
    r.setParams(p);
  }

  /**
   * Ecriture stops
   */
  private void writeStops(PrintWriter pw, Strategy2 r) {
    // Writes exactly seven stop elements, one for each id from 1 to 7, in the order 2, 1, 4, 3, 6,
    // 5, 7. An id missing from the map is written with active false and default values, so the
    // file layout does not depend on which stops exist.
    Map<Integer, Stop> stops = r.getParams().getStops();
    // Les stops ont les ID ci-dessous
    writeFlagStop(pw, stops.get(2));
    writePeriodStop(pw, stops.get(1));
    writeTrailingStop(pw, stops.get(4));
    writeThresholdStop(pw, stops.get(3));
    writeLimitStop(pw, stops.get(6));
    writeIndicatorStop(pw, stops.get(5));
    writeTimedStop(pw, stops.get(7));
  }

  /**
   * Stop id 2 stores only its active state.
   */
  private void writeFlagStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      pw.println("<stop id=\"2\" active=\""+stop.isActive() + "\"/>");
    }
    else {
      pw.println("<stop id=\"2\" active=\"false\"/>");
    }
  }

  /**
   * Ecriture stop suiveur
   */
  private void writeTrailingStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      pw.println("<stop id=\"4\" active=\""+stop.isActive() + "\" typevalue=\""+stop.getValueType()+"\" value=\""+stop.getValue()+"\"/>");
    }
    else {
      pw.println("<stop id=\"4\" active=\"false\" typevalue=\"1\" value=\"0\"/>");
    }
  }

  /**
   * Stop indicateur
   */
  private void writeIndicatorStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      //  si stop de type indicateur => 5
      if (stop.getIndicator() != null) {
        pw.println("<stop id=\"5\" active=\""+stop.isActive() + "\" code=\""+stop.getIndicator().getCode()+"\"/>");
      }
      else {
        pw.println("<stop id=\"5\" active=\""+stop.isActive() + "\" code=\"\"/>");
      }
    }
    else {
      pw.println("<stop id=\"5\" active=\"false\" code=\"\"/>");
    }
  }

  /**
   * Stop id 1 stores getPriority() in the periode attribute; when the stop is missing, periode
   * defaults to 1.
   */
  private void writePeriodStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      //  si stop de delai => 1
      pw.println("<stop id=\"1\" active=\""+stop.isActive() + "\" periode=\""+stop.getPriority()+"\"/>");
    }
    else {
      pw.println("<stop id=\"1\" active=\"false\" periode=\"1\"/>");
    }
  }

  private void writeThresholdStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      //  si stop de perte max => 3
      pw.println("<stop id=\"3\" active=\""+stop.isActive() + "\" typevalue=\""+stop.getValueType()+"\" value=\""+stop.getValue()+"\"/>");
    }
    else {
      pw.println("<stop id=\"3\" active=\"false\" typevalue=\"1\" value=\"0\"/>");
    }
  }

  private void writeLimitStop(PrintWriter pw, Stop stop) {
    if (stop != null) {
      //  si stop au pair => 6
      pw.println("<stop id=\"6\" active=\""+stop.isActive() + "\" typevalue=\""+stop.getValueType()+"\" value=\""+stop.getValue()+"\"/>");
    }
    else {
      pw.println("<stop id=\"6\" active=\"false\" typevalue=\"1\" value=\"0\"/>");
    }
  }

  /**
   * Stop périodique
   */
  private void writeTimedStop(PrintWriter pw, Stop stop) {
    // Stop id 7 writes value type and value together with getPriority() as periode.
    if (stop != null) {
      //  si stop périodique => 7
      pw.println("<stop id=\"7\" active=\""+stop.isActive() + "\" typevalue=\""+stop.getValueType()+"\" value=\""+stop.getValue()+"\" periode=\""+stop.getPriority()+"\"/>");
    }
    else {
      pw.println("<stop id=\"7\" active=\"false\" typevalue=\"1\" value=\"0\" periode=\"1\"/>");
    }
  }

  /**
   * Returns level spaces, e.g. 4 gives four spaces; 0 or a negative level gives an empty string.
   */
  private String indent(int level) {
    StringBuilder sb = new StringBuilder();
    for (int idx=0; idx<level; idx++) {
      sb.append(" ");
    }
    return sb.toString();
  }

  /**
   * creation regle initiale vide, sans signaux
   */
  public Strategy2 createRule(int kind) {
    // Builds an empty rule of the given kind: an AndCondition root with no children, the kind as
    // its name, an empty description and a market order whose action follows the kind. Only kinds
    // 2 and 3 get the seven default exits.
    Strategy2 rule = new Strategy2(kind);
    rule.setName(String.valueOf(kind));
    rule.setRoot(new AndCondition());
    rule.setDescription("");
    rule.setKind(kind);

    Order2 ord = new Order2();
    switch (kind) {
      case 0: ord.setAction(OrderAction.OPEN_LONG);break;
      case 1: ord.setAction(OrderAction.OPEN_SHORT);break;
      case 2: {
        ord.setAction(OrderAction.CLOSE_LONG);
        attachStops(ord);
        break;
      }
      case 3: {
        ord.setAction(OrderAction.CLOSE_SHORT);
        attachStops(ord);
        break;
      }
    }
    ord.setOrderType(OrderType2.MKT);
    rule.setParams(ord);
    return rule;
  }

  /**
   * initialisation stops
   */
  private void attachStops(Order2 ord) {
    // Keys 1 to 7 are the ids writeStops looks up, so each exit here is written under the stop
    // element of its key.
    ord.getStops().put(1,  new TimeExit());
    ord.getStops().put(2,    new CloseTimeExit());
    ord.getStops().put(3,  new StopLossMax());
    ord.getStops().put(4, new StopProfitMax());
    ord.getStops().put(5,    new TrailingStop());
    ord.getStops().put(6,    new StopBreakeven());
    ord.getStops().put(7,    new RangeStop());
  }
}
