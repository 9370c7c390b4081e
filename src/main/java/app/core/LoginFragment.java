/*
 * Login screen where the user accepts the legal terms, picks the interface language and starts
 * sign-in through a registered activity launcher and a throttled button. Acceptance and language
 * are kept in shared preferences. The terms checkbox is restored from them in onCreateView and
 * written back by toggleTermsAccepted, while a language change saves the choice and restarts the
 * launcher activity. An info panel shows authentication progress, driven by a main-thread handler
 * and a posted runnable. The ProfileCallback results hide that panel, then either replace this
 * fragment with the home screen or show the error as a toast.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.wellalin.online.launcher.activity.LauncherActivity;
import com.wellalin.online.launcher.view.GlassView;

import id.sidecity.launcher.R;

/**
 * Tela de login.
 */
public class LoginFragment extends Fragment implements ProfileCallback {

    public GoogleLoginManager loginManager;
    public DelayedAction pendingAction;
    public AuthManager sessionManager;
    public ActivityResultLauncher<Intent> loginLauncher;
    public DelayedAction signInHelper;

    public View rootView;
    /**
     * Tracks whether the language dropdown is open; the language button toggles from it and the
     * menu's fade-out end action reads it.
     */
    public boolean languageMenuOpen;
    public View languageMenu;
    public View languageDismiss;
    public View languageChevron;
    /**
     * Mirrors the checkbox; flipped and persisted only by toggleTermsAccepted.
     */
    public boolean termsAccepted;
    public View termsCheck;

    // Span positions of the terms and privacy links
    public int termsStart;
    public int termsEnd;
    public int privacyStart;
    public int privacyEnd;

    // Info panel
    public View infoLayout;
    public TextView infoTitle;
    public TextView infoDescription;
    public Handler handler;
    /**
     * Holds the progress runnable posted by showAuthenticating, so hideInfoPanel and onDestroy can
     * remove it from the handler.
     */
    public ActionRunnable hideInfoRunnable;
    /**
     * Reset to 0 whenever a new authentication message is shown.
     */
    public int progressTicks = 0;
    public String authMessage = "";
    public boolean infoVisible = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = GoogleLoginManager.getInstance(requireContext());
        signInHelper = new DelayedAction(this, 13);
        sessionManager = AuthManager.getInstance(requireContext());

        // registerForActivityResult has to be called before the fragment is started, which is why
        // the launcher is created here and not when the button is pressed.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new LauncherResultCallback(this, 19));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        ViewGroup blurSource = (ViewGroup) rootView.findViewById(R.id.blur_source);
        GlassView termsBlur = (GlassView) rootView.findViewById(R.id.terms_blur);

        // Glass backgrounds for the terms box, the language button and the language menu
        UiUtils.applyGlassBackground(
                blurSource,
                termsBlur,
                352321535, true, 6.4f
        );
        UiUtils.applyGlassBackground(
                blurSource,
                (GlassView) rootView.findViewById(R.id.language_blur),
                352321535, true, 6.4f
        );
        UiUtils.applyGlassBackground(
                blurSource,
                (GlassView) rootView.findViewById(R.id.language_menu_blur),
                352321535, true, 6.4f
        );

