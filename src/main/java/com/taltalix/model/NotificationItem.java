package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** One notification of the signed-in user; its payload names the screen that a tap opens. */
public class NotificationItem {

    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Message")
    private String message;
    @SerializedName("Date")
    private String date;
    @SerializedName("IsRead")
    private boolean read;
    @SerializedName("Payload")
    private Payload payload;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Payload getPayload() {
        return payload;
    }

    /** What the notification is about: its kind, the id of the item and a second value. */
    public static class Payload {

        @SerializedName("TypeId")
        private int typeId;
        @SerializedName("RefId")
        private int refId;
        @SerializedName("SecondaryId")
        private String secondaryId;

        public int getTypeId() {
            return typeId;
        }

        public int getRefId() {
            return refId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }
    }
}
