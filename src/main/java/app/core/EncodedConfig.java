/*
 * Decodes two fixed Base64 constants into strings using the platform default charset on every
 * call. If decoding fails, the getter returns the empty string instead of throwing.
 */
package app.core;

import android.util.Base64;

public abstract class EncodedConfig {

    public static String getSecondaryValue() {
        String value = "";
        try {
            byte[] data = Base64.decode("MTAyNDAyMjE5NjU1NC0zMDFuMmQyNGNkdnR1bWJtcWZhbmQ2NWxibGRvNHJibC5hcHBzLmdvb2dsZXVzZXJjb250ZW50LmNvbQ==", Base64.DEFAULT);
            value = new String(data);
        } catch (Exception ignored) {}
        return value;
    }

    public static String getPrimaryValue() {
        String value = "";
        try {
            byte[] data = Base64.decode("aHR0cHM6Ly9hcGktaG9tb2xvZy5yZWR1dG8ub25saW5lL3YxL2F1dGgv", Base64.DEFAULT);
            value = new String(data);
        } catch (Exception ignored) {}
        return value;
    }
}
