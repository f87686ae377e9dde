package com.taltalix.ui;

import android.os.Bundle;

import com.taltalix.Fragment.HomeworkNoticeFragment;
import com.taltalix.R;

import core.base.ui.BaseActivity;

/**
 * The parent's homework, notice and announcement list: a HomeworkNoticeFragment given the
 * extras the screen is started with, under the name of the list it shows.
 */
public class ParentHomeworkNoticeActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("extra_activity_from")) {
            setTitle(getIntent().getStringExtra("extra_activity_from"));
        }
        if (savedInstanceState == null) {
            HomeworkNoticeFragment fragment = new HomeworkNoticeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
