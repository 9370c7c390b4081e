/*
 * Checks the overlay pages against the Java code by reading both as text. The first test builds
 * the game screen and loads every overlay slot that has a page. It then scans the gui sources with
 * regular expressions for evaluateSafeJs calls and asserts that each call's slot page, with its
 * included scripts, defines the functions named; the older manager's slots come from its
 * SlotConfig constructions instead. The second test checks the reverse: each VS.call or VS.to name
 * in the asset HTML and JS must be a @JavascriptInterface method of RuntimeOverlayBridge. Source
 * paths resolve against the working directory.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.wellalin.online.core.Samp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The overlay pages as the game screen loads them from the app's assets. The functions the code
 * calls on a page are read from the code's calls (names in literals); the older gui.cef manager,
 * which nothing creates, is read the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class OverlayPagesTest {
    private static final Path GUI = Paths.get("src/main/java/com/wellalin/online/gui");
    /**
     * Group 1 is the slot name, the first string, and group 2 is the asset path, the fourth; the
     * two strings between must be single words.
     */
    private static final Pattern SLOT = Pattern.compile("new SlotConfig\\(\"(\\w+)\", \"\\w+\", \"\\w+\", \"([^\"]+)\"");
    /**
     * Groups are the slot, the function and an optional second function; a literal null leaves
     * group 3 null, so only one name is checked.
     */
    private static final Pattern SAFE_JS = Pattern.compile(
            "evaluateSafeJs\\(\\s*\"(\\w+)\",\\s*\"([\\w.]+)\",\\s*(?:\"([\\w.]+)\"|null)");
    /**
     * Captures the asset path after the android_asset prefix, up to a quote or ?, so any query
     * string is dropped.
     */
    private static final Pattern PAGE_URL = Pattern.compile("\"file:///android_asset/([^\"?]+)");
    /** Functions the managers call on a slot's page in scripts of their own, not through evaluateSafeJs. */
    private static final String[][] DIRECT = {
            {"radial", "ViceSideRadialOpenMenu", "openPopup"}, {"dialog", "ViceSideDialog"},
            {"toggle", "ViceSideEmbedGame", "ViceSideEmbedClear"}, {"uikit", "onInterfaceEvent"}};

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetOverlayManager() throws Exception {
        GameSingletons.forget();
    }

    @Test
    public void everySlotOfTheGameScreenLoadsAPageThatDefinesWhatTheCodeCallsOnIt() throws Exception {
        Robolectric.buildActivity(Samp.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CefOverlayManager manager = CefOverlayManager.getInstance();
        // The slot table is read by reflection from the private mSlotConfigs field, so renaming
        // that field breaks this test.
        Field slots = CefOverlayManager.class.getDeclaredField("mSlotConfigs");
        slots.setAccessible(true);
        Map<String, String> pages = new HashMap<>();
        for (Object value : ((Map<?, ?>) slots.get(manager)).values()) {
            CefOverlayManager.SlotConfig slot = (CefOverlayManager.SlotConfig) value;
            if (slot.assetPath.isEmpty()) continue; // the media slots load outside pages
            // Configuring a slot loads its page, and the shadow WebView records the URL for
            // comparison.
            WebView page = manager.ensureOverlayConfigured(slot.name);
            assertEquals("file:///android_asset/" + slot.assetPath, shadowOf(page).getLastLoadedUrl());
            pages.put(slot.name, slot.assetPath);
        }
        checkCalls(pages, "manager/CefOverlayManager.java", "manager/FlutterUiPort.java", "bridge/RuntimeOverlayBridge.java");

        Map<String, String> older = new HashMap<>();
        // Slots are taken from the source text, each name mapped to its asset path.
        SLOT.matcher(source("cef/CefOverlayManager.java")).results().forEach(m -> older.put(m.group(1), m.group(2)));
        checkCalls(older, "cef/CefOverlayManager.java");

        // The loading curtain of the game and the lobby's HTML page.
        String game = PAGE_URL.matcher(source("manager/CefOverlayManager.java")).results()
                .map(m -> m.group(1)).findFirst().orElseThrow();
        // game is the first page URL in the manager source, so its position there decides which
        // page is checked.
        assertDefines(game, "ViceSideLoadingSync");
        Matcher lobby = PAGE_URL.matcher(new String(Files.readAllBytes(
                Paths.get("src/main/java/com/wellalin/online/launcher/vice/ViceLobbyActivity.java")), StandardCharsets.UTF_8));
        assertTrue(lobby.find());
        assertDefines(lobby.group(1), "ViceSideLoadingSync");
        // inventoryAsset's language files.
        for (String set : new String[]{"gm", "ui"})
            for (String lang : new String[]{"en", "tl", "ar"})
                assertDefines("interfaces/shared/i18n/" + set + "." + lang + ".js", "VSI18n");
    }

    @Test
    public void pagesCallOnlyMethodsTheBridgeOffers() throws Exception {
        Set<String> offered = Pattern.compile("@JavascriptInterface\\s+public\\s+[\\w.\\[\\]]+\\s+(\\w+)\\s*\\(")
                .matcher(source("bridge/RuntimeOverlayBridge.java")).results().map(m -> m.group(1))
                .collect(Collectors.toSet());
        Pattern call = Pattern.compile("VS\\.(?:call|to)\\('(\\w+)'");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/assets/interfaces"))) {
            files = walk.filter(p -> p.toString().matches(".*\\.(html|js)")).collect(Collectors.toList());
        }
        Set<String> called = new HashSet<>();
        for (Path file : files) {
            Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            while (m.find()) {
                called.add(m.group(1));
                assertTrue(file + " calls " + m.group(1), offered.contains(m.group(1)));
            }
        }
        // Requiring two known names guards against the pattern matching nothing and the loop above
        // passing vacuously.
        assertTrue(called.contains("closePhone") && called.contains("sendDialogResponse"));
    }

    /** Each slot's page opens and defines every function the files call on that slot. */
    private void checkCalls(Map<String, String> pages, String... files) throws Exception {
        // More than 20 slots guards against a pattern or reflection that found nothing.
        assertTrue(pages.size() > 20);
        // With no names, assertDefines only checks that each page opens.
        for (String page : pages.values()) assertDefines(page);
        for (String file : files) {
            Matcher m = SAFE_JS.matcher(source(file));
            while (m.find()) assertDefines(pages.get(m.group(1)), m.group(3) == null
                    ? new String[]{m.group(2)} : new String[]{m.group(2), m.group(3)});
        }
        for (String[] direct : DIRECT)
            for (int i = 1; i < direct.length; i++) assertDefines(pages.get(direct[0]), direct[i]);
    }

    /** The asset opens, and it or a script it includes defines each name (window.NAME = …, or 'NAME' to VS.page). */
    private void assertDefines(String asset, String... names) throws Exception {
        // Includes are searched only in the page's own text, taken before appending, so a script's
        // own includes are not followed. Each src resolves against the page path, so lib.js
        // included from a/b/page.html reads a/b/lib.js.
        StringBuilder text = new StringBuilder(read(asset));
        Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(text.toString());
        while (script.find()) text.append(read(URI.create(asset).resolve(script.group(1)).getPath()));
        for (String name : names) {
            // Pattern.quote keeps the dots in dotted names literal; a name counts as defined
            // wherever window.NAME = or 'NAME' appears in the combined text.
            String quoted = Pattern.quote(name);
            assertTrue(asset + " defines " + name,
                    Pattern.compile("window\\." + quoted + "\\s*=|'" + quoted + "'").matcher(text).find());
        }
    }

    private String read(String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static String source(String file) throws Exception {
        return new String(Files.readAllBytes(GUI.resolve(file)), StandardCharsets.UTF_8);
    }
}
