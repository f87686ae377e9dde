package com.taltalix.model;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.taltalix.utils.AppPreferences;

/** One comment on a work or notice, with its replies kept as the server's JSON array text. */
public class CommentModel {

    @SerializedName("CommentId")
    private String id;
    @SerializedName("CommentText")
    private String comment;
    /** "MMM dd yyyy hh:mma" as the server sends it. */
    @SerializedName("Date")
    private String date;
    @SerializedName("UserDetails")
    private User user;
    /** The "Reply" array as JSON text. */
    private transient String reply;

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public User getUser() {
        return user;
    }

    /** The URL of a photo stored under the school's Pics folder; "" for none. */
    public static String getPhotoUrl(Context context, String photo) {
        if (TextUtils.isEmpty(photo)) {
            return "";
        }
        if (URLUtil.isValidUrl(photo)) {
            return photo;
        }
        return AppPreferences.getHostUrl(context) + "Pics/" + AppPreferences.getSchoolId(context) + "/" + photo;
    }

    /** The person who wrote the comment. */
    public static class User {

        @SerializedName("Name")
        private String name;
        @SerializedName("PhotoPath")
        private String photo;

        public String getName() {
            return name;
        }

        public String getPhotoUrl(Context context) {
            return CommentModel.getPhotoUrl(context, photo);
        }
    }
}
