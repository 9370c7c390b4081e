package app.core;

/** The measurement service's user-property reader. */
public interface UserPropertyService {
    void getUserProperties(String origin, String keyPrefix, boolean includeHidden, PropertiesCallback callback);
}
