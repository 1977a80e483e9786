/*
 * Runs Rhino JavaScript as a single engine that holds one top-level scope of standard objects.
 * Indicators and signals become JavaScript functions in that shared scope. A script-backed one is
 * stored as its ready function; any other is generated source that fills a Parametres object,
 * instantiates the Java class through Packages and calls its evaluate. Every method that enters a
 * Rhino Context exits it in a finally block, which keeps the thread's Context entries balanced
 * even when a script throws. createScope gives ContexteEvaluation a sandbox object whose prototype
 * is the shared scope.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal3;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Moteur de scripting Javascript
 *
 */

public class JsScriptEngine {
  
  /**
   * Created eagerly when the class loads, so the standard objects are ready before any caller.
   */
  private static JsScriptEngine instance = new JsScriptEngine();
  
  private Scriptable scope;
  
  /**
   * Constructeur
   */
  private JsScriptEngine() {
    final Context context = Context.enter();
    try {
      scope = context.initStandardObjects();
    } finally {
      Context.exit();
    }
  }
  
  public static JsScriptEngine getInstance() {
    return instance;
  }
  
  public Scriptable getScope() {
    return scope;
  }
  
  /**
   * Création d'un scope secondaire, pour sandbox d'exécution des indicateurs et signaux
   * @return Scriptable
   */
  public Scriptable createScope() {
    final Context context = Context.enter();
    try {
      // The sandbox finds standard objects and shared definitions through its prototype. With no
      // parent scope it acts as a top-level scope, and assignments made in it stay in the sandbox.
      // The evaluation methods of this class themselves always run against the shared scope.
      ScriptableObject sandbox = (ScriptableObject) context.newObject(scope);
      sandbox.setPrototype(scope);
      sandbox.setParentScope(null);
      return sandbox;
    } finally {
      Context.exit();
    }
  }
  
  public void defineIndicator(Indicateur indicator) throws JavaScriptException {
    if (indicator instanceof ScriptIndicateur) {
      ScriptIndicateur scriptIndicator = (ScriptIndicateur) indicator;
      // The function object is bound under the indicator code directly, with no script evaluation.
      scope.put(indicator.getCode(), scope, scriptIndicator.getFunction());
    } else {
      final String script = buildIndicatorScript(indicator);
      final Context context = Context.enter();
      try {
        // Evaluation du script 
        context.evaluateString(scope, script, indicator.getCode(), 1, null);
      } finally {
        Context.exit();
      }
    }
  }
  
  /**
   * Exécution d'un script
   * @param name String
   * @param script String
   * @throws JavaScriptException
   */
  public void runScript(String name, String script) throws JavaScriptException {
    final Context context = Context.enter();
    try {
      // Evaluation du script
      context.evaluateString(scope, script, name, 1, null);
    } finally {
      Context.exit();
    }
  }

  public void resetIndicator(Indicateur indicator) throws JavaScriptException {
    // After this assignment, isDefined on the same code returns false.
    final String script = indicator.getCode() + " = undefined";
    execute(script);
  }
  
  public void defineSignal(Signal3 signal) throws JavaScriptException {
    if (signal instanceof Signal) {
      Signal scriptSignal = (Signal) signal;
      scope.put(signal.getCode(), scope, scriptSignal.getFunction());
    } else {
      final String script = buildSignalScript(signal);
      final Context context = Context.enter();
      try {
        // Evaluation du script (création des signaux)
        context.evaluateString(scope, script, signal.getCode(), 1, null);
      } finally {
        Context.exit();
      }
    }
  }
  
  public void resetSignal(Signal3 signal) throws JavaScriptException {
    final String script = signal.getCode() + " = undefined";
    execute(script);
  }

