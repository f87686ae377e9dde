/*
 * Holds a recipient's name and photo file name, filled by Gson from Name and Photo, and travels as
 * a Parcelable. The only constructor reads from a Parcel and is protected, so code outside the
 * package and its subclasses gets instances from parsing or CREATOR.
 */
package com.taltalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One person a notice was sent to: the name and the photo's file name. */
public class RecipientInfo implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Photo")
    private String photo;

    protected RecipientInfo(Parcel in) {
        name = in.readString();
        photo = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name goes first, then photo, matching the read order in the Parcel constructor.
        dest.writeString(name);
        dest.writeString(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecipientInfo> CREATOR = new Creator<RecipientInfo>() {
        @Override
        public RecipientInfo createFromParcel(Parcel in) {
            return new RecipientInfo(in);
        }

        @Override
        public RecipientInfo[] newArray(int size) {
            return new RecipientInfo[size];
        }
    };
}
