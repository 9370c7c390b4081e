/*
 * Compare-and-set helper for an ExecutionListener field of a FutureBase, built on Unsafe.
 */
package app.core;

import sun.misc.Unsafe;

public abstract class CasHelper {
    /**
     * Retries while the field still holds expectedListener and returns false only after a read
     * finds some other value there.
     */
    public static boolean compareAndSetField(Unsafe unsafe, FutureBase obj, long fieldOffset, ExecutionListener expectedListener, ExecutionListener newListener) {
        while (!unsafe.compareAndSwapObject(obj, fieldOffset, expectedListener, newListener)) {
            if (unsafe.getObject(obj, fieldOffset) != expectedListener) {
                return false;
            }
        }
        return true;
    }
}
