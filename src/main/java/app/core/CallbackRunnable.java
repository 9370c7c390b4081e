/*
 * Runnable that carries a CrashCore and a Payload so the dispatch can be posted and run later on
 * whatever thread executes it.
 */
package app.core;

public final class CallbackRunnable implements Runnable {
  public final int kind;
  public final CrashCore delegate;
  public final Payload argument;

  public CallbackRunnable(CrashCore dispatcher, Payload message, int kind) {
      this.kind = kind;
      delegate = dispatcher;
      argument = message;
  }

  @Override
  public final void run() {
    // The payload captured at construction is forwarded unchanged; the run does no work of its
    // own.
    this.delegate.dispatch(this.argument);
  }
}
