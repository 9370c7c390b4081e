package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * String store backed by encrypted preferences, or by plain ones when encryption setup fails.
 */
public class SecurePrefs {
    public final SharedPreferences prefs;

    public SecurePrefs(Context context) {
        SharedPreferences initSharedPreferences2;
        try {
            MasterKey build = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
            EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
            // Keys use deterministic SIV so lookups by name still match. Values use randomized
            // GCM.
            initSharedPreferences2 = EncryptedSharedPreferences.create(context, "sample_secure_prefs", build, prefKeyEncryptionScheme, prefValueEncryptionScheme);
        } catch (GeneralSecurityException | IOException e) {
            // The fallback file is private but unencrypted, so values written after this are
            // stored in plain form.
            Log.e("SecureStorage", "Erro ao criar EncryptedSharedPreferences, usando fallback", e);
            initSharedPreferences2 = context.getSharedPreferences("sample_prefs_fallback", 0);
        }
        this.prefs = initSharedPreferences2;
    }

    public void clearAll() {
        // apply() writes to disk asynchronously, but the change is visible to reads in memory at
        // once.
        this.prefs.edit().clear().apply();
    }

    public boolean contains(String str) {
        return this.prefs.contains(str);
    }

    public String getString(String str, String str2) {
        return this.prefs.getString(str, str2);
    }

    public void putString2(String str, String str2) {
        this.prefs.edit().putString(str, str2).apply();
    }

    public void remove2(String str) {
        this.prefs.edit().remove(str).apply();
    }
}
