package app.core;

/** A request that carries one string. */
public final class StringRequest {
    public final String value;

    public StringRequest(String value) {
        this.value = value;
    }
}
