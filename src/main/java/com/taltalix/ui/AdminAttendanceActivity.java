package com.taltalix.ui;

import com.taltalix.R;

import core.base.ui.BaseActivity;

/** The "Student Attendance" screen: opens under its title. */
public class AdminAttendanceActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }
}
