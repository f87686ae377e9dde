package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** A subject as the server lists it; the status marks it in the subject picker. */
public class Subject {

    @SerializedName("SubjectId")
    private String id;
    @SerializedName("Name")
    private String title;
    @SerializedName("SubjectStatus")
    private String subjectStatus;

    public Subject(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSubjectStatus(String subjectStatus) {
        this.subjectStatus = subjectStatus;
    }
}
