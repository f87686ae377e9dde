package com.taltalix.ui;

import com.taltalix.R;

import core.base.ui.BaseActivity;

/** The "Teachers Work" screen: opens under its title. */
public class ApproveWorkTabActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }
}
