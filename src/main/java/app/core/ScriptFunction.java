package app.core;

import java.util.ArrayList;

/** A script object's variable that can be called with evaluated arguments. */
public interface ScriptFunction {
    ScriptValue call(RefreshCoordinator context, ArrayList arguments);
}
