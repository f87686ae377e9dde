/*
 * Gson fills a notice's fields from the server JSON by their SerializedName keys, and the getters
 * return them unchanged. Images and Attachments are both lists of ImageAttachment, kept apart as
 * the server sends them. Recipients are RecipientInfo entries.
 */
package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A notice as the server lists it. Dates are "MM/dd/yyyy". */
public class Notice {

    /**
     * id is 0 when NoticeId is missing.
     */
    @SerializedName("NoticeId")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("Type")
    private String type;
    /** Who it was sent to: "School", "Class", "Student", "Teacher"... */
    @SerializedName("EntityFor")
    private String entityFor;
    /** The date it is due, or "". */
    @SerializedName("Date")
    private String date;
    /** The date it was made. */
    @SerializedName("SelectedDate")
    private String selectedDate;
    @SerializedName("IsComment")
    private boolean commentEnabled;
    @SerializedName("Images")
    private ArrayList<ImageAttachment> images;
    @SerializedName("Attachments")
    private ArrayList<ImageAttachment> attachments;
    @SerializedName("Recipients")
    private ArrayList<RecipientInfo> recipients;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getEntityFor() {
        return entityFor;
    }

    public String getDate() {
        return date;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    /**
     * Each list getter returns the field itself, or null when its key was absent from the JSON.
     */
    public ArrayList<ImageAttachment> getImages() {
        return images;
    }

    public ArrayList<ImageAttachment> getAttachments() {
        return attachments;
    }

    public ArrayList<RecipientInfo> getRecipients() {
        return recipients;
    }
}
