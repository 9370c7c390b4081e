/*
 * Each run shows the whole seconds left as hours, minutes and seconds, then reposts itself a
 * second later on the card's container while time remains. At zero, the running flag lets
 * onFinished run just once.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

/**
 * The "coming soon" countdown of a server card, once a second until the opening time; then the
 * card's refresh runs once.
 */
public final class CountdownRunnable implements Runnable {
    public final ServerViewHolder holder;
    public final long time;
    public final Context context;
    public boolean running;
    public final Runnable onFinished;

    public CountdownRunnable(ServerViewHolder holder, long time, Context context, boolean running, Runnable onFinished) {
        this.holder = holder;
        this.time = time;
        this.context = context;
        this.running = running;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        // Clamped at zero, so a past opening time shows 00:00:00; for example, 3,725,000 ms left
        // gives 3725 s, shown as 01:02:05.
        long left = Math.max(0, time - System.currentTimeMillis()) / 1000;
        ((TextView) holder.countdownSection).setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        if (left > 0) {
            holder.container.postDelayed(this, 1000);
        } else if (running) {
            running = false;
            onFinished.run();
        }
    }
}
