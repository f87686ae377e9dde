package com.taltalix.ui;

import com.taltalix.R;

import core.base.ui.BaseActivity;

/** The "Admin Note" screen: opens under its title. */
public class AdminNoteCommentActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }
}
