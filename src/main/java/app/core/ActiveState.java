/*
 * Stateless singleton StateMarker whose only behavior is printing itself as "Active".
 */
package app.core;

public final class ActiveState implements StateMarker {

  public static final ActiveState INSTANCE = new ActiveState();

  @Override
  public final String toString() {
    return "Active";
  }
}
