/*
 * Abstract base joining ConnectionListener with Android's ServiceConnection; subclasses implement
 * the callbacks.
 */
package app.core;

import android.content.ServiceConnection;

public abstract class ServiceBinder implements ConnectionListener, ServiceConnection {
}
