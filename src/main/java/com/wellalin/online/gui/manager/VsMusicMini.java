/*
 * Runs a small draggable music player window over the activity's decor view, with a title bar and
 * a WebView that loads a fixed player page. JSON commands from the manager arrive in command(),
 * are checked and clamped in clean(), and reach the page as VSMini.cmd calls through toPage().
 * Those calls are queued until onPageFinished. A main-thread poll every POLL_MS pauses playback
 * while the window is hidden and pulls the page's outgoing messages. deliver() then forwards them
 * to the phone page through the manager. Background and foreground calls pause the player and
 * resume it later, and the window's position is saved as fractions in SharedPreferences.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Used only from the main thread: every callback is posted on mHandler, which uses the main
 * looper, or arrives from views and the WebView.
 */
final class VsMusicMini {
    
    /**
     * Width of the window, and also the width and height of the square WebView below the bar.
     */
    private static final int PLAYER_DP = 200;

    
    /**
     * Height of the title bar, and the width and height of each icon button in it.
     */
    private static final int BAR_DP = 34;

    /**
     * Interval of the poll loop, which checks visibility and drains page messages.
     */
    private static final long POLL_MS = 500L;

    private static final String PREFS = "vsmusic_mini";

    private static final String TAG = "VsMusicMini";

    
    /**
     * The page URL with no query string, so the navigation filter and onPageFinished accept any
     * query on it.
     */
    private static final String PAGE_PREFIX =
            "https://cdn.music-player.example/app/v2/vsmusic/player.html";

    private static final String PAGE = PAGE_PREFIX + "?v=2&host=game";

    /**
     * A load command is sent only if its id is exactly 11 characters, each a letter, digit,
     * underscore or hyphen.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");

    private final Activity mActivity;
    private final CefOverlayManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    
    /**
     * The root of the window; while it is non-null the player counts as open, and most callbacks
     * check it first so they do nothing after close().
     */
    private LinearLayout mWin;

    private WebView mWeb;
    private TextView mTitle;
    private Icon mPlay;
    /**
     * Set true only by onPageFinished for the player page; until then toPage() queues scripts
     * rather than running them.
     */
    private boolean mPageReady;
    /**
     * Mirrors the last "state" message from the page, where 1 means playing; it also picks the
     * icon and decides what the toggle fallback sends.
     */
    private boolean mPlaying;
    
    // Scripts queued until the player page has finished loading (at most 20).
    private final ArrayList<String> mPending = new ArrayList<>();
    
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending poll.
     */
    private final Runnable mPoll = this::poll;

    
    /**
     * Set by onBackground even while closed, so a load with autoplay that arrives in the
     * background is held back.
     */
    private boolean mBackground;
    /**
     * Playback that was stopped or refused while in the background; onForeground sends "play" once
     * and clears this.
     */
    private boolean mResumeOnForeground;

    
    /**
     * Set when poll paused playback because the window was not shown; the next visible poll sends
     * "play".
     */
    private boolean mResumeOnShown;

    VsMusicMini(Activity activity, CefOverlayManager manager) {
        mActivity = activity;
        mManager = manager;
    }

    boolean isOpen() {
        return mWin != null;
    }

    

