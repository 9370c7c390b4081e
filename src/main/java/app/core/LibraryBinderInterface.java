/*
 * Binder interface with no methods of its own, restricted by annotation to use inside its library.
 */
package app.core;

import android.os.IInterface;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public interface LibraryBinderInterface extends IInterface {
}
