package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.wellalin.online.gui.view.TouchThroughWebView;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;
import com.meldarex.mobile.game.WebViewSlotRecovery;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Manages the overlay WebViews hosted in the activity's layout slots.
 */
public final class CefOverlayManager {

    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

        public int containerId = 0;
        public int placeholderId = 0;

        public SlotConfig(String name, String containerName, String placeholderName,
                          String assetPath, boolean touchThrough, boolean immediate,
                          boolean opaque, int initialScale) {
            this.name = name;
            this.containerName = containerName;
            this.placeholderName = placeholderName;
            this.assetPath = assetPath;
            this.touchThrough = touchThrough;
            this.immediate = immediate;
            this.opaque = opaque;
            this.initialScale = initialScale;
        }
    }

    private final Activity mActivity;
    private final Handler mMainHandler;
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mConfiguredState = new ConcurrentHashMap<>();
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();

    // Exposed to pages under two bridge names: Android and AndroidInterface.
    private Object mBridgeInstance;
    private volatile String mLastHudSetupJson;

    private void registerSlots() {
        addSlot(new SlotConfig("hud", "framewebhud", "webhud", "interfaces/hud/index.html", true, false, false, 130));
        addSlot(new SlotConfig("textui", "framewebtextui", "webtextui", "interfaces/textui/index.html", true, false, false, 100));
        addSlot(new SlotConfig("chat", "framewebchat", "webchat", "interfaces/chat/index.html", true, false, false, 100));
        addSlot(new SlotConfig("uikit", "framewebuikit", "webuikit", "interfaces/uikit/index.html", true, true, false, 100));
        addSlot(new SlotConfig("notify", "framewebnotify", "webnotify", "interfaces/notify/index.html", true, false, false, 100));
        addSlot(new SlotConfig("phone", "framewebcell", "webcell", "interfaces/sample_phone/index.html", true, false, false, 100));

        addSlot(new SlotConfig("inventory", "framewebacess", "webInventory", "interfaces/inventario/index.html", false, false, false, 100));
        addSlot(new SlotConfig("radial", "framewebradial", "webradial", "interfaces/radial/index.html", false, false, false, 100));
        addSlot(new SlotConfig("atm", "framewebatm", "webatm", "interfaces/atm/index.html", false, false, false, 100));
        addSlot(new SlotConfig("garage", "framewebgarage", "webgarage", "interfaces/garage/index.html", false, false, false, 100));
        addSlot(new SlotConfig("radio", "framewebradio", "webradio", "interfaces/radio/index.html", false, false, false, 100));
        addSlot(new SlotConfig("knock", "framewebknock", "webknock", "interfaces/knock/index.html", false, false, false, 100));
        addSlot(new SlotConfig("clothesShop", "framewebclothesshop", "webclothesshop", "interfaces/clothesshop/index.html", false, false, false, 100));
        addSlot(new SlotConfig("toggle", "framewebtoggle", "webtoggle", "interfaces/toggle/index.html", false, false, false, 100));
        addSlot(new SlotConfig("emote", "framewebemote", "webemote", "interfaces/emote/index.html", false, false, false, 100));
        addSlot(new SlotConfig("charselect", "framewebcharselect", "webcharselect", "interfaces/charselect/index.html", false, false, false, 100));
        addSlot(new SlotConfig("vending", "framewebvending", "webvending", "interfaces/vendingmachine/index.html", false, false, false, 100));
        addSlot(new SlotConfig("house", "framewebhouse", "webhouse", "interfaces/house/index.html", false, false, false, 100));
        addSlot(new SlotConfig("menu", "framewebmenu", "webmenu", "interfaces/menu/index.html", false, false, false, 100));
        addSlot(new SlotConfig("admin", "framewebadmin", "webadmin", "interfaces/admin/index.html", false, false, true, 100));
        addSlot(new SlotConfig("wardrobe", "framewebwardrobe", "webwardrobe", "interfaces/wardrobe/index.html", false, false, false, 100));
        addSlot(new SlotConfig("scoreboard", "framewebscoreboard", "webscoreboard", "interfaces/scoreboard/index.html", false, false, false, 100));
        addSlot(new SlotConfig("map", "framewebmap", "webmap", "interfaces/map/index.html", false, false, false, 100));
        addSlot(new SlotConfig("mapMini", "framewebminimap", "webminimap", "interfaces/map/mini.html", true, false, false, 100));
        addSlot(new SlotConfig("weaponWheel", "framewebweaponwheel", "webweaponwheel", "interfaces/weapon_wheel/index.html", false, false, false, 100));
        addSlot(new SlotConfig("dialog", "framewebdialog", "webdialog", "interfaces/dialog/index.html", false, false, false, 100));

        // Media slots have no bundled asset; their pages are loaded on demand.
        addSlot(new SlotConfig("youtube", "framewebyoutube", "webyoutube", "", false, false, true, 100));
        addSlot(new SlotConfig("youtubeFullscreen", "framewebyoutubefullscreen", "framewebyoutubefullscreen", "", false, false, true, 100));
    }

    private void addSlot(SlotConfig config) {
        mSlotConfigs.put(config.name.toLowerCase(), config);
    }

    private void resolveResourceIds() {
        String packageName = mActivity.getPackageName();
        for (SlotConfig config : mSlotConfigs.values()) {
            config.containerId = mActivity.getResources().getIdentifier(
                    config.containerName, "id", packageName);
            config.placeholderId = mActivity.getResources().getIdentifier(
                    config.placeholderName, "id", packageName);
            if (config.placeholderId == 0) {
                Log.w("CefOverlayManager", "Missing layout placeholder resource ID: " + config.placeholderName);
            }
        }
    }

    // Configure and show the slots flagged as immediate
    private void initImmediateOverlays() {
        for (SlotConfig config : mSlotConfigs.values()) {
            if (config.immediate) {
                mMainHandler.post(() -> {
                    ensureOverlayConfigured(config.name);
                    showOverlay(config.name, false);
                });
            }
        }
    }

    /**
     * Lazy WebView instantiation.
     * Replaces the slot's layout placeholder view with a WebView at the same position.
     */
    public synchronized WebView createLazyWebView(String slotName) {
        SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
        if (config == null || config.placeholderId == 0) {
            Log.e("CefOverlayManager", "Unknown slot name: " + slotName);
            return null;
        }

        View currentPlaceholder = mActivity.findViewById(config.placeholderId);
        if (currentPlaceholder == null || !(currentPlaceholder.getParent() instanceof ViewGroup)) {
            Log.w("CefOverlayManager", "Placeholder not found in hierarchy: " + config.placeholderName);
            return null;
        }

        ViewGroup parent = (ViewGroup) currentPlaceholder.getParent();
        int index = parent.indexOfChild(currentPlaceholder);
        ViewGroup.LayoutParams params = currentPlaceholder.getLayoutParams();
        int visibility = currentPlaceholder.getVisibility();

        // Detach old dummy placeholder View
        parent.removeViewAt(index);

        // Instantiate the real WebView
        WebView webView;
        try {
            if (config.touchThrough) {
                webView = new TouchThroughWebView(mActivity);
            } else {
                webView = new WebView(mActivity);
            }
            webView.setId(config.placeholderId); // Preserve XML ID
            applyTransparentWebViewCompatibility(webView, config.name);
            webView.setVisibility(visibility);

            // Attach the WebView in place of old placeholder
            parent.addView(webView, index, params);
            mWebViews.put(config.name.toLowerCase(), webView);
            Log.i("CefOverlayManager", "[CEF] Lazily created WebView for slot=" + config.name);
            return webView;
        } catch (Throwable t) {
            // Keep the app alive even if the WebView provider fails.
            // Restore placeholder to UI.
            Log.e("CefOverlayManager", "[CEF] Failed to instantiate WebView for slot=" + config.name, t);
            if (currentPlaceholder.getParent() == null) {
                parent.addView(currentPlaceholder, Math.min(index, parent.getChildCount()), params);
            }
            return null;
        }
    }

    // Alias of createLazyWebView
    public synchronized WebView createWebView(String slotName) {
        return createLazyWebView(slotName);
    }

    public synchronized WebView getOrCreateWebView(String slotName) {
        return ensureOverlayConfigured(slotName);
    }

    public TouchThroughWebView getTouchThroughWebView(String slotName) {
        WebView webView = getOrCreateWebView(slotName);
        return webView instanceof TouchThroughWebView ? (TouchThroughWebView) webView : null;
    }

    public WebView ensureWebView(String slotName) {
        return ensureOverlayConfigured(slotName);
    }

    public WebView ensureOverlayConfigured(String slotName) {
        String normalized = slotName.toLowerCase();
        SlotConfig config = mSlotConfigs.get(normalized);
        if (config == null) {
            return null;
        }

        WebView webView = mWebViews.get(normalized);
        if (webView == null) {
            webView = createLazyWebView(normalized);
            if (webView == null) {
                return null;
            }
        }

        if (Boolean.TRUE.equals(mConfiguredState.get(normalized))) {
            return webView;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setTextZoom(100);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Let media play without a user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The phone slot starts watching for the phone being shown
        if ("phone".equalsIgnoreCase(config.name)) {
            watchPhoneShown();
        }
        // No off-screen pre-rasterization
        settings.setOffscreenPreRaster(false);

        // Request an important renderer priority that is kept while the view is not visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int original = webView.getRendererRequestedPriority();
                boolean originalWaived = webView.getRendererPriorityWaivedWhenNotVisible();
                webView.setRendererPriorityPolicy(
                        WebView.RENDERER_PRIORITY_IMPORTANT, false);
                Log.i("CefOverlayManager", "[CEF] renderer priority slot=" + config.name
                        + " important (was " + original
                        + (originalWaived ? " waived" : "") + ")");
            } catch (Throwable throwable) {
                Log.w("CefOverlayManager", "[CEF] renderer priority not set slot=" + config.name, throwable);
            }
        }
        applyTransparentWebViewCompatibility(webView, config.name);
        webView.setInitialScale(config.initialScale);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLongClickable(false);
        webView.setOnLongClickListener(v -> true);

        if (mBridgeInstance != null && !"youtube".equalsIgnoreCase(config.name) && !"youtubeFullscreen".equalsIgnoreCase(config.name)) {
            webView.addJavascriptInterface(mBridgeInstance, "Android");
            webView.addJavascriptInterface(mBridgeInstance, "AndroidInterface");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e("CefOverlayManager", "[CEF-JS] [" + config.name + "] " + consoleMessage.message()
                            + " @" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                }
                return true;
            }
            // The media slot hosts its fullscreen custom view itself
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if ("youtube".equalsIgnoreCase(config.name)) {
                    showMediaCustomView(view, callback);
                } else {
                    super.onShowCustomView(view, callback);
                }
            }
            @Override
            public void onHideCustomView() {
                if ("youtube".equalsIgnoreCase(config.name)) hideMediaCustomView();
                else super.onHideCustomView();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Web links never navigate the phone page; links that map to media
                // open in the media frame
                if ("phone".equalsIgnoreCase(config.name)
                        && request != null && request.getUrl() != null && request.isForMainFrame()) {
                    String scheme = request.getUrl().getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        String external = phoneLinkToMedia(request.getUrl());
                        Log.i("CefOverlayManager", "[PHONE] web link not loaded over the phone"
                                + (external != null ? ", opened in the media frame" : ""));
                        if (external != null) {
                            // Pause the phone's own music before the media frame takes over
                            view.evaluateJavascript(
                                    "try{window.VSMusic&&window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal();}catch(e){}", null);
                            showExternalMedia(external);
                        }
                        return true;
                    }
                }
                if ("youtube".equalsIgnoreCase(config.name) && request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        return true;
                    }

                    if (request.isForMainFrame()) {
                        boolean targetMobile = usesChromeUserAgent(url);
                        boolean currentMobile = usesChromeUserAgent(view.getUrl());

                        if (targetMobile != currentMobile) {
                            applyMediaUserAgent(view, url);
                            view.loadUrl(url);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                boolean crashed = detail != null && detail.didCrash();
                Log.e("CefOverlayManager", "[CEF] onRenderProcessGone slot=" + config.name + " crashed=" + crashed);
                if (mWebViews.get(normalized) != view) {
                    // The renderer of a WebView no longer in the slot died; releasing it is enough.
                    WebViewSlotRecovery.releaseFailedView(view);
                    return true;
                }
                boolean wasShown = isSlotShown(config, view);
                // Vacate the slot without creating a replacement WebView; the failed
                // view is handed to WebViewSlotRecovery.
                mWebViews.remove(normalized);
                mConfiguredState.remove(normalized);
                mPageReady.remove(normalized);
                mPendingSnapshots.remove(normalized);
                if ("youtube".equalsIgnoreCase(config.name)) hideOverlay("youtube");
                WebViewSlotRecovery.releaseFailedView(view);
                noteRendererLoss(config, wasShown);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reapply the slot's transparency settings after every load
                applyTransparentWebViewCompatibility(view, config.name);

                if ("youtube".equalsIgnoreCase(config.name)) {
                    // On TikTok pages, hide the open-app popups and restore scrolling
                    if (url != null && url.contains("tiktok.com")) {
                        view.evaluateJavascript("(function(){" +
                                "if(window.__vsTt||location.host.indexOf('tiktok')<0)return;" +
                                "window.__vsTt=1;" +
                                "var st=document.createElement('style');" +
                                "st.textContent='[data-e2e=\"launch-popup\"],[data-e2e=\"open-app-modal\"],[class*=\"OpenAppModal\"],[class*=\"DownloadAppModal\"],[class*=\"AppDownloadModal\"],[class*=\"OpenInApp\"],[class*=\"GuideModal\"],[class*=\"BottomGuide\"]{display:none!important}';" +
                                "(document.head||document.documentElement).appendChild(st);" +
                                "var w=/full app experience|open tiktok|buka tiktok|open app|buka aplikasi|pengalaman aplikasi/i,q=0;" +
                                "function sweep(){q=0;" +
                                "var n=document.querySelectorAll('[role=\"dialog\"],[class*=\"Modal\"],[class*=\"modal\"],[class*=\"Popup\"],[class*=\"popup\"],[class*=\"Sheet\"]');" +
                                "for(var i=0;i<n.length;i++){" +
                                "var e=n[i];if(e.__vsDone)continue;var t=e.innerText||'';" +
                                "if(t.length>0&&t.length<400&&w.test(t)){" +
                                "var c=e.querySelector('[aria-label*=\"lose\"],[aria-label*=\"utup\"],[data-e2e*=\"close\"],[class*=\"Close\"],[class*=\"close\"]');" +
                                "if(c){try{c.click();}catch(x){}}" +
                                "var p=e;while(p.parentElement&&p.parentElement!==document.body&&(p.parentElement.innerText||'').length<600)p=p.parentElement;" +
                                "p.style.setProperty('display','none','important');e.__vsDone=1;}}" +
                                "if(document.body)document.body.style.overflow='';" +
                                "document.documentElement.style.overflow='';}" +
                                "new MutationObserver(function(){if(!q)q=setTimeout(sweep,300);})" +
                                ".observe(document.documentElement,{childList:true,subtree:true});" +
                                "sweep();})()", null);
                    }
                    // Fit the page to the viewport, except on Spotify pages
                    if (url != null && !url.contains("spotify.com")) {
                        view.evaluateJavascript("(function(){" +
                                "var meta=document.querySelector('meta[name=\"viewport\"]');" +
                                "if(!meta){meta=document.createElement('meta');meta.name='viewport';document.head.appendChild(meta);}" +
                                "meta.setAttribute('content','width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');" +
                                "var style=document.getElementById('vice-yt-split-fix');if(!style){style=document.createElement('style');style.id='vice-yt-split-fix';document.head.appendChild(style);}" +
                                "style.innerHTML='html, body { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; margin: 0 !important; padding: 0 !important; } ytm-app { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; }';" +
                                "})();", null);
                    }
                }
                // Page background: black for opaque slots, near-transparent otherwise
                else if (config.opaque) {
                    view.evaluateJavascript(
                            "(function(){var d=document.documentElement,b=document.body;" +
                            "if(d){d.style.backgroundColor='#000';d.style.overscrollBehavior='none';}" +
                            "if(b){b.style.backgroundColor='#000';b.style.overscrollBehavior='none';}})();",
                            null);
                } else {
                    view.evaluateJavascript(
                            "(function(){var d=document.documentElement,b=document.body;" +
                            "if(d){d.style.backgroundColor='rgba(0,0,0,0.001)';d.style.overscrollBehavior='none';}" +
                            "if(b){b.style.backgroundColor='rgba(0,0,0,0.001)';b.style.overscrollBehavior='none';}})();",
                            null);
                }
                Log.i("CefOverlayManager", "[CEF] Page loaded slot=" + config.name + " url=" + url);

                // Pass the stored login PIN to the dialog page
                if ("dialog".equalsIgnoreCase(config.name)) {
                    String pin = ViceLobbyActivity.getLoginPin(mActivity);
                    String safePin = pin == null ? "" : pin;
                    String loginJs = "(function(p){try{if(/^\\d{6}$/.test(p)){" +
                            "if(localStorage.getItem('vice.login_pin')!==p){" +
                            "localStorage.setItem('vice.login_pin',p);" +
                            "localStorage.removeItem('vice.login_pin_auto');}" +
                            "}else localStorage.removeItem('vice.login_pin');}catch(e){}})(" + JSONObject.quote(safePin) + ");";
                    view.evaluateJavascript(loginJs, null);
                }

                if ("hud".equalsIgnoreCase(config.name)) {
                    String hudJson = mLastHudSetupJson;
                    if (hudJson == null) {
                        hudJson = "{\"action\":\"ui:setupUI\",\"hudButtons\":1,\"data\":{\"setDefaultSettings\":{\"bar_style\":\"grt-premium\",\"is_res_style_active\":true,\"vehicle_hud_style\":1,\"mini_map\":{\"onlyInVehicle\":false,\"style\":\"rectangle\",\"map_placer\":{}},\"compass\":{\"active\":true,\"show\":true,\"onlyInVehicle\":false},\"cinematic\":{\"active\":true,\"show\":false},\"vehicle_info\":{\"kmH\":true},\"client_info\":{\"active\":true,\"radio\":{\"active\":false,\"show\":false},\"player_source\":{\"active\":true,\"show\":true},\"time\":{\"active\":true,\"show\":true},\"real_time\":{\"active\":true},\"server_info\":{\"active\":true,\"show\":true,\"image\":\"index.png\",\"name\":\"Example Server\"},\"cash\":{\"active\":true,\"show\":true},\"bank\":{\"active\":true,\"show\":true},\"extra_currency\":{\"active\":false,\"show\":false},\"job\":{\"active\":true,\"show\":true},\"weapon\":{\"active\":true,\"show\":true}},\"navigation_widget\":{\"active\":false,\"show\":false,\"navigation\":{\"isDestinationActive\":false}},\"bars\":{\"hunger\":{\"show\":true,\"value\":0},\"health\":{\"show\":true,\"value\":0},\"thirst\":{\"show\":true,\"value\":0},\"armor\":{\"show\":true,\"value\":0},\"stamina\":{\"show\":false,\"value\":0},\"oxygen\":{\"show\":false,\"value\":0},\"vehicle_engine\":{\"show\":true,\"value\":0},\"stress\":{\"show\":true,\"value\":0},\"vehicle_nitro\":{\"show\":false,\"value\":0},\"voice\":{\"show\":true,\"value\":0}},\"music_info\":{\"active\":false},\"colors\":[]}}}";
                    }
                    view.evaluateJavascript("window.ViceSideHudSync&&window.ViceSideHudSync(" + hudJson + ");", null);
                    view.evaluateJavascript("window.ViceSideHudSync&&window.ViceSideHudSync({\"action\":\"ui:setVisible\",\"data\":true});", null);
                }

                mPageReady.put(normalized, true);
                List<Runnable> pendingSnapshots = mPendingSnapshots.drain(normalized);
                for (Runnable pendingSnapshot : pendingSnapshots) {
                    pendingSnapshot.run();
                }
                if (mPendingSnapshots.takeOverflow(normalized)) {
                    Log.e("CefOverlayManager", "UI snapshot queue overflow: fresh server snapshot required for " + normalized);
                }

                // Replay the last cached payload when no queued snapshot ran
                String lastPayload = mLastPayloads.get(config.name.toLowerCase());
                if (lastPayload != null && pendingSnapshots.isEmpty()) {
                    dispatchPayloadToSlot(config.name, lastPayload);
                }
            }
        });

        if (config.assetPath != null && !config.assetPath.isEmpty()) {
            webView.loadUrl("file:///android_asset/" + config.assetPath);
        }

        mConfiguredState.put(normalized, true);
        return webView;
    }

}
