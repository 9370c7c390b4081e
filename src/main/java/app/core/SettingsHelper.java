/*
 * Returns two stored numbers and checks a package name against an allow list read as text.
 */
package app.core;

/** Measurement settings checks (library leftover). */
public final class SettingsHelper extends UploadComponent {
    public long version;
    public long eligibility;

    public SettingsHelper(UploadController controller) {
        super(controller);
    }

    public long serviceVersion() {
        return version;
    }

    public long eligibilityStatus() {
        return eligibility;
    }

    public boolean isAllowed(String packageName, Object allowList) {
        if (allowList == null || packageName.isEmpty()) {
            return false;
        }
        // Splits on runs of characters outside letters, digits, underscore and dot: "a.b, c_d"
        // gives a.b and c_d, and a match must equal a whole piece.
        for (String entry : String.valueOf(allowList).split("[^A-Za-z0-9_.]+")) {
            if (entry.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
