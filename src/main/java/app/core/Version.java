/*
 * Version value compared and hashed by its integer code, while toString gives the display form.
 */
package app.core;

public final class Version implements Comparable {
  public final int code;

  public static final Version VERSION = new Version();

  public Version() {
    this.code = 131348;
  }

  @Override
  public final String toString() {
    return "2.1.20";
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    Version version;
    if (other instanceof Version) {
      version = (Version) other;
    } else {
      version = null;
    }
    // Null and non-Version arguments are never equal.
    if (version == null) return false;
    return this.code == version.code;
  }

  @Override
  public final int hashCode() {
    return this.code;
  }

  @Override
  public final int compareTo(Object other) {
    // The cast runs before the null check, so a non-Version argument throws ClassCastException.
    Version version = (Version) other;
    KotlinChecks.checkNotNullParameter(version, "other");
    // Orders by code difference: 131348 against 131000 gives 348, a positive result.
    return this.code - version.code;
  }
}
