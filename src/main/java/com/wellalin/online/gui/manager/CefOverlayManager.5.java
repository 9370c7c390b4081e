package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.gui.view.TouchThroughWebView;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public final class CefOverlayManager {
    private static final String TAG = "CefOverlayManager";

    /**
     * A container or placeholder id of 0 means not resolved, and the code skips the container in
     * that case.
     */
    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public int containerId = 0;
        public int placeholderId = 0;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;

        public final boolean opaque;
        public final int initialScale;

        public SlotConfig(String name, String containerName, String placeholderName,
                         String assetPath, boolean touchThrough, boolean immediate, boolean opaque,
                         int initialScale) {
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

    /**
     * Slots are looked up by lowercase name, so keys are expected to be lowercase.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();

    private final Map<String, Boolean> mSlotModal = new ConcurrentHashMap<>();

    private volatile String mRadialMenuName = "main";

    private volatile boolean mRadialPageNext = false;

    /**
     * Static, so the duty flags are shared by every instance and are sent along with each radial
     * open.
     */
    private static volatile boolean sEmsDuty = false;
    private static volatile boolean sPoliceDuty = false;

    private boolean mRadialLifted = false;

    private boolean mInventoryWebShow = false;
    private boolean mWeaponWheelWebShow = false;
    private boolean mExternalMediaVisible = false;
    private View mMediaCustomView;
    private WebChromeClient.CustomViewCallback mMediaCustomCallback;

    private boolean mActionPromptRequested = false;

    private int mPhoneLayoutRetries = 0;
    private boolean mPhoneLayoutListener = false;

    private boolean mMediaScaleListener = false;

    private Runnable mMediaBackPending;
    private String mChromeMobileUa;

    private static final float PHONE_MIN_WIDTH_DP = 240f;
    private static final float PHONE_MIN_HEIGHT_DP = 440f;
    private static final float PHONE_DEFAULT_WIDTH_DP = 280f;
    private static final float PHONE_DEFAULT_HEIGHT_DP = 560f;
    private static final float PHONE_TABLET_WIDTH_DP = 340f;
    private static final float PHONE_TABLET_HEIGHT_DP = 680f;

    public void applyTransparentWebViewCompatibility(WebView webView, String slotName) {
        if (webView == null) return;

        SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
        boolean isOpaque = config != null && config.opaque;

        // Opaque slots get a black background and skip the transparency handling entirely.
        if (isOpaque) {
            webView.setBackgroundColor(Color.BLACK);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }

        // API 30, emulators and the GPU quirk option get a software layer with a fully transparent
        // background instead of the near-transparent hardware path.
        boolean needsSoftwareCompat = 
            Build.VERSION.SDK_INT == 30 ||
            isRunningOnEmulator() ||
            ClientOptions.GpuQuirks.webViewSoftware(mActivity);

        if (needsSoftwareCompat) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            // Alpha of 1 keeps hardware compositing while staying visually transparent.
            int nearlyTransparent = Color.argb(1, 0, 0, 0);
            webView.setBackgroundColor(nearlyTransparent);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public static boolean isRunningOnEmulator() {
        // This is a heuristic on build strings. Any device whose primary ABI is x86 also counts as
        // an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.MANUFACTURER.contains("BlueStacks")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox")
                || Build.PRODUCT.contains("vbox")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("genymotion")
                || Build.PRODUCT.contains("bluestacks")
                || (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 
                    && Build.SUPPORTED_ABIS[0].contains("x86"));
    }

    public void showOverlay(String slotName, boolean isModal) {
        // "toggle" never reaches slot handling; it opens the pause menu instead.
        if ("toggle".equalsIgnoreCase(slotName)) {
            Log.i(TAG, "[MENU] Side City settings panel removed -> pause menu");
            openPauseMenu();
            return;
        }

        // Inventory and the weapon wheel open their native UIs unless their web version is flagged
        // as shown.
        if ("inventory".equalsIgnoreCase(slotName) && !mInventoryWebShow) {
            mMainHandler.post(this::openInventoryUi);
            return;
        }

        if ("weaponWheel".equalsIgnoreCase(slotName) && !mWeaponWheelWebShow) {
            openWeaponWheel(false);
            return;
        }

        if ("radial".equalsIgnoreCase(slotName)) {
            // A set flag is consumed once and forces this open through the web slot instead of the
            // Flutter radial.
            if (mRadialPageNext) {
                mRadialPageNext = false;
            } else if (!radialPageVisible()) {
                // Prefer the Flutter radial; fall back to the radial page if it is not taken.
                final String menu = mRadialMenuName;
                // The menu name is reset to "main" once it is read, so a requested submenu applies
                // to one open only.
                mRadialMenuName = "main";
                mMainHandler.post(() -> invokeUi("openRadial", radialArgs(menu, null), taken -> {
                    if (taken) return;
                    Log.w(TAG, "[RADIAL] Flutter did not take openRadial, radial page instead");
                    showRadialPage(menu);
                }));
                return;
            }
        }

        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
            if (config == null) return;

            // Opening any other modal overlay while Flutter is lifted for the radial drops that
            // lift first.
            if (isModal && mRadialLifted && !"radial".equalsIgnoreCase(config.name)) {
                liftFlutterForRadial(false);
            }

            if ("phone".equalsIgnoreCase(config.name)) applyPhoneLayoutNow();
            if ("radio".equalsIgnoreCase(config.name)) fitCenteredFrame("framewebradio", 420f, 480f, 0);
            if ("knock".equalsIgnoreCase(config.name)) fitCenteredFrame("framewebknock", 380f, 360f, 0);

            WebView webView = ensureOverlayConfigured(config.name);

            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    container.bringToFront();
                }
            }

            // The modal state is recorded under the lowercase slot name, matching the keys used
            // for lookups.
            mSlotModal.put(config.name.toLowerCase(), isModal);

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Touch input on the overlay is enabled only for modal opens.
                if (webView instanceof TouchThroughWebView) {
                    ((TouchThroughWebView) webView).setInteractive(isModal);
                }

                if ("phone".equalsIgnoreCase(config.name)) {
                    webView.evaluateJavascript("try{window.VSMusic&&window.VSMusic.phoneOpened&&window.VSMusic.phoneOpened();}catch(e){}" +
    "(function(d){" +
    "if(!d||!d.documentElement)return;" +
    "d.documentElement.dataset.xyronVisible='1';" +
    "if(d.body){" +
    "d.body.classList.remove('phone-closing');" +
    "d.body.classList.add('phone-opening');" +
    "}" +
    "window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(true);" +
    "})(document);", null);
                } else if ("radial".equalsIgnoreCase(config.name)) {
                    final String menuName = mRadialMenuName;
                    mRadialMenuName = "main";

                    // JSONObject.quote escapes the menu name into a JS string literal, and the
                    // duty flags are written as bare true/false.
                    webView.evaluateJavascript(
        "window.ViceSideRadialOpenMenu && window.ViceSideRadialOpenMenu(" +
        JSONObject.quote(menuName) + "," +
        sEmsDuty + "," + sPoliceDuty + ");", null);
                }
            }
        });
    }

    public void hideOverlay(String slotName) {
        // Inventory also closes its native UI, in addition to the normal slot hiding below.
        if ("inventory".equalsIgnoreCase(slotName)) mMainHandler.post(this::closeInventoryUi);
        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
            if (config == null) return;

            if ("radial".equalsIgnoreCase(config.name)) {
                liftFlutterForRadial(false);
                invokeUi("closeRadial", null, ignored -> {});
            }

            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) container.setVisibility(View.GONE);
            }
            if ("phone".equalsIgnoreCase(config.name)) {
                // The media overlay is closed together with the phone.
                if (mExternalMediaVisible) hideOverlay("youtube");
                phoneCameraLens(0);
            }

            if ("youtube".equalsIgnoreCase(config.name)) {
                mExternalMediaVisible = false;
                hideMediaCustomView();
                mMainHandler.removeCallbacks(mMediaPoll);
                if (mMediaBackPending != null) {
                    mMainHandler.removeCallbacks(mMediaBackPending);
                    mMediaBackPending = null;
                }
                WebView yt = mWebViews.get("youtube");
                if (yt != null) {
                    // All video and audio elements are paused and the WebView is paused, so
                    // playback stops while hidden.
                    yt.evaluateJavascript(
                        "(function(){var l=document.querySelectorAll('video,audio');for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();",
                        null);
                    yt.clearFocus();
                    yt.onPause();
                }
                // Restores the action prompt that was hidden while the media overlay was shown.
                if (mActionPromptRequested) {
                    int promptId = mActivity.getResources().getIdentifier(
                            "hud_action_touch_container", "id", mActivity.getPackageName());
                    View promptContainer = promptId == 0 ? null : mActivity.findViewById(promptId);
                    if (promptContainer != null) {
                        promptContainer.animate().cancel();
                        promptContainer.setAlpha(1f);
                        promptContainer.setScaleX(1f);
                        promptContainer.setScaleY(1f);
                        promptContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            WebView webView = mWebViews.get(config.name.toLowerCase());
            if (webView != null) {
                if ("phone".equalsIgnoreCase(config.name)) {
                    webView.evaluateJavascript("try{window.VSMusic&&(window.VSMusic.phoneClosed?window.VSMusic.phoneClosed():window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal());}catch(e){}" +
    "(function(d){" +
    "if(!d||!d.documentElement)return;" +
    "d.documentElement.dataset.xyronVisible='0';" +
    "if(d.body){" +
    "d.body.classList.remove('phone-opening');" +
    "d.body.classList.add('phone-closing');" +
    "}" +
    "window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(false);" +
    "})(document);",
    null);
                }
                webView.setVisibility(View.GONE);

                if (webView instanceof TouchThroughWebView) ((TouchThroughWebView) webView).setInteractive(false);
            }
        });
    }

    public void showExternalMedia(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        // Only https URLs whose host exactly matches one of the listed hosts are shown. Other
        // subdomains and plain http are ignored.
        if (!"https".equals(scheme) || host == null) return;

        boolean isYouTube = host.equals("m.youtube.com") || host.equals("www.youtube.com");
        boolean isSpotify = host.equals("open.spotify.com");
        boolean isTikTok = host.equals("www.tiktok.com");

        if (!isYouTube && !isSpotify && !isTikTok) return;

        mMainHandler.post(() -> {
            WebView webView = ensureOverlayConfigured("youtube");
            if (webView == null) return;
            mExternalMediaVisible = true;
            suppressActionPromptForMedia();
            // External pages get no native bridge and no local file access.
            webView.removeJavascriptInterface("Android");
            webView.removeJavascriptInterface("AndroidInterface");
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(webView, true);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // A value of 0 returns initial scaling to the WebView default, undoing any
            // initialScale set for a slot.
            webView.setInitialScale(0);
            applyMediaViewport();

            // The page is reloaded only when the URL differs, so reopening the same link resumes
            // the current page.
            if (!url.equals(webView.getUrl())) {
                applyMediaUserAgent(webView, url);
                webView.loadUrl(url);
            }
            webView.post(this::applyMediaScale);
            webView.onResume();
            showOverlay("youtube", true);
            mMainHandler.post(webView::requestFocus);
            // The poll is removed before it is re-posted, so repeated opens never run two poll
            // chains.
            mMainHandler.removeCallbacks(mMediaPoll);
            mMainHandler.postDelayed(mMediaPoll, 300);

            int backButtonId = mActivity.getResources().getIdentifier(
                    "youtube_back_button", "id", mActivity.getPackageName());
            View backButton = backButtonId == 0 ? null : mActivity.findViewById(backButtonId);
            if (backButton != null) {
                backButton.setOnClickListener(v -> handleMediaBack());
            }
        });
    }

    // A second back press within 350 ms closes the media overlay; a single one navigates back.
    private void handleMediaBack() {
        if (!mExternalMediaVisible) return;
        // Fullscreen video is left first, before any navigation or close.
        if (mMediaCustomView != null) { hideMediaCustomView(); return; }
        if (mMediaBackPending != null) {
            mMainHandler.removeCallbacks(mMediaBackPending);
            mMediaBackPending = null;
            hideOverlay("youtube");
            return;
        }
        // The pending runnable clears itself and rechecks visibility, because the overlay may have
        // closed during the 350 ms wait.
        mMediaBackPending = () -> {
            mMediaBackPending = null;
            if (!mExternalMediaVisible) return;
            WebView yt = mWebViews.get("youtube");
            if (yt != null && yt.canGoBack()) yt.goBack();
            else hideOverlay("youtube");
        };
        mMainHandler.postDelayed(mMediaBackPending, 350);
    }

    private static boolean usesChromeUserAgent(String url) {
        return url != null && url.contains("tiktok.com");
    }

    private void applyMediaUserAgent(WebView webView, String url) {
        if (!usesChromeUserAgent(url)) {
            // A null user agent string restores the WebView default for non-TikTok pages.
            webView.getSettings().setUserAgentString(null);
            return;
        }
        if (mChromeMobileUa == null) {
            String version = "129";
            try {
                Matcher matcher = Pattern.compile("Chrome/(\\d+)").matcher(WebSettings.getDefaultUserAgent(mActivity));
                if (matcher.find()) version = matcher.group(1);
            } catch (Throwable ignored) {}
            mChromeMobileUa = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/" + version + ".0.0.0 Mobile Safari/537.36";
        }
        webView.getSettings().setUserAgentString(mChromeMobileUa);
    }

    // Pages narrower than 360dp are laid out at 360dp and scaled down to fit.
    private void applyMediaScale() {
        WebView webView = mWebViews.get("youtube");
        if (webView == null || !(webView.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) webView.getParent();
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params == null) return;
        // The parent listener is added only once and reruns the scaling only when the parent's
        // width or height changes, not on every layout pass.
        if (!mMediaScaleListener) {
            mMediaScaleListener = true;
            parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    v.post(this::applyMediaScale);
                }
            });
        }
        int containerWidth = parent.getWidth();
        int containerHeight = parent.getHeight();
        if (containerWidth <= 0 || containerHeight <= 0) return;

        float densityDp = containerWidth / mActivity.getResources().getDisplayMetrics().density;
        float scale = 1f;
        int viewportWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int viewportHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: a 640 px container at density 2 is 320dp. The scale is then 320/360, about
        // 0.889, and the view is laid out at 720 px (360dp), then scaled back to 640.
        if (densityDp < 360f) {
            scale = densityDp / 360f;
            viewportWidth = Math.round(containerWidth / scale);
            viewportHeight = Math.round(containerHeight / scale);
        }

        // A top-left pivot keeps the scaled view anchored to the parent's corner instead of
        // shrinking toward its centre.
        webView.setPivotX(0f);
        webView.setPivotY(0f);
        webView.setScaleX(scale);
        webView.setScaleY(scale);
        // Layout params are reassigned only when the target size differs, which avoids needless
        // relayouts.
        if (params.width != viewportWidth || params.height != viewportHeight) {
            params.width = viewportWidth;
            params.height = viewportHeight;
            webView.setLayoutParams(params);
        }
    }

    private void showMediaCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        View frame = namedView("framewebyoutubefullscreen");
        // Only one fullscreen view is held at a time, and only when the frame exists. A rejected
        // view is dismissed at once through its own callback.
        if (mMediaCustomView != null || !(frame instanceof ViewGroup)) {
            callback.onCustomViewHidden();
            return;
        }

        mMediaCustomView = view;
        mMediaCustomCallback = callback;
        ((ViewGroup) frame).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setTranslationZ(dpToPx(110));
        frame.setVisibility(View.VISIBLE);
        frame.bringToFront();
    }

    private void hideMediaCustomView() {
        if (mMediaCustomView == null) return;

        View frame = namedView("framewebyoutubefullscreen");
        if (frame instanceof ViewGroup) {
            ((ViewGroup) frame).removeView(mMediaCustomView);
            frame.setVisibility(View.GONE);
        }
        mMediaCustomView = null;

        // The callback is cleared before it is invoked, and the view is already null, so a
        // re-entrant hide does nothing.
        WebChromeClient.CustomViewCallback callback = mMediaCustomCallback;
        mMediaCustomCallback = null;
        if (callback != null) callback.onCustomViewHidden();
    }

    /** Fit the phone frame once layout has settled. */
    public void applyPhoneLayout() { mMainHandler.post(this::applyPhoneLayoutNow); }

    private void fitCenteredFrame(String name, float maxW, float maxH, int attempt) {
        View frame = namedView(name);
        if (!(frame != null && frame.getParent() instanceof View
                && frame.getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        View parent = (View) frame.getParent();
        int bw = parent.getWidth(), bh = parent.getHeight();
        if (bw <= 0 || bh <= 0) {
            // Up to 40 retries at 50 ms until the parent is laid out. The frame is then capped at
            // the parent size, so 420dp becomes the parent width on a narrower screen.
            if (attempt < 40) mMainHandler.postDelayed(
                    () -> fitCenteredFrame(name, maxW, maxH, attempt + 1), 50);
            return;
        }
        int width = Math.min(dpToPx(maxW), bw);
        int height = Math.min(dpToPx(maxH), bh);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        if (params.width == width && params.height == height) return;
        params.width = width;
        params.height = height;
        frame.setLayoutParams(params);
        Log.i(TAG, "[OVERLAY] " + name + " fitted to the screen: " + width + "x" + height + " px");
    }

    private void applyPhoneLayoutNow() {
        View frame = namedView("framewebcell");
        if (!(frame != null && frame.getParent() instanceof View
                && frame.getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        View parent = (View) frame.getParent();
        int bw = parent.getWidth(), bh = parent.getHeight();
        if (bw <= 0 || bh <= 0) {
            // The shared counter allows 40 retries at 50 ms, about 2 seconds, while the parent has
            // no size yet. It is reset once a size is seen.
            if (mPhoneLayoutRetries++ < 40) mMainHandler.postDelayed(this::applyPhoneLayoutNow, 50);
            return;
        }
        mPhoneLayoutRetries = 0;
        // Registered only once. While media is visible, any move or resize of the phone frame
        // re-applies the media viewport.
        if (!mPhoneLayoutListener) {
            mPhoneLayoutListener = true;
            frame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or2, ob) -> {
                if (mExternalMediaVisible && (l != ol || t != ot || r != or2 || b != ob)) {
                    v.post(this::applyMediaViewport);
                }
            });
        }

        SharedPreferences prefs =
                mActivity.getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
        int[] cutout = cutoutInsets();
        int avoidLeft = dpToPx(8) + cutout[0];
        int avoidTop = dpToPx(8) + cutout[1];
        int avoidRight = dpToPx(8) + cutout[2];
        // Only the side and top insets include the cutout; the bottom keeps just the fixed margin.
        int avoidBottom = dpToPx(8);
        // Kept at 1 or more so the ratio and clamp math below never works with zero or negative
        // space.
        int maxWidth = Math.max(1, bw - avoidLeft - avoidRight);
        int maxHeight = Math.max(1, bh - avoidTop - avoidBottom);
        int savedScale = clampInt(prefs.getInt("phone_size", 100), 70, 140);
        float preferredScale = savedScale / 100f;

        // Large screens with a squarer aspect ratio get a bigger base frame.
        boolean tablet = (float) Math.max(bw, bh) / Math.min(bw, bh) < 1.75f
                && Math.min(bw, bh) >= dpToPx(600);
        float baseWidth = tablet ? PHONE_TABLET_WIDTH_DP : PHONE_DEFAULT_WIDTH_DP;
        float baseHeight = tablet ? PHONE_TABLET_HEIGHT_DP : PHONE_DEFAULT_HEIGHT_DP;
        float maxWidth2 = tablet ? Math.min(maxWidth * 0.46f, dpToPx(460)) : maxWidth * 0.52f;
        float maxHeight2 = tablet ? Math.min(maxHeight * 0.90f, dpToPx(720)) : maxHeight * 0.95f;
        // The saved preference (70 to 140 percent) is used unless the frame would exceed its share
        // of the space. For example, a 0.52 width share that allows only 0.9 of the base width
        // caps a saved 1.2 at 0.9.
        float scale = Math.min(preferredScale, Math.min(
                maxWidth2 / dpToPx(baseWidth), maxHeight2 / dpToPx(baseHeight)));
        int width = Math.max(dpToPx(PHONE_MIN_WIDTH_DP), Math.round(dpToPx(baseWidth) * scale));
        int height = Math.max(dpToPx(PHONE_MIN_HEIGHT_DP), Math.round(dpToPx(baseHeight) * scale));
        // Height is clamped first, keeping the base aspect ratio, then width; the width step only
        // ever shrinks height further, so both limits hold afterwards. The minimum sizes give way
        // when the screen is smaller than they are.
        if (height > maxHeight) {
            width = Math.round(maxHeight * (baseWidth / baseHeight));
            height = maxHeight;
        }
        if (width > maxWidth) {
            height = Math.round(maxWidth * (baseHeight / baseWidth));
            width = maxWidth;
        }
        int usableWidth = Math.max(0, maxWidth - width);
        int horizontal = clampInt(prefs.getInt("phone_position_x", 94), 0, 100);
        int vertical = clampInt(prefs.getInt("phone_position_y", 50), 0, 100);
        // Position is a percentage of the free space left over after the frame. With 1000 px free
        // and the default x of 94, left is avoidLeft + 940, which places the frame near the right
        // edge.
        int left = avoidLeft + Math.round(usableWidth * horizontal / 100f);
        int top = avoidTop + Math.round(Math.max(0, maxHeight - height) * vertical / 100f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // Returns early when nothing changed, so an unchanged call never triggers another layout
        // pass through setLayoutParams.
        if (params.width == width && params.height == height
                && params.leftMargin == left && params.topMargin == top
                && params.gravity == (Gravity.TOP | Gravity.START)) return;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.START;
        params.setMarginStart(left);
        params.setMarginEnd(0);
        params.leftMargin = left;
        params.topMargin = top;
        frame.setLayoutParams(params);
    }

    // Left, top and right safe insets of the display cutout, or zeros when there is none.
    private int[] cutoutInsets() {
        // Left, top and right only; the bottom cutout is never read.
        int[] insets = new int[]{0, 0, 0};
        try {
            // getDisplayCutout requires API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowInsets rootInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                if (rootInsets != null && rootInsets.getDisplayCutout() != null) {
                    insets[0] = rootInsets.getDisplayCutout().getSafeInsetLeft();
                    insets[1] = rootInsets.getDisplayCutout().getSafeInsetTop();
                    insets[2] = rootInsets.getDisplayCutout().getSafeInsetRight();
                }
            }
        } catch (Throwable ignored) {}
        return insets;
    }
}
