/*
 * Routes an incoming notification to the screen for its type and then closes itself. The
 * NOTICE_TYPE extra is compared case-insensitively against six known values to pick the target
 * activity. A fixed set of string extras is copied from the incoming intent into a bundle, and the
 * target is started with that bundle. finish runs on every path, including when the extra is
 * missing or the type is unknown.
 */
package com.taltalix.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;

import core.base.ui.BaseActivity;

public class NotificationDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.content_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(AppUtils.NOTICE_TYPE) &&
                getIntent().getStringExtra(AppUtils.NOTICE_TYPE) != null) {

            // Stays null for any NOTICE_TYPE not matched below, in which case nothing is started.
            Intent intent = null;
            Bundle bundle = new Bundle();
            if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Notice")) {
                intent = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);

            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Work")) {
                intent = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);

            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("WCardApproval")) {
                intent = new Intent(NotificationDetailActivity.this, AdminWaningCardActivity.class);

            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("WCardParent")) {
                // The only branch that sets extras directly. They are added before putExtras, so a
                // bundle key with the same name would replace them.
                intent = new Intent(NotificationDetailActivity.this, FragmentHolderActivity.class);
                intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                intent.putExtra("taltalix.intent.extra.CALL_FROM", "Dashboard");

            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("ParentNoteComment")) {
                intent = new Intent(NotificationDetailActivity.this, AdminNoteDetailActivity.class);

            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Outpass")) {
                intent = new Intent(NotificationDetailActivity.this, OutpassActivity.class);

            }


            // Values are read under AppUtils key constants and written mostly under literal key
            // names; an incoming extra that is absent is copied as null.
            bundle.putString("extra_activity_from", "Notification");
            bundle.putString("taltalix.intent.extra.ID", getIntent().getStringExtra(AppUtils.ID));
            bundle.putString("taltalix.intent.extra.NOTICE_TYPE", getIntent().getStringExtra(AppUtils.NOTICE_TYPE));
            bundle.putString("taltalix.intent.extra.CLASS_ID", getIntent().getStringExtra(AppUtils.CLASS_ID));
            bundle.putString(AppUtils.CALL_FROM, getIntent().getStringExtra(AppUtils.CALL_FROM));
            bundle.putString("taltalix.intent.extra.STUDENT_ID", getIntent().getStringExtra(AppUtils.STUDENT_ID));

            if (intent != null) {
                startActivity(intent.putExtras(bundle));
            }
        }
        // Runs even when no target was started, so this screen never stays open.
        finish();
    }

}
