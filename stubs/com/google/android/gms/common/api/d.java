package com.google.android.gms.common.api;

/**
 * Stands in for Play services' API descriptor under its minified name `d` (served builds keep it
 * as Api, whose fields are private): b is the key under which the API's client is registered.
 */
public final class d {
    public final Api.ClientKey b;

    public d(Api.ClientKey b) {
        this.b = b;
    }
}
