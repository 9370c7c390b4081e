/*
 * Holder with final fields grouping a request's name, attribute map, configuration and target;
 * only the name and the target have getters.
 */
package app.core;

import java.util.Map;

public final class RequestHolder {
    public final RequestConfig config;
    public final String name;
    public final Map attributes;
    public final RequestTarget target;
    public RequestHolder(String name, Map attributes, RequestConfig config, RequestTarget target) {
        this.name = name;
        this.attributes = attributes;
        this.config = config;
        this.target = target;
    }

    public final String getName() {
        return this.name;
    }

    public final RequestTarget getTarget() {
        return this.target;
    }
}
