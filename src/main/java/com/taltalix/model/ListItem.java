package com.taltalix.model;

/** A row of a legend: an icon, what it stands for, and the colour that marks it ("" for none). */
public class ListItem {

    private final int iconRes;
    private final String title;
    private final String colorHex;

    public ListItem(int iconRes, String title, String colorHex) {
        this.iconRes = iconRes;
        this.title = title;
        this.colorHex = colorHex;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getColorHex() {
        return colorHex;
    }
}
