/*
 * Shows the shared plain layout, passed to the Fragment constructor, and adds no behaviour besides
 * its TAG.
 */
package com.taltalix.Fragment;

import androidx.fragment.app.Fragment;

import com.taltalix.R;

public class StudentAttendanceCalendarFargment extends Fragment {

    public static final String TAG = "StudentAttendanceCalendarFargment";

    public StudentAttendanceCalendarFargment() {
        super(R.layout.fragment_plain);
    }
}
