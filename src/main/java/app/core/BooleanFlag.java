/*
 * Serializable mutable boolean holder whose toString prints just the value.
 */
package app.core;

import java.io.Serializable;

public final class BooleanFlag implements Serializable {
  public boolean value;

  @Override
  public final String toString() {
    return String.valueOf(value);
  }
}
