package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google app indexing's action, which no registry here serves: it stands for a
 * viewed page and carries nothing further.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Ignores every argument, unlike the library's newAction, which builds an action from them.
     */
    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
