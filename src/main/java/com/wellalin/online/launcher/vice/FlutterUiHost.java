package com.wellalin.online.launcher.vice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts one FlutterEngine + FlutterView and a MethodChannel to the Dart
 * side.
 *
 * All Flutter classes are looked up reflectively, so there is no hard
 * dependency on Flutter at compile time. start() throws if the engine
 * cannot be brought up.
 */
public final class FlutterUiHost {

    /**
     * Log tag shared by both classes, including the curtain's [LOADER] lines.
     */
    private static final String TAG = "ViceFlutterUi";

    /** Result of a channel call; ok is false when the call did not succeed. */
    public interface Reply { void onReply(Object message, boolean ok); }

    /** One inbound channel call from the Dart side. */
    public interface CallHandler {
        /**
         * The returned value is sent to Result.success; any Throwable thrown here is sent to
         * Result.error with the throwable's string as its message.
         */
        Object onCall(String method, Object args) throws Exception;
    }

    private final Activity activity;
    /**
     * Flutter objects are held as Object because their types are reached only by reflection; each
     * stays null until init sets it, and destroy nulls it again.
     */
    private Object engine;
    private Object channel;
    private Object lifecycle;
    private Object platformPlugin;
    private View view;
    /**
     * Set from the first-frame listener callback and read by hasRenderedFirstFrame; volatile makes
     * the write visible to readers on other threads without locking.
     */
    private volatile boolean firstFrame;

