/*
 * Runnable that asks a HomeFragment to refresh its counts and does nothing unless the fragment
 * exists, is added and still has a view.
 */
package app.core;

public final class ViceMainCounts implements Runnable {
    private final HomeFragment fragment;

    public ViceMainCounts(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        HomeFragment fragment = this.fragment;
        // Skipping here keeps updateCounts from running on a fragment that is null, detached or
        // has no view.
        if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
            return;
        }
        fragment.updateCounts();
    }
}