  /**
   * The result goes through JavaScript number conversion, so a non-numeric result such as a string
   * of letters becomes NaN rather than an exception.
   */
  public double evaluateNumber(String script) throws JavaScriptException {
    final Context context = Context.enter();
    double result = 0;
    try {
      result = Context.toNumber(context.evaluateString(scope, script, "script", 1, null));
    } finally {
      Context.exit();
    }
    return result;
  }
  
  protected boolean evaluateBoolean(String script) throws JavaScriptException {
    final Context context = Context.enter();
    int result = 0;
    try {
      return Context.toBoolean(context.evaluateString(scope, script, "script", 1, null)); 
    } finally {
      Context.exit();
    }
  }
  
  protected void execute(String script) throws JavaScriptException {
    final Context context = Context.enter();
    try {
      // Evaluation du script
      context.evaluateString(scope, script, "script", 1, null);
    } finally {
      Context.exit();
    }
  }
  
  /**
   * The first parameter is renamed n, since the loop starts at 1. For example, with code MM and
   * parameters Periode (numeric) then Type (stock-like), the result is function MM(n, Type), which
   * calls setDouble("Periode", n) and setString("Type", Type) and then returns
   * indicateur.evaluate(n, parametres).
   */
  protected String buildIndicatorScript(Indicateur indicator) {
    final StringBuilder builder = new StringBuilder();
    builder.append("function ");
    builder.append(indicator.getCode());
    builder.append("(n");
    final Parameter[] params = indicator.getArrayParams();
    for (int i = 1; i < params.length; i++) {
      if (i < params.length) builder.append(", ");
      builder.append(params[i].getKey());
    }
    builder.append(") {\n");
    builder.append("    var parametres = new Packages." + Parametres.class.getName() + "();\n");
    for (Parameter param : params) {
      if (param.isStockLike()) {
        builder.append("    parametres.setString(\"" + param.getKey() + "\", " + (param == params[0] ? "n" : param.getKey()) + ");\n");
      } else {
        builder.append("    parametres.setDouble(\"" + param.getKey() + "\", " + (param == params[0] ? "n" : param.getKey()) + ");\n");
      }
    }
    builder.append("    var indicateur = new Packages." + indicator.getClass().getName() + "();\n");
    builder.append("    return indicateur.evaluate(n, parametres);\n");
    builder.append("}\n");
    return builder.toString();
  }
  
  /**
   * Argument names come from getKey, and the body reads the same variables; values are stored in
   * the Parametres object under getKey, where the signals read them.
   */
  protected String buildSignalScript(Signal3 signal) {
    final StringBuilder builder = new StringBuilder();
    builder.append("function ");
    builder.append(signal.getCode());
    builder.append("(");
    // For a signal with code CROIS and one numeric parameter Seuil, this gives function
    // CROIS(Seuil), which calls setDouble("Seuil", Seuil) and returns signal.evaluate(parametres).
    final Parameter[] params = signal.getParameters();
    for (int i = 0; i < params.length; i++) {
      if (i > 0) builder.append(", ");
      builder.append(params[i].getKey());
    }
    builder.append(") {\n");
    builder.append("    var parametres = new Packages." + Parametres.class.getName() + "();\n");
    for (Parameter param : params) {
      if (param.isStockLike()) {
        builder.append("    parametres.setString(\"" + param.getKey() + "\", " + param.getKey() + ");\n");
      } else {
        builder.append("    parametres.setDouble(\"" + param.getKey() + "\", " + param.getKey() + ");\n");
      }
    }
    builder.append("    var signal = new Packages." + signal.getClass().getName() + "();\n");
    builder.append("    return signal.evaluate(parametres);\n");
    builder.append("}\n");
    return builder.toString();
  }
  
  /**
   * An undeclared name makes the evaluation throw a reference error, which is caught here and read
   * as false. Because the comparison is the loose one, a name bound to null also gives false.
   */
  public boolean isDefined(String fn) {
    try {
      return evaluateBoolean(fn + " != undefined;");
    } catch (Exception e) {
      // On ne s'en soucie pas
    }
    return false;
  }
}
