/*
 * Serves two roles through the same three fields, all fixed at construction. As an accessibility
 * command it asks a SideSheetBehavior target to move to the state held in value. As a media3
 * ListenerSet event it passes target, value and the listener to one of two SimpleBasePlayer static
 * helpers, chosen by kind.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class PlayerEventCommand implements AccessibilityViewCommand, ListenerSet.Event {

    public final int kind;
    public final Object target;
    public final int value;

    public PlayerEventCommand(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.getClass();
        int i = this.value;
        // States 1 and 2 are rejected with an exception naming DRAGGING or SETTLING. Only the
        // other state values reach the behaviour.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(PathUtils.concat(new StringBuilder("STATE_"), i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.p;
        // With no referenced view, or one already cleared, the state is applied directly.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.a(i);
            return true;
        }
        View view2 = (View) sideSheetBehavior.p.get();
        DeferredAction deferredAction = new DeferredAction(sideSheetBehavior, i, 3);
        ViewParent parent = view2.getParent();
        // If the parent has a layout pending and the view is attached, the change is posted to the
        // view's queue so it runs later. Otherwise it runs at once.
        if (parent != null && parent.isLayoutRequested() && view2.isAttachedToWindow()) {
            view2.post(deferredAction);
            return true;
        }
        deferredAction.run();
        return true;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        Player.Listener listener = (Player.Listener) obj;
        // Kind 1 treats target as a MediaItem. Every other kind treats it as a
        // SimpleBasePlayer.State.
        switch (this.kind) {
            case 1:
                SimpleBasePlayer.B((MediaItem) this.target, this.value, listener);
                return;
            default:
                SimpleBasePlayer.W((SimpleBasePlayer.State) this.target, this.value, listener);
                return;
        }
    }
}
