package com.wellalin.online.launcher.vice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViceLobbyActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        MethodChannel.dart = null;
    }

    private ViceLobbyActivity openLobby() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(ViceLobbyActivity.launchFrom(launcher));
        assertTrue(launcher.isFinishing());
        Intent lobby = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ViceLobbyActivity.class, lobby).setup().get();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void lobbyOpensUnderTheCurtainAndFailsOverToHtmlWithNoDart() {
        ViceLobbyActivity lobby = openLobby();
        ViewGroup frame = lobby.findViewById(R.id.interfaces_frame);
        assertEquals(2001f, frame.getTranslationZ(), 0f);
        assertTrue(frame.getChildAt(0) instanceof FlutterView);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));

        assertEquals(0f, frame.getTranslationZ(), 0f);
        assertEquals(0, frame.getChildCount());
        WebView page = findWebView(lobby.findViewById(android.R.id.content));
        assertNotNull(page);
        assertEquals("file:///android_asset/interfaces/loading/index.html?boot=update", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void curtainConfirmedByDartStaysUp() {
        Map<String, String> states = new HashMap<>();
        MethodChannel.dart = (channel, method, arguments, result) -> {
            if (!"state".equals(method) || result == null) return false;
            states.put(channel, (String) arguments);
            result.success(true);
            return true;
        };
        ViceLobbyActivity lobby = openLobby();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));

        assertTrue(states.get("vs/loading").contains("\"visible\":true"));
        assertEquals(2001f, lobby.findViewById(R.id.interfaces_frame).getTranslationZ(), 0f);
        assertNull(findWebView(lobby.findViewById(android.R.id.content)));
    }

    private static Object play(ViceLobbyActivity lobby, Map<String, Object> args) {
        Object[] reply = new Object[1];
        FlutterEngine engine = (FlutterEngine) FlutterUiHost.activityEngine(lobby);
        engine.getDartExecutor().handlers.get("vs/lobby").onMethodCall(new MethodCall("play", args), new MethodChannel.Result() {
            @Override public void success(Object result) { reply[0] = result; }
            @Override public void error(String code, String message, Object details) { reply[0] = code; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    @Test
    public void dartPlayStartsTheGameOnceTheUpdateCheckClears() throws Exception {
        ViceLobbyActivity lobby = openLobby();

        assertEquals(true, play(lobby, null));

        Intent game = null;
        for (int i = 0; i < 100 && game == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            game = shadowOf(lobby).getNextStartedActivity();
        }
        assertNotNull(game);
        assertEquals("com.wellalin.online.core.Samp", game.getComponent().getClassName());
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void authTicketAndPinAreWhatTheLobbySaved() {
        ViceLobbyActivity lobby = openLobby();
        assertEquals("", ViceLobbyActivity.getAuthTicket(lobby));
        assertEquals("", ViceLobbyActivity.getLoginPin(null));

        Map<String, Object> args = new HashMap<>();
        args.put("ticket", " Ab12Cd ");
        args.put("pin", "123456");
        play(lobby, args);

        assertEquals("ab12cd", ViceLobbyActivity.getAuthTicket(lobby));
        assertEquals("123456", ViceLobbyActivity.getLoginPin(lobby));
    }
}
