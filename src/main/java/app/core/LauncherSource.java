/*
 * Interface that extends DataSource2 and declares nothing further.
 */
package app.core;

public interface LauncherSource extends DataSource2 {

}
