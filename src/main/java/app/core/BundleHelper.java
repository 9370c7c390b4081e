package app.core;

import android.os.Bundle;

/** Writes a screen into event parameters. */
public final class BundleHelper {
    private BundleHelper() {
    }

    /** Puts the screen's name, class and id; existing values stay unless overwrite is set. */
    public static void populate(ScreenRecord screen, Bundle bundle, boolean overwrite) {
        if (screen == null) {
            return;
        }
        if (overwrite || !bundle.containsKey("_sn")) {
            bundle.putString("_sn", screen.name);
            bundle.putString("_sc", screen.className);
            bundle.putLong("_si", screen.id);
        }
    }
}
