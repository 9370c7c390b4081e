package com.wellalin.online.core;

import android.content.Context;

import com.wellalin.online.launcher.activity.LauncherActivity;

/**
 * The game's read side of the launcher's choices (server ip, port, tag, ...), saved by
 * LauncherActivity.savePref.
 */
public final class Storage {

    /**
     * Returns the saved value, or "" when the launcher saved none.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(LauncherActivity.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
