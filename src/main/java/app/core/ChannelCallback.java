package app.core;

import android.os.IInterface;

/** The browser-side callback of a custom tab session, over a binder. */
public interface ChannelCallback extends IInterface {
}
