/*
 * Stores string settings in an encrypted preferences file, and falls back to an ordinary private
 * preferences file when encryption cannot be set up. The constructor picks the backing store once.
 * Every accessor then reads or writes through that single SharedPreferences instance.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePrefs {
    public final SharedPreferences prefs;

    public SecurePrefs(Context context) {
        SharedPreferences preferences;
        try {
            // Builds an AES256-GCM master key; preference keys are then encrypted with AES256-SIV
            // and values with AES256-GCM.
            MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
            EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
            preferences = EncryptedSharedPreferences.create(context, "sample_secure_prefs", masterKey, prefKeyEncryptionScheme, prefValueEncryptionScheme);
        } catch (GeneralSecurityException | IOException e) {
            Log.e("SecureStorage", "Erro ao criar EncryptedSharedPreferences, usando fallback", e);
            // The fallback uses a different file name, so values written while encrypted are not
            // visible through it, and the reverse.
            preferences = context.getSharedPreferences("sample_prefs_fallback", Context.MODE_PRIVATE);
        }
        this.prefs = preferences;
    }

    public void clearAll() {
        // apply updates memory at once and writes to disk in the background, so no write error is
        // reported here.
        this.prefs.edit().clear().apply();
    }

    public boolean contains(String key) {
        return this.prefs.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void putString2(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    public void remove2(String key) {
        this.prefs.edit().remove(key).apply();
    }
}
