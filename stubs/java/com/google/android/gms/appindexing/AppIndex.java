package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google app indexing, which no registry here serves: ending a view reports
 * nothing to anyone.
 */
public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        /**
         * Reports nothing and returns void, unlike the library's end, which returns a pending
         * result.
         */
        public void end(GoogleApiClient client, Action action) {
        }
    }
}
