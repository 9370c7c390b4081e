/*
 * Binds a list of ServerItem entries to server cards in a RecyclerView. onCreateViewHolder
 * inflates each card with a glass background fed from the fragment's blur source. onBindViewHolder
 * restyles the card from the server's status, starts staggered entry and progress animations, and
 * starts a countdown for coming-soon servers. The countdown runnable and progress animator live on
 * the holder; binding and recycling both cancel them, so a reused card never keeps updating for a
 * previous server.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.sidecity.launcher.R;

import java.util.ArrayList;

public final class ServerListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ServerListFragment fragment;
    public ArrayList servers;

    /**
     * A null list shows the load-failed message and reports zero items. RecyclerView may ask for
     * the count repeatedly, so the message can appear more than once.
     */
    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.servers;
        if (arrayList != null) {
            return arrayList.size();
        }
        CacheConstants.showMessage(this.context, this.context.getString(R.string.error_server_list_load_failed));
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerViewHolder viewHolder = (ServerViewHolder) holder;
        ServerItem server = (ServerItem) this.servers.get(position);
        viewHolder.clickTarget.setOnClickListener(new ServerClickListener(this, server, 0));
        // The entry delay grows 60 ms per position and is capped at 420 ms: position 3 waits 180
        // ms, and position 7 onward waits 420 ms. The slide-in starts 160 ms after the delay and
        // the player bar 360 ms after it, so position 2 gets 280 ms and 480 ms.
        long delay = Math.min(position * 60, 420L);
        View view = viewHolder.animatedView;
        // A recycled card may still be animating, so the animation is cancelled and alpha and
        // offset are reset before the new slide-in.
        view.animate().cancel();
        view.setAlpha(1.0f);
        view.setTranslationY(0.0f);
        UiUtils.slideInView(view, 160 + delay, 0.0f, 14.0f);
        long progressDelay = delay + 360;
        SwitchRunnable switchRunnable = new SwitchRunnable(0, this, server);
        CountdownRunnable countdownRunnable = viewHolder.countdownRunnable;
        // Removes any countdown left from a previous binding; otherwise it would keep writing that
        // server's time into this reused card.
        if (countdownRunnable != null) {
            viewHolder.container.removeCallbacks(countdownRunnable);
            viewHolder.countdownRunnable = null;
        }
        ValueAnimator valueAnimator = viewHolder.progressAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            viewHolder.progressAnimator = null;
        }
        // Status codes: 0 online, 1 coming soon, 2 maintenance, anything else offline
        int status = server.getStatus();
        boolean isOnline = status == 0;
        boolean isSoon = status == 1;
        boolean isMaintenance = status == 2;
        Context context = this.context;
        float density = context.getResources().getDisplayMetrics().density;
        // Online and coming-soon cards share one fill color. Maintenance and offline cards get
        // another, plus the accent set below.
        GlassDrawable background = new GlassDrawable(10.0f * density, 0.0f, (isOnline || isSoon) ? 268435455 : 184549375);
        if (isMaintenance) {
            background.accentColor = 16770831;
            background.accentFillColor = 234874639;
            background.accentEnabled = true;
            // After the accent fields change, the shader is rebuilt for the current bounds and the
            // drawable is invalidated, so the accent is actually drawn.
            background.updateShader(background.getBounds());
            background.invalidateSelf();
        } else if (!isOnline && !isSoon) {
            background.accentColor = 14890537;
            background.accentFillColor = 226303511;
            background.accentEnabled = true;
            background.updateShader(background.getBounds());
            background.invalidateSelf();
        }
        viewHolder.cardBackground.setBackground(background);
        String name = server.name;
        viewHolder.nameText.setText(name);
        float contentAlpha = 1.0f;
        // Header, details and hint stay fully opaque when online or coming soon, drop to 0.65 for
        // maintenance and to 0.25 when offline.
        if (!isOnline && !isSoon) {
            contentAlpha = isMaintenance ? 0.65f : 0.25f;
        }
        viewHolder.headerView.setAlpha(contentAlpha);
        viewHolder.detailsView.setAlpha(contentAlpha);
        viewHolder.statusHint.setAlpha(contentAlpha);
        viewHolder.onlineBadge.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        viewHolder.accessText.setText(!server.whitelisted ? R.string.launcher_access_open : R.string.launcher_access_whitelist);
        viewHolder.whitelistIcon.setVisibility(server.whitelisted ? View.VISIBLE : View.GONE);
        ImageView imageView = viewHolder.statusDot;
        TextView textView = viewHolder.statusText;
        // Online and coming-soon status text gets a shadow. The other branches clear it
        // explicitly, because a reused card would otherwise keep the last shadow.
        if (isOnline) {
            imageView.setImageResource(R.drawable.launcher_dot_green);
            textView.setText(R.string.launcher_status_online);
            textView.setTextColor(-10820269);
            UiUtils.setTextShadow(textView, -1940200109);
        } else if (isSoon) {
            imageView.setImageResource(R.drawable.launcher_dot_blue);
            textView.setText(R.string.launcher_status_soon);
            textView.setTextColor(-11295771);
            UiUtils.setTextShadow(textView, 1498653669);
        } else if (isMaintenance) {
            imageView.setImageResource(R.drawable.launcher_ic_dot_yellow);
            textView.setText(R.string.launcher_status_maintenance);
            textView.setTextColor(-475904);
            textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        } else {
            imageView.setImageResource(R.drawable.launcher_ic_dot_red);
            textView.setText(R.string.launcher_status_offline);
            textView.setTextColor(-1886679);
            textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        View detailsView = viewHolder.detailsView;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) detailsView.getLayoutParams();
        // Coming-soon cards push the details lower to make room for the countdown title; at
        // density 2 the margin is 103 px instead of 79 px.
        marginLayoutParams.topMargin = Math.round((isSoon ? 51.5f : 39.5f) * density);
        detailsView.setLayoutParams(marginLayoutParams);
        // At most one of the players, countdown and offline sections is shown for a status; the
        // progress bar and hint follow the same split.
        viewHolder.countdownTitle.setVisibility(isSoon ? View.VISIBLE : View.GONE);
        viewHolder.playersSection.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        viewHolder.countdownSection.setVisibility(isSoon ? View.VISIBLE : View.GONE);
        viewHolder.offlineSection.setVisibility((isOnline || isSoon) ? View.GONE : View.VISIBLE);
        viewHolder.playersProgress.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        viewHolder.statusHint.setVisibility((isOnline || isSoon) ? View.GONE : View.VISIBLE);
        if (isOnline) {
            // maxPlayers is at least 1, so the bar never gets a zero maximum; a server reporting 0
            // shows a maximum of 1.
            int maxPlayers = Math.max(1, server.maxPlayers);
            String playersCount = UiUtils.formatInteger(context, server.players);
            viewHolder.playersText.setText(playersCount);
            viewHolder.maxPlayersText.setText(context.getString(R.string.launcher_players_max, UiUtils.formatInteger(context, maxPlayers)));
            viewHolder.playersProgress.setMax(maxPlayers);
            // The bar restarts from zero and animates up to the player count capped at the
            // maximum, so 150 players of 100 fill it exactly. The animator is kept so it can be
            // cancelled.
            viewHolder.playersProgress.setProgress(0);
            viewHolder.progressAnimator = UiUtils.animateProgress(viewHolder.playersProgress, Math.min(server.players, maxPlayers), progressDelay);
            viewHolder.playersProgress.setProgressTintList(ColorStateList.valueOf(ratioColor(server.players, maxPlayers)));
        } else if (isSoon) {
            long countdownTime = server.getCountdownTime();
            // Without a countdown time, the section and title become INVISIBLE rather than GONE.
            // This overrides the visibility set above and keeps their layout space.
            viewHolder.countdownSection.setVisibility(countdownTime > 0 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.countdownTitle.setVisibility(countdownTime > 0 ? View.VISIBLE : View.INVISIBLE);
            if (countdownTime > 0) {
                // The runnable gets the target time, whether that time is still ahead, and a
                // callback built from this adapter and the server. Running it at once fills the
                // countdown without waiting.
                viewHolder.countdownRunnable = new CountdownRunnable(viewHolder, countdownTime, context, countdownTime > System.currentTimeMillis(), switchRunnable);
                viewHolder.countdownRunnable.run();
            }
        } else {
            TextView offlineTitle = viewHolder.offlineTitle;
            ImageView warningIcon = viewHolder.warningIcon;
            if (isMaintenance) {
                offlineTitle.setText(R.string.launcher_under_maintenance);
                offlineTitle.setTextColor(-475904);
                warningIcon.setImageResource(R.drawable.launcher_ic_warning_yellow);
                viewHolder.statusHint.setText(R.string.launcher_back_soon);
            } else {
                offlineTitle.setText(R.string.launcher_status_offline);
                offlineTitle.setTextColor(-1886679);
                warningIcon.setImageResource(R.drawable.launcher_ic_warning_red);
                viewHolder.statusHint.setText(R.string.launcher_unavailable);
            }
        }
        viewHolder.bonusBadge.setVisibility(server.bonus > 0 ? View.VISIBLE : View.GONE);
        String bonusValue = context.getString(R.string.launcher_bonus_value, Integer.valueOf(server.bonus));
        viewHolder.bonusText.setText(bonusValue);
        // Inactive servers get a different bonus color, no shadow, a badge alpha of 0.35 and a
        // text alpha of 0.75; active ones stay fully opaque.
        int bonusColor = (isOnline || isSoon) ? -471168 : -1;
        TextView bonusText = viewHolder.bonusText;
        bonusText.setTextColor(bonusColor);
        TextView bonusLabel = viewHolder.bonusLabel;
        bonusLabel.setTextColor(bonusColor);
        if (isOnline || isSoon) {
            UiUtils.setTextShadow(bonusText, 1509478272);
            UiUtils.setTextShadow(bonusLabel, 1509478272);
        } else {
            bonusText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            bonusLabel.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        View bonusBadge = viewHolder.bonusBadge;
        float bonusAlpha = 0.75f;
        bonusBadge.setAlpha((isOnline || isSoon) ? 1.0f : 0.35f);
        if (isOnline || isSoon) {
            bonusAlpha = 1.0f;
        }
        bonusText.setAlpha(bonusAlpha);
    }

    /**
     * The glass background samples the fragment's blur_source view, and null is passed if the
     * fragment has no root view yet. The bonus shadows set here are reapplied at bind time, since
     * binding clears them for inactive servers.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ServerViewHolder viewHolder = new ServerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.servers_item, viewGroup, false));
        UiUtils.normalizeTextViews(viewHolder.itemView);
        View view = this.fragment.rootView;
        UiUtils.applyGlassBackground((ViewGroup) (view != null ? view.findViewById(R.id.blur_source) : null), viewHolder.cardBackground, 268435455, false, 9.95f);
        UiUtils.setTextShadow(viewHolder.bonusText, 1509478272);
        UiUtils.setTextShadow(viewHolder.bonusLabel, 1509478272);
        return viewHolder;
    }

    /**
     * Picks one of three colors by fill ratio: 0.75 or more gives the first, 0.5 or more the
     * second, lower values the third. For example, 60 of 100 is 0.6, the middle color; a maximum
     * of 0 counts as 1.
     */
    public static int ratioColor(int players, int maxPlayers) {
        float fill = players / ((float) Math.max(1, maxPlayers));
        if (fill >= 0.75f) {
            return -757066;
        }
        return fill >= 0.5f ? -5745161 : -4160260;
    }

    /**
     * Clears the card's view animation when the card leaves the window.
     */
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ServerViewHolder) holder).animatedView.clearAnimation();
    }

    /**
     * Does the same cleanup as the start of binding: it removes the countdown callback from the
     * container and cancels the progress animator, so a pooled holder runs nothing in the
     * background.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ServerViewHolder viewHolder = (ServerViewHolder) holder;
        CountdownRunnable countdownRunnable = viewHolder.countdownRunnable;
        if (countdownRunnable != null) {
            viewHolder.container.removeCallbacks(countdownRunnable);
            viewHolder.countdownRunnable = null;
        }
        ValueAnimator valueAnimator = viewHolder.progressAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            viewHolder.progressAnimator = null;
        }
    }
}
