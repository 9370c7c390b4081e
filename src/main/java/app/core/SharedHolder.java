/*
 * Holds one object returned by get; the no-argument constructor makes a fresh lock and also builds
 * a main-looper Handler whose reference it does not store.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class SharedHolder implements Provider2, ValueSource {
   public static SharedHolder instance;
   public final Object lock;

   public SharedHolder() {
      this.lock = new Object();
      new Handler(Looper.getMainLooper(), new MainThreadCallback(this, 0));
   }

   public SharedHolder(final Object lock) {
      this.lock = lock;
   }

   @Override
   public Object get() {
      return this.lock;
   }
}
