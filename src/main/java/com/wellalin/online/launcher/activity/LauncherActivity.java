package com.wellalin.online.launcher.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.sidecity.launcher.R;

/**
 * The launcher's single activity: hosts the launcher screens (loading, login, home, server list,
 * download) in {@code R.id.fragment_container}.
 */
public class LauncherActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "Wellalin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    /** Stores a launcher choice (server ip, port, tag) where the game reads it back by key. */
    public void savePref(String key, String value) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
