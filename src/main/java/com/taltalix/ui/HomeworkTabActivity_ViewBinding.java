/*
 * Connects HomeworkTabActivity's three view fields to the views with ids tab_layout, pager and
 * pagerNew inside the given source view, and clears them again on unbind.
 */
package com.taltalix.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.taltalix.R;

public class HomeworkTabActivity_ViewBinding implements Unbinder {
    private HomeworkTabActivity target;

    public HomeworkTabActivity_ViewBinding(HomeworkTabActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or has another type, naming the
        // field in the message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pagerNew, "field 'mPager'", LinearLayout.class);
     }

    @Override
    public void unbind() {
        HomeworkTabActivity target = this.target;
        // A second unbind call fails because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
        target.mPager = null;
      }
}
