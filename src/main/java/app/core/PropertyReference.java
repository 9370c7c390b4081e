/*
 * Abstract property reference that passes all five constructor arguments unchanged to
 * ReferenceBase.
 */
package app.core;

public abstract class PropertyReference extends ReferenceBase {
  public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
    super(receiver, owner, name, signature, flags);
  }
}
