package app.core;

/** A task whose end is set from outside: a result, an exception or cancellation. */
public interface TaskOutcome {
    void setResult(Object result);

    void setException(Exception exception);

    void setCanceled();
}
