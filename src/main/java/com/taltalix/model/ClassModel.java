package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** One class of the school: its name and section, and for a teacher's classes the teacher-class link. */
public class ClassModel {

    @SerializedName("ClassId")
    private int classId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Section")
    private String section;
    @SerializedName("TeacherClassId")
    private int teacherClassId;

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public int getTeacherClassId() {
        return teacherClassId;
    }
}
