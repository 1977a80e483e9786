/*
 * Wraps a user-written JavaScript formula as a signal that Rhino compiles once and then runs
 * against parameter values. toFunctionSource turns the code, the parameter keys and the formula
 * lines into a function declaration. compile turns that declaration into a Rhino Function defined
 * in the JsScriptEngine scope, and getFunction does this lazily and caches the result until
 * setFormula clears it. evaluate looks up each parameter's value in a Parametres by key, in
 * declaration order, and calls the cached function in the ContexteEvaluation scope. It does so
 * under a dynamic-scope context factory, so the formula's free names resolve against that
 * evaluation scope.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Représente une opération technique.
 */
public class Signal implements Signal3 {

    /** Fabrique Rhino dont les fonctions compilées utilisent la portée dynamique. */
    private static final ContextFactory DYNAMIC_SCOPE = new ContextFactory() {
        // Rhino consults hasFeature for each feature. Only dynamic scope is forced on, and every
        // other feature keeps the default answer from the base factory.
        @Override
        protected boolean hasFeature(Context cx, int featureIndex) {
            if (featureIndex == Context.FEATURE_DYNAMIC_SCOPE) {
                return true;
            }
            return super.hasFeature(cx, featureIndex);
        }
    };

    private String code;
    private String name;
    private Parameter[] parameters;
    private String formula;
    private String description;
    private String date;
    private int kind;
    private Function compiled;
    private List<TradeSignal> results;

    public Signal(String code, String name, Parameter[] parameters, String formula, String description, String date, int kind) {
        this.code = code;
        this.name = name;
        this.parameters = parameters;
        this.formula = formula;
        this.description = description;
        this.date = date;
        this.kind = kind;
    }

	@Override
	public List<TradeSignal> getResults() {
		return results;
	}

	@Override
	public void setResults(List<TradeSignal> results) {
		this.results = results;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean evaluate(Parametres parametres) {
        // The argument array follows the order of the parameters array, which is the same order
        // toFunctionSource uses to list the function's formal parameters. Reordering either side
        // would bind values to the wrong names.
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            args[i] = parametres.get(parameters[i].getKey());
        }
        // The context is entered on the calling thread and must be exited in the finally block,
        // otherwise it stays attached to that thread.
        Context context = DYNAMIC_SCOPE.enterContext();
        try {
            Scriptable scope = ContexteEvaluation.getInstance().getScope();
            // The function object was compiled in the JsScriptEngine scope but is invoked with the
            // evaluation scope as both scope and this. With dynamic scope, names not declared in
            // the formula are looked up from that evaluation scope.
            return Context.toBoolean(getFunction().call(context, scope, scope, args));
        } catch(Throwable ex) {
            // Any failure, including a Rhino script error or a missing compiled function, reaches
            // callers as an ArithmeticException that keeps the original throwable as its cause.
            throw (ArithmeticException) new ArithmeticException(ex.getMessage()).initCause(ex);
        } finally {
            Context.exit();
        }
	}

	/**
	 * Example: code X, parameter keys a and b, and formula "var c = a+b" plus a newline plus "c >
	 * 1" give "function X(a, b) {", then "    var c = a+b", then "    return c > 1;}". Every line
	 * except the last is indented and newline-terminated. The last line gets "return " prepended
	 * unless it already starts with it, and in that case it is appended without indentation.
	 */
	public String toFunctionSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("function ");
        sb.append(getCode());
        sb.append("(");
        Parameter[] params = getParameters();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(params[i].getKey());
        }
        sb.append(") {\n");

        // String.split drops trailing empty strings, so a formula ending in a newline still treats
        // its last non-empty line as the returned expression. An empty formula yields one empty
        // line and therefore the body "return ;".
        String[] lines = getFormula().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i < lines.length - 1) {
                sb.append("    " + lines[i]);
                sb.append("\n");
            } else if (!lines[i].trim().startsWith("return ")) {
                sb.append("    return ");
                sb.append(lines[i]);
                sb.append(";");
            } else {
                sb.append(lines[i]);
                sb.append(";");
            }
        }
        sb.append("}\n");
        return sb.toString();
    }

	/**
	 * The compiled function takes the signal code as its source name and 1 as its starting line
	 * number, so Rhino error positions count from the function header.
	 */
	private void compile() {
        String source = toFunctionSource();
        // Les fonctions sont compilées avec une portée dynamique : elles lisent les variables de la portée d'appel.
        Context context = DYNAMIC_SCOPE.enterContext();
        try {
            this.compiled = context.compileFunction(
                    JsScriptEngine.getInstance().getScope(), source, this.code, 1, null);
        } finally {
            Context.exit();
        }
    }

	/**
	 * Synchronized so that concurrent first calls compile only once. Every caller receives the
	 * same cached Function until setFormula resets it.
	 */
	public synchronized Function getFunction() {
        if (this.compiled == null) {
            compile();
        }
        return this.compiled;
    }

	@Override
	public Number getNumber() {
		return null;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
	
	@Override
	public String getFormula() {
		return formula;
	}

	@Override
	public String getDate() {
		return date;
	}

    public void setFormula(String formula) {
        this.formula = formula;
        // Clearing the cache forces the next getFunction call to rebuild the source from the new
        // formula and compile it again.
        this.compiled = null;
    }
	
	@Override
	public int getKind() {
		return kind;
	}

    /**
     * Overwrites the same field that getKind returns.
     */
    public void setPriority(int priority) {
        this.kind = priority;
    }

    @Override
	public Parameter[] getParameters() {
		return parameters;
	}
}
