package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' API client, which no registry here serves: it keeps the
 * members MainActivity calls and connects to nothing.
 */
public class GoogleApiClient {

    /**
     * Does nothing here, where the library's disconnect closes the connection to Google Play
     * services.
     */
    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