    /**
     * Input that is not valid JSON, or that has an unknown "vsm" value, is ignored without error.
     */
    void command(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            return; 
        }
        String vsm = o.optString("vsm", "");
        switch (vsm) {
            case "open":
                // open() must run before setTitle, because setTitle does nothing while mTitle is
                // null.
                open();
                setTitle(o.optString("title", ""), o.optString("artist", ""));
                return;
            case "close":
                // False because the close was requested from outside, so the phone page is not
                // told about it again.
                close(false);
                return;
            case "load":
                // Has no break on purpose: after the title update, load goes on into the shared
                // path below with play, pause, seek and volume.
                if (o.has("title")) setTitle(o.optString("title", ""), o.optString("artist", ""));
                
            case "play":
            case "pause":
            case "seek":
            case "volume":
                // Commands sent while the window is closed are dropped, not queued, because
                // close() clears the queue anyway.
                if (mWin == null) return; 
                JSONObject clean = clean(vsm, o);
                if (clean != null) toPage(clean);
                return;
            default:
                return; 
        }
    }

    /**
     * Builds a new object from only the allowed fields, so extra keys in the input never reach the
     * page. For example, load with start -5 becomes start 0, and volume 250 becomes v 100. Returns
     * null when nothing should be sent.
     */
    private JSONObject clean(String vsm, JSONObject o) {
        JSONObject out = new JSONObject();
        try {
            out.put("vsm", vsm);
            if ("load".equals(vsm)) {
                String id = o.optString("id", "");
                if (!VIDEO_ID.matcher(id).matches()) return null;
                boolean play = o.optBoolean("autoplay", false);
                // A load in the background still goes to the page, but with autoplay off; the
                // resume flag makes it start on return to the foreground.
                if (play && mBackground) {
                    
                    mResumeOnForeground = true;
                    play = false;
                }
                out.put("id", id);
                out.put("start", Math.max(0, Math.min(864000, o.optDouble("start", 0))));
                out.put("autoplay", play);
                out.put("seq", Math.max(0, o.optInt("seq", 0)));
            } else if ("play".equals(vsm) && mBackground) {
                mResumeOnForeground = true;
                return null;
            } else if ("seek".equals(vsm)) {
                out.put("t", Math.max(0, Math.min(864000, o.optDouble("t", 0))));
            } else if ("volume".equals(vsm)) {
                out.put("v", Math.max(0, Math.min(100, o.optInt("v", 100))));
            }
            return out;
        } catch (JSONException e) {
            return null;
        }
    }

    private void toPage(JSONObject o) {
        // The window.VSMini&& guard makes the call do nothing if the page has not defined VSMini.
        String js = "window.VSMini&&VSMini.cmd(" + o.toString() + ");";
        if (mWeb == null || !mPageReady) {
            // Once 20 scripts are waiting, any more are dropped; onPageFinished flushes the queue
            // in order.
            if (mPending.size() < 20) mPending.add(js);
            return;
        }
        mWeb.evaluateJavascript(js, null);
    }

    /**
     * A shortcut that wraps a bare command such as "pause" as {"vsm":"pause"}.
     */
    private void toPage(String cmd) {
        try {
            toPage(new JSONObject().put("vsm", cmd));
        } catch (JSONException ignored) {
        }
    }

    

    private void open() {
        // Calling it again while already open does nothing, so there is never a second window or
        // second poll loop.
        if (mWin != null) return;
        Activity a = mActivity;
        ViewGroup parent = (ViewGroup) a.getWindow().getDecorView();
        int w = dp(PLAYER_DP);
        int bar = dp(BAR_DP);

        LinearLayout win = new LinearLayout(a);
        win.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF181818);
        bg.setCornerRadius(dp(10));
        win.setBackground(bg);
        // Clips the title bar and WebView to the rounded corners of the background.
        win.setClipToOutline(true);
        win.setElevation(dp(12));

        
        LinearLayout tb = new LinearLayout(a);
        tb.setOrientation(LinearLayout.HORIZONTAL);
        tb.setGravity(Gravity.CENTER_VERTICAL);
        tb.setBackgroundColor(0xFF262626);

        TextView title = new TextView(a);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(dp(10), 0, dp(4), 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        tb.addView(title, new LinearLayout.LayoutParams(0, bar, 1));

        Icon play = new Icon(a, Icon.PLAY);
        Icon next = new Icon(a, Icon.NEXT);
        Icon close = new Icon(a, Icon.CLOSE);
        play.setContentDescription("Putar / jeda");
        next.setContentDescription("Berikutnya");
        close.setContentDescription("Hentikan musik");
        tb.addView(play, new LinearLayout.LayoutParams(bar, bar));
        tb.addView(next, new LinearLayout.LayoutParams(bar, bar));
        tb.addView(close, new LinearLayout.LayoutParams(bar, bar));
        win.addView(tb, new LinearLayout.LayoutParams(w, bar));

        WebView web = new WebView(a);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Lets the page start audio from injected commands without a tap inside the WebView.
        s.setMediaPlaybackRequiresUserGesture(false); 
        
        s.setSupportMultipleWindows(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setSupportZoom(false);
        web.setBackgroundColor(0xFF000000);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                // Subframe requests and unusual requests are left for the WebView to load as
                // normal.
                if (req == null || req.getUrl() == null || !req.isForMainFrame()) {
                    return false; 
                }
                String u = req.getUrl().toString();
                
                if (u.startsWith(PAGE_PREFIX)) {
                    return false; 
                }
                
                // Any other main-frame navigation is blocked; media links are handed to the overlay.
                String phone = CefOverlayManager.phoneLinkToMedia(req.getUrl());
                if (phone != null) {
                    // Pauses the mini player first, so it does not play at the same time as the
                    // media the overlay opens.
                    toPage("pause");
                    mManager.showExternalMedia(phone);
                }
                
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ignores pages other than the player page, and WebViews other than the current
                // one, so a late callback cannot flush the queue into the wrong page.
                if (view != mWeb || url == null || !url.startsWith(PAGE_PREFIX)) return;
                mPageReady = true;
                for (String js : mPending) view.evaluateJavascript(js, null);
                mPending.clear();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                
                Log.w(TAG, "player page gone");
                // Clearing mWeb before close(true) keeps close from stopping or destroying this
                // view; it is destroyed once, just below.
                if (view == mWeb) {
                    mWeb = null;
                    close(true);
                }
                try {
                    view.destroy();
                } catch (Throwable ignored) {
                }
                // Returning true tells WebView the app has handled the loss of the renderer, so
                // the app keeps running.
                return true;
            }
        });
        win.addView(web, new LinearLayout.LayoutParams(w, w));

        // The window is w by w + bar: the bar height plus the square WebView.
        parent.addView(win, new FrameLayout.LayoutParams(w, w + bar,
                Gravity.START | Gravity.TOP));

        // The fields are set only after the views are built, so isOpen() turns true with
        // everything in place.
        mWin = win;
        mWeb = web;
        mTitle = title;
        mPlay = play;
        mPageReady = false;
        mPlaying = false;
        mResumeOnShown = false;
        // Stays invisible until place() runs after layout, when the parent has its size; this
        // stops a one-frame flash at the top-left corner.
        win.setVisibility(View.INVISIBLE); 
        win.post(this::place);

        // The title has its own Mover with taps enabled, so a tap there opens the phone while a
        // tap elsewhere on the bar does nothing.
        title.setOnTouchListener(new Mover(true));
        tb.setOnTouchListener(new Mover(false));
        // Asks the phone page to toggle; if it cannot, the mini player is toggled directly, using
        // the last state it reported.
        play.setOnClickListener(v -> phoneCommand("toggle",
                () -> toPage(mPlaying ? "pause" : "play")));
        next.setOnClickListener(v -> phoneCommand("next", null));
        close.setOnClickListener(v -> close(true));

        web.loadUrl(PAGE);
        // Removing first keeps exactly one poll pending.
        mHandler.removeCallbacks(mPoll);
        mHandler.postDelayed(mPoll, POLL_MS);
        Log.i(TAG, "open");
    }

    /**
     * Clears every field before tearing down the views, so polls, touches and script results that
     * come later see a closed player and return.
     */
    void close(boolean notifyPhone) {
        mHandler.removeCallbacks(mPoll);
        LinearLayout win = mWin;
        WebView web = mWeb;
        mWin = null;
        mWeb = null;
        mTitle = null;
        mPlay = null;
        mPageReady = false;
        mPlaying = false;
        mResumeOnForeground = false;
        mResumeOnShown = false;
        mPending.clear();
        if (win != null && win.getParent() instanceof ViewGroup) {
            ((ViewGroup) win.getParent()).removeView(win);
        }
        if (web != null) {
            try {
                web.stopLoading();
                web.destroy();
            } catch (Throwable ignored) {
            }
        }
        // Logs only when a window was really open, so closing twice writes only one line.
        if (win != null) Log.i(TAG, "closed" + (notifyPhone ? " (stopped here)" : ""));
        if (notifyPhone) {
            
            
            
            mManager.vsMiniPhoneJs("window.VSMusic&&VSMusic.miniClosed&&VSMusic.miniClosed();",
                    null);
        }
    }

    private void setTitle(String title, String artist) {
        if (mTitle == null) return;
        String t = title == null ? "" : title.trim();
        String ar = artist == null ? "" : artist.trim();
        // For example, title "Song" and artist "" gives "Song", both filled gives "Song • Artist",
        // and an empty title gives "VS Music" whatever the artist is.
        mTitle.setText(t.isEmpty() ? "VS Music" : ar.isEmpty() ? t : t + " \u2022 " + ar);
    }

    private void setPlaying(boolean playing) {
        mPlaying = playing;
        // The button shows pause while playing and play while stopped.
        if (mPlay != null) mPlay.setKind(playing ? Icon.PAUSE : Icon.PLAY);
    }

    

    // Asks the phone page to run the command; falls back to whenIdle if it could not.
    private void phoneCommand(String command, Runnable whenIdle) {
        // The phone page's script returns true when it took the command; any other result, or a
        // false return from vsMiniPhoneJs, runs whenIdle.
        boolean handled = mManager.vsMiniPhoneJs(
                "window.VSMusic&&VSMusic.mediaCommand?VSMusic.mediaCommand("
                        + JSONObject.quote(command) + "):false", result -> {
                    if (!"true".equals(result) && whenIdle != null) whenIdle.run();
                });
        if (!handled && whenIdle != null) whenIdle.run();
    }

    private void openPhone() {
        
        
        // Tells the phone page first, then asks the manager to show the phone.
        mManager.vsMiniPhoneJs("window.VSMusic&&VSMusic.miniOpenPhone&&VSMusic.miniOpenPhone();",
                null);
        mManager.openPhoneFromMini();
    }

    

    /**
     * Reschedules itself before any other work, so the loop runs until the window closes; once
     * mWin or mWeb is null it stops, because it does not post again.
     */
    private void poll() {
        if (mWin == null || mWeb == null) return;
        mHandler.postDelayed(mPoll, POLL_MS);
        boolean visible = !mBackground && mWin.isShown() && mWin.getWindowVisibility() == View.VISIBLE;
        // Only checked in the foreground; in the background onBackground has already paused
        // playback and set its own resume flag.
        if (!mBackground) {
            if (!visible && mPlaying) {
                
                mResumeOnShown = true;
                toPage("pause");
            } else if (visible && mResumeOnShown) {
                mResumeOnShown = false;
                toPage("play");
            }
        }
        if (!mPageReady) return;
        // The result is handled in deliver() on the main thread; nothing is asked for before the
        // page is ready.
        mWeb.evaluateJavascript("window.VSMini?VSMini.take():''", this::deliver);
    }

    

    /**
     * evaluateJavascript hands back a JSON value, so a string from take() arrives quoted and
     * escaped. JSONTokener removes that layer, then the inner text is read as an array. Results
     * under 4 characters, such as the quoted empty string, and inner text under 3 characters, such
     * as "[]", are skipped at once.
     */
    private void deliver(String raw) {
        if (mWin == null || raw == null || raw.length() < 4) return;
        JSONArray msgs;
        try {
            Object v = new JSONTokener(raw).nextValue();
            if (!(v instanceof String) || ((String) v).length() < 3) return;
            msgs = new JSONArray((String) v);
        } catch (JSONException e) {
            return; 
        }
        if (msgs.length() == 0) return;
        JSONArray fwd = new JSONArray();
        // Handles at most 80 messages per poll; take() has already returned the rest, so they are
        // not forwarded. Items that are not objects are skipped.
        for (int i = 0; i < msgs.length() && i < 80; i++) {
            JSONObject m = msgs.optJSONObject(i);
            if (m == null) continue;
            String k = m.optString("vsm", "");
            if ("state".equals(k)) {
                // Only state 1 counts as playing; a missing or unknown state gives -1 and shows as
                // stopped.
                setPlaying(m.optInt("state", -1) == 1);
            } else if ("error".equals(k)) {
                
                setPlaying(false);
            }
            fwd.put(m);
        }
        
        // Every object message goes to the phone page, including state and error messages that
        // were also used here.
        mManager.vsMiniPhoneJs("window.VSMusic&&VSMusic.miniMessages&&VSMusic.miniMessages("
                + fwd.toString() + ");", null);
    }

    

    
    /**
     * Pauses the player and WebView when the app goes to the background, and marks playback for
     * resume if it was playing.
     */
    void onBackground() {
        mBackground = true;
        if (mWin == null) return;
        if (mPlaying) {
            mResumeOnForeground = true;
            toPage("pause");
        }
        try {
            if (mWeb != null) mWeb.onPause();
        } catch (Throwable ignored) {
        }
    }

    
    /**
     * Does nothing unless the app was really in the background, so repeated foreground calls do
     * not send "play" twice.
     */
    void onForeground() {
        boolean wasBackground = mBackground;
        mBackground = false;
        if (mWin == null || !wasBackground) return;
        try {
            if (mWeb != null) mWeb.onResume();
        } catch (Throwable ignored) {
        }
        if (mResumeOnForeground) {
            mResumeOnForeground = false;
            toPage("play");
        }
    }

    

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Converts the saved fractions to pixels within the space free inside the parent. For example,
     * a parent 1080 wide with a 400-pixel window has 680 pixels free, so x 0.5 gives 340. With
     * nothing saved, the window sits 16 dp from the right edge and 22% down.
     */
    private void place() {
        if (mWin == null) return;
        View parent = (View) mWin.getParent();
        int w = mWin.getLayoutParams().width;
        int h = mWin.getLayoutParams().height;
        int pw = parent == null ? 0 : parent.getWidth();
        int ph = parent == null ? 0 : parent.getHeight();
        float fx = prefs().getFloat("x", -1f);
        float fy = prefs().getFloat("y", -1f);
        float x = fx >= 0f ? fx * Math.max(0, pw - w) : (float) (pw - w - dp(16));
        float y = fy >= 0f ? fy * Math.max(0, ph - h) : (float) ph * 0.22f;
        move(x, y);
        mWin.setVisibility(View.VISIBLE);
        mWin.bringToFront();
    }

    /**
     * Keeps the window fully inside the parent. With parent width 1080 and window 400, x 900
     * becomes 680 and x -30 becomes 0.
     */
    private void move(float x, float y) {
        if (mWin == null) return;
        View parent = (View) mWin.getParent();
        int w = mWin.getLayoutParams().width;
        int h = mWin.getLayoutParams().height;
        int pw = parent == null ? 0 : parent.getWidth();
        int ph = parent == null ? 0 : parent.getHeight();
        mWin.setX(Math.max(0f, Math.min(Math.max(0, pw - w), x)));
        mWin.setY(Math.max(0f, Math.min(Math.max(0, ph - h), y)));
    }

    /**
     * Saves the position as a fraction of the free space rather than in pixels, so it still fits
     * after rotation or a change of screen size. When there is no free space, 0 is stored.
     */
    private void savePlace() {
        if (mWin == null) return;
        View parent = (View) mWin.getParent();
        if (parent == null) return;
        int rx = parent.getWidth() - mWin.getWidth();
        int ry = parent.getHeight() - mWin.getHeight();
        prefs().edit()
                .putFloat("x", rx > 0 ? mWin.getX() / rx : 0f)
                .putFloat("y", ry > 0 ? mWin.getY() / ry : 0f)
                .apply();
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mActivity.getResources().getDisplayMetrics()));
    }

    

    /**
     * Drags the window by the bar. Each finger press records where the window started, and every
     * move is relative to that press, so it does not drift.
     */
    private final class Mover implements View.OnTouchListener {
        private final int mSlop;
        
        private final boolean mTapOpens;
        private float mStartX, mStartY, mWinX, mWinY;
        private boolean mMoved;

        Mover(boolean tapOpens) {
            mSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
            mTapOpens = tapOpens;
        }

        /**
         * Moves count only once |dx| + |dy| reaches the system touch slop; after that the window
         * follows the finger until release. Releasing saves the position, or opens the phone on a
         * tap if taps are enabled. Cancel saves only.
         */
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (mWin == null) return false;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = e.getRawX();
                    mStartY = e.getRawY();
                    mWinX = mWin.getX();
                    mWinY = mWin.getY();
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - mStartX;
                    float dy = e.getRawY() - mStartY;
                    if (!mMoved && Math.abs(dx) + Math.abs(dy) < mSlop) return true;
                    mMoved = true;
                    move(mWinX + dx, mWinY + dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mMoved) savePlace();
                    else if (mTapOpens) openPhone();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (mMoved) savePlace();
                    return true;
                default:
                    return true;
            }
        }
    }

    

    /**
     * Draws play, pause, next or close glyphs with a path and paint, so no image resources are
     * needed.
     */
    private static final class Icon extends View {
        static final int PLAY = 0;
        static final int PAUSE = 1;
        static final int NEXT = 2;
        static final int CLOSE = 3;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private int mKind;

        Icon(Context context, int kind) {
            super(context);
            mKind = kind;
            mPaint.setColor(0xFFFFFFFF);
            setClickable(true);
        }

        void setKind(int kind) {
            if (kind != mKind) {
                mKind = kind;
                invalidate();
            }
        }

        @Override
        public void setPressed(boolean pressed) {
            super.setPressed(pressed);
            // Shows the pressed state by halving opacity, since the view has no background
            // drawable.
            setAlpha(pressed ? 0.5f : 1f); 
        }

        /**
         * Sizes every glyph from u, which is 34% of the smaller side; a 68-pixel button gives u of
         * about 23. The style is reset to FILL each time because drawing CLOSE leaves the paint
         * set to STROKE.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float u = Math.min(w, h) * 0.34f; 
            float cx = w / 2f;
            float cy = h / 2f;
            mPath.reset();
            mPaint.setStyle(Paint.Style.FILL);
            switch (mKind) {
                case PLAY:
                    mPath.moveTo(cx - u * 0.55f, cy - u * 0.75f);
                    mPath.lineTo(cx + u * 0.8f, cy);
                    mPath.lineTo(cx - u * 0.55f, cy + u * 0.75f);
                    mPath.close();
                    canvas.drawPath(mPath, mPaint);
                    break;
                case PAUSE:
                    canvas.drawRect(cx - u * 0.6f, cy - u * 0.7f, cx - u * 0.15f,
                            cy + u * 0.7f, mPaint);
                    canvas.drawRect(cx + u * 0.15f, cy - u * 0.7f, cx + u * 0.6f,
                            cy + u * 0.7f, mPaint);
                    break;
                case NEXT:
                    mPath.moveTo(cx - u * 0.75f, cy - u * 0.7f);
                    mPath.lineTo(cx + u * 0.35f, cy);
                    mPath.lineTo(cx - u * 0.75f, cy + u * 0.7f);
                    mPath.close();
                    canvas.drawPath(mPath, mPaint);
                    canvas.drawRect(cx + u * 0.45f, cy - u * 0.7f, cx + u * 0.75f,
                            cy + u * 0.7f, mPaint);
                    break;
                case CLOSE:
                default:
                    mPaint.setStyle(Paint.Style.STROKE);
                    // The stroke is never thinner than 2 pixels, so the cross stays visible on
                    // very small buttons.
                    mPaint.setStrokeWidth(Math.max(2f, u * 0.22f));
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(cx - u * 0.6f, cy - u * 0.6f, cx + u * 0.6f,
                            cy + u * 0.6f, mPaint);
                    canvas.drawLine(cx + u * 0.6f, cy - u * 0.6f, cx - u * 0.6f,
                            cy + u * 0.6f, mPaint);
                    break;
            }
        }
    }
}