        termsCheck = rootView.findViewById(R.id.terms_check);
        SharedPreferences legalPrefs = requireContext().getApplicationContext().getSharedPreferences("Wellalin", Context.MODE_PRIVATE);
        // Both the terms and the privacy versions must be at least 1; a missing key reads as 0, so
        // the box starts unchecked until both have been saved.
        boolean accepted = legalPrefs.getInt("legal_terms_accepted_version", 0) >= 1
                && legalPrefs.getInt("legal_privacy_accepted_version", 0) >= 1;
        termsAccepted = accepted;
        termsCheck.setBackgroundResource(accepted ? R.drawable.launcher_shape_checkbox_on : R.drawable.launcher_shape_checkbox_off);
        String termsPrefix = getString(R.string.launcher_terms_prefix);
        String termsLink = getString(R.string.launcher_terms_link);
        String termsMiddle = getString(R.string.launcher_terms_middle);
        String privacyLink = getString(R.string.launcher_privacy_link);
        SpannableStringBuilder terms = new SpannableStringBuilder(termsPrefix);
        // Offsets come from the builder length between appends: with a 7-character prefix and a
        // 5-character link, termsStart is 7 and termsEnd is 12.
        termsStart = terms.length();
        terms.append(termsLink);
        termsEnd = terms.length();
        terms.append(termsMiddle);
        privacyStart = terms.length();
        terms.append(privacyLink);
        privacyEnd = terms.length();
        // One underline runs from the start of the terms link to the end of the privacy link,
        // covering the middle text as well; the four offsets stay in fields for the touch listener
        // built with this fragment.
        terms.setSpan(new UnderlineSpan(), termsStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView termsText = rootView.findViewById(R.id.terms_text);
        termsText.setText(terms);
        termsText.setOnTouchListener(new TermsTouchListener(this, termsText));
        rootView.findViewById(R.id.terms_box).setOnClickListener(v -> toggleTermsAccepted());

        ImageView languageFlag = rootView.findViewById(R.id.language_flag);
        TextView languageText = rootView.findViewById(R.id.language_text);
        View checkPt = rootView.findViewById(R.id.language_check_pt);
        View checkEn = rootView.findViewById(R.id.language_check_en);
        // Only "en" selects the US flag and English label; every other language value falls back
        // to the Brazilian Portuguese state.
        boolean currentLanguageIsEnglish = "en".equals(UiUtils.getLanguage(requireContext()));

        languageFlag.setImageResource(currentLanguageIsEnglish
                ? R.drawable.launcher_ic_flag_us
                : R.drawable.launcher_ic_flag_br);
        languageText.setText(currentLanguageIsEnglish
                ? R.string.launcher_language_en
                : R.string.launcher_language_pt_br);
        checkPt.setVisibility(currentLanguageIsEnglish ? View.INVISIBLE : View.VISIBLE);
        checkEn.setVisibility(currentLanguageIsEnglish ? View.VISIBLE : View.INVISIBLE);

        // Language dropdown
        languageMenu = rootView.findViewById(R.id.language_menu);
        languageDismiss = rootView.findViewById(R.id.language_dismiss);
        languageChevron = rootView.findViewById(R.id.language_chevron);
        // The dismiss view is visible only while the menu is open, so a tap on it closes the menu.
        languageDismiss.setOnClickListener(v -> setLanguageMenuVisible(false));
        rootView.findViewById(R.id.language_option_pt)
                .setOnClickListener(new ClickHandler(this, 2));
        rootView.findViewById(R.id.language_option_en)
                .setOnClickListener(new ClickHandler(this, 3));

        // Google button
        UiUtils.setThrottledClickListener(
                rootView.findViewById(R.id.google_btn),
                new LoginFragmentTask(this, 1),
                200);
        rootView.findViewById(R.id.language_btn)
                .setOnClickListener(v -> setLanguageMenuVisible(!languageMenuOpen));

        // Info panel
        if (rootView != null) {
            infoLayout = rootView.findViewById(R.id.info_layout);
            infoTitle = rootView.findViewById(R.id.info_title);
            infoDescription = rootView.findViewById(R.id.info_description);

            // Handler na main thread
            handler = new Handler(Looper.getMainLooper());

            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
                infoLayout.setAlpha(0f);
                // An empty click listener makes the panel clickable, so taps on it are consumed
                // and do not reach the views beneath.
                infoLayout.setOnClickListener(v -> {
                    // Consome os cliques sobre o painel
                });
            }
        }

        ViewGroup content = rootView.findViewById(R.id.login_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Children slide in staggered by 70 ms from 150 ms, so the third child (i = 2) starts
            // at 290 ms; the terms box and language button follow at 360 and 400 ms.
            long delay = 150 + (i * 70L);
            UiUtils.slideInView(content.getChildAt(i), delay, 0, 16);
        }
        UiUtils.slideInView(rootView.findViewById(R.id.terms_box), 360, 0, 16);
        UiUtils.slideInView(rootView.findViewById(R.id.language_btn), 400, 0, 16);

