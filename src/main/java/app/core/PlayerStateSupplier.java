/*
 * Deferred call into SimpleBasePlayer: each get() passes the stored state and position to one of
 * three static helpers, chosen by kind.
 */
package app.core;

import androidx.media3.common.SimpleBasePlayer;

public final class PlayerStateSupplier implements ValueSupplier {
    public final int kind;
    public final SimpleBasePlayer.State state;
    public final int position;

    public PlayerStateSupplier(SimpleBasePlayer.State state, int position, int kind) {
        this.kind = kind;
        this.state = state;
        this.position = position;
    }

    @Override
    public final Object get() {
        // Kinds 0 and 1 pick the first two helpers; every other value falls through to the third.
        switch (this.kind) {
            case 0:
                return SimpleBasePlayer.w(this.state, this.position);
            case 1:
                return SimpleBasePlayer.O(this.state, this.position);
            default:
                return SimpleBasePlayer.u(this.state, this.position);
        }
    }
}
