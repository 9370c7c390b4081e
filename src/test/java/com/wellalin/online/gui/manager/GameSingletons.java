package com.wellalin.online.gui.manager;

import com.wellalin.online.gui.editobject.EditObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The game screen's managers keep the first game activity of the process in a static field (the
 * game ends the process when it closes). Tests start a game screen each: they drop these first.
 */
public final class GameSingletons {

    private GameSingletons() {}

    public static void forget() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{CefOverlayManager.class, FlutterUiPort.class, EditObject.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
