package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One period of a teacher's week as the server lists it. */
public class TimetableEntry {

    @SerializedName("TeacherClassId")
    private int teacherClassId;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("SubjectId")
    private int subjectId;
    @SerializedName("TeacherId")
    private int teacherId;
    /** The teacher's user id, which the notice screens take. */
    @SerializedName("UserTeacherId")
    private String userTeacherId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("SubjectName")
    private String subjectName;
    /** The English weekday: "Mon" or "Monday". */
    @SerializedName("Day")
    private String day;
    /** "HH:mm", or null when the period has no fixed time. */
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("Period")
    private Integer period;
    @SerializedName("IsNoticeEnabled")
    private boolean noticeEnabled;
    /** The codes of what can be done for the period (see TeacherTimetableDialog). */
    @SerializedName("Options")
    private ArrayList<Integer> options;

    public int getTeacherClassId() {
        return teacherClassId;
    }

    public int getClassId() {
        return classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getUserTeacherId() {
        return userTeacherId;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    public Integer getPeriod() {
        return period;
    }

    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public ArrayList<Integer> getOptions() {
        return options == null ? new ArrayList<Integer>() : options;
    }
}
