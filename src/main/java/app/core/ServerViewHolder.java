/*
 * Looks up every view of one server card once, when the holder is made, so binding a server to a
 * recycled card only reads these fields. The click target and the container come from the same id
 * and are one view, while the animated view is the whole item root. Two mutable fields, a
 * countdown task and a progress animator, are not views: they start unset and stay with the holder
 * across binds.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellalin.online.launcher.view.GlassView;

import id.sidecity.launcher.R;

/**
 * The views of one server card (layout servers_item).
 */
public final class ServerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shares R.id.server_card with container below, so both fields name the same view; changing
     * that id in the layout changes both.
     */
    public final View clickTarget;
    public final View animatedView;
    public final View container;
    public final View headerView;
    public final View detailsView;
    public final View onlineBadge;
    public final View whitelistIcon;
    public final View countdownTitle;
    public final View playersSection;
    public final View countdownSection;
    public final View offlineSection;
    public final View bonusBadge;
    public final GlassView cardBackground;
    public final TextView nameText;
    public final TextView statusHint;
    public final TextView accessText;
    public final TextView statusText;
    public final TextView playersText;
    public final TextView maxPlayersText;
    public final TextView offlineTitle;
    public final TextView bonusText;
    public final TextView bonusLabel;
    public final ImageView statusDot;
    public final ImageView warningIcon;
    public final ProgressBar playersProgress;
    /**
     * Null until set for a bound server; the constructor never fills this or the animator.
     */
    public CountdownRunnable countdownRunnable;
    public ValueAnimator progressAnimator;

    public ServerViewHolder(View view) {
        super(view);
        clickTarget = view.findViewById(R.id.server_card);
        // The item root itself, not a child looked up by id.
        animatedView = view;
        container = view.findViewById(R.id.server_card);
        headerView = view.findViewById(R.id.server_header);
        detailsView = view.findViewById(R.id.server_details);
        onlineBadge = view.findViewById(R.id.server_online_badge);
        whitelistIcon = view.findViewById(R.id.server_whitelist_icon);
        countdownTitle = view.findViewById(R.id.server_countdown_title);
        playersSection = view.findViewById(R.id.server_players_section);
        countdownSection = view.findViewById(R.id.server_countdown);
        offlineSection = view.findViewById(R.id.server_offline_section);
        bonusBadge = view.findViewById(R.id.server_bonus_badge);
        // findViewById is generic, so this assignment casts to GlassView; a layout whose
        // server_card_blur is another view type fails here with a ClassCastException when the
        // holder is made.
        cardBackground = view.findViewById(R.id.server_card_blur);
        nameText = view.findViewById(R.id.server_name);
        statusHint = view.findViewById(R.id.server_status_hint);
        accessText = view.findViewById(R.id.server_access);
        statusText = view.findViewById(R.id.server_status);
        playersText = view.findViewById(R.id.server_players);
        maxPlayersText = view.findViewById(R.id.server_max_players);
        offlineTitle = view.findViewById(R.id.server_offline_title);
        bonusText = view.findViewById(R.id.server_bonus);
        bonusLabel = view.findViewById(R.id.server_bonus_label);
        statusDot = view.findViewById(R.id.server_status_dot);
        warningIcon = view.findViewById(R.id.server_warning_icon);
        playersProgress = view.findViewById(R.id.server_players_progress);
    }
}
