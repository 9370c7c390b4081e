/*
 * Abstract holder whose static initializer compiles a pattern once at class load and discards the
 * result.
 */
package app.core;

import java.util.regex.Pattern;

public abstract class RegexUtils {
  public static final int NONE = 0;

  static {
    Pattern.compile("");
  }
}
