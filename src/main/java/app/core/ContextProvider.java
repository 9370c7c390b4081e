package app.core;

import android.content.Context;

public final class ContextProvider implements Provider2 {
  public final int kind;
  public final SharedHolder module;

  public ContextProvider(SharedHolder module, int typeOf) {
  this.kind = typeOf;
    this.module = module;
  }

  @Override
  public final Object get() {
    switch (kind) {
      case 0: {
        Context context = (Context) module.instance;
        ModeOption first = new ModeOption(1);
        ModeOption second = new ModeOption(0);
        return new ContextComponents(context, first, second);
      }
      default: {
        String packageName = ((Context) module.instance).getPackageName();
        if (packageName == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
      }
    }
  }
}
