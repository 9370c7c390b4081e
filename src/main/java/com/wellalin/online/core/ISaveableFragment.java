/*
 * Declares two no-argument methods, save and getValues, for implementing fragments.
 */
package com.wellalin.online.core;

public interface ISaveableFragment {
    public void save();
    public void getValues();
}
