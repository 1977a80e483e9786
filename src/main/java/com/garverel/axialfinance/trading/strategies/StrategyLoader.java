/*
 * Builds a Strategy2 condition tree from a semicolon-separated rule file under the data path's
 * strategies folder, named after the strategy and its type. The first line holds the description
 * and an optional mode flag. Each later line gives a nesting level, the depth of its parent, and
 * either ET or OU, which open And or Or composite nodes, or a signal name followed by parameter
 * groups that parseParameters turns into a Parametres map. casParent holds the path of open
 * composite nodes from the root down, and the first node pushed becomes the strategy root. Any
 * read or parse failure yields null.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.OrNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class StrategyLoader {
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Returns null when the file cannot be opened, a line is malformed, a level 0 position 0 line
     * names something other than ET or OU, or no level 0 line exists. Exceptions are logged as a
     * warning and not rethrown.
     */
    public Strategy2 loadRules(String nom, int typeStrategie) {
        Strategy2 strategy = new Strategy2(typeStrategie);
        strategy.setName(nom);
        File dirStrategies = new File(ContexteBourse.getDataPath(), "strategies");
        File rulePath = new File(dirStrategies, nom + "." + typeStrategie + ".rgl");
        CompositeConditionNode condCourant = null;
        ArrayList listeCompoCond = null;
        List<CompositeConditionNode> casParent = new ArrayList<CompositeConditionNode>();
        // Matches the size of casParent: it goes up on each push and down on each removal.
        int niveauLog = 0;
        try (BufferedReader lectRegles=new BufferedReader(
                                           new InputStreamReader(new FileInputStream(rulePath)))) {
                strategy.setKind(typeStrategie);
                String ligne = lectRegles.readLine();
                // An empty file makes readLine return null, so split throws and the outer catch
                // returns null.
                String tabInit[] = ligne.split(";");
                try {
                    strategy.setDescription(tabInit[0].replaceAll("\\n", "\n"));
                } catch (Exception ex) {
                    // description absente
                }
                try {
                    // Any non-blank third field switches the strategy to mode 2. split drops
                    // trailing empty fields, so a first line such as "desc;;" has one element, and
                    // the caught index error leaves the mode unchanged.
                    if (StringUtils.isNotBlank(tabInit[2])) {
                        strategy.setMode(2);
                    }
                } catch (Exception dflt) {
                    // champ absent
                }
                while ((ligne = lectRegles.readLine()) != null) {
                    int pos = 0;
                    int niveau = 0;
                    // <niveau>;<position>;<signal>;<parametres...>
                    StringTokenizer st = new StringTokenizer(ligne, ";");
                    // A line with fewer than three fields, or a non-numeric level or position,
                    // throws here and makes the whole load return null. A level 0 line with a
                    // nonzero position, and any negative level, matches neither branch below and
                    // is skipped.
                    niveau = Integer.parseInt(st.nextToken());
                    pos = Integer.parseInt(st.nextToken());
                    String signal = st.nextToken();
                    // Charger la condition de niveau 0
                    if (niveau == 0 && pos == 0) {
                        if (signal.equals("ET")) {
                            condCourant = new AndCondition(); //and
                            casParent.add(condCourant);
                            niveauLog++;
                        } else if (signal.equals("OU")) {
                            condCourant = new OrNode();//or
                            casParent.add(condCourant);
                            niveauLog++;
                        } else {
                            // Returning from inside try-with-resources still closes the reader.
                            return null;
                        }
                    }
                    else if (niveau > 0) {
                        // niveauLog counts the open composite nodes. pos is the depth of the
                        // parent the line attaches to. For example, with depth 3 and pos 1, the
                        // loop steps back to casParent[0]. casParent is trimmed as the loop steps
                        // back, so it only holds the currently open path.
                        while (niveauLog > pos) {
                            // Remonter jusqu'au parent de la position indiquee
                            niveauLog--;
                            casParent.remove(niveauLog);
                            // A nested line with position 0 empties casParent and then reads index
                            // -1, which throws and makes the load return null, so nested lines
                            // need a position of at least 1.
                            condCourant = casParent.get(niveauLog -1);
                        }
                        // A position deeper than the open path skips the loop above and attaches
                        // to the deepest open node.
                        if (signal.equals("ET")) {
                            CompositeConditionNode condAnd = new AndCondition();
                            // condCourant is still null if no level 0 line came first, so addChild
                            // throws and the load returns null.
                            condCourant.addChild(condAnd);
                            casParent.add(condAnd);
                            condCourant =condAnd;
                            niveauLog++;
                        } else if (signal.equals("OU")) {
                            CompositeConditionNode condOr = new OrNode();
                            condCourant.addChild(condOr);
                            casParent.add(condOr);
                            condCourant =condOr;
                            niveauLog++;
                        } else {
                            Signal3 sign = ContexteBourse.getSignalFactory()
                                .getSignal(signal);
                            // Consumes the remaining tokens of the same tokenizer, so the
                            // parameters must follow the signal name on that line.
                            Parametres params = parseParameters(st);

                            // When the factory gives null for the name, or the parameters are
                            // null, the X signal is used instead, so the leaf still takes its
                            // place in the tree.
                            if (sign == null) {
                                // Signal d'erreur
                                sign = ContexteBourse.getSignalFactory().
                                    getSignal("X");
                            } else if (params == null) {
                                // Params du signal manquant
                                sign = ContexteBourse.getSignalFactory().
                                    getSignal("X");
                            }
                            // A leaf does not change the open path, so the next line can add
                            // siblings at the same depth.
                            condCourant.addChild(new Signal2(sign, params));
                        }
                    }
                }
                // The first node pushed stays the root even if later level 0 lines push more. With
                // no node pushed, get(0) throws and the load returns null.
                strategy.setRoot(casParent.get(0));

        } catch (Exception e) {
            logger.warning("Impossible lire fichier regle strategie " + nom +
                           "/" + typeStrategie);
            strategy = null;
        }
        return strategy;

    }

    /**
     * Reads groups of seven tokens: name, value, type code, then four tokens that are skipped.
     * Each value is converted according to its type. After an error it returns the entries put
     * before the failure.
     */
    private Parametres parseParameters(StringTokenizer st) {
        Parametres params = new Parametres();
        try {
            // The loop needs at least two tokens left. With exactly two, reading the type code
            // throws NoSuchElementException, which the outer catch logs.
            while (st.hasMoreTokens() && st.countTokens() > 1) {
                Object valeurParam = null;
                String nomParam = st.nextToken();
                String valParam = st.nextToken();
                ParamType typeParam =ParamType.fromCode(st.nextToken());

                if (ParamType.PRIX == typeParam) {
                    try {
                        // A numeric value is taken as an index and passed through fromIndex. A
                        // name raises NumberFormatException and is first mapped to its code by
                        // IndicatorParams. Either way the stored value is the index.
                        valeurParam = PriceField.fromIndex(Integer.parseInt(valParam)).getIndex();
                    }catch (NumberFormatException e) {
                        valeurParam = PriceField.fromIndex(IndicatorParams.priceTypeCode(valParam)).getIndex();
                    }
                }
                else if (ParamType.MOVAVER == typeParam) {
                    try {
                        // Same numeric-or-name resolution as for prices, against the moving
                        // average types.
                        valeurParam = MovingAverageType.fromIndex(Integer.parseInt(valParam)).getIndex();
                    }catch (NumberFormatException e) {
                        valeurParam = MovingAverageType.fromIndex(IndicatorParams.movingAverageCode(valParam)).getIndex();
                    }
                } else if (typeParam.isStockLike()) {
                    // Stock-like parameters keep the raw string.
                    valeurParam = valParam;
                } else {
                    // Other types fall back to 0.0 when the value is not a number, so "14" stores
                    // 14.0 and "abc" stores 0.0.
                    valeurParam = 0D;
                    try {
                        valeurParam = Double.parseDouble(valParam);
                    } catch (NumberFormatException e) {}
                }
                params.put(nomParam, valeurParam);
                // If some of these four tokens are missing, the tokenizer is simply emptied and
                // the loop then ends.
                try {
                    // Les quatre jetons suivants sont ignores
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                }
                catch (Exception e) {}
            }
            if (st.countTokens() == 1) {
                // jeton restant ignore
            }
        } catch (Exception e) {
            // The map still keeps the entries put before the failure.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        return params;
    }
}
