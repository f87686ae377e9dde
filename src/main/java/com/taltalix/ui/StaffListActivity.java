/*
 * Shows the school's staff in two tabs, each backed by a new list fragment. onCreate builds the
 * tabs and shows the teachers list itself; after that, each tab selection passes that tab's label
 * to showList, which swaps the fragment in the content frame.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.taltalix.Fragment.TeacherListFragment;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;

import core.base.ui.BaseActivity;

/** The school's staff: a tab for the teachers and one for the other staff. */
public class StaffListActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_staff_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set up only when hasToolbar() reports that there is one.
        if (hasToolbar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle(AppUtils.formatTitle("Staff"));
        }

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Teachers"));
        tabLayout.addTab(tabLayout.newTab().setText("Staff"));
        // Adding the first tab to an empty TabLayout selects it before the listener below is
        // registered, so no callback fires for it; this call shows the first list by hand.
        showList("Teachers");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab label itself becomes the type argument, so renaming a tab changes the
                // type the fragment is given.
                showList(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again does nothing, so its list is not rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** Shows the list of the given type, "Teachers" or "Staff". */
    private void showList(String type) {
        Fragment fragment = new TeacherListFragment();
        Bundle args = new Bundle();
        args.putString("taltalix.intent.extra.TYPE", type);
        fragment.setArguments(args);
        // Each call builds a new fragment, and replace() drops the one already in contentFrame, so
        // every tab switch loads its list afresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
