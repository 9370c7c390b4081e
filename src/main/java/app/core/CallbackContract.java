/*
 * Interface that adds nothing to DataSource2, so implementers take on exactly that contract.
 */
package app.core;

public interface CallbackContract extends DataSource2 {
}
