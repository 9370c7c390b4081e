/*
 * Builds the real Samp activity under Robolectric, with Gizmo shadowing the engine's gizmo call,
 * and drives the map panel and object editor by showing dialogs with an id and a JSON payload.
 * Outcomes are read from the commands in EngineCommands.sent, the calls logged by Gizmo, and the
 * visibility of views found by walking the view tree. setUp clears both logs and resets the
 * managers' static singleton fields before building the activity, and tearDown resets them again.
 * idle advances the main looper's clock so delayed UI work runs before each assert.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.dialogs.Dialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.EngineCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The map panel, overview and waypoint HUD, and the object editor, on the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapAndObjectEditorTest.Gizmo.class)
public class MapAndObjectEditorTest {
    /** The engine's map-editor gizmo. */
    @Implements(CefOverlayManager.class)
    public static class Gizmo {
        /**
         * Robolectric routes nativeMapEdGizmo here instead of the native method; each call adds
         * one entry of its eight arguments joined by spaces, in call order. It is static, so setUp
         * clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeMapEdGizmo(float x, float y, float z, float rz, float sx, float sy, float sz, int on) {
            calls.add(x + " " + y + " " + z + " " + rz + " " + sx + " " + sy + " " + sz + " " + on);
        }
    }

    private Samp game;

    @Before
    public void setUp() throws Exception {
        EngineCommands.sent.clear();
        Gizmo.calls.clear();
        GameSingletons.forget();
        // setup() takes the activity to resumed; the 2000 ms idle lets start-up work posted with
        // delays run before any dialog is shown.
        game = Robolectric.buildActivity(Samp.class).setup().get();
        idle(2000);
    }

    @After
    public void tearDown() throws Exception {
        GameSingletons.forget();
    }

    @Test
    public void theMapDialogOpensThePanelAndAChosenLocationSetsTheGpsUntilCleared() {
        Dialog.getInstance().show(20170, 0, "", "{\"open\":true,\"locations\":[{\"name\":\"Bank\",\"x\":1462.5,\"y\":-1011,\"icon\":52}]}", "", "");
        idle(100);
        View overview = find(game.findViewById(android.R.id.content), MapOverviewView.class, null);
        assertEquals(View.VISIBLE, overview.getVisibility());
        // The GPS panel is taken as the third child of the waypoint HUD, so this test depends on
        // that child order.
        View gpsPanel = ((ViewGroup) find(game.getWindow().getDecorView(), WaypointHudView.class, null)).getChildAt(2);

        find(game.getWindow().getDecorView(), TextView.class, "Bank").performClick();
        idle(100);
        // Coordinates come back with two decimals: 1462.5 becomes 1462.50 and -1011 becomes
        // -1011.00.
        assertTrue(EngineCommands.sent.contains("/gpssetcustom 1462.50 -1011.00"));
        assertEquals(View.VISIBLE, gpsPanel.getVisibility());

        find(game.getWindow().getDecorView(), TextView.class, "HAPUS GPS").performClick();
        find(game.getWindow().getDecorView(), TextView.class, "TUTUP").performClick();
        idle(100);
        assertTrue(EngineCommands.sent.contains("/cleargps"));
        assertEquals(View.GONE, gpsPanel.getVisibility());
        assertEquals(View.GONE, overview.getVisibility());
    }

    @Test
    public void dialog20196OpensTheEditorInServerModeAndItsButtonsSendMsedit() {
        Dialog.getInstance().show(20196, 0, "", "{\"open\":true,\"title\":\"EDIT MEJA\",\"v\":[1,2,3,0,0,90],\"lim\":[3,3,3]}", "", "");
        idle(100);
        View decor = game.getWindow().getDecorView();
        assertTrue(find(decor, TextView.class, "EDIT MEJA").isShown());
        // The first + in tree order is the x button, driven by a touch down and up rather than
        // performClick. One step takes x from 1 to 1.010, so a step is 0.01; position is sent with
        // three decimals and rotation with two.
        press(find(decor, TextView.class, "+"));
        find(decor, TextView.class, "SIMPAN").performClick();
        idle(100);
        // SIMPAN sends the values once more before saving.
        assertEquals(Arrays.asList("/msedit set 1.010 2.000 3.000 0.00 0.00 90.00",
                "/msedit set 1.010 2.000 3.000 0.00 0.00 90.00", "/msedit save"), msedit());
        assertTrue(!find(decor, TextView.class, "EDIT MEJA").isShown());
    }

    @Test
    public void serverEditsStayWithinTheLimitAreThrottledAndResetSendsTheOpeningValues() {
        Dialog.getInstance().show(20196, 0, "", "{\"open\":true,\"v\":[0.49,0,0,0,0,0],\"lim\":[0.2,3,3]}", "", "");
        idle(100);
        View decor = game.getWindow().getDecorView();
        View plusX = find(decor, TextView.class, "+");
        // The limit is raised to 0.5: the second step is clamped, and throttled behind the first.
        press(plusX);
        press(plusX);
        find(decor, TextView.class, "RESET").performClick();
        find(decor, TextView.class, "BATAL").performClick();
        idle(500);
        // Two presses yield a single 0.500 set: 0.49 plus 0.01 reaches the limit, and a second
        // step would give 0.51. 0.490 is the opening x that RESET sends back, and BATAL ends with
        // cancel.
        assertEquals(Arrays.asList("/msedit set 0.500 0.000 0.000 0.00 0.00 0.00",
                "/msedit set 0.490 0.000 0.000 0.00 0.00 0.00", "/msedit cancel"), msedit());
    }

    @Test
    public void dialog20251PlacesTheGizmoWithTheModelsKnownSizeAndTheHandshakeHidesIt() {
        // Model 1337 is given size 2, 3, 4, which the gizmo call then carries as its scale
        // arguments.
        MapEdGizmo.size(1337, 2f, 3f, 4f);
        Dialog.getInstance().show(20251, 0, "", "{\"t\":\"gizmo\",\"m\":1337,\"x\":1,\"y\":2,\"z\":3,\"rz\":90}", "", "");
        // 20260 follows at once; its hide shows up as a second call with zero position and
        // rotation, scale 1 and the last flag 0.
        Dialog.getInstance().show(20260, 0, "", "", "", "");
        idle(100);
        assertEquals(Arrays.asList("1.0 2.0 3.0 90.0 2.0 3.0 4.0 1", "0.0 0.0 0.0 0.0 1.0 1.0 1.0 0"), Gizmo.calls);
    }

    /**
     * Down and up at (1, 1) with no meta state, dispatched straight to the button rather than
     * through the window.
     */
    private static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Keeps the /msedit commands in send order, so other commands the screen sends do not disturb
     * the list comparisons.
     */
    private static List<String> msedit() {
        List<String> out = new ArrayList<>();
        for (String c : EngineCommands.sent) if (c.startsWith("/msedit")) out.add(c);
        return out;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first pre-order search returning the first view of the given type whose text, when
     * text is non-null, equals it exactly, or null. A text match casts to TextView, so text works
     * only with TextView types.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
