/*
 * Models a stock whose prices are computed from other stocks by a script expression that is run
 * with Rhino. setExpression compiles the expression once. Each compute method then gathers one
 * value per component, binds it to a script variable named "$" plus the component's key, and runs
 * the script in a fresh scope through evaluate. The live-price methods read values from the
 * RecapRepository singleton and return NaN when a component is null or its value is zero.
 * computeClose and computeQuote instead read from a caller-supplied tick map keyed by stock id.
 * getComponents returns the component map itself, which callers such as the XML handler fill.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.commons.Tick;
import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class CompositeInstrument extends Stock {

    /**
     * Also forms part of the compiled script's source name, but only the code set before
     * setExpression ends up in that name.
     */
    private int instrumentCode;
    /**
     * Keys are variable names without the "$" prefix. A null value marks a stock that could not be
     * resolved, and every compute method treats it as missing.
     */
    private Map<String, Stock> components = new LinkedHashMap<String, Stock>();
    /**
     * Transient, so it is not serialized. An instance read back has no script until setExpression
     * runs again, and until then evaluate ends in a RuntimeException.
     */
    private transient Script script;
    private String expression;

    public int getInstrumentCode() {
        return instrumentCode;
    }

    public void setInstrumentCode(int instrumentCode) {
        this.instrumentCode = instrumentCode;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
        // Compiles at once, so an expression that does not parse makes this setter throw a
        // RuntimeException.
        compileScript();
    }

    public Map<String, Stock> getComponents() {
        return components;
    }

    private void compileScript() {
        // Context.enter binds a Rhino context to the current thread, and the finally block's
        // Context.exit releases it even when compilation throws.
        Context context = Context.enter();
        try {
            // The source name identifies this instrument in Rhino error messages, and line
            // numbering starts at 1.
            script = context.compileString(this.expression, "CompositeInstrument" + this.instrumentCode, 1, null);
        } catch (Exception e) {
            throw new RuntimeException("Impossible de compiler le script : " + this.expression);
        } finally {
            Context.exit();
        }
    }


    private Double evaluate(Map<String, Double> values) {
        Context context = Context.enter();
        try {
            // A new standard-object scope is built on every call, so variables bound for one
            // evaluation never reach the next.
            Scriptable scope = context.initSafeStandardObjects();
            for (String variableName : values.keySet()) {
                // Each entry becomes a global of the script, so an expression such as "$A / $B"
                // sees the values stored under those keys.
                scope.put(variableName, scope, values.get(variableName));
            }
            // The script's completion value is the result. A value that is not a Double fails the
            // cast, and the catch turns that into the RuntimeException below.
            return (Double) script.exec(context, scope);
        } catch (Exception e) {
            throw new RuntimeException("Impossible d'évaluer le script '" + this.expression + "' avec les parametres " + values);
        } finally {
            Context.exit();
        }
    }


    public Double computeLastPrice() {
        // Example: components A and B with last trades 10 and 4 and the expression "$A / $B" give
        // the values {$A=10.0, $B=4.0} and a result of 2.5.
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            // An unresolved component leaves the composite undefined, so NaN is returned before
            // any script runs.
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                // A zero price counts as absent: NaN is returned instead of evaluating the
                // expression with 0.
                if (recap.getLastTrade().getCours() != 0) {
                    values.put("$" + name, recap.getLastTrade().getCours());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }


    /**
     * Same steps as computeLastPrice, using each component's ask price.
     */
    public Double computeAskPrice() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getAskPrice() != 0) {
                    values.put("$" + name, recap.getAskPrice());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }


    /**
     * Same steps as computeLastPrice, using each component's bid price.
     */
    public Double computeBidPrice() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getBidPrice() != 0) {
                    values.put("$" + name, recap.getBidPrice());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }

    /**
     * Same steps as computeLastPrice, using each component's open.
     */
    public Double computeOpen() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getOpen() != 0) {
                    values.put("$" + name, recap.getOpen());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }

    /**
     * Same steps as computeLastPrice, using each component's high.
     */
    public Double computeHigh() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getHigh() != 0) {
                    values.put("$" + name, recap.getHigh());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }

    /**
     * Same steps as computeLastPrice, using each component's low.
     */
    public Double computeLow() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getLow() != 0) {
                    values.put("$" + name, recap.getLow());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }

    /**
     * Same steps as computeLastPrice, using previous closes. The primitive return type unboxes
     * evaluate's Double.
     */
    public double computePreviousClose() {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Recap recap = RecapRepository.getInstance().getRecap(stock);
                if (recap.getPreviousClose() != 0) {
                    values.put("$" + name, recap.getPreviousClose());
                } else {
                    return Double.NaN;
                }
            }
        }
        return evaluate(values);
    }


    /**
     * Takes each component's tick from the given map by stock id instead of from the recap
     * repository. A missing tick returns null while a null component returns NaN, so callers must
     * handle both.
     */
    public Double computeClose(Map<Long, Tick> ticks) {
        Map<String, Double> values = new HashMap<String, Double>();
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return Double.NaN;
            } else {
                Tick tick = ticks.get(stock.getId());
                if (tick != null) {
                    values.put("$" + name, tick.getClose());
                } else {
                    return null;
                }
            }
        }
        return evaluate(values);
    }

    public Quote computeQuote(Map<Long, Tick> ticks) {
        // Builds four value maps and evaluates the expression once per field. It returns null when
        // any component or any tick is missing.
        Map<String, Double> closes = new HashMap<String, Double>();
        Map<String, Double> opens = new HashMap<String, Double>();
        Map<String, Double> highs = new HashMap<String, Double>();
        Map<String, Double> lows = new HashMap<String, Double>();

        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return null;
            } else {
                Tick tick = ticks.get(stock.getId());
                if (tick != null) {
                    closes.put("$" + name, tick.getClose());
                    opens.put("$" + name, tick.getOpen());
                    highs.put("$" + name, tick.getHigh());
                    lows.put("$" + name, tick.getLow());
                } else {
                    return null;
                }
            }
        }

        double c = evaluate(closes);
        double o = evaluate(opens);
        double h = evaluate(highs);
        double l = evaluate(lows);

        Quote quote = new Quote();
        quote.setStock(this);
        quote.setOpen(o);
        quote.setClose(c);
        // The expression need not keep the fields in order, so the high and low are the max and
        // min over all four results. Example: with "$A - $B", A open 10, high 12, low 9, close 11
        // and B open 5, high 8, low 4, close 6, the results are o=5, h=4, l=5 and c=5, so the
        // quote's high is 5 and its low is 4.
        quote.setHigh(Math.max(h, Math.max(c, Math.max(o, l))));
        quote.setLow(Math.min(h, Math.min(c, Math.min(o, l))));
        return quote;
    }


    /**
     * Lets callers check for unresolved components up front instead of getting NaN or null from
     * the compute methods.
     */
    public boolean hasMissingStock() {
        for (String name : components.keySet()) {
            Stock stock = components.get(name);
            if (stock == null) {
                return true;
            }
        }
        return false;
    }
}
