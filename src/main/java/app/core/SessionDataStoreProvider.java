/*
 * Supplies, on each invoke, the file for one of two DataStore stores under the app's DataStore
 * directory. Variant 0 gives the session configs file, and any other variant gives the session
 * data file.
 */
package app.core;

import android.content.Context;

import androidx.datastore.DataStoreFile;

public final class SessionDataStoreProvider implements Invocable {
   public final int variant;
   public final Context context;

   public SessionDataStoreProvider(Context context, int variant) {
      this.variant = variant;
      this.context = context;
   }

   @Override
   public final Object invoke() {
      switch(this.variant) {
      case 0:
         Context context = this.context;
         return DataStoreFile.dataStoreFile(context, "aqs/sessionConfigsDataStore.data");
      default:
         Context context1 = this.context;
         return DataStoreFile.dataStoreFile(context1, "aqs/sessionDataStore.data");
      }
   }
}
