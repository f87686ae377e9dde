package com.taltalix.ui;

import com.taltalix.R;

import core.base.ui.BaseActivity;

/** The "Fee Details" screen: opens under its title. */
public class AdminEasyFeeDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }
}
