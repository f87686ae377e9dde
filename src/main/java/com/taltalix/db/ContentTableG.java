/*
 * Holds the content URI of ContentProviderDb's table G; it cannot be instantiated.
 */
package com.taltalix.db;

import android.net.Uri;

public final class ContentTableG {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("G");

    private ContentTableG() {
    }
}
