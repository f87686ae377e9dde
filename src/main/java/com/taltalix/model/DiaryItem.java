/*
 * Holds a pupil's admission number and class name and carries them between components as a
 * Parcelable. writeToParcel writes the two strings, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.taltalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A pupil's diary entry as handed to the dashboard: the admission number and the class. */
public class DiaryItem implements Parcelable {

    private final String admissionNo;
    private final String className;

    public DiaryItem(String admissionNo, String className) {
        this.admissionNo = admissionNo;
        this.className = className;
    }

    protected DiaryItem(Parcel in) {
        admissionNo = in.readString();
        className = in.readString();
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: admission number first, then class name;
        // changing one side swaps the values.
        dest.writeString(admissionNo);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiaryItem> CREATOR = new Creator<DiaryItem>() {
        @Override
        public DiaryItem createFromParcel(Parcel in) {
            return new DiaryItem(in);
        }

        @Override
        public DiaryItem[] newArray(int size) {
            return new DiaryItem[size];
        }
    };
}
