package com.wellalin.online.launcher.vice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;
import java.util.Map;

import id.sidecity.launcher.R;

/**
 * The lobby after the game data is ready: the Flutter lobby (FlutterUiHost) in interfaces_frame
 * under the loading curtain with the lobby video, the HTML page when Flutter fails, the update
 * gate, and PLAY, which starts the game.
 */
public class ViceLobbyActivity extends AppCompatActivity {

    private static final String TAG = "ViceLobby";
    /** Dart's lobby: its entry point and the channel its calls come in on. */
    static final String ENTRY = "lobbyMain";
    static final String CHANNEL = "vs/lobby";
    static final String AUTH_PREFS = "vice_auth_prefs";
    static final String GAME = "com.wellalin.online.core.Samp";

    /** The lobby's engine, where the curtain finds it. */
    private Object flutterEngine;
    private FlutterUiHost ui;
    private FlutterUiHost.Curtain curtain;
    private ApkUpdater updater;

    /** Opens the lobby in place of the launcher; false when it can't be started. */
    public static boolean launchFrom(FragmentActivity from) {
        if (from == null || from.isFinishing()) return false;
        try {
            from.startActivity(new Intent(from, ViceLobbyActivity.class));
            from.finish();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "lobby not started: " + e);
            return false;
        }
    }

    /** The ticket the game server's handshake is answered with; "" when none was saved. */
    public static String getAuthTicket(Activity activity) {
        return activity == null ? "" : activity.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)
                .getString("last_auth_ticket", "");
    }

    /** The account PIN saved in the lobby, for the server's PIN dialog; "" when none was saved. */
    public static String getLoginPin(Activity activity) {
        return activity == null ? "" : activity.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)
                .getString("login_pin", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vice_lobby);
        // The gate's overlay goes over the whole lobby.
        updater = ApkUpdater.start(this, findViewById(android.R.id.content));
        try {
            ui = FlutterUiHost.start(this, findViewById(R.id.interfaces_frame), ENTRY, CHANNEL, this::onLobbyCall);
            flutterEngine = ui.engine();
        } catch (Exception e) {
            Log.w(TAG, "flutter lobby unavailable: " + e);
        }
        curtain = FlutterUiHost.Curtain.start(this, this::showHtml, 6000L);
        if (curtain == null) showHtml("no curtain");
        else curtain.push("{}");
    }

    /** Calls from the Dart lobby. PLAY may carry the session's ticket and the account PIN. */
    private Object onLobbyCall(String method, Object args) {
        if (!"play".equals(method)) return null;
        if (args instanceof Map) {
            Object ticket = ((Map<?, ?>) args).get("ticket");
            Object pin = ((Map<?, ?>) args).get("pin");
            android.content.SharedPreferences.Editor edit = getSharedPreferences(AUTH_PREFS, MODE_PRIVATE).edit();
            if (ticket instanceof String && !((String) ticket).trim().isEmpty()) {
                edit.putString("last_auth_ticket", ((String) ticket).trim().toLowerCase(Locale.ROOT));
            }
            if (pin instanceof String) edit.putString("login_pin", ((String) pin).trim());
            edit.apply();
        }
        play();
        return true;
    }

    /** PLAY: the update gate may hold it until its check clears. */
    void play() {
        if (updater == null || !updater.holdPlay(this::startGame)) startGame();
    }

    private void startGame() {
        if (curtain != null) curtain.hide();
        startActivity(new Intent().setClassName(this, GAME));
        finish();
    }

    /** Flutter can't draw the lobby: the HTML page over the lobby video, under the gate. */
    private void showHtml(String reason) {
        Log.i(TAG, "lobby: html (" + reason + ")");
        if (ui != null) ui.destroy();
        ui = null;
        flutterEngine = null;
        curtain = null;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        LobbyVideo video = LobbyVideo.attach(this, root);
        WebView page = new WebView(this);
        page.setBackgroundColor(video != null ? Color.TRANSPARENT : Color.BLACK);
        page.getSettings().setJavaScriptEnabled(true);
        page.getSettings().setDomStorageEnabled(true);
        page.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void playFromLobby() {
                runOnUiThread(ViceLobbyActivity.this::play);
            }
        }, "Android");
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(android.R.id.content)).addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updater.raise();
        page.loadUrl("file:///android_asset/interfaces/loading/index.html?boot=update");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updater != null) updater.onResume();
        if (ui != null) ui.resumed();
    }

    @Override
    protected void onPause() {
        if (ui != null) ui.paused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (updater != null) updater.destroy();
        if (curtain != null) curtain.hide();
        if (ui != null) ui.destroy();
        super.onDestroy();
    }
}
