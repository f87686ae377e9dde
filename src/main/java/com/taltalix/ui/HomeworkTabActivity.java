/*
 * Hosts the homework screen for one class. It shows a tab strip whose selection swaps a homework
 * fragment into the pagerNew container, while the ViewPager stays hidden. The user type read from
 * AppPreferences decides the layout: type 1 gets one hidden tab and only the previous-homework
 * list in admin mode, and any other type gets CREATE and PREVIOUS tabs. onCreate shows the first
 * fragment, and later tab picks go through loadTabFragment. Both copy intent extras into the
 * shared args bundle, which showFragment attaches before committing. Back presses are offered to
 * the attached fragments first.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.taltalix.Fragment.NewHomeworkFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.R;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;

import core.base.ui.BaseActivity;
import core.base.fragment.BaseFragment;

public class HomeworkTabActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.pagerNew)
    LinearLayout mPager;
    /**
     * Arguments for the next fragment. onCreate and loadTabFragment replace it with a fresh bundle
     * before each build, and showFragment always attaches this bundle, whatever the fragment
     * already carried.
     */
    Bundle args = new Bundle();
    HomeworkTabPagerAdapter pagerAdapter;
    /**
     * Taken from the TEACHER_ID extra in onCreate. It stays null when the intent lacks that extra,
     * and the null is passed on to the previous-homework fragment.
     */
    private String teacherId;

    /**
     * Builds the fragment for a selected tab and shows it. For user type 1 the position is ignored
     * and the admin list is built. Otherwise position 0 builds the create form and 1 the previous
     * list, and any other position returns without changing the screen.
     */
    private void loadTabFragment(int position) {
        Fragment newFragment;
        args = new Bundle();
        if (AppPreferences.getUserTypeId(this) == 1) {
            newFragment = new PreviousHomeworkFragment();
            args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
            args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
            args.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
            // Reads straight from getExtras(), so this branch expects the intent to carry extras;
            // a missing SUBID gives 0.
            args.putInt("taltalix.intent.extra.SUBID", getIntent().getExtras().getInt("taltalix.intent.extra.SUBID"));
            args.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
            args.putBoolean("taltalix.intent.extra.is_admin", true);
        } else {
            switch (position) {
                case 0:
                    newFragment = new NewHomeworkFragment();
                    args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                    // DATE defaults to true when the extra is absent, while missing IDs default to
                    // -1. For example, an intent with only CLASS_ID gives TEACHER_CLASS_ID -1 and
                    // DATE true.
                    args.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", true));
                    break;
                case 1:
                    newFragment = new PreviousHomeworkFragment();
                    args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                    args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
                    args.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                    args.putInt("taltalix.intent.extra.SUBID", getIntent().getIntExtra("taltalix.intent.extra.SUBID", 0));

                    break;
                default:
                    return;
            }
        }

        // showFragment sets the same args bundle again, so this call and that one agree.
        newFragment.setArguments(args);
        showFragment(newFragment);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tab_homework;
    }

    /**
     * Replaces whatever is in the pagerNew container with the given fragment. It sets the args
     * field as the fragment's arguments, overriding any the caller set, so callers must fill args
     * before calling. commit() is asynchronous, so the swap runs later on the main thread.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pagerNew, fragment);
        fragment.setArguments(args);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Asks each attached BaseFragment in list order. The first that returns true consumes the
        // back press; if none does, the activity's default back handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                handled = ((BaseFragment) fragment).onBackPressed();
                if (handled)
                    break;
            }
        }

        if (!handled)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fills tabLayout, viewPager and mPager through HomeworkTabActivity_ViewBinding; those
        // fields are null before this call.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        if (getIntent().hasExtra("taltalix.intent.extra.TEACHER_ID")) {
            teacherId = getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID");
        }
        // The title is "Work - " plus the class name, e.g. CLASS_NAME "Math" gives "Work - Math";
        // without the extra the formatted plain "Work" is used.
        if (getIntent().hasExtra("taltalix.intent.extra.CLASS_NAME"))
            getSupportActionBar().setTitle("Work - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
        else
            getSupportActionBar().setTitle(AppUtils.formatTitle("Work"));
        // Type 1 gets a single blank tab, hidden and with a transparent indicator, so no tab can
        // be picked and the admin list is the only view.
        if (AppPreferences.getUserTypeId(this) == 1) {
            tabLayout.addTab(tabLayout.newTab().setText(""));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("CREATE"));
            tabLayout.addTab(tabLayout.newTab().setText("PREVIOUS"));
        }

        Fragment newFragment;
        // The first fragment is built here rather than by a tab callback: the admin list for type
        // 1, otherwise the create form that matches tab 0.
        if (AppPreferences.getUserTypeId(this) == 1) {
            args = new Bundle();
            newFragment = new PreviousHomeworkFragment();
            // Without extras the fragment gets the empty bundle.
            if (getIntent().getExtras() != null) {
                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
                args.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                args.putInt("taltalix.intent.extra.SUBID", getIntent().getExtras().getInt("taltalix.intent.extra.SUBID"));
                args.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
                args.putBoolean("taltalix.intent.extra.is_admin", true);
                newFragment.setArguments(args);
            }
        } else {
            args = new Bundle();
            newFragment = new NewHomeworkFragment();
            // When the intent has no extras the bundle stays empty, yet showFragment still
            // attaches it.
            if (getIntent().getExtras() != null) {
                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                args.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", true));
                newFragment.setArguments(args);
            }
        }

        showFragment(newFragment);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Fragments are placed in the pagerNew container, so it is made visible and the ViewPager
        // is hidden.
        mPager.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        // Attached after the tabs are added, so adding them does not call loadTabFragment. Each
        // later selection builds a new fragment, while reselecting the current tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so fragments get the same chance to
        // consume it as they do for the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Acts only when an adapter exists and ViewDetailsActivity has raised refreshNeeded. It
        // then builds a new adapter, moves to page 1 (the previous list for users other than type
        // 1) and clears the flag so the rebuild happens once.
        if (pagerAdapter != null) {
            if (ViewDetailsActivity.refreshNeeded) {
                pagerAdapter = new HomeworkTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(1);
                ViewDetailsActivity.refreshNeeded = false;
            }
        }
    }

    /**
     * Pager adapter that builds the same fragments as loadTabFragment, one per tab position.
     * getCount returns the tab count passed to the constructor.
     */
    public class HomeworkTabPagerAdapter extends FragmentPagerAdapter {
        int tabCount;

        //Constructor to the class
        public HomeworkTabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            //Initializing tab count
            this.tabCount = tabCount;

        }

        // Builds the fragment shown for the given tab position
        @Override
        public Fragment getItem(int position) {
            Fragment newFragment;

            // Keys go into the activity's args field, which this method does not reset, so the
            // bundle also holds keys from earlier builds.
            if (AppPreferences.getUserTypeId(HomeworkTabActivity.this) == 1) {
                newFragment = new PreviousHomeworkFragment();
                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
                args.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                args.putInt("taltalix.intent.extra.SUBID", getIntent().getExtras().getInt("taltalix.intent.extra.SUBID"));
                args.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
                args.putBoolean("taltalix.intent.extra.is_admin", true);
            } else {
                switch (position) {
                    case 0:
                        newFragment = new NewHomeworkFragment();
                        args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                        args.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", true));
                        break;
                    case 1:
                        newFragment = new PreviousHomeworkFragment();
                        args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));
                        args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
                        args.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                        args.putInt("taltalix.intent.extra.SUBID", getIntent().getExtras().getInt("taltalix.intent.extra.SUBID"));
                        break;
                    default:
                        // Positions past 1 give null. With the two tabs added in onCreate, the
                        // adapter is built with a count of 2, so only positions 0 and 1 are
                        // requested.
                        return null;
                }
            }

            newFragment.setArguments(args);
            return newFragment;
        }

        // Number of tabs
        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
