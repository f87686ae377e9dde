package com.taltalix.ui;

import com.taltalix.R;

import core.base.ui.BaseActivity;

/** The "Bus Tracking" screen: opens under its title. */
public class BusTrackingActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }
}
