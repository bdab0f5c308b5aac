// Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api): the
// basement library served here lacks it, and the client it would configure needs Google Play services.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override public String toString() {
        return name;
    }
}
