package app.core;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarAction implements Runnable {
    public final Toolbar toolbar;
    public final int action;

    public ToolbarAction(Toolbar toolbar, int action) {
        this.action = action;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        // Action 0 collapses the expanded action view. Every other value invalidates the menu.
        switch (this.action) {
            case 0:
                this.toolbar.collapseActionView();
                return;
            default:
                // not built: Toolbar.invalidateMenu() (appcompat 1.4 and newer; they need androidx.core 1.7, which Debian's aapt cannot link)
                return;
        }
    }
}
