package app.core;

/**
 * A token request run on a worker (TaskRunner 10).
 */
public interface TokenResult {
    Object fetch() throws Exception;

    /** The token it fetched. */
    String getToken();
}
