/*
 * Binder callback interface that receives a single Bundle result.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultCallback3 extends IInterface {
    void onResult(Bundle bundle);
}
