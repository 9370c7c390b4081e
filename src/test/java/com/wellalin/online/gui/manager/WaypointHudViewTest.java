/*
 * Checks WaypointHudView's static route calls. A route set with setDestination outlives the
 * server's GPS-off, a route the server set is ended by it, and non-finite coordinates from either
 * source never show the GPS panel. The view sits in a real activity's content, and the main looper
 * is idled so posted updates reach it.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaypointHudViewTest {
    @Test
    public void theServersGpsOffEndsOnlyTheRouteTheServerSetAndNonFinitePlacesAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaypointHudView hud = new WaypointHudView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(hud);
        // Children: pointer, marker, GPS panel, arrival panel.
        View panel = hud.getChildAt(2);
        WaypointHudView.setDestination(100f, 200f, "Bank");
        WaypointHudView.fromServer(false, 0f, 0f, null);
        shadowOf(Looper.getMainLooper()).idle();
        // GPS off from the server leaves the route set by setDestination and its panel showing.
        assertEquals(View.VISIBLE, panel.getVisibility());
        WaypointHudView.fromServer(true, 300f, 400f, "Pasar");
        WaypointHudView.fromServer(false, 0f, 0f, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the server sets its own route, its GPS-off ends that route and hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
        WaypointHudView.setDestination(Float.NaN, 0f, "X");
        WaypointHudView.fromServer(true, 0f, Float.POSITIVE_INFINITY, "Y");
        shadowOf(Looper.getMainLooper()).idle();
        // NaN from setDestination and an infinite y from the server are both dropped, so the panel
        // stays hidden.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
