/*
 * Holds only the content URI that ContentProviderDb.uri builds for "J".
 */
package com.taltalix.db;

import android.net.Uri;

public final class ContentTableJ {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("J");

    private ContentTableJ() {
    }
}
