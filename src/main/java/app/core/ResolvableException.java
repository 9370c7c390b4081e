/*
 * Exception carrying a connection result that must have a resolution; the constructor checks
 * hasResolution before storing it.
 */
package app.core;

public final class ResolvableException extends Exception {
    public final com.google.android.gms.common.ConnectionResult connectionResult;

    public ResolvableException(com.google.android.gms.common.ConnectionResult connectionResult) {
        CommonUtils.checkArgumentMessage("ResolvableConnectionException can only be created with a connection result containing a resolution.", connectionResult.hasResolution());
        this.connectionResult = connectionResult;
    }
}
