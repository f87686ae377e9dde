/*
 * Holds a student record that Gson fills from the server's JSON keys and that Android passes
 * between components as a Parcel. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order. CREATOR is the hook Android calls to rebuild an instance or to
 * allocate an array of them.
 */
package com.taltalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A student as the class list and the student search show it. */
public class Student implements Parcelable {

    @SerializedName("StudentId")
    private int studentId;
    @SerializedName("Name")
    private String name;
    @SerializedName("RollNo")
    private int rollNo;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("ParentId")
    private String parentId;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("AdmissionCode")
    private String admissionCode;
    /**
     * Transient, so Gson neither reads nor writes it. It survives only through the Parcel, where
     * it travels as a single byte.
     */
    private transient boolean selected;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ints and strings
     * interleaved, then the flag byte. A new field must be added at the same spot in both methods,
     * or every later field is read from the wrong slot.
     */
    protected Student(Parcel in) {
        studentId = in.readInt();
        name = in.readString();
        rollNo = in.readInt();
        classId = in.readInt();
        className = in.readString();
        parentId = in.readString();
        phone = in.readString();
        admissionCode = in.readString();
        // Any non-zero byte counts as selected; writeToParcel writes only 1 or 0.
        selected = in.readByte() != 0;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public int getRollNo() {
        return rollNo;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public String getAdmissionCode() {
        return admissionCode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeInt(rollNo);
        dest.writeInt(classId);
        dest.writeString(className);
        dest.writeString(parentId);
        dest.writeString(phone);
        dest.writeString(admissionCode);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
