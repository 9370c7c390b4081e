/*
 * Package-private binder interface that adds no methods to IInterface.
 */
package app.core;

import android.os.IInterface;

interface CallbackBinder extends IInterface {
}
