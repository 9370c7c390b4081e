/*
 * Reads a push payload's "custom" JSON to decide whether a notification should open the app itself
 * or a launch URI. getUri returns the trimmed "u" value as a Uri only when OpenBehaviorSettings
 * allows opening an activity and doesn't suppress launch URLs. getShouldOpenApp is true only when
 * opening is allowed and getUri yields null, so it repeats the same parsing and can throw the same
 * JSONException.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class FcmLaunchUri {
   @NotNull
   private final Context context;
   @NotNull
   private final JSONObject fcmPayload;

   public FcmLaunchUri(@NotNull Context context, @NotNull JSONObject fcmPayload) {
      this.context = context;
      this.fcmPayload = fcmPayload;
   }

   public final boolean getShouldOpenApp() throws JSONException {
      OpenBehaviorSettings settings = OpenBehaviorSettings.INSTANCE;
      Context context = this.context;
      boolean shouldOpen;
      if (settings.getShouldOpenActivity(context) && this.getUri() == null) {
         shouldOpen = true;
      } else {
         shouldOpen = false;
      }

      return shouldOpen;
   }

   @Nullable
   public final Uri getUri() throws JSONException {
      OpenBehaviorSettings settings = OpenBehaviorSettings.INSTANCE;
      Context context = this.context;
      if (!settings.getShouldOpenActivity(context)) {
         return null;
      }

      context = this.context;
      if (settings.getSuppressLaunchURL(context)) {
         return null;
      }

      // The "custom" field holds JSON text; when it is absent optString gives "", which the
      // JSONObject constructor rejects with a JSONException.
      JSONObject custom = new JSONObject(this.fcmPayload.optString("custom"));
      if (custom.has("u")) {
         String url = custom.optString("u");
         if (!KotlinChecks.areEqual(url, "")) {
            // Trims characters up to ' ' from both ends of the URL
            int end = url.length() - 1;
            int start = 0;
            boolean startFound = false;

            while (start <= end) {
               // Characters with code 32 or lower count as blank: start skips leading ones, then
               // end skips trailing ones. Example: "  a.b \n" ends with start 2 and end 4, so
               // "a.b" is parsed; an all-blank value leaves an empty string to parse.
               boolean blank = KotlinChecks.compare(url.charAt(startFound ? end : start), 32) <= 0;
               if (!startFound) {
                  if (!blank) {
                     startFound = true;
                  } else {
                     ++start;
                  }
               } else {
                  if (!blank) {
                     break;
                  }
                  --end;
               }
            }

            return Uri.parse(url.subSequence(start, end + 1).toString());
         }
      }

      return null;
   }
}
