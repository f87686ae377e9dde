package com.taltalix.model;

/** A cell of the week strip. */
public class WeekDay {

    /** The short weekday name, "EEE". */
    public final String dayName;
    /** The day of the month, "dd". */
    public final String day;
    /** The day of the month of the chosen date, "dd": the cell whose day equals it is the chosen one. */
    public final String date;
    public final long timeInMillis;

    public WeekDay(String dayName, String day, String date, long timeInMillis) {
        this.dayName = dayName;
        this.day = day;
        this.date = date;
        this.timeInMillis = timeInMillis;
    }
}
