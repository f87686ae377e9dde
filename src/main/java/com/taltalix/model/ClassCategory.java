package com.taltalix.model;

import com.google.gson.annotations.SerializedName;

/** A group of classes (e.g. primary, middle) by which the class list is filtered. */
public class ClassCategory {

    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;

    public ClassCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
