/*
 * Stand-in for FMOD's Android glue (org.fmod.FMOD), a vendor library that no package registry
 * serves. The game engine's native FMOD audio is not rebuilt; this keeps the called members:
 * init binds the app context, close releases it.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void close() {
        context = null;
    }

    public static boolean checkInit() {
        return context != null;
    }
}
