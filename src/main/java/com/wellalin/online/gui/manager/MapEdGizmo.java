package com.wellalin.online.gui.manager;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Map-editor gizmo handling: "aim" (model-id aim marker), "gizmo" (gizmo on a model at a given
// position and size), "gizmo_off", and a per-model dimension cache.
final class MapEdGizmo {
    private static final String TAG = "MapEdGizmo";

    // Latest visible gizmo, kept so a dimension arriving after "gizmo" can resize it live.
    private static volatile boolean sOn;
    private static volatile int sModel;
    private static volatile float sX, sY, sZ, sRz;

    private MapEdGizmo() {}

    /**
     * Handles one JSON line. Null or empty input is ignored, and any parse or native failure is
     * logged and the line dropped. Unknown "t" values do nothing.
     */
    static void onSync(String line) {
        if (line == null || line.isEmpty()) return;
        try {
            JSONObject m = new JSONObject(line);
            switch (m.optString("t")) {
                case "aim": {
                    CefOverlayManager.nativeMapEdAim(m.optInt("model", 0));
                    break;
                }
                case "gizmo": {
                    JSONArray s = m.optJSONArray("s");
                    float sx = s != null && s.length() > 0 ? (float) s.optDouble(0, 0) : 0f;
                    float sy = s != null && s.length() > 1 ? (float) s.optDouble(1, 0) : 0f;
                    float sz = s != null && s.length() > 2 ? (float) s.optDouble(2, 0) : 0f;
                    // Position and model are stored before the size fallback, because the cache
                    // lookup uses sModel and a later size() call reuses these values to resize the
                    // gizmo.
                    sModel = m.optInt("m", 0);
                    sX = (float) m.optDouble("x", 0);
                    sY = (float) m.optDouble("y", 0);
                    sZ = (float) m.optDouble("z", 0);
                    sRz = (float) m.optDouble("rz", 0);
                    // Missing or non-positive size: fall back to the cached model size, else 1.
                    if (sx <= 0f || sy <= 0f || sz <= 0f) {
                        float[] cached = SIZES.get(sModel);
                        sx = cached != null ? cached[0] : 1f;
                        sy = cached != null ? cached[1] : 1f;
                        sz = cached != null ? cached[2] : 1f;
                    }
                    sOn = true;
                    int keys = 1;
                    CefOverlayManager.nativeMapEdGizmo(sX, sY, sZ, sRz, sx, sy, sz, keys);
                    break;
                }
                case "gizmo_off":
                    off();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Log.w(TAG, "[MAPED] bad line: " + t);
        }
    }

    // ── Model dimension cache. A later dimension for the gizmo-bound model resizes a live gizmo. ──
    private static final Map<Integer, float[]> SIZES = new ConcurrentHashMap<>();

    static void size(int model, float sx, float sy, float sz) {
        // Only positive ids and sizes are cached, so every cached entry can serve directly as the
        // gizmo fallback size in onSync.
        if (model <= 0 || sx <= 0f || sy <= 0f || sz <= 0f) return;
        SIZES.put(model, new float[]{sx, sy, sz});
        // A size arriving after "gizmo" resizes only the visible gizmo bound to this model. Other
        // models are just cached.
        if (sOn && sModel == model) {
            try { CefOverlayManager.nativeMapEdGizmo(sX, sY, sZ, sRz, sx, sy, sz, 1); }
            catch (Throwable ignored) {}
        }
    }

    // ── Hides the gizmo ──
    static void off() {
        sOn = false;
        // Hiding sends zero position and unit size with 0 as the last argument, where onSync and
        // size() pass 1.
        try { CefOverlayManager.nativeMapEdGizmo(0f, 0f, 0f, 0f, 1f, 1f, 1f, 0); }
        catch (Throwable ignored) {}
    }
}
