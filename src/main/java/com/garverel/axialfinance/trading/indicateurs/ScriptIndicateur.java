package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * A script-based indicator (user script).
 */
public class ScriptIndicateur implements Indicateur {
    // Indicator code
    private String code;
    // Indicator label
    private String label;
    // Parameters array (the first one is n)
    private Parameter[] arrayParams;
    // Expression
    private String expression;
    // Comment
    private String comment;
    // Date
    private String date;
    // Indicator type
    private int type;
    // Graphical format
    private GraphIndicatorFormat formatGrapheIndic;

    // Compiled script function, built lazily
    private Function function;

    // Contexts entered through this factory use dynamic scope: the compiled function resolves names
    // in the scope passed at call time (the evaluation scope) rather than only the engine scope it
    // was compiled in.
    private static final ContextFactory DYNAMIC_SCOPE = new ContextFactory() {
        @Override
        protected boolean hasFeature(Context cx, int featureIndex) {
            return featureIndex == Context.FEATURE_DYNAMIC_SCOPE || super.hasFeature(cx, featureIndex);
        }
    };

    public ScriptIndicateur(String code, String label,
            Parameter[] arrayParams, String expression, String comment, String date, int type,
            GraphIndicatorFormat formatGrapheIndic) {
        super();
        this.code = code;
        this.label = label;
        this.arrayParams = arrayParams;
        this.expression = expression;
        this.comment = comment;
        this.date = date;
        this.type = type;
        this.formatGrapheIndic = formatGrapheIndic;
    }

    @Override
    public double evaluate(int idx, Parametres params) throws ArithmeticException {
        // Arguments are passed in the order of arrayParams, so the first value binds to the
        // script's "n" and the rest to the parameter keys emitted by getScript.
        Object[] args = new Object[arrayParams.length];
        for (int i = 0; i < arrayParams.length; i++) {
            args[i] = params.get(arrayParams[i].getKey());
        }
        // Rhino binds a Context to the current thread; every enter must be matched by the exit in
        // the finally block, even when the call throws.
        Context ctx = DYNAMIC_SCOPE.enterContext();
        try {
            Scriptable scope = ContexteEvaluation.getInstance().getScope();
            // The script result is coerced to a number with JavaScript rules, so a non-numeric
            // return becomes NaN rather than an exception.
            return Context.toNumber(getFunction().call(ctx, scope, scope, args));
        } catch (RhinoException e) {
            // Script errors are rethrown as ArithmeticException to match the declared contract,
            // keeping the Rhino exception as the cause.
            throw (ArithmeticException) new ArithmeticException(e.getMessage()).initCause(e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Return the full script as Javascript, including signature and body.
     * 
     * @return the script source
     */
    public String getScript() {
        // Builds "function CODE(n, k1, k2) {...}". The first parameter is always emitted as "n",
        // whatever its key is, so index 0 of arrayParams is skipped in the loop.
        StringBuilder script = new StringBuilder();
        script.append("function ").append(getCode());
        script.append("(n");
        Parameter[] params = getArrayParams();
        for (int i = 1; i < params.length; i++) {
            // Always true inside this loop, so every key after the first is preceded by ", ".
            if (i < params.length) {
                script.append(", ");
            }
            script.append(params[i].getKey());
        }
        script.append(") {\n");
        // Every line except the last is copied indented. The last line becomes the return value,
        // and "return " is prefixed unless it already starts with it. For example, "a=n*2\na+1"
        // gives "a=n*2" followed by "return a+1;".
        String[] lines = getExpression().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i < lines.length - 1) {
                script.append("    " + lines[i]);
                script.append("\n");
            } else {
                if (!lines[i].trim().startsWith("return ")) {
                    script.append("    return ");
                }
                script.append(lines[i]);
                script.append(";");
            }
        }
        script.append("\n}\n");
        return script.toString();
    }

    private void compileScript() {
        String script = getScript();
        Context ctx = DYNAMIC_SCOPE.enterContext();
        try {
            this.function = ctx.compileFunction(JsScriptEngine.getInstance().getScope(), script, code, 1, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * Synchronized so concurrent evaluations compile the script once; the result is cached until
     * the object is discarded.
     */
    public synchronized Function getFunction() {
        if (function == null) {
            compileScript();
        }
        return function;
    }

    /**
     * Getter for attribute {@link #code}
     * 
     * @return the code
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Getter for attribute {@link #label}
     * 
     * @return the label
     */
    @Override
    public String getLibelle() {
        return label;
    }

    @Override
    public String getSignature() {
        return IndicatorLabels.formatIndicatorSignature(this);
    }

    @Override
    public Parameter[] getArrayParams() {
        return arrayParams;
    }

    /**
     * Getter for attribute {@link #expression}
     * 
     * @return the expression
     */
    @Override
    public String getExpression() {
        return expression;
    }

    /**
     * Getter for attribute {@link #comment}
     * 
     * @return the comment
     */
    @Override
    public String getComment() {
        return comment;
    }

    /**
     * Getter for attribute {@link #date}
     * 
     * @return the date
     */
    @Override
    public String getDate() {
        return date;
    }

    /**
     * Getter for attribute {@link #type}
     * 
     * @return the type
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isVerticalBands() {
        return false;
    }

    @Override
    public boolean isAssociable() {
        return true;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return formatGrapheIndic;
    }

    @Override
    public boolean isHotListUsable() {
        return true;
    }

}
