/*
 * Holds the content URI of ContentProviderDb's table H; it cannot be instantiated.
 */
package com.taltalix.db;

import android.net.Uri;

public final class ContentTableH {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("H");

    private ContentTableH() {
    }
}
