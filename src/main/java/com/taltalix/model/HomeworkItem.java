/*
 * Gson fills the fields from a work's JSON by their SerializedName keys, and the getters return
 * them unchanged. previousWork has no key and is transient, so Gson neither reads nor writes it;
 * it stays false until setPreviousWork is called on a parsed item. Fields whose key is absent keep
 * Java defaults: null strings and lists, false and 0.
 */
package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A work (homework, test or assignment) as the server lists it. {@code Date},
 * {@code SelectedDate} and {@code DueDate} are "MM/dd/yyyy HH:mm:ss" for every type.
 */
public class HomeworkItem {

    /**
     * Reads 0 when the JSON lacks WorkId, since int fields default to zero.
     */
    @SerializedName("WorkId")
    private int workId;
    /** "Homework", "Test" or "Assignment". */
    @SerializedName("Type")
    private String type;
    @SerializedName("Title")
    private String title;
    @SerializedName("Header")
    private String header;
    /** HTML. */
    @SerializedName("Description")
    private String description;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("Teacher")
    private String teacher;
    @SerializedName("ClassName")
    private String className;
    /**
     * The dates stay as strings here; any parsing happens in the code that reads them.
     */
    @SerializedName("Date")
    private String date;
    @SerializedName("DueDate")
    private String dueDate;
    @SerializedName("SelectedDate")
    private String selectedDate;
    /**
     * As a primitive boolean, an absent or null IsWorkSubmitted reads as false.
     */
    @SerializedName("IsWorkSubmitted")
    private boolean workSubmitted;
    /** 0 pending, 1 approved, 2 not approved. */
    @SerializedName("ApprovalStatus")
    private int approvalStatus;
    @SerializedName("IsComment")
    private boolean commentEnabled;
    @SerializedName("IsSolution")
    private boolean solution;
    @SerializedName("SolutionFileName")
    private String solutionFileName;
    @SerializedName("ContentType")
    private String contentType;
    @SerializedName("VideoPath")
    private String videoPath;
    @SerializedName("VideoThumbnailPath")
    private String videoThumbnailPath;
    /**
     * Stays null, not empty, when the JSON has no Images, so a caller must check for null before
     * iterating.
     */
    @SerializedName("Images")
    private ArrayList<ImageAttachment> images;
    /** Set on the works of the previous-works list. */
    private transient boolean previousWork;

    public int getWorkId() {
        return workId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getClassName() {
        return className;
    }

    public String getDate() {
        return date;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public boolean isWorkSubmitted() {
        return workSubmitted;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isSolution() {
        return solution;
    }

    public String getSolutionFileName() {
        return solutionFileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoThumbnailPath() {
        return videoThumbnailPath;
    }

    public ArrayList<ImageAttachment> getImages() {
        // Returns the list itself, so changes made through it change this item.
        return images;
    }

    public boolean isPreviousWork() {
        return previousWork;
    }

    /**
     * Must be set after parsing, because Gson skips this transient field.
     */
    public void setPreviousWork(boolean previousWork) {
        this.previousWork = previousWork;
    }
}
