/*
 * Runs CefOverlayManager inside a Samp activity. Server dialogs are fed through
 * Dialog.getInstance().show, and the tests check which frame becomes visible, which WebView page
 * loads, which scripts reach it and what the page's JavaScript bridge sends back. Singletons are
 * dropped before and after each test, and the manager is fetched only after the activity is built.
 * The main looper is idled after each step because the overlays change views through posted work.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;
import com.wellalin.online.gui.dialogs.Dialog;
import host.PageScripts;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CefOverlayManagerTest {

    private Samp game;
    private CefOverlayManager manager;

    @Before
    public void startGame() throws Exception {
        // Called here as well as after each test, so a leftover from another test class cannot
        // reach this one.
        dropSingletons();
        game = Robolectric.buildActivity(Samp.class).setup().get();
        manager = CefOverlayManager.getInstance();
        idle();
    }

    @After
    public void dropSingletons() throws Exception {
        GameSingletons.forget();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The engine shows a server dialog.
    private static void serverDialog(int id, String payload) {
        Dialog.getInstance().show(id, 0, "", payload, "", "");
        idle();
    }

    private View frame(String name) {
        // Views are looked up by resource name at runtime through getIdentifier.
        return game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    // The page has loaded (the host plays its load on the main looper); returns the last script run on it.
    private String pageLoaded(WebView web) {
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void inventoryDialogOpensTheInventoryPageWithItsItems() {
        String items = "{\"items\":[{\"id\":7,\"name\":\"Roti\"}]}";
        PageScripts.scripts.clear();
        // The items JSON rides in the last field of a single-chunk inventory payload.
        serverDialog(20003, "invchunk|s1|0|1|1|" + items);

        assertEquals(View.VISIBLE, frame("framewebacess").getVisibility());
        WebView web = manager.getWebView("inventory");
        // The manager's inventory WebView is the same object as the layout's webInventory view.
        assertSame(web, frame("webInventory"));
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/interfaces/inventario/index.html", page.getLastLoadedUrl());
        assertNotNull(page.getJavascriptInterface("Android"));
        // The page gets one bridge object under both names.
        assertSame(page.getJavascriptInterface("Android"), page.getJavascriptInterface("AndroidInterface"));
        // The sync waits for the page and reaches it once, when the page has loaded (sent sooner, the load would replay it).
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("ViceSideInventorySync"));
        assertTrue(js, js.contains(CefOverlayManager.escapeForJavaScript(items)));
        // PageScripts recorded exactly one sync script, so the sync was neither sent twice nor
        // replayed.
        assertEquals(1, PageScripts.scripts.stream().filter(s -> s.contains("ViceSideInventorySync")).count());
    }

    @Test
    public void closingTheInventoryFromThePageHidesItAndTellsTheServer() {
        serverDialog(20003, "invchunk|s2|0|1|1|{\"items\":[]}");
        RuntimeOverlayBridge page = (RuntimeOverlayBridge) shadowOf(manager.getWebView("inventory")).getJavascriptInterface("Android");
        // Clears the log so that only lines written by closeInventory are searched.
        ShadowLog.clear();

        page.closeInventory();
        idle();

        assertEquals(View.GONE, frame("framewebacess").getVisibility());
        // The close goes to the server as the command "/invclosed", seen here through the bridge's
        // log.
        assertTrue(ShadowLog.getLogsForTag("RuntimeOverlayBridge").stream().anyMatch(l -> l.msg.equals("[CMD] /invclosed")));
    }

    @Test
    public void phoneChunksAreJoinedBeforeThePhoneIsSynced() {
        // The part with index 1 of 2 comes first, so nothing can be synced yet.
        serverDialog(20013, "phonechunk|p1|1|2|1|\"battery\":80}");
        // Passes if no phone page exists yet, or if one exists but is not shown.
        assertTrue(manager.getWebView("phone") == null || frame("framewebcell").getVisibility() != View.VISIBLE);

        serverDialog(20013, "phonechunk|p1|0|2|1|{\"contacts\":[],");
        assertEquals(View.VISIBLE, frame("framewebcell").getVisibility());
        String js = pageLoaded(manager.getWebView("phone"));
        // The two parts are joined in index order, "{\"contacts\":[]," followed by
        // "\"battery\":80}", and are escaped as the manager escapes JavaScript strings.
        assertTrue(js, js.contains(CefOverlayManager.escapeForJavaScript("{\"contacts\":[],\"battery\":80}")));
    }

    @Test
    public void serverDialogsTheUiDeclinesGoToTheDialogPageOrTheNativeDialog() {
        serverDialog(5, "Selamat datang");
        assertEquals(View.VISIBLE, frame("framewebdialog").getVisibility());
        assertTrue(pageLoaded(manager.getWebView("dialog")).contains("ViceSideDialog"));

        // The caption's "{FFFFFF}" colour tag is gone when shown, and the two lines of "Satu\nDua"
        // become two list rows.
        Dialog.getInstance().show(32700, 2, "{FFFFFF}Pilih", "Satu\nDua", "OK", "Batal");
        idle();
        View dialog = frame("sd_dialog_main");
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("Pilih", ((android.widget.TextView) frame("sd_dialog_caption")).getText().toString());
        assertEquals(2, ((android.widget.ListView) frame("sd_dialog_list")).getCount());
        // Pressing the first button hides the native dialog right away, with no looper idle
        // needed.
        frame("sd_dialog_button1").performClick();
        assertEquals(View.GONE, dialog.getVisibility());
    }

    @Test
    public void aTapOnTheOldDialogIsNotSentUnderTheIdOfTheNextOne() throws Exception {
        Dialog.getInstance().show(32701, 2, "Toko", "Roti\nSusu", "Beli", "Batal");
        idle();
        // The engine shows the next dialog; it is drawn on the UI thread's next turn.
        Thread engine = new Thread(() -> Dialog.getInstance().show(32702, 1, "Nama", "Tulis nama", "OK", ""));
        engine.start();
        engine.join();
        // This click still lands on the 32701 dialog on screen, because the 32702 dialog has not
        // been drawn yet.
        frame("sd_dialog_button1").performClick();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dialog")) {
            // No answer may be logged under the id 32702 for that click.
            assertFalse(item.msg, item.msg.startsWith("dialog 32702 answered"));
        }
        idle();
        // Once the posted work runs, the 32702 dialog's caption is on screen.
        assertEquals("Nama", ((android.widget.TextView) frame("sd_dialog_caption")).getText().toString());
    }

    @Test
    public void actionButtonSettingsSavedByThePageReachTheButtons() {
        RuntimeOverlayBridge page = (RuntimeOverlayBridge) manager.bridgeInstance();
        // The second value, 40, shows up below as alpha 0.4 on open_chat_button after
        // applyActionButtonPositions.
        page.saveActionButtonSettings(120, 40);
        manager.applyActionButtonPositions();
        idle();
        assertEquals(0.4f, frame("open_chat_button").getAlpha(), 0.001f);
    }

    @Test
    public void theFrameAfterTheShownPhonesRendererDiesStillDraws() {
        manager.showPhoneOverlay();
        idle();
        WebView phone = manager.getWebView("phone");
        android.view.ViewTreeObserver frames = game.getWindow().getDecorView().getViewTreeObserver();
        frames.dispatchOnPreDraw();
        // Reports the phone page's render process as gone, with a null detail, through the client
        // the manager installed.
        shadowOf(phone).getWebViewClient().onRenderProcessGone(phone, null);
        frames.dispatchOnPreDraw();
    }
}
