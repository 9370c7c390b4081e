/*
 * Loads the native library once per process and declares its native entry points; call load and
 * check its result before using any native method.
 */
package com.wellalin.online.launcher.security;

public final class NativeGuard {
    private static volatile boolean loaded = false;

    private NativeGuard() {}

    public static boolean isLoaded() { return loaded; }

    /**
     * Being synchronized means concurrent callers load the library at most once; a failed load
     * leaves loaded false so a later call retries.
     */
    public static synchronized boolean load() {
        if (loaded) return true;
        try {
            System.loadLibrary("redutoguard");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
        return loaded;
    }

    public static native String b();

    public static native String c();

    public static native String g(String text1, String text2, String text3, String text4, String text5, String text6, long value);

    public static native long a(String input, int value);

    public static native long e();

    public static native void f(long handle, String text);
}
