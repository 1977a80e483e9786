package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Représente une opération technique.
 */
public class Signal implements Signal3 {

    private String name;
    private String title;
    private Parameter[] parameters;
    private String body;
    private String formula;
    private String category;
    private int priority;
    private Function compiled;
    private List<TradeSignal> results;

    public Signal(String name, String title, Parameter[] parameters, String body, String formula, String category, int priority) {
        this.name = name;
        this.title = title;
        this.parameters = parameters;
        this.body = body;
        this.formula = formula;
        this.category = category;
        this.priority = priority;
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
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            args[i] = parametres.get(parameters[i].getKey());
        }
        Context context = Context.enter();
        try {
            Scriptable scope = ContexteEvaluation.getInstance().getScope();
            return Context.toBoolean(getFunction().call(context, scope, scope, args));
        } catch(Throwable ex) {
            throw (ArithmeticException) new ArithmeticException(ex.getMessage()).initCause(ex);
        } finally {
            Context.exit();
        }
	}

	public String toFunctionSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("function ");
        sb.append(getName());
        sb.append("(");
        Parameter[] params = getParameters();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(params[i].getKey());
        }
        sb.append(") {\n");

        String[] lines = getBody().split("\n");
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

	private void compile() {
        String source = toFunctionSource();
        Context context = Context.enter();
        context.setCompileFunctionsWithDynamicScope(true);
        try {
            this.compiled = context.compileFunction(
                    JsScriptEngine.getInstance().getScope(), source, this.name, 1, null);
        } finally {
            Context.exit();
        }
    }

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
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return title;
	}

    public void setDescription(String description) {
        this.title = description;
    }
	
	@Override
	public String getBody() {
		return body;
	}

	@Override
	public String getArguments() {
		return formula;
	}

	@Override
	public String getCategory() {
		return category;
	}

    public void setFormula(String formula) {
        this.formula = formula;
    }
	
	@Override
	public int getPriority() {
		return priority;
	}

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
	public Parameter[] getParameters() {
		return parameters;
	}
}
