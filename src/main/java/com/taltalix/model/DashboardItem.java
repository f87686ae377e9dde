package com.taltalix.model;

import androidx.annotation.DrawableRes;

/** A tile of the dashboard: its icon, its title (which also names what it opens) and its unread count. */
public class DashboardItem {

    private final int icon;
    private final String title;
    private final int unreadCount;
    private final String type;

    public DashboardItem(@DrawableRes int icon, String title) {
        this(icon, title, 0);
    }

    public DashboardItem(@DrawableRes int icon, String title, int unreadCount) {
        this.icon = icon;
        this.title = title;
        this.unreadCount = unreadCount;
        this.type = "";
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The kind of tile; "" for a tile that opens what its title names. */
    public String getType() {
        return type;
    }
}
