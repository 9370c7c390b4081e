/*
 * Interface adding no members to SourceContract.
 */
package app.core;

public interface SessionStateSource extends SourceContract {
}
