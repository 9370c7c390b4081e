/*
 * Runs a MeasurementCall that asks the user property service held in a ScionState for properties.
 * It passes the origin, key prefix, hidden flag and callback straight through to the service. On
 * failure the same callback receives null instead. execute checks that the service is present
 * before calling it.
 */
package app.core;

public final class UserPropertiesTask extends MeasurementCall {

    public final ScionState state;
    public final PropertiesCallback callback;
    public final String origin;
    public final String keyPrefix;
    public final boolean includeHidden;

    public UserPropertiesTask(ScionState scionState, String origin, String keyPrefix, boolean includeHidden, PropertiesCallback propertiesCallback) {
        super(scionState, true);
        this.state = scionState;
        this.origin = origin;
        this.keyPrefix = keyPrefix;
        this.includeHidden = includeHidden;
        this.callback = propertiesCallback;
    }

    @Override // app.core.MeasurementCall
    public final void fail() {
        this.callback.deliver(null);
    }

    @Override // app.core.MeasurementCall
    public final void execute() {
        UserPropertyService service = this.state.service;
        CommonUtils.checkNotNull(service);
        service.getUserProperties(this.origin, this.keyPrefix, this.includeHidden, this.callback);
    }
}
