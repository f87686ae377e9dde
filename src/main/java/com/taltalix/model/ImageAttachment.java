/*
 * Holds a file's name and extension, filled by Gson from FileName and Extension or by the public
 * constructor. It passes between components as a Parcelable through writeToParcel and CREATOR.
 * Either string may be null, which writeString and readString carry through as null.
 */
package com.taltalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A file attached to a work or notice: its stored name (or full URL) and its extension. */
public class ImageAttachment implements Parcelable {

    @SerializedName("FileName")
    private String fileName;
    @SerializedName("Extension")
    private String extension;

    public ImageAttachment(String fileName, String extension) {
        this.fileName = fileName;
        this.extension = extension;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ImageAttachment(Parcel in) {
        fileName = in.readString();
        extension = in.readString();
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fileName is written first, then extension; the Parcel constructor relies on this order.
        dest.writeString(fileName);
        dest.writeString(extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageAttachment> CREATOR = new Creator<ImageAttachment>() {
        @Override
        public ImageAttachment createFromParcel(Parcel in) {
            return new ImageAttachment(in);
        }

        @Override
        public ImageAttachment[] newArray(int size) {
            return new ImageAttachment[size];
        }
    };
}
