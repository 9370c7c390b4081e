/*
 * Interface for script objects that hold named values, plus a static helper that calls a named
 * method on one. callFunction looks the name up among the object's variables and calls it if it is
 * a ScriptFunction. Otherwise the only recognised name is the built-in hasOwnProperty, which
 * reports whether its evaluated argument names a variable.
 */
package app.core;

import java.util.ArrayList;

public interface ScriptObject {
    static ScriptValue callFunction(ScriptObject scriptObject, ServerEntry name, RefreshCoordinator params, ArrayList parameterValues) {
        String functionName = name.text;
        if (scriptObject.hasVariable(functionName)) {
            ScriptValue variable = scriptObject.getVariable(functionName);
            if (variable instanceof ScriptFunction) {
                return ((ScriptFunction) variable).call(params, parameterValues);
            }
            throw new IllegalArgumentException(PathUtils.concat(functionName, " is not a function"));
        }
        // This check comes after the variable lookup, so a variable named hasOwnProperty shadows
        // the built-in, and a non-function one throws above.
        if (!"hasOwnProperty".equals(functionName)) {
            throw new IllegalArgumentException(StringFormat.concat("Object has no function ", functionName));
        }
        BlurConstants.checkArgumentCount("hasOwnProperty", 1, parameterValues);
        // The single argument is evaluated and converted to a string before the lookup, so any
        // expression can supply the property name.
        String propertyName = ((ExpressionEvaluator) params.evaluator).evaluate(params, (ScriptValue) parameterValues.get(0)).asString();
        return scriptObject.hasVariable(propertyName) ? ScriptValue.TRUE : ScriptValue.FALSE;
    }

    ScriptValue getVariable(String varName);

    boolean hasVariable(String name);

    void setVariable(String varName, ScriptValue value);
}
