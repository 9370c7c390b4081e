package com.wellalin.online;

import com.wellalin.online.gui.NativeGui;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the open native-driven screens. Each screen gets an id on first use; the engine
 * addresses its packets to that id.
 */
public final class NativeGuiManager {
    private static final Map<Integer, NativeGui<?>> screens = new HashMap<>();
    private static int nextId = 1;

    public static synchronized int getUiId(NativeGui<?> gui) {
        for (Map.Entry<Integer, NativeGui<?>> e : screens.entrySet()) {
            if (e.getValue() == gui) return e.getKey();
        }
        int id = nextId++;
        screens.put(id, gui);
        return id;
    }

    public static synchronized void deleteFromList(int uiId) {
        screens.remove(uiId);
    }

    /**
     * Hands a packet from the engine to the screen with that id; packets for a closed screen are
     * dropped.
     */
    public static void applyGuiUpdate(int uiId, int header, String packet) {
        NativeGui<?> gui;
        synchronized (NativeGuiManager.class) {
            gui = screens.get(uiId);
        }
        if (gui != null) gui.receivePacket(header, packet);
    }
}
