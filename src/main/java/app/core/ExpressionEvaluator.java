package app.core;

/** Evaluates a script argument to its value in the given script context. */
public interface ExpressionEvaluator {
    ScriptValue evaluate(RefreshCoordinator context, ScriptValue expression);
}
