/*
 * Tests MapLocationPanel on a plain Activity, with a Host that records each callback as a string
 * in calls and drops log messages, so tests can assert the exact order of host calls. Views are
 * found by text under the content view, and find fails unless exactly one view carries that text.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapLocationPanelTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private MapLocationPanel panel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new MapLocationPanel(activity, new MapLocationPanel.Host() {
            @Override public void setOverviewMap(boolean visible, float opacity) { calls.add("overview " + visible); }
            @Override public void highlight(boolean visible, float x, float y) { calls.add("highlight " + visible + " " + x + " " + y); }
            @Override public void log(String msg) { }
            @Override public void command(String c) { calls.add(c); }
            @Override public void onPanelVisible(boolean visible) { calls.add("panel " + visible); }
            @Override public void setPlacement(float centerX, float centerY, float half) { calls.add("placement " + centerX + " " + centerY + " " + half); }
            @Override public void setMarkers(float[] worldX, float[] worldY, int[] sprites) {
                calls.add("markers " + Arrays.toString(worldX) + " " + Arrays.toString(worldY) + " " + Arrays.toString(sprites));
            }
        });
    }

    @Test
    public void aPayloadWithoutOpenOnlyReplacesTheListAndABadOneKeepsIt() {
        // A payload without open stores the list without opening, and text that is not JSON is
        // ignored; neither reaches the host.
        panel.onLocationsPayload("{\"locations\":[{\"name\":\"Bank\",\"x\":1,\"y\":2}]}");
        panel.onLocationsPayload("not json");
        assertFalse(panel.isOpen());
        assertTrue(calls.isEmpty());
        panel.toggle();
        // Bank still shows after the bad payload, so the panel kept the earlier list.
        assertTrue(find("Bank").isShown());
        panel.onLocationsPayload("{\"locations\":[]}");
        assertTrue(find("Belum ada lokasi").isShown());
        // An empty list while open shows the empty-list text and pushes three empty marker arrays.
        assertEquals("markers [] [] []", calls.get(calls.size() - 1));
    }

    @Test
    public void aNewSessionClosesThePanelAndWithoutHudButtonsItOpensWithoutItsButtons() {
        panel.toggle();
        panel.onServerSession(false);
        assertFalse(panel.isOpen());
        // toggle opens the panel and overview, places the map at centre (0.31, 0.5) with half 0.45
        // and pushes the current empty markers; the new session then hides overview and panel in
        // reverse order.
        assertEquals(Arrays.asList("panel true", "overview true", "placement 0.31 0.5 0.45",
                "markers [] [] []", "overview false", "panel false"), calls);
        panel.open();
        // After onServerSession(false), TUTUP still exists once but is not shown when the panel
        // opens.
        assertFalse(find("TUTUP").isShown());
    }

    private View find(String text) {
        List<View> found = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), text, found);
        // The text is the assertion message, so a failure names what was sought.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private static void collect(View v, String text, List<View> out) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
        }
    }
}
