/*
 * Holds the content URI of ContentProviderDb's table E; it cannot be instantiated.
 */
package com.taltalix.db;

import android.net.Uri;

public final class ContentTableE {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("E");

    private ContentTableE() {
    }
}
