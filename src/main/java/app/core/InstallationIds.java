package app.core;

/** An installation's id and auth token ("" where a lookup failed). */
public final class InstallationIds {
    public final String id;
    public final String token;

    public InstallationIds(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