    /** Handles the java.lang.Object methods called on the dynamic proxies. */
    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        // Dynamic proxies also route equals, hashCode and toString through their handler; this
        // gives identity semantics, and anything else, in practice toString, returns a fixed
        // label.
        String name = m.getName();
        switch (name) {
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "FlutterUiHost$Proxy";
        }
    }

    // ── channel plumbing ─────────────────────────────────────────────

    static Object messenger(Object eng) throws Exception {
        // Resolves engine.getDartExecutor().getBinaryMessenger() by name at runtime, so a missing
        // method surfaces as an exception to the caller.
        Object executor = eng.getClass().getMethod("getDartExecutor").invoke(eng);
        return executor.getClass().getMethod("getBinaryMessenger").invoke(executor);
    }

    public static Object channel(Object eng, String name) throws Exception {
        Class<?> ch = Class.forName("io.flutter.plugin.common.MethodChannel");
        Class<?> bm = Class.forName("io.flutter.plugin.common.BinaryMessenger");
        // Equivalent to new MethodChannel(messenger, name) using the two-argument constructor.
        return ch.getConstructor(bm, String.class).newInstance(messenger(eng), name);
    }

    /**
     * Passing a null handler installs null, which clears the channel's handler; destroy and
     * Curtain.restore rely on this to unhook.
     */
    public static void setHandler(Object ch, CallHandler handler) throws Exception {
        Class<?> hInt = Class.forName("io.flutter.plugin.common.MethodChannel$MethodCallHandler");
        Class<?> rInt = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
        // The Result methods are looked up once here and captured by the proxy, so each incoming
        // call only pays for Method.invoke.
        final Method sOk = rInt.getMethod("success", Object.class);
        final Method sErr = rInt.getMethod("error", String.class, String.class, Object.class);
        Object h = handler == null ? null : Proxy.newProxyInstance(
                hInt.getClassLoader(), new Class[]{hInt},
                (p, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, a);
                    // Ignores any other interface method or a malformed argument array and returns
                    // null.
                    if ("onMethodCall".equals(m.getName()) && a != null && a.length >= 2) {
                        Object call = a[0];
                        Object res = a[1];
                        String method = null;
                        Object value;
                        try {
                            // MethodCall exposes its method and arguments as public fields. If
                            // reading the method name itself fails, method stays null and the log
                            // reads "call null failed".
                            method = (String) call.getClass().getField("method").get(call);
                            value = handler.onCall(method, call.getClass().getField("arguments").get(call));
                        } catch (final Throwable t) {
                            Log.w(TAG, "call " + method + " failed", t);
                            // The error code is always the literal "error"; a failure while
                            // sending the error is swallowed.
                            try { sErr.invoke(res, "error", String.valueOf(t), null); } catch (Throwable ignore) { }
                            return null;
                        }
                        // Success is sent outside the try above, so a failure while replying is
                        // only logged and is never turned into a second, error reply.
                        try { sOk.invoke(res, value); }
                        catch (final Throwable t) { Log.w(TAG, "reply to " + method + " failed", t); }
                    }
                    return null;
                });
        ch.getClass().getMethod("setMethodCallHandler", hInt).invoke(ch, h);
    }

    /**
     * Every failure, from a missing Flutter class to invokeMethod throwing, is logged and reported
     * as reply.onReply(null, false).
     */
    public static void invoke(Object ch, String method, Object args, Reply reply) {
        try {
            Class<?> rInt = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
            // With no Reply, a null Result is passed to invokeMethod, which makes the call
            // fire-and-forget.
            Object r = reply == null ? null : Proxy.newProxyInstance(
                    rInt.getClassLoader(), new Class[]{rInt},
                    (p, m, a) -> {
                        if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, a);
                        // MethodChannel.Result also has error and notImplemented; both map to
                        // ok=false with a null message, so any error details are dropped.
                        if ("success".equals(m.getName())) {
                            reply.onReply(a != null && a.length > 0 ? a[0] : null, true);
                        } else {
                            reply.onReply(null, false);
                        }
                        return null;
                    });
            ch.getClass().getMethod("invokeMethod", String.class, Object.class, rInt)
                    .invoke(ch, method, args, r);
        } catch (final Throwable t) {
            Log.w(TAG, "invoke " + method + " failed: " + t);
            if (reply != null) reply.onReply(null, false);
        }
    }

    /**
     * The activity's own FlutterEngine, read from a "flutterEngine" field
     * declared on its class or one of its superclasses.
     */
    public static Object activityEngine(Activity host) {
        if (host == null) return null;
        Class<?> c = host.getClass();
        // getDeclaredField sees only fields declared on that exact class, so the loop climbs the
        // superclass chain until it finds the field or reaches Object's parent, which is null.
        while (c != null) {
            try {
                Field f = c.getDeclaredField("flutterEngine");
                f.setAccessible(true);
                // The field may exist but hold null, and the caller then treats it like no engine.
                return f.get(host);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Throwable t) {
                // Any failure other than a missing field, such as an access error, ends the search
                // at once instead of trying further superclasses.
                return null;
            }
        }
        return null;
    }

    /** Sentinel flag file in the app's external files dir. */
    static boolean testFlag(Context ctx, String name) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; that counts as
            // the flag being absent.
            File d = ctx.getExternalFilesDir(null);
            return d != null && new File(d, name).exists();
        } catch (Throwable t) {
            return false;
        }
    }

    // ── lifecycle ────────────────────────────────────────────────────

    private FlutterUiHost(Activity host) {
        this.activity = host;
    }

    /**
     * Start the engine + a transparent FlutterView inside |container|.
     * Throws on any failure; partial setup is torn down before the throw.
     */
    public static FlutterUiHost start(Activity host, ViewGroup container,
                                      String entry, String channelName,
                                      CallHandler handler) throws Exception {
        FlutterUiHost u = new FlutterUiHost(host);
        try {
            u.init(container, entry, channelName, handler);
            return u;
        } catch (final Throwable t) {
            // destroy null-checks each field, so it copes with whatever subset init managed to set
            // before throwing.
            u.destroy();
            // Checked exceptions are rethrown unchanged; Errors are wrapped so that the declared
            // throws Exception still holds.
            if (t instanceof Exception) throw (Exception) t;
            throw new Exception(t);
        }
    }

    private void init(ViewGroup container, String entry, String channelName,
                      CallHandler handler) throws Exception {
        // The engine gets the application context, while the texture and view below are built with
        // the activity itself.
        Class<?> feCls = Class.forName("io.flutter.embedding.engine.FlutterEngine");
        // Plugins are not registered automatically.
        engine = feCls.getConstructor(
                Context.class, String[].class, boolean.class)
                .newInstance(activity.getApplicationContext(), null, false);

        // The channel and its handler exist before the entrypoint runs at the end of init, so
        // calls Dart makes at startup already find a handler.
        channel = channel(engine, channelName);
        setHandler(channel, handler);

        // Kept for lifecycleCall; resumed() and focused() further down already depend on it.
        lifecycle = feCls.getMethod("getLifecycleChannel").invoke(engine);

        // A non-opaque texture view lets the views behind it show through.
        Class<?> textureCls = Class.forName("io.flutter.embedding.android.FlutterTextureView");
        Object texture = textureCls.getConstructor(Context.class).newInstance(activity);
        ((TextureView) texture).setOpaque(false);
        Class<?> viewCls = Class.forName("io.flutter.embedding.android.FlutterView");
        view = (View) viewCls.getConstructor(Context.class, textureCls)
                .newInstance(activity, texture);
        // Added to the container before attachToFlutterEngine, filling it in both directions.
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewCls.getMethod("attachToFlutterEngine", feCls).invoke(view, engine);

        // Flag the first rendered frame.
        try {
            Class<?> ffl = Class.forName(
                    "io.flutter.embedding.engine.renderer.FlutterUiDisplayListener");
            Object l = Proxy.newProxyInstance(
                    ffl.getClassLoader(), new Class[]{ffl},
                    (p, m, a) -> {
                        if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, a);
                        // Only onFlutterUiDisplayed sets the flag; onFlutterUiNoLongerDisplayed
                        // falls through, so once set the flag stays true.
                        if ("onFlutterUiDisplayed".equals(m.getName())) firstFrame = true;
                        return null;
                    });
            viewCls.getMethod("addOnFirstFrameRenderedListener", ffl).invoke(view, l);
        } catch (final Throwable t) {
            Log.w(TAG, "no first-frame listener: " + t);
            firstFrame = true; // no signal available: never block on it
        }

        // Serves the engine's platform channel requests.
        try {
            // Optional: on failure only a warning is logged, platformPlugin stays null, and
            // destroy then skips it.
            Class<?> pc = Class.forName("io.flutter.embedding.engine.systemchannels.PlatformChannel");
            Class<?> pp = Class.forName("io.flutter.plugin.platform.PlatformPlugin");
            Object pcObj = feCls.getMethod("getPlatformChannel").invoke(engine);
            Constructor<?> pctor = pp.getConstructor(Activity.class, pc);
            platformPlugin = pctor.newInstance(activity, pcObj);
        } catch (final Throwable t) {
            Log.w(TAG, "no platform plugin: " + t);
        }

        // The engine learns the app is resumed and a window is focused before any Dart code
        // starts.
        resumed();
        focused(true);

        Class<?> entrypointCls = Class.forName(
                "io.flutter.embedding.engine.dart.DartExecutor$DartEntrypoint");
        // createDefault only supplies the app's bundle path; that path is paired with the given
        // entry name, so the named top-level Dart function runs instead of the default one.
        Object ep = entrypointCls.getMethod("createDefault").invoke(null);
        String bundle = (String) entrypointCls.getField("pathToBundle").get(ep);
        Object target = entrypointCls
                .getConstructor(String.class, String.class)
                .newInstance(bundle, entry);
        Object executor = feCls.getMethod("getDartExecutor").invoke(engine);
        executor.getClass().getMethod("executeDartEntrypoint", entrypointCls)
                .invoke(executor, target);
        Log.i(TAG, "engine started, entry point " + entry);
    }

    /** The engine started for this host; null after destroy(). */
    Object engine() {
        return engine;
    }

    public View getView() {
        return view;
    }

    public boolean hasRenderedFirstFrame() {
        // True after the first rendered frame, or true from init onward if the listener could not
        // be registered.
        return firstFrame;
    }

    /** Send a message to the Dart side; reply may be null. */
    public void invoke(String method, Object args, Reply reply) {
        // Before init completes or after destroy, the channel is null and any reply gets ok=false
        // at once.
        if (channel == null) {
            if (reply != null) reply.onReply(null, false);
            return;
        }
        invoke(channel, method, args, reply);
    }

    // ── app lifecycle ────────────────────────────────────────────────

    private void lifecycleCall(String name) {
        // Does nothing without a lifecycle channel; reflective failures are ignored too, so
        // lifecycle calls never throw.
        if (lifecycle == null) return;
        try {
            lifecycle.getClass().getMethod(name).invoke(lifecycle);
        } catch (final Throwable ignore) { }
    }

    public void resumed() {
        lifecycleCall("appIsResumed");
    }

    public void inactive() {
        lifecycleCall("appIsInactive");
    }

    public void paused() {
        lifecycleCall("appIsPaused");
    }

    public void focused(boolean has) {
        lifecycleCall(has ? "aWindowIsFocused" : "noWindowsAreFocused");
    }

    /**
     * Detaches the view before removing it, destroys the plugin, clears the channel handler and
     * destroys the engine last. A second call does nothing, because each field is nulled once
     * released.
     */
    public void destroy() {
        if (view != null) {
            try {
                view.getClass().getMethod("detachFromFlutterEngine").invoke(view);
            } catch (final Throwable ignore) { }
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            view = null;
        }
        if (platformPlugin != null) {
            try {
                platformPlugin.getClass().getMethod("destroy").invoke(platformPlugin);
            } catch (final Throwable ignore) { }
            platformPlugin = null;
        }
        if (channel != null) {
            try { setHandler(channel, null); } catch (final Throwable ignore) { }
            channel = null;
        }
        // The lifecycle channel belongs to the engine, so only the reference is dropped.
        lifecycle = null;
        if (engine != null) {
            try {
                engine.getClass().getMethod("destroy").invoke(engine);
            } catch (final Throwable t) {
                Log.w(TAG, "engine destroy failed: " + t);
            }
            engine = null;
        }
    }

    // ── boot curtain ─────────────────────────────────────────────────

    /**
     * Loading curtain drawn by the activity's own Flutter engine: the
     * interfaces_frame is lifted above its siblings, with the lobby
     * video (if any) right below it.
     *
     * Every failure (timeout, engine error, missing view) restores the
     * frame and notifies the listener.
     */
    public static final class Curtain {
        /**
         * The frame sits at 2001 and the video at 2000, so the video stays one step below the
         * frame and both stay above any sibling with a lower translation Z.
         */
        private static final float FRAME_Z = 2001f;
        private static final float VIDEO_Z = 2000f;

        /** Called after the curtain has failed and been taken down. */
        public interface Listener { void onFlutterFailed(String reason); }

        public static final String CHANNEL = "vs/loading";

        private final Activity activity;
        private final Listener listener;
        /**
         * Runs the timeout and hide's delayed restore on the main thread, where the view changes
         * are made.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable timeout = () -> fail("timeout");
        private View frame;
        private float frameZ;
        private ViewOutlineProvider frameOutline;
        /**
         * -1 means visibility was never captured, so restore() leaves it unchanged.
         */
        private int frameVisibility = -1;
        private Object channel;
        private LobbyVideo video;
        private Application.ActivityLifecycleCallbacks lifecycle;
        /**
         * confirmed is set by a true reply to push, hidden by hide, failed by fail, and restored
         * makes restore() one-shot.
         */
        private boolean confirmed;
        private boolean hidden;
        private boolean failed;
        private boolean restored;

        private Curtain(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Borrow the running engine and raise the curtain. Returns null
         * when the curtain cannot be shown.
         */
        public static Curtain start(Activity host, Listener listener,
                                    long timeoutMs) {
            if (host == null) return null;
            // Test flag: skip the Flutter curtain.
            if (FlutterUiHost.testFlag(host, "vs_curtain_html")) {
                // Returns before any view or channel is touched, so there is nothing to undo.
                Log.i(TAG, "[LOADER] curtain: html forced (vs_curtain_html)");
                return null;
            }
            Curtain c = new Curtain(host, listener);
            try {
                // With the vs_curtain_break flag the channel opened is vs/loading_broken rather
                // than CHANNEL.
                String page = FlutterUiHost.testFlag(host, "vs_curtain_break")
                        ? "vs/loading_broken" : CHANNEL;
                if (!c.init(page)) {
                    // Undo any partial setup.
                    c.restore();
                    return null;
                }
            } catch (final Throwable t) {
                Log.w(TAG, "[LOADER] flutter curtain unavailable: " + t);
                c.restore();
                return null;
            }
            // The timeout is posted only after init succeeds. With timeoutMs 5000 and a confirming
            // reply at 3000 ms, removeCallbacks cancels it; with no reply it calls fail("timeout")
            // at 5000 ms.
            c.main.postDelayed(c.timeout, timeoutMs);
            return c;
        }

        private boolean init(String channelName) throws Exception {
            Object eng = activityEngine(activity);
            // Resource ids are looked up by name; getIdentifier returns 0 when a name is absent,
            // hence the != 0 checks.
            int rootId = activity.getResources().getIdentifier(
                    "main_fl_root", "id", activity.getPackageName());
            int frameId = activity.getResources().getIdentifier(
                    "interfaces_frame", "id", activity.getPackageName());
            ViewGroup root = rootId != 0 ? activity.findViewById(rootId) : null;
            frame = frameId != 0 ? activity.findViewById(frameId) : null;
            // The frame must be a direct child of root, because the video is attached to root and
            // the Z ordering only works between siblings.
            if (eng == null || root == null || frame == null
                    || frame.getParent() != root) {
                Log.w(TAG, "[LOADER] flutter curtain: engine " + (eng != null)
                        + " root " + (root != null)
                        + " frame " + (frame != null));
                // Cleared so that the restore() call made by start on this path leaves the frame
                // untouched.
                frame = null;
                return false;
            }
            // Opens a channel on the borrowed activity engine; the curtain never destroys that
            // engine and only clears its own handler.
            channel = channel(eng, channelName);
            setHandler(channel, (method, args) -> {
                if ("mute".equals(method)) {
                    // The argument is either a map holding "muted" or a bare Boolean; anything
                    // other than Boolean.TRUE counts as unmuted.
                    boolean muted = Boolean.TRUE.equals(
                            args instanceof Map ? ((Map<?, ?>) args).get("muted") : args);
                    activity.getSharedPreferences("com.meldarex.mobile", Context.MODE_PRIVATE)
                            .edit().putBoolean("lobby_music_muted", muted).apply();
                    if (video != null) video.applyVolume();
                    return true;
                }
                if ("log".equals(method)) {
                    Log.i(TAG, "[LOADER:dart] " + args);
                }
                // "log" and any unknown method receive a null success reply.
                return null;
            });
            // Remember the frame's state so restore() can put it back.
            frameZ = frame.getTranslationZ();
            // The outline provider is saved as it stands, even if it is null, and restore() puts
            // back exactly that value.
            frameOutline = frame.getOutlineProvider();
            int visibility = frame.getVisibility();
            frameVisibility = visibility;
            if (visibility != View.VISIBLE) {
                Log.i(TAG, "[LOADER] interfaces_frame shown for the curtain");
            }
            // Lift the frame above its siblings without casting a shadow.
            frame.setOutlineProvider(null);
            // A null outline provider means no outline, so the raised Z casts no shadow.
            frame.setTranslationZ(FRAME_Z);
            frame.setVisibility(View.VISIBLE);

            // The lobby video sits right below the frame.
            video = LobbyVideo.attach(activity, root);
            // attach may return null; the curtain then runs without a video.
            if (video != null) {
                View v = video.getView();
                v.setOutlineProvider(null);
                v.setTranslationZ(VIDEO_Z);
            }
            // Pause and resume the video along with the activity.
            lifecycle = new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { }
                @Override public void onActivityStarted(Activity a) {
                    // The callbacks fire for every activity in the application, so each one checks
                    // for the curtain's own activity, and a stopped video is never resumed.
                    if (a == activity && video != null && !Curtain.this.video.isStopped()) {
                        Curtain.this.video.resume();
                    }
                }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) {
                    if (a == activity && video != null && !Curtain.this.video.isStopped()) {
                        Curtain.this.video.pause();
                    }
                }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) { }
            };
            // Registered on the Application and removed again in restore().
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
            Log.i(TAG, "[LOADER] flutter curtain requested (video "
                    + (video != null) + ")");
            return true;
        }

        /** True while the curtain has been neither hidden nor failed. */
        public boolean isUp() {
            // confirmed plays no part here: a confirmed curtain stays up until hide().
            return !hidden && !failed;
        }

        /**
         * Sends the loading state to the Dart side; a true reply confirms
         * the curtain and cancels the timeout.
         */
        public void push(String stateJson) {
            if (!isUp() || channel == null) return;
            final String payload;
            try {
                // A null state becomes an empty object; invalid JSON throws and the push is
                // dropped silently.
                JSONObject o = new JSONObject(stateJson == null ? "{}" : stateJson);
                o.put("visible", true);
                // When nothing is stored, the language defaults to "id" and muted to false.
                o.put("lang", activity.getSharedPreferences("hud_render_settings",
                        Context.MODE_PRIVATE).getString("language", "id"));
                o.put("muted", activity.getSharedPreferences("com.meldarex.mobile",
                        Context.MODE_PRIVATE).getBoolean("lobby_music_muted", false));
                o.put("hasVideo", video != null && !video.isStopped());
                payload = o.toString();
            } catch (final Throwable t) {
                return;
            }
            invoke(channel, "state", payload, (result, ok) -> {
                // The reply may arrive after a failure; the failed check keeps it from marking the
                // curtain confirmed, and confirmed keeps this to a single log line.
                if (ok && Boolean.TRUE.equals(result) && !confirmed && !failed) {
                    confirmed = true;
                    main.removeCallbacks(timeout);
                    Log.i(TAG, "[LOADER] curtain: flutter");
                }
            });
        }

        /**
         * Pull the curtain: the video fades out and the frame is restored
         * shortly after.
         */
        public void hide() {
            // The first call wins; later calls return at once.
            if (hidden) return;
            hidden = true;
            main.removeCallbacks(timeout);
            if (channel != null) invoke(channel, "state", "{\"visible\":false}", null);
            // The video gets 600 ms to stop, and the frame is restored at 700 ms, after that
            // window has passed.
            if (video != null) video.stop(600);
            main.postDelayed(this::restore, 700);
        }

        private void fail(String reason) {
            // A timeout firing after confirmation, hide or an earlier failure does nothing, so the
            // listener is told at most once.
            if (confirmed || failed || hidden) return;
            failed = true;
            Log.w(TAG, "[LOADER] flutter curtain failed (" + reason + ")");
            // Tell the Dart side to hide the curtain.
            if (channel != null) invoke(channel, "state", "{\"visible\":false}", null);
            if (video != null) video.stop(0);
            // The frame is restored before the listener runs, so the listener already sees it back
            // in place.
            restore();
            if (listener != null) listener.onFlutterFailed(reason);
        }

        private void restore() {
            // One-shot, so hide's delayed restore after a failure, or after start's own cleanup,
            // does nothing.
            if (restored) return;
            restored = true;
            if (frame != null) {
                frame.setTranslationZ(frameZ);
                frame.setOutlineProvider(frameOutline);
                if (frameVisibility != -1) frame.setVisibility(frameVisibility);
            }
            if (lifecycle != null) {
                try { activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle); }
                catch (final Throwable ignore) { }
                lifecycle = null;
            }
            if (channel != null) {
                // The channel reference is kept, but with its handler cleared Dart calls get no
                // answer here; push still returns early because isUp is false.
                try { setHandler(channel, null); } catch (final Throwable ignore) { }
            }
        }
    }
}
