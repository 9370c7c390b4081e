/*
 * Value pairing a required mutex handle with an optional subscriber, compared and hashed by both
 * fields.
 */
package app.core;

public final class Dependency {
  public final MutexHandle mutex;
  /**
   * Mutable, so setting it after the object sits in a hashed collection changes its equals and
   * hashCode results.
   */
  public SubscriberHandle subscriber;

  public Dependency(MutexHandle mutex) {
    this.mutex = mutex;
    this.subscriber = null;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Dependency)) {
      return false;
    }
    Dependency dependency = (Dependency) other;
    if (!this.mutex.equals(dependency.mutex)) {
      return false;
    }
    return KotlinChecks.areEqual(this.subscriber, dependency.subscriber);
  }

  @Override
  public final int hashCode() {
    // Combines with the usual 31 multiplier; a null subscriber adds 0, so the hash is then
    // mutex.hashCode() * 31.
    int result = this.mutex.hashCode() * 31;
    SubscriberHandle current = this.subscriber;
    return result + (current == null ? 0 : current.hashCode());
  }

  @Override
  public final String toString() {
    return "Dependency(mutex=" + this.mutex + ", subscriber=" + this.subscriber + ")";
  }
}
