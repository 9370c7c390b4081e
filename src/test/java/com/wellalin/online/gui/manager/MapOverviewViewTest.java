/*
 * Renders MapOverviewView into a 400 by 300 bitmap with native graphics, so real pixels are drawn.
 * Each marker's and the highlight's screen point must equal the centre pixel of the expected icon
 * asset.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverviewViewTest {
    @Test
    public void drawsTheMapItsMarkerIconsAndTheHighlightAtTheirWorldPlaces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapOverviewView view = new MapOverviewView(activity);
        // 400x300: centre (200,150), scale 0.45*300/2990 px per unit, so 1000 units are 45 px.
        view.setPlacement(0.5f, 0.5f, 0.45f);
        view.setMarkers(new float[]{1000f, -1000f}, new float[]{1000f}, new int[]{52});
        view.highlight(true, -1000f, -1000f);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));

        // (200, 220) is plain map, used as the reference colour.
        int map = shot.getPixel(200, 220);
        // Marker (1000, 1000) lands at (200+45, 150-45) = (245, 105), since world y grows upward
        // on screen; sprite 52 draws the cash icon.
        assertEquals(centre(activity, "interfaces/map/icons/radar_cash.png"), shot.getPixel(245, 105));
        // The highlight at (-1000, -1000) lands at (155, 195) with the waypoint icon.
        assertEquals(centre(activity, "interfaces/map/icons/radar_waypoint.png"), shot.getPixel(155, 195));
        // The second marker has no y, so it is not drawn; outside the map only the dim backdrop shows.
        assertEquals(map, shot.getPixel(155, 150));
        // With half 0.45 of the 300 px height, 135 px, the map spans x 65 to 335, so (20, 20) lies
        // outside it.
        assertNotEquals(map, shot.getPixel(20, 20));
    }

    private static int centre(Activity activity, String asset) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            Bitmap icon = BitmapFactory.decodeStream(in);
            return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        }
    }
}
