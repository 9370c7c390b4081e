/*
 * Builds a dialog from a layout whose two rows show the chosen graphics preset and language.
 * onResolutionClick and onLangClick open choice lists that change the resolution and language
 * fields and refresh the rows through showValues. getValues loads both fields from stored settings
 * when the dialog is built, so cancel simply drops any edits. save applies a changed preset
 * through ClientOptions; only when the language differs from the stored one does it store it and
 * restart LauncherActivity in a fresh task.
 */
package com.wellalin.online.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.SettingsClickListener;
import app.core.UiUtils;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

/**
 * The client settings dialog (home): the game's resolution, as its graphics preset, and the
 * launcher's language. Each row opens its choice (SettingsClickListener 0 and 1); save applies
 * what was chosen, a new language relaunching the launcher in it.
 */
public class DialogClientSettingsCommonFragment extends DialogFragment implements ISaveableFragment {
    /**
     * The order matches the language choice list (0 pt-BR, 1 en), so the picked position indexes
     * this array directly.
     */
    public static final String[] LANGUAGES = {"pt-BR", "en"};

    public int resolution;
    public String language;
    public TextView resolutionText;
    public TextView langText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_client_settings_common, null);
        resolutionText = view.findViewById(R.id.settings_resolution);
        langText = view.findViewById(R.id.settings_lang);
        view.findViewById(R.id.settings_resolution_row).setOnClickListener(new SettingsClickListener(this, 0));
        view.findViewById(R.id.settings_lang_row).setOnClickListener(new SettingsClickListener(this, 1));
        // Must come after both TextViews are found, because getValues ends in showValues, which
        // writes to them.
        getValues();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.launcher_settings)
                .setView(view)
                .setPositiveButton(R.string.launcher_settings_save, (d, w) -> save())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The stored preset and language into the rows. */
    @Override
    public void getValues() {
        resolution = ClientOptions.getActiveGraphicPreset(requireContext());
        language = UiUtils.getLanguage(requireContext());
        showValues();
    }

    @Override
    public void save() {
        Activity activity = requireActivity();
        // Compared with the stored preset, so an unchanged one is not applied again.
        if (resolution != ClientOptions.getActiveGraphicPreset(activity)) {
            ClientOptions.applyGraphicPreset(activity, resolution);
        }
        // An unchanged language ends save here; for example picking en while en is stored leaves
        // only the preset change applied.
        if (language.equals(UiUtils.getLanguage(activity))) {
            return;
        }
        // Written before the restart; apply commits to the in-memory preferences at once and
        // writes to disk in the background.
        activity.getApplicationContext().getSharedPreferences("wellalin_launcher_locale", Context.MODE_PRIVATE)
                .edit().putString("language", language).apply();
        Intent intent = new Intent(activity, LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK removes the current task's activities and starts the launcher
        // as the root of a new task, and finish then closes this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public final void showValues() {
        resolutionText.setText(ClientOptions.getPresetLabel(resolution));
        // Any value other than en, null included, shows the pt-BR label.
        langText.setText("en".equals(language) ? R.string.launcher_language_en : R.string.launcher_language_pt_br);
    }

    public static void onResolutionClick(DialogClientSettingsCommonFragment fragment, View view) {
        // The list position is used directly as the preset number, so picking position 2 sets
        // resolution 2 and checks item 2 next time.
        String[] labels = {ClientOptions.getPresetLabel(0), ClientOptions.getPresetLabel(1), ClientOptions.getPresetLabel(2)};
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.launcher_settings_resolution)
                .setSingleChoiceItems(labels, fragment.resolution, (d, which) -> {
                    // Picking only changes the field and the row; nothing is stored until the
                    // positive button runs save.
                    fragment.resolution = which;
                    fragment.showValues();
                    d.dismiss();
                })
                .show();
    }

    public static void onLangClick(DialogClientSettingsCommonFragment fragment, View view) {
        Context context = view.getContext();
        String[] labels = {context.getString(R.string.launcher_language_pt_br), context.getString(R.string.launcher_language_en)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.launcher_settings_language)
                .setSingleChoiceItems(labels, "en".equals(fragment.language) ? 1 : 0, (d, which) -> {
                    // The checked item comes from the current field, and any code other than en
                    // checks pt-BR.
                    fragment.language = LANGUAGES[which];
                    fragment.showValues();
                    d.dismiss();
                })
                .show();
    }
}
