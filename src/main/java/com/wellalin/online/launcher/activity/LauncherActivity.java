package com.wellalin.online.launcher.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.LoadingFragment;
import app.core.UiUtils;

import java.util.Locale;

import id.sidecity.launcher.R;

/**
 * The launcher's single activity: hosts the launcher screens (loading, login, home, server list,
 * download) in {@code R.id.fragment_container}.
 */
public class LauncherActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "Wellalin";

    /** Runs in the language saved by the language switch (pt-BR unless English was chosen). */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(UiUtils.getLanguage(base)));
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoadingFragment())
                    .commit();
        }
    }

    /** Stores a launcher choice (server ip, port, tag) where the game reads it back by key. */
    public void savePref(String key, String value) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
