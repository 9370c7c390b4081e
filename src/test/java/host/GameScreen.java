package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnozo.devtech.NvEventQueueActivity;
import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.manager.CefOverlayManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

/** The game screen as a player has it after joining: the server's first HUD data is in and the loading curtain is down. */
public final class GameScreen {
    private GameScreen() {}

    public static Samp join() {
        // A game screen runs in a process of its own (its activity ends the process), and the
        // overlay manager it makes is one per process: a test starts it afresh.
        try {
            Field instance = CefOverlayManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Samp game = Robolectric.buildActivity(Samp.class).setup().get();
        CefOverlayManager.getInstance().handleCustomDialog(20040, "{\"t\":\"ui:setHudData\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return game;
    }

    /** A call from the Flutter UI on "style.com/game", as Dart makes it; the answer it gets. */
    public static Object dart(Samp game, String method, Object arguments) {
        Object[] answer = new Object[1];
        try {
            Field engine = NvEventQueueActivity.class.getDeclaredField("flutterEngine");
            engine.setAccessible(true);
            ((FlutterEngine) engine.get(game)).getDartExecutor().handlers.get("style.com/game")
                    .onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                        @Override public void success(Object result) { answer[0] = result; }
                        @Override public void error(String code, String message, Object details) { answer[0] = "error " + code; }
                        @Override public void notImplemented() { answer[0] = "notImplemented"; }
                    });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }
}
