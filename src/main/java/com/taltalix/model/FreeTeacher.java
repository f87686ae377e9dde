package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** A teacher with free periods on a day, who can stand in for an absent one. */
public class FreeTeacher {

    @SerializedName("Name")
    private String name;
    @SerializedName("FreePeriods")
    private String freePeriods;

    public String getName() {
        return name;
    }

    public String getFreePeriods() {
        return freePeriods;
    }
}
