package com.wellalin.online.gui.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.wellalin.online.gui.manager.CefOverlayManager;
import id.sidecity.launcher.R;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's server dialog: message box (style 0), input (1), list (2), password (3) and tables
 * (4, 5 with a header line). The engine shows every server dialog here. The overlays get it first;
 * what they decline is drawn in sd_dialog_main, and the player's answer goes back to the engine
 * through sendResponse.
 */
public class Dialog {
    private static final String TAG = "Dialog";

    private static volatile Dialog sInstance;

    private final Activity mActivity;
    private View mRoot;
    private int mDialogId = -1;
    private int mStyle;
    private String mCaption = "";
    private String mText = "";
    private String mButton1 = "";
    private String mButton2 = "";
    private int mListItem;

    public Dialog(Activity activity) {
        mActivity = activity;
        sInstance = this;
    }

    public static Dialog getInstance() {
        return sInstance;
    }

    /** Shows a server dialog; a negative id closes the open one. */
    public void show(int dialogId, int style, String caption, String text, String button1, String button2) {
        // The PIN prompt answered from the lobby and the loading curtain come first.
        if (CefOverlayManager.onNativeDialog(dialogId, style, text)) return;
        CefOverlayManager manager = CefOverlayManager.getInstance();
        if (dialogId >= 0 && manager != null && manager.handleDialog(dialogId, style, text)) return;
        if (CefOverlayManager.showGenericDialog(dialogId, style, caption, text, button1, button2)) return;
        mDialogId = dialogId;
        mStyle = style;
        mCaption = caption == null ? "" : caption;
        mText = text == null ? "" : text;
        mButton1 = button1 == null ? "" : button1;
        mButton2 = button2 == null ? "" : button2;
        mActivity.runOnUiThread(() -> c(this));
    }

    /** Draws the pending dialog, on the UI thread. */
    public static void c(Dialog dialog) {
        Activity activity = dialog.mActivity;
        if (dialog.mRoot == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            dialog.mRoot = LayoutInflater.from(activity).inflate(R.layout.sd_dialog, content, false);
            content.addView(dialog.mRoot);
        }
        View root = dialog.mRoot;
        if (dialog.mDialogId < 0) {
            root.setVisibility(View.GONE);
            return;
        }
        int style = dialog.mStyle;
        int dialogId = dialog.mDialogId;
        boolean list = style == 2 || style == 4 || style == 5;
        ((TextView) root.findViewById(R.id.sd_dialog_caption)).setText(plain(dialog.mCaption));
        TextView text = root.findViewById(R.id.sd_dialog_text);
        text.setText(plain(dialog.mText));
        text.setVisibility(list ? View.GONE : View.VISIBLE);

        EditText input = root.findViewById(R.id.sd_dialog_input);
        input.setText("");
        input.setInputType(style == 3
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        input.setVisibility(style == 1 || style == 3 ? View.VISIBLE : View.GONE);

        List<String> items = new ArrayList<>();
        if (list) {
            items.addAll(Arrays.asList(plain(dialog.mText).replace('\t', ' ').split("\n")));
            // Style 5 starts with a line of column headers.
            if (style == 5 && !items.isEmpty()) items.remove(0);
        }
        ListView listView = root.findViewById(R.id.sd_dialog_list);
        listView.setVisibility(list ? View.VISIBLE : View.GONE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        dialog.mListItem = items.isEmpty() ? -1 : 0;
        if (!items.isEmpty()) listView.setItemChecked(0, true);
        listView.setOnItemClickListener((parent, view, position, id) -> dialog.mListItem = position);

        Button button1 = root.findViewById(R.id.sd_dialog_button1);
        Button button2 = root.findViewById(R.id.sd_dialog_button2);
        button1.setText(plain(dialog.mButton1));
        button2.setText(plain(dialog.mButton2));
        button2.setVisibility(dialog.mButton2.isEmpty() ? View.GONE : View.VISIBLE);
        View.OnClickListener answer = v -> {
            // A newer dialog has replaced this one; its own draw is already queued.
            if (dialogId != dialog.mDialogId) return;
            int item = dialog.mListItem;
            String reply = list ? (item >= 0 && item < items.size() ? items.get(item) : "") : input.getText().toString();
            root.setVisibility(View.GONE);
            dialog.answer(v == button1 ? 1 : 0, item, reply);
        };
        button1.setOnClickListener(answer);
        button2.setOnClickListener(answer);
        root.setVisibility(View.VISIBLE);
        root.bringToFront();
    }

    private void answer(int button, int listItem, String input) {
        Log.i(TAG, "dialog " + mDialogId + " answered: button " + button + ", item " + listItem);
        try {
            sendResponse(button, mDialogId, listItem, input.getBytes(Charset.forName("windows-1251")));
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "dialog answer not sent: " + e);
        }
    }

    // Colour tags such as {FFFFFF} are dropped from what is shown.
    private static String plain(String s) {
        return s.replaceAll("\\{[0-9A-Fa-f]{6}\\}", "");
    }

    /** The engine's dialog answer; the input is windows-1251 text. */
    public native void sendResponse(int button, int dialogId, int listItem, byte[] input);
}
