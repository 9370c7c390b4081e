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
        return allowList != null && String.valueOf(allowList).contains(packageName);
    }
}
