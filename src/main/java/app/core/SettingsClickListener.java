/*
 * Routes a view click to one of two static handlers on the client settings dialog fragment, chosen
 * by the kind fixed at construction.
 */
package app.core;

import android.view.View;

import com.wellalin.online.core.DialogClientSettingsCommonFragment;

public final class SettingsClickListener implements View.OnClickListener {
   public final int kind;
   public final DialogClientSettingsCommonFragment fragment;

   public SettingsClickListener(final DialogClientSettingsCommonFragment fragment, final int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(final View view) {
      int kind = this.kind;
      DialogClientSettingsCommonFragment fragment = this.fragment;
      // Kind 0 goes to onResolutionClick; every other value, not just 1, goes to onLangClick.
      switch(kind) {
      case 0:
         DialogClientSettingsCommonFragment.onResolutionClick(fragment, view);
         break;
      default:
         DialogClientSettingsCommonFragment.onLangClick(fragment, view);
      }

   }
}
