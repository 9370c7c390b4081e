/*
 * Tests ClientOptions against a plain Activity. Before each test, vs_test_server.txt is written
 * with StandInServer's ip and GameServer.PORT, and a user_name is saved in the "Wellalin" prefs.
 * setContext is called only after both are in place. The tests cover what the graphic preset
 * dialog writes, how the name dialog validates input, and the order in which a server address is
 * chosen.
 */
package com.wellalin.online.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.GameServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientOptionsTest {

    private Activity game;
    private File override;

    @Before
    public void pointTheGameAtTheStandIn() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The override file holds "ip port" separated by a space; serverAddress takes it before
        // any saved server.
        override = new File(game.getExternalFilesDir(null), "vs_test_server.txt");
        Files.write(override.toPath(), (StandInServer.ip() + " " + GameServer.PORT).getBytes(StandardCharsets.UTF_8));
        // commit() writes synchronously, so the name is stored before setContext and the dialogs
        // read it.
        prefs().edit().putString("user_name", "Budi_Santoso").commit();
        ClientOptions.setContext(game);
    }

    @Test
    public void choosingAGraphicPresetWritesItsSettings() throws Exception {
        ClientOptions.openGraphicSettingsDialog(game);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is the first preset. Choosing it stores 0 under graphic_preset, writes gta_sa.set
        // from getSetFileForPreset(0) and rewrites settings.json.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, prefs().getInt("graphic_preset", -1));
        byte[] set = Files.readAllBytes(new File(game.getExternalFilesDir(null), "gta_sa.set").toPath());
        assertArrayEquals(ClientOptions.getSetFileForPreset(0), set);
        assertEquals(50, set[23]); // resolution 50 %
        assertEquals(40, set[27]); // draw distance 40 %
        String json = new String(Files.readAllBytes(
                new File(game.getExternalFilesDir(null), "SAMP/settings.json").toPath()), StandardCharsets.UTF_8);
        // settings.json takes its host and port from the override file and nick_name from the
        // saved user_name.
        assertTrue(json, json.contains("\"host\": \"" + StandInServer.ip() + "\""));
        assertTrue(json, json.contains("\"port\": " + GameServer.PORT));
        assertTrue(json, json.contains("\"nick_name\": \"Budi_Santoso\""));
        assertTrue(json, json.contains("\"enb\": false") && json.contains("\"fps_limit\": 60"));
        assertEquals("Kualitas grafik Side City diubah ke: LOW", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNameDialogKeepsOnlyAValidName() throws Exception {
        ClientOptions.editName(game, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // A two-character name is rejected: the dialog stays open and an error is set on the input
        // field.
        input.setText("ab");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());

        // A valid name is saved and also written into settings.json's nick_name, all from the same
        // positive click.
        input.setText("Rani_01");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Rani_01", ClientOptions.playerName(game, "nick"));
        String json = new String(Files.readAllBytes(
                new File(game.getExternalFilesDir(null), "SAMP/settings.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"nick_name\": \"Rani_01\""));
    }

    @Test
    public void serverChoiceTakesTheOverrideThenTheSavedServers() {
        // The override file is checked first. Once it is deleted, the built-in id server constants
        // are used.
        assertEquals(StandInServer.ip() + ":" + GameServer.PORT, ClientOptions.serverAddress(game));
        assertTrue(override.delete());
        assertEquals(ClientOptions.SERVER_ID_IP + ":" + ClientOptions.SERVER_ID_PORT, ClientOptions.serverAddress(game));

        SharedPreferences servers = game.getSharedPreferences("vice_servers", Context.MODE_PRIVATE);
        servers.edit().putString("ph_addr", "10.1.2.3|7016").commit();
        prefs().edit().putString(ClientOptions.SERVER_KEY, "ph").commit();
        assertEquals("10.1.2.3:7016", ClientOptions.serverAddress(game));

        prefs().edit().putString(ClientOptions.SERVER_KEY, ClientOptions.SERVER_ID2).commit();
        servers.edit().putString("id2", "1|10.4.5.6|7100|" + ShadowSystem.currentTimeMillis()).commit();
        assertEquals("10.4.5.6:7100", ClientOptions.serverAddress(game));
        // an id2 record older than a day, or a closed one, falls back to the id server
        servers.edit().putString("id2", "1|10.4.5.6|7100|" + (ShadowSystem.currentTimeMillis() - 25L * 3600_000L)).commit();
        assertEquals("id", ClientOptions.effectiveServer(game));
        servers.edit().putString("id2", "0|||" + ShadowSystem.currentTimeMillis()).commit();
        assertEquals(ClientOptions.SERVER_ID_IP, ClientOptions.serverIp(game));
    }

    private SharedPreferences prefs() {
        // The same prefs file holds user_name, graphic_preset and SERVER_KEY.
        return game.getSharedPreferences("Wellalin", Context.MODE_PRIVATE);
    }
}
