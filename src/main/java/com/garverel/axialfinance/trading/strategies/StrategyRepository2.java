/*
 * Strategy utilities shared through a static instance: the save file of a strategy, the next free
 * numeric code, a validity check of the signals a strategy uses, and the set of stocks its signals
 * reference. The check and the stock collection walk the same trees, taking the condition root of
 * each rule listed in Strategy2.KIND_ORDER and recursing through composite nodes down to Signal2
 * leaves. checkStrategy and checkRule share the valid field: checkStrategy resets it to true, and
 * checkRule can only clear it.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utilitaires de stratégies : fichier de sauvegarde, code libre,
 * vérification des signaux et titres utilisés.
 */
public class StrategyRepository2 {

    private static StrategyRepository2 instance = new StrategyRepository2();

    private boolean valid;

    public static StrategyRepository2 getInstance() {
        return instance;
    }

    /**
     * Creates the strategies folder under the data path when it is absent and names the file from
     * the code, so code 7 gives S.7.xml; two strategies with the same code map to one file.
     */
    public static File getStrategyFile(Strategy strategy) {
        File dir = new File(ContexteBourse.getDataPath(), "strategies");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "S." + strategy.getCode() + ".xml");
    }

    /**
     * Retourne un nouveau code de stratégie libre
     *
     * @return String
     */
    public static String nextStrategyCode() {
        List<String> codes = new ArrayList<String>();
        StrategyManager factory = (StrategyManager)ContexteBourse.get("StrategyFactory");
        for (Strategy as : factory.getStrategies()) {
            codes.add(as.getCode());
        }

        // Counts up from 1 and stops at the first number whose decimal string equals no existing
        // code: with codes 1, 2 and 4 it returns 3. Codes that are not plain decimals, such as 01
        // or A1, never block a number.
        int res = 0;
        boolean code = true;
        while (code) {
            res++;
            code = false;
            for (String cd : codes) {
                if (cd.equals(String.valueOf(res))) {
                    code = true;
                }
            }
            if (!code) {
                break;
            }
        }
        return String.valueOf(res);
    }

    // Parcours tous les signaux composant les conditions de la strategie
    // et verifie qu'ils sont geres par le systeme
    public boolean checkStrategy(Strategy strategy) {
        valid = true;
        for (int i = 0; i < Strategy2.KIND_ORDER.length; i++) {
            CompositeConditionNode root = strategy.getRegle(Strategy2.KIND_ORDER[i]).getConditionRoot();
            if (root != null) {
                for (ConditionNode cond : root.getChildren()) {
                    checkRule(cond);
                }
            }
        }
        return valid;
    }

    public void checkRule(ConditionNode cond) {
        if (cond instanceof Signal2) {
            String kindCode = ((Signal2) cond).getCode();
            // A signal is invalid when the signal factory does not know its code, or when its code
            // is X even if the factory knows it.
            if (ContexteBourse.getSignalFactory().findSignal(kindCode) == null) {
                valid = false;
            } else if ("X".equals(kindCode)) {
                valid = false;
            }
        } else if (cond instanceof CompositeConditionNode) {
            for (int i = 0; i < ((CompositeConditionNode) cond).getChildCount(); i++) {
                checkRule(((CompositeConditionNode) cond).getChild(i));
            }
        }
    }

    /**
     * Recherche le titres utilisés par la strat
     *
     * @param strat Strategy
     * @return Set<Stock>
     */
    public Set<Stock> getStrategyStocks(Strategy strat) {
        // Stocks are kept in a TreeSet ordered by Stock.ID_COMPARATOR, so a stock referenced by
        // several signals is returned once.
        Set<Stock> bagStock = new TreeSet<Stock>(Stock.ID_COMPARATOR);

        for (int i = 0; i < Strategy2.KIND_ORDER.length; i++) {
            CompositeConditionNode root = strat.getRegle(Strategy2.KIND_ORDER[i]).getConditionRoot();
            if (root != null) {
                for (ConditionNode cond : root.getChildren()) {
                    collectStocks(cond, bagStock);
                }
            }
        }
        return bagStock;
    }

    private void collectStocks(ConditionNode cond, Set<Stock> bagStock) {
        if (cond instanceof Signal2) {
            Signal2 signal = (Signal2) cond;
            Parameter[] params = signal.getDefinition().getParameters();
            Parametres config = signal.getParametres();
            // Only configured keys that the signal definition declares with type STOCK count;
            // their value is read as a stock id, and ids unknown to StockRepository are skipped.
            for (String key : config.keySet()) {
                ParamType type = findParamType(params, key);
                if (type != null) {
                    if (ParamType.STOCK == type) {
                        long id = config.getLong(key);
                        Stock stock = StockRepository.getInstance().getStockById(id);
                        if (stock != null) {
                            bagStock.add(stock);
                        }
                    }
                }
            }
        } else if (cond instanceof CompositeConditionNode) {
            for (int i = 0; i < ((CompositeConditionNode) cond).getChildCount(); i++) {
                collectStocks(((CompositeConditionNode) cond).getChild(i), bagStock);
            }
        }
    }

    /**
     * Linear search by key; the first matching parameter wins, and null means the definition does
     * not declare the key.
     */
    private ParamType findParamType(Parameter[] params, String key) {
        for (Parameter param : params) {
            if (param.getKey().equals(key)) {
                return param.getType();
            }
        }
        return null;
    }
}
