/*
 * Static helpers that read strategies, rules, signals and script indicators from exported zip
 * archives and register them in the running platform. Readers select entries by folder prefix.
 * Each single-item reader keeps the last matching entry. The rule, signal and indicator readers
 * fall back to reading the whole file as one gzip stream when zip reading fails. Bulk importers
 * give items fresh codes and record old-to-new codes in caller-supplied maps. relinkStrategy then
 * uses those maps to repoint a strategy's four orders, so indicators and rules must be imported
 * before relinking.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicatortools.IndicatorXmlIO;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactoryExpert;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.rules.RuleFileStore;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.DefaultFunctionLibrary;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.SignalListener;
import com.garverel.axialfinance.trading.signal.SignalXmlStore;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyRepository;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * Import Export files utilities. 
 *
 */
public class ImportExportUtils {
    
    /**
     * Shared by all static methods for import failures and legacy-format notices.
     */
    private static Logger logger = Logger.getLogger(ImportExportUtils.class.getName());

    /**
     * Read rule from zip file. 
     */
    public static Strategy2 readRuleFromZip(String prodRule, File zipFile, Map<String, String> ruleMap) {

        // Remains null when no entry matches or both formats fail. Each matching entry overwrites
        // it, so the last "strategies/R." entry wins.
        Strategy2 r = null;
        // A file that is not a zip makes this constructor throw an IOException, which sends
        // control to the gzip fallback. An IOException while parsing an entry does the same.
        try (ZipFile zip = new ZipFile(zipFile)) {

            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {

                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                if (ent.getName().startsWith("strategies/R.")) {
                    InputStream in = zip.getInputStream(ent);
                    r = new RuleFileStore().parseRule(prodRule, in, ruleMap);
                }
            }
        } catch (IOException ex) {
            // Vieux format, juste gzip.
            logger.info("Tentative lecture regle ancien format :" + zipFile);

            // Legacy format: the whole file is one gzip-compressed rule. Any exception here is
            // logged and the method returns null.
            try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipFile))) {
                r = new RuleFileStore().parseRule(prodRule, in, ruleMap);
            } catch (Exception ex1) {
                logger.warning("Impossible lire zip regle :" + zipFile + "  " + ex1);
            }
        }
        return r;
    }

    /**
     * Read strategy from zip file. 
     */
    public static Strategy readStrategyFromZip(String prodStrategy, File zipFile, Map<String, String> ruleMap) {

        // Unlike the other readers, this one has no gzip fallback; any IOException leaves the
        // result null.
        Strategy s = null;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {
                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                if (ent.getName().startsWith("strategies/S.")) {
                    InputStream in = zip.getInputStream(ent);
                    s = new StrategyRepository().readStream(prodStrategy, in, ruleMap);
                }
            }
        } catch (IOException ex) {
            logger.warning("Impossible lire zip regle :" + zipFile);
        }

        return s;
    }

    /**
     * Return signal from zip file. 
     */
    public static Signal readSignalFromZip(File zipFile) {

        Signal signal = null;
        try (ZipFile zip = new ZipFile(zipFile)) {

            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {

                ZipEntry ent = (ZipEntry) zipEnt.nextElement();

                // Directory entries under signaux/ are skipped. When several signal files are
                // present, the last one read is returned.
                if (ent.getName().startsWith("signaux/")&&! ent.isDirectory()) {
                    InputStream in = zip.getInputStream(ent);
                    signal = new SignalXmlStore().loadSignal(in, true);
                }
            }
        } catch (IOException ex) {
            // Vieux format, juste gzip.
            logger.info("Tentative lecture signal ancien format :" + zipFile);
            try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipFile))) {
                signal = new SignalXmlStore().loadSignal(in, true);
            } catch (Exception ex1) {
                logger.log(Level.WARNING, ("Impossible lire zip signal :" + zipFile), ex1);
            }
        }

        return signal;
    }

    /**
     * Read indicator from zip file.. 
     */
    public static ScriptIndicateur readIndicatorFromZip(File zipFile) {

        // Follows the same pattern as the signal reader: the last "indicateurs/" file wins, with a
        // gzip fallback for single-file archives.
        ScriptIndicateur indicator = null;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {

                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                if ((ent.getName().startsWith("indicateurs/"))&&(!ent.isDirectory())) {
                     InputStream in = zip.getInputStream(ent);
                     IndicatorXmlIO store = new IndicatorXmlIO();
                     // Read indicator. 
                     store.loadStream(in, true);
                    
                    indicator = store.getScript();
                }
            }

        } catch (IOException ex) {
            // Vieux format, juste gzip.
            logger.info("Tentative lecture indicateur ancien format : " + zipFile.getName());
            try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(zipFile))) {
                IndicatorXmlIO store = new IndicatorXmlIO();
                store.loadStream(in, true);
                indicator = store.getScript();

            } catch (Exception ex1) {
                logger.log(Level.WARNING, ("Impossible lire zip indicateur : " + zipFile), ex1);
            }
        }

        return indicator;
    }


    /**
     * Import all signals of a zip file. 
     */
    public static void importSignalsFromZip(File zipFile, Map<String, String> signalMap) {
        // One store is reused for every signal entry in the archive.
        SignalXmlStore store = new SignalXmlStore();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {
                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                if ((ent.getName().startsWith("signaux/"))&&! ent.isDirectory()) {
                    InputStream in = zip.getInputStream(ent);
                    Signal signal = store.loadSignal(in, true);
                    // Each signal is registered under a fresh code. signalMap accumulates the
                    // archive code to new code pairs.
                    importSignal(signal, signalMap);
                }
            }
        } catch (IOException ex) {
            // An IOException ends the scan, but signals imported before it stay registered.
            logger.log(Level.WARNING, "Impossible record zip signal :" + zipFile, ex);
        }

    }

    /**
     * Import all rules of a zip file, under new codes. 
     */
    public static void importRulesFromZip(File zipFile, Map<String, String> ruleMap, Map<String, String> signalMap) {

        RuleFileStore store = new RuleFileStore();

        // Lire toutes les regles. Pour chaque regle.

        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {

                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                String name = ent.getName();
                if (name.startsWith("strategies/R.")) {

                    // Code rule. 
                    String ruleCode = name.substring(13, name.indexOf(".", 13));
                    // Read rule. 
                    InputStream in = zip.getInputStream(ent);
                    // New rule. 
                    String newRuleCode = PeriodValidator.newRuleName();
                    // Parse imported rule.
                    Strategy2 rule = store.parseRule(newRuleCode, in, signalMap);
                    // Save.
                    RuleRegistry.getInstance().createRuleEntry(rule);
                    // Code maps. 
                    ruleMap.put(ruleCode, newRuleCode);
                }
            }
        } catch (IOException ex1) {
            logger.log(Level.WARNING, ("Impossible record zip signal :" + zipFile), ex1);
        }
    }

    /**
     * Import all indicators of a zip file, renaming those whose code is taken. 
     */
    public static void importIndicatorsFromZip(File zipFile, Map<String, String> indicatorMap) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<?> zipEnt = zip.entries();
            while (zipEnt.hasMoreElements()) {
                ZipEntry ent = (ZipEntry) zipEnt.nextElement();
                if ((ent.getName().startsWith("indicateurs/"))&&(!ent.isDirectory())) {
                     InputStream in = zip.getInputStream(ent);
                     IndicatorXmlIO store = new IndicatorXmlIO();
                     // Read indicator. 
                     store.loadStream(in, true);
                        
                    // Entries that do not yield a script are skipped silently.
                    ScriptIndicateur indicator = store.getScript();
                    if (indicator != null) {
                        String origCode = indicator.getCode();

                        // Only renamed indicators enter indicatorMap; kept codes are absent, so
                        // relinkStrategy leaves them alone. If "RSI2" is taken and "RSI21" is
                        // free, the map gains RSI2 → RSI21.
                        if (!isCodeFree(indicator.getCode())) {
                            indicator.setCode(uniqueIndicatorCode(indicator));
                            indicatorMap.put(origCode, indicator.getCode());
                        }
                        // Registration happens whether or not the code changed.
                        registerIndicator(indicator, new ScriptIndicatorSeries(indicator));
                    }
                }
            }
        } catch (IOException ex1) {
            logger.log(Level.WARNING, ("Impossible record zip signal :" + zipFile), ex1);
        }
    }

    /**
     * Register an imported signal under a new name and persist it. 
     */
    public static void importSignal(Signal signal, Map<String, String> signalMap) {

        // New singal. 
        String newName = ContexteBourse.getSignalFactory().nextPersonalCode();

        // A null map is allowed when no strategy needs patching.
        if (signalMap != null) {
            // Keep map to patch strategies.
            signalMap.put(signal.getCode(), newName);
        }

        // Display names are made unique by appending stars: "Cross" becomes "Cross*", then
        // "Cross**" while taken. This loop renames the incoming signal object itself.
        while (ContexteBourse.getSignalFactory().nameExists(signal.getName())) {
            StringBuilder sb = new StringBuilder(signal.getName());
            sb.append("*");
            signal.setName(sb.toString());
        }

        // Create new signal. 
        Signal s = new Signal(newName, signal.getName(), signal.getParameters(), signal.getFormula(), signal.getDescription(), signal.getDate(), signal.getKind());

        // The signal is registered, announced to listeners as IMPORTED, defined in the engine,
        // then saved, in that order.
        ContexteBourse.getSignalFactory().addSignal(s);

        ContexteBourse.getSignalFactory().notifyListeners(s, SignalListener.SignalEventType.IMPORTED, ImportExportUtils.class);
        ContexteBourse.getSignalFactory().defineSignalInEngine(s);

        // Persist signal. 
        new SignalXmlStore().saveSignal(s);
    }

    /**
     * Register an imported indicator and its view. 
     */
    public static void registerIndicator(Indicateur indicator, Indicator series) {
        // Exceptions are logged, not thrown. If addIndicateur fails, the view is never added.
        try {
            ContexteBourse.getIndicateurFactory().addIndicateur(indicator, IndicateurListener.IndicateurChange.IMPORTED, ImportExportUtils.class);
            // Register for display.  
            ContexteBourse.getIndicateurViewFactory().addView(series);

        } catch (Exception ex) {
            logger.warning("Impossible enregistrer indicateur import\u00e9 " + indicator.getCode());
        }
    }

    public static boolean isCodeFree(String code) {
        // A code is free when the indicator factory returns nothing for it. CodeRenameDialog
        // relies on the same test.
        return ContexteBourse.getIndicateurFactory().getIndicateur(code) == null;
    }

    /**
     * Escape spaces and colons. 
     */
    public static String escapeName(String code) {

        // Only spaces and colons change: "a b:c" becomes "a%20b%3Ac". Every other character,
        // including '%', is copied unchanged.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);

            String s = code.substring(i, i + 1);
            if (c == ' ') {
                s = "%20";
            } else if (c == ':') {
                s = "%3A";
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Return a free indicator code, asking the user for one when none is found.
     */
    public static String uniqueIndicatorCode(Indicateur indicator) {

        // Tries the original code with suffixes 1 through 99: "MACD1", "MACD2", and so on up to
        // "MACD99".
        int code = 1;

        while (code < 100) {
            if (isCodeFree(indicator.getCode() + code)) {
                return indicator.getCode() + code;
            }
            code++;
        }

        // Name existing.
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.format("mes.codeusedrep",
                indicator.getCode()), Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);

        CodeRenameDialog crd = new CodeRenameDialog(indicator);
        // showDialog blocks only if DialogFrame is modal. getEnteredCode then returns null unless
        // a code passed the checks.
        crd.showDialog();


        // Null when the user closed the dialog without a validated code.
        String s = crd.getEnteredCode();
        if (s != null) {
            return s;
        }

        // Par defaut. 
        return indicator.getCode() + code;
    }

    /**
     * Relink the strategy orders to the imported indicators and rules.
     */
    public static void relinkStrategy(Strategy s, Map<String, String> indicatorMap, Map<String, String> ruleMap) {
        // Restore custom indicators.
        for (String code : indicatorMap.keySet()) {
            // Each renamed indicator is relinked across all four orders before conditions are
            // relinked to the new rule codes.
            relinkIndicator(s, code, indicatorMap.get(code));

        }
        relinkConditions(s, ruleMap);

    }

    private static void relinkIndicator(Strategy s, String origCode, String mappedCode) {

        // Rules 0 to 3 hold the strategy's four orders.
        relinkRuleIndicator(s.getRegle(0).getOrder(), origCode, mappedCode);
        relinkRuleIndicator(s.getRegle(1).getOrder(), origCode, mappedCode);
        relinkRuleIndicator(s.getRegle(2).getOrder(), origCode, mappedCode);
        relinkRuleIndicator(s.getRegle(3).getOrder(), origCode, mappedCode);

    }

    private static void relinkRuleIndicator(Order2 r, String origCode, String mappedCode) {
        // Entry order. 
        if (r.getOrderType() == OrderType2.LMT || r.getOrderType() == OrderType2.ASD) {
            // Only LMT and ASD orders have their indicator compared with the original code.
            if (r.getIndicator().getCode().equals(origCode)) {
                // Looks up the indicator registered under the mapped code.
                r.setIndicator(new IndicateurFactoryExpert().getIndicateur(mappedCode));
            }
        }

        // Relink trailing stop. 
        if (r.getAction().isClosing()) {
            // For closing orders, stop slot 5 is read as the trailing stop. It is relinked only
            // when active and pointing at the original code.
            TrailingStop ts_ = (TrailingStop) r.getStops().get(5);
            if (ts_.isActive() && origCode.equals(ts_.getIndicator().getCode())) {
                ts_.setIndicator(new IndicateurFactoryExpert().getIndicateur(mappedCode));
            }
        }
    }

    private static void relinkConditions(Strategy s, Map<String, String> ruleMap) {

        relinkRuleCondition(s.getRegle(0).getOrder(), ruleMap);
        relinkRuleCondition(s.getRegle(1).getOrder(), ruleMap);
        relinkRuleCondition(s.getRegle(2).getOrder(), ruleMap);
        relinkRuleCondition(s.getRegle(3).getOrder(), ruleMap);

    }

    /**
     * Recharge la regle d'une condition.
     */
    private static void relinkRuleCondition(Order2 r, Map<String, String> ruleMap) {
        // Condition orders keep the archive's rule code in their note. With note "R12" and ruleMap
        // {R12 → R40}, the order gets rule R40.
        if (r.getOrderType() == OrderType2.CONDITION) {
            // Nouveau code de la regle. 
            String code = ruleMap.get(r.getNote());
            
            r.setStrategy(RuleRegistry.getInstance().getRule(code));
        }
    }
    

}
