/*
 * Singleton handler that reads the event's enabled flag and, holding the ScionHolder class lock,
 * posts a DataCollectionTask carrying it to the holder's scion state; holder and state must both
 * be non-null.
 */
package app.core;

public final class SettingsUpdater implements ActionHandler {
    public static final SettingsUpdater INSTANCE = new SettingsUpdater();

    @Override
    public final void onEvent(ActionEvent actionEvent) {
        boolean enabled = actionEvent.data.enabled;
        synchronized(ScionHolder.class) {
            ScionHolder holder = ScionHolder.instance;
            CommonUtils.checkNotNull(holder);
            ScionState state = holder.component.scion;
            state.getClass();
            state.post(new DataCollectionTask(state, enabled));
            return;
        }
    }
}
