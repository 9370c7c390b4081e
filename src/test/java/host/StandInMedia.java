package host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lets Robolectric's MediaPlayer open http(s) streams that the stand-in server serves: a stream
 * that answers 200 gets its length from its MPEG audio header (bit rate) and size; any other
 * source is unknown to the player, which then fails as it would on a dead link. Call in @Before
 * (Robolectric resets the player's static state between tests).
 */
public final class StandInMedia {
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    private StandInMedia() {}

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(StandInMedia::info);
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String url = String.valueOf(field.get(source));
            if (!url.startsWith("http")) return null;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) return null;
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            int kbps = body.length > 2 ? KBPS[(body[2] >> 4) & 15] : 0;
            return new ShadowMediaPlayer.MediaInfo(kbps > 0 ? (int) (body.length * 8L / kbps) : 1000, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
