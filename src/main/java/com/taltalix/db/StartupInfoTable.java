package com.taltalix.db;

import android.net.Uri;

/** Startup values by name: the unread counts shown as badges and the school's feature flags. */
public final class StartupInfoTable {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("F");
    public static final String NAME = "name";
    public static final String COUNT = "count";

    private StartupInfoTable() {
    }
}
