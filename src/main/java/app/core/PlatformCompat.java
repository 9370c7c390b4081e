/*
 * Static wrappers around framework calls from newer Android releases: task descriptions,
 * display-cutout mode, StrongBox-backed keys and remote media-session user info.
 */
package app.core;

import android.app.ActivityManager;
import android.media.session.MediaSessionManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;

public abstract class PlatformCompat {
    public static ActivityManager.TaskDescription createTaskDescription(int primaryColor, String label) {
        // Icon resource 0 means no icon, so only the label and the primary color are set.
        return new ActivityManager.TaskDescription(label, 0, primaryColor);
    }

    public static void enableCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 1;
    }

    public static void enableStrongBox(KeyGenParameterSpec.Builder builder) {
        // Asks for the key to be held in a StrongBox secure element; key generation can fail on
        // devices that lack one.
        builder.setIsStrongBoxBacked(true);
    }

    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(int pid, int uid, String packageName) {
        // The framework constructor takes the package name first, unlike this method's parameter
        // order.
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
