package app.core;

import android.util.Base64;

import java.security.SecureRandom;

/** Utility class for generating a URL-safe random token. */
public abstract class TokenGenerator {

  public static final SecureRandom RANDOM = new SecureRandom();

  /** @return A randomly generated string that can be used to ensure uniqueness. */
  public static String randomToken() {

    // 16 random bytes encode to 22 URL-safe Base64 characters with no padding or line breaks.
    byte[] bytes = new byte[128 / 8];

    RANDOM.nextBytes(bytes);

    return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
  }
}
