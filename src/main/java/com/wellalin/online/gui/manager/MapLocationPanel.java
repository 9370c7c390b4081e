package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Panel peta: daftar lokasi dari server di samping peta dunia (MapOverviewView, lewat Host).
 *
 * Payload dialog 20170: {"open":true, "locations":[{"name":"Bank","x":1462.5,"y":-1011.0,
 * "icon":52}, ...]}. x and y are world units and icon a radar sprite index (56 when absent). A
 * payload replaces the list; "open" also opens the panel. Choosing a location highlights it on the
 * map and sets the GPS with /gpssetcustom; HAPUS GPS sends /cleargps.
 */
final class MapLocationPanel {

    /** What the panel asks of the overlay manager. */
    interface Host {
        void setOverviewMap(boolean visible, float opacity);
        void highlight(boolean visible, float x, float y);
        void log(String msg);
        void command(String c);
        void onPanelVisible(boolean visible);
        /** Map centre as fractions of the view's width and height, and its half size as a fraction of the height. */
        void setPlacement(float centerX, float centerY, float half);
        void setMarkers(float[] worldX, float[] worldY, int[] sprites);
    }

    private static final int PANEL = 0xEB0E121A;
    private static final int LINE = 0xFF262D3B;
    private static final int ACCENT = 0xFFF2C94C;
    private static final int TEXT = 0xFFE7E9EC;
    private static final int MUTE = 0xFF8A93A3;
    private static final int BTN = 0xFF1A2130;

    /** The map sits left of the panel, which takes the right side of the screen. */
    private static final float MAP_CENTER_X = 0.31f;
    private static final float MAP_CENTER_Y = 0.5f;
    private static final float MAP_HALF = 0.45f;

    private final Activity mActivity;
    private final Host mHost;
    private String[] mNames = new String[0];
    private float[] mXs = new float[0];
    private float[] mYs = new float[0];
    private int[] mIcons = new int[0];
    /** Whether the server HUD uses on-screen buttons; without them the panel's buttons are hidden and keys close it. */
    private boolean mButtons = true;

    private LinearLayout mPanel;
    private LinearLayout mList;
    private View mFooter;

    MapLocationPanel(Activity activity, Host host) {
        mActivity = activity;
        mHost = host;
    }

    boolean isOpen() {
        return mPanel != null && mPanel.getParent() != null;
    }

    void toggle() {
        if (isOpen()) close();
        else open();
    }

    void open() {
        if (isOpen()) return;
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) return;
        if (mPanel == null) build();
        fillList();
        mFooter.setVisibility(mButtons ? View.VISIBLE : View.GONE);
        int width = Math.min(dp(300), (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.36f));
        // Added on top first, so the overview goes in just below the panel.
        content.addView(mPanel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        mHost.onPanelVisible(true);
        mHost.setOverviewMap(true, 1f);
        mHost.setPlacement(MAP_CENTER_X, MAP_CENTER_Y, MAP_HALF);
        mHost.setMarkers(mXs, mYs, mIcons);
        mHost.log("panel open, " + mNames.length + " locations");
    }

    private void close() {
        if (!isOpen()) return;
        ((ViewGroup) mPanel.getParent()).removeView(mPanel);
        mHost.setOverviewMap(false, 0f);
        mHost.onPanelVisible(false);
        mHost.log("panel closed");
    }

    /** A new server session closes the panel and says whether its HUD has buttons. */
    void onServerSession(boolean buttons) {
        mButtons = buttons;
        close();
    }

    void onLocationsPayload(String json) {
        JSONObject p;
        try {
            p = new JSONObject(json);
        } catch (Exception e) {
            mHost.log("locations not read: " + e);
            return;
        }
        JSONArray list = p.optJSONArray("locations");
        int n = list != null ? list.length() : 0;
        mNames = new String[n];
        mXs = new float[n];
        mYs = new float[n];
        mIcons = new int[n];
        for (int i = 0; i < n; i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) o = new JSONObject();
            mNames[i] = o.optString("name", "");
            mXs[i] = (float) o.optDouble("x", 0);
            mYs[i] = (float) o.optDouble("y", 0);
            mIcons[i] = o.optInt("icon", 56);
        }
        if (isOpen()) {
            fillList();
            mHost.setMarkers(mXs, mYs, mIcons);
        }
        if (p.optBoolean("open")) open();
    }

    private void choose(int i) {
        mHost.highlight(true, mXs[i], mYs[i]);
        mHost.command(String.format(Locale.US, "/gpssetcustom %.2f %.2f", mXs[i], mYs[i]));
        mHost.log("gps -> " + mNames[i]);
    }

    private void clearGps() {
        mHost.highlight(false, 0f, 0f);
        mHost.command("/cleargps");
    }

    private void build() {
        mPanel = new LinearLayout(mActivity);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackground(rect(PANEL, LINE));
        mPanel.setPadding(dp(14), dp(12), dp(14), dp(12));
        // Taps on the panel stay on it and do not reach the game.
        mPanel.setClickable(true);
        mPanel.addView(text("PETA", 18f, TEXT, true));

        ScrollView scroll = new ScrollView(mActivity);
        mList = new LinearLayout(mActivity);
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        slp.topMargin = dp(10);
        mPanel.addView(scroll, slp);

        LinearLayout footer = new LinearLayout(mActivity);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        TextView clear = button("HAPUS GPS", TEXT);
        clear.setOnClickListener(v -> clearGps());
        TextView close = button("TUTUP", ACCENT);
        close.setOnClickListener(v -> close());
        footer.addView(clear, new LinearLayout.LayoutParams(0, dp(40), 1f));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, dp(40), 1f);
        clp.leftMargin = dp(6);
        footer.addView(close, clp);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = dp(10);
        mPanel.addView(footer, flp);
        mFooter = footer;
    }

    private void fillList() {
        mList.removeAllViews();
        if (mNames.length == 0) mList.addView(text("Belum ada lokasi", 12f, MUTE, false));
        for (int i = 0; i < mNames.length; i++) {
            final int index = i;
            TextView row = button(mNames[i], TEXT);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), 0, dp(10), 0);
            row.setOnClickListener(v -> choose(index));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(38));
            lp.topMargin = dp(6);
            mList.addView(row, lp);
        }
    }

    private TextView button(String label, int color) {
        TextView v = text(label, 13f, color, true);
        v.setGravity(Gravity.CENTER);
        v.setBackground(rect(BTN, LINE));
        return v;
    }

    private TextView text(String str, float sp, int color, boolean bold) {
        TextView v = new TextView(mActivity);
        v.setText(str);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        v.setTextColor(color);
        if (bold) v.setTypeface(Typeface.DEFAULT_BOLD);
        return v;
    }

    private GradientDrawable rect(int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(6));
        d.setStroke(dp(1), stroke);
        return d;
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mActivity.getResources().getDisplayMetrics()));
    }
}
