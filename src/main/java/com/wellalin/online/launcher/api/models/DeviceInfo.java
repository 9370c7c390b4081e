package com.wellalin.online.launcher.api.models;

import android.os.Build;

/** The device a login comes from, with why no device proof could be built (null when one was). */
public class DeviceInfo {
    private final String manufacturer;
    private final String model;
    private final int sdk;
    private final String integrityError;

    private DeviceInfo(String integrityError) {
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.sdk = Build.VERSION.SDK_INT;
        this.integrityError = integrityError;
    }

    public static DeviceInfo current(String integrityError) {
        return new DeviceInfo(integrityError);
    }

    /** "SimpleName: message", cut to 200 characters. */
    public static String describe(Throwable error) {
        String text = error.getClass().getSimpleName() + (error.getMessage() != null ? ": " + error.getMessage() : "");
        return text.length() > 200 ? text.substring(0, 200) : text;
    }
}
