package app.core;

import android.os.IInterface;

/** The binder interface of a service's client. */
public interface ClientHandle extends IInterface {
}