        return rootView;
    }

    public final void setLanguageMenuVisible(boolean visible) {
        languageMenuOpen = visible;
        languageDismiss.setVisibility(visible ? View.VISIBLE : View.GONE);
        languageChevron.animate()
                .rotation(visible ? 180f : 0f)
                .setDuration(220)
                .start();

        // 8 dp converted to pixels, e.g. 22 px at density 2.75; the menu slides this far while
        // fading.
        float currentMenuDistance = 8f * getResources().getDisplayMetrics().density;
        // Cancelling first stops a half-finished show or hide from overriding the new one.
        languageMenu.animate().cancel();
        if (visible) {
            languageMenu.setVisibility(View.VISIBLE);
            languageMenu.setAlpha(0f);
            languageMenu.setTranslationY(currentMenuDistance);
            languageMenu.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(0)
                    .setDuration(220)
                    .start();
            return;
        }

        languageMenu.animate()
                .alpha(0f)
                .translationY(currentMenuDistance)
                .setStartDelay(0)
                .setDuration(160)
                .withEndAction(() -> {
                    // The menu may have been reopened during the 160 ms fade, so it is hidden only
                    // if it is still meant to be closed.
                    if (!languageMenuOpen) {
                        languageMenu.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    public final void switchLanguage(String requestedLanguage) {
        setLanguageMenuVisible(false);
        // Nothing is saved or restarted when the fragment is detached from an activity or the
        // chosen language is already active.
        if (getActivity() == null || requestedLanguage.equals(UiUtils.getLanguage(requireContext()))) {
            return;
        }

        // Saved under its own file, separate from the "Wellalin" prefs. apply() writes in the
        // background before the restart.
        requireContext().getApplicationContext()
                .getSharedPreferences("wellalin_launcher_locale", Context.MODE_PRIVATE)
                .edit()
                .putString("language", requestedLanguage)
                .apply();
        Intent intent = new Intent(getActivity(), LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK removes the activities of the current task, so the launcher
        // activity is rebuilt from scratch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
    }

    public final void toggleTermsAccepted() {
        termsAccepted = !termsAccepted;
        termsCheck.setBackgroundResource(termsAccepted
                ? R.drawable.launcher_shape_checkbox_on
                : R.drawable.launcher_shape_checkbox_off);
        Context context = requireContext();
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("Wellalin", Context.MODE_PRIVATE)
                .edit();
        // Accepting writes version 1 for both documents plus the acceptance time; unchecking
        // removes all three keys so the next onCreateView reads the 0 defaults.
        if (termsAccepted) {
            editor.putInt("legal_terms_accepted_version", 1)
                    .putInt("legal_privacy_accepted_version", 1)
                    .putLong("legal_accepted_at", System.currentTimeMillis());
        } else {
            editor.remove("legal_terms_accepted_version")
                    .remove("legal_privacy_accepted_version")
                    .remove("legal_accepted_at");
        }
        editor.apply();
        // The checkbox pops from 70% size back to full size with an overshoot.
        termsCheck.setScaleX(0.7f);
        termsCheck.setScaleY(0.7f);
        termsCheck.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(280)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
    }

    public final void showAuthenticating(String method) {
        if (infoLayout == null) return;
        infoVisible = true;
        authMessage = method;
        if (infoTitle != null) infoTitle.setText("Autenticando");
        if (infoDescription != null) infoDescription.setText(authMessage + "...");
        infoLayout.setVisibility(View.VISIBLE);
        infoLayout.setAlpha(0f);
        infoLayout.animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(null);
        // The handler is created in onCreateView only when the root view exists, so it is created
        // here if still missing.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Cancel any pending runnable
        if (handler != null && hideInfoRunnable != null) {
            handler.removeCallbacks(hideInfoRunnable);
            hideInfoRunnable = null;
        }
        // Start the progress runnable immediately
        progressTicks = 0;
        ActionRunnable loading = new ActionRunnable(this, 7);
        hideInfoRunnable = loading;
        handler.postDelayed(loading, 0);
    }

    public final void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public final void hideInfoPanel() {
        // Returns early when the panel is already hidden, so repeated calls change nothing.
        if (infoLayout == null || !infoVisible) return;
        infoVisible = false;
        if (handler != null && hideInfoRunnable != null) {
            handler.removeCallbacks(hideInfoRunnable);
            hideInfoRunnable = null;
        }
        infoLayout.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimationEndListener(this, 5));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        hideInfoPanel();
        // hideInfoPanel returns early while the panel is hidden, so a pending runnable is removed
        // here as well before the fragment goes away.
        if (handler != null && hideInfoRunnable != null) {
            handler.removeCallbacks(hideInfoRunnable);
            hideInfoRunnable = null;
        }
    }

    /** Signed in and the profile loaded: home replaces this screen. */
    @Override
    public final void onSuccess() {
        hideInfoPanel();
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit)
                .replace(R.id.fragment_container, new HomeFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public final void onError(String message) {
        hideInfoPanel();
        // showToast does nothing once the fragment has no context.
        showToast(message);
    }
}
