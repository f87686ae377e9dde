package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** A member of the teaching or the other staff. */
public class Teacher {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    /** True when the entry came from the teachers' list, false for the other staff. */
    private transient boolean teacher;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }
}
