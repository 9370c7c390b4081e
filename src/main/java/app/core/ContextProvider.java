/*
 * Provider whose integer kind chooses what get builds from the Context supplied by the shared
 * holder. Kind 0 yields a new ContextComponents on each call, and any other kind yields the
 * package name.
 */
package app.core;

import android.content.Context;

public final class ContextProvider implements Provider2 {
  /** Where the push SDK delivers its answers (read by LauncherApplication). */
  public static final AppContext context = new AppContext();

  public final int kind;
  public final SharedHolder module;

  public ContextProvider(SharedHolder module, int typeOf) {
  this.kind = typeOf;
    this.module = module;
  }

  @Override
  public final Object get() {
    // For example, a provider built with typeOf 0 returns ContextComponents, while typeOf 1 or 7
    // falls to the default branch and returns the package name.
    switch (kind) {
      case 0: {
        Context context = (Context) module.get();
        // Both ModeOption values are created fresh per call, so callers never share these
        // instances.
        ModeOption first = new ModeOption(1);
        ModeOption second = new ModeOption(0);
        return new ContextComponents(context, first, second);
      }
      default: {
        String packageName = ((Context) module.get()).getPackageName();
        // A null package name is turned into an explicit exception instead of being returned to
        // callers that expect a value.
        if (packageName == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
      }
    }
  }
}
