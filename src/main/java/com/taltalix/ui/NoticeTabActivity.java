/*
 * Hosts the announcements screen in one of two modes: a single list of earlier notices, or a
 * two-tab Create/Previous layout. The mode is chosen by the same test each time it is checked:
 * user type id 1 with no IS_TEACHER_DASHBORAD intent extra gives the single-list mode. onCreate
 * sets the title, builds the tabs, copies intent extras into the shared fragmentArgs Bundle and
 * puts the first fragment into the pagerNew container through showFragment. Later tab taps go
 * through loadTabFragment, which rebuilds the Bundle and replaces that fragment. Back presses are
 * offered to hosted BackHandler fragments before default handling.
 */
package com.taltalix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.Fragment.PreviousNoticeFragment;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.AppPreferences;

import java.util.List;

import core.base.ui.BackHandler;
import core.base.ui.BaseActivity;

/**
 * Every check of user type id 1 plus the absent IS_TEACHER_DASHBORAD extra (in onCreate twice, in
 * loadTabFragment and in TabPagerAdapter.getItem) must stay identical, or the tabs shown and the
 * fragments loaded would disagree.
 */
public class NoticeTabActivity extends BaseActivity {

    /**
     * Container whose content showFragment replaces. It is the visible host for notice fragments
     * while viewPager stays hidden.
     */
    @BindView(R.id.pagerNew)
    LinearLayout mPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * Hidden in onCreate; it only gets an adapter when onResume rebuilds one.
     */
    @BindView(R.id.pager)
    ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Shared with showFragment, which attaches this object to every fragment it shows.
     * loadTabFragment swaps in a fresh Bundle first so keys from the previous tab, such as SUBID,
     * do not carry over.
     */
    Bundle fragmentArgs = new Bundle();
    /**
     * Stays empty unless the intent's extra_activity_from equals AdminTeacher or
     * AdminTeacherNotice, ignoring case. A non-empty value makes the single-list branch forward
     * the teacher id extras.
     */
    private String activityFrom = "";

    @Override
    protected int getLayoutResId() {
        // Layout supplied through the BaseActivity hook. It must contain the pagerNew, tab_layout
        // and pager views, because the binding requires all three.
        return R.layout.activity_tab_homework;
    }

    /**
     * Replaces whatever is in pagerNew, so only one notice fragment sits in the container at a
     * time. The commit is queued, not run at once, and committing after the state is saved would
     * throw.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pagerNew, fragment);
        // Callers already set this same Bundle on the fragment, so this call only matters when the
        // intent had no extras. In that case the fragment receives the empty or stale
        // fragmentArgs.
        fragment.setArguments(fragmentArgs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        // Starts false, so the default back behaviour runs when no fragment implements BackHandler
        // or none of them consumes the press.
        boolean backPressed = false;
        // The first fragment that handles the back press consumes it.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragList) {
            if (frag instanceof BackHandler) {
                backPressed = ((BackHandler) frag).onBackPressed();
                if (backPressed) {
                    break;
                }
            }
        }

        if (!backPressed) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before tabLayout, mPager or viewPager are touched below; until then those
        // fields are null.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            // Replaced straight after by the Announcements title below.
            getSupportActionBar().setTitle("Messages");


        }
        // For example, a CLASS_NAME of 7A gives the title "Announcements - 7A". Without the extra,
        // the plain word goes through AppUtils.formatTitle.
        if (getIntent().hasExtra("taltalix.intent.extra.CLASS_NAME")) {
            getSupportActionBar().setTitle("Announcements - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
        } else {
            getSupportActionBar().setTitle(AppUtils.formatTitle("Announcements"));
        }

        // In single-list mode one untitled tab is added and the whole TabLayout is hidden, so no
        // tab choice is offered and position 0 is the only one.
        if (AppPreferences.getUserTypeId(NoticeTabActivity.this) == 1 && !getIntent().hasExtra("taltalix.intent.extra.IS_TEACHER_DASHBORAD")) {
            tabLayout.addTab(tabLayout.newTab().setText(""));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            tabLayout.setVisibility(View.GONE);

        } else {

            // The order of these tabs fixes the positions used in loadTabFragment and in
            // TabPagerAdapter.getItem. If you reorder them, change both switches.
            tabLayout.addTab(tabLayout.newTab().setText("Create"));
            tabLayout.addTab(tabLayout.newTab().setText("Previous"));

        }

        // Selected and unselected text share one colour, so the chosen tab is not marked by text
        // colour.
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);

        // Any other value of extra_activity_from leaves activityFrom empty, which turns off the
        // teacher id forwarding below.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_activity_from")) {
            if (getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacher") || getIntent().getExtras()
                    .getString("extra_activity_from")
                    .equalsIgnoreCase("AdminTeacherNotice")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }
        }


        if (AppPreferences.getUserTypeId(NoticeTabActivity.this) == 1 && !getIntent().hasExtra("taltalix.intent.extra.IS_TEACHER_DASHBORAD")) {
            PreviousNoticeFragment previousNoticeFragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                // Int ids are copied only when present, so a fragment can tell a missing key from
                // a real value. The -1 default is never used here because the key was just
                // checked.
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));

                fragmentArgs.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));

                fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                // Always true in this branch; the tab-mode Previous fragment never receives it.
                fragmentArgs.putBoolean("taltalix.intent.extra.is_admin", true);

                // Teacher ids are forwarded only for the two accepted activityFrom values. The
                // extra_activity_from flag is set for AdminTeacherNotice alone.
                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice"))
                        fragmentArgs.putBoolean("extra_activity_from", true);
                    fragmentArgs.putString("taltalix.intent.extra.TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID"));
                    fragmentArgs.putString("taltalix.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.USer_TEACHER_ID"));
                }
                previousNoticeFragment.setArguments(fragmentArgs);
            }
            showFragment(previousNoticeFragment);

        } else {
            // Tab mode starts on Create because TabLayout selects the first added tab, which is
            // position 0.
            NewNoticeFragmentCoordinator newNoticeFragment = new NewNoticeFragmentCoordinator();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.SUBID"))
                    fragmentArgs.putString("taltalix.intent.extra.SUBID", getIntent().getExtras().getString("taltalix.intent.extra.SUBID"));
                // The push-notification flag is copied only when the intent carries it, under the
                // key held in AppUtils.pushNotification.
                if (getIntent().getExtras().containsKey(AppUtils.pushNotification))
                    fragmentArgs.putBoolean(AppUtils.pushNotification, getIntent().getBooleanExtra(AppUtils.pushNotification, false));
                newNoticeFragment.setArguments(fragmentArgs);

            }
            showFragment(newNoticeFragment);

        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mPager.setVisibility(View.VISIBLE);
        // Fragments are shown through pagerNew, so the ViewPager is kept out of the layout.
        viewPager.setVisibility(View.GONE);


        // Registered after the tabs are added, so the automatic selection of the first tab does
        // not fire it. That is why onCreate shows the first fragment itself. Tapping the current
        // tab again does nothing, so it is not reloaded.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadTabFragment(tab.getPosition());
            }
        });


    }


    /**
     * Builds a new fragment for the tapped position and hands it to showFragment. In single-list
     * mode pos is ignored and a PreviousNoticeFragment is always rebuilt. In tab mode, 0 gives
     * Create and 1 gives Previous with APPROVAL_STATUS set.
     */
    private void loadTabFragment(int pos) {
        // A fresh Bundle. Without it, a Previous tab opened after Create would also receive SUBID
        // and the push flag.
        fragmentArgs = new Bundle();
        Fragment fragment;
        if (AppPreferences.getUserTypeId(NoticeTabActivity.this) == 1 && !getIntent().hasExtra("taltalix.intent.extra.IS_TEACHER_DASHBORAD")) {

            fragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                    fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));

                fragmentArgs.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));

                fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                fragmentArgs.putBoolean("taltalix.intent.extra.is_admin", true);

                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice"))
                        fragmentArgs.putBoolean("extra_activity_from", true);
                    fragmentArgs.putString("taltalix.intent.extra.TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID"));
                    fragmentArgs.putString("taltalix.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.USer_TEACHER_ID"));

                }

                fragment.setArguments(fragmentArgs);
            }

        } else {
            switch (pos) {
                case 1:
                    // Unlike the single-list list, this one gets no CLASS_ID, CLASS_NAME or
                    // is_admin, only the class id, date and approval flag.
                    fragment = new PreviousNoticeFragment();
                    if (getIntent().getExtras() != null) {

                        if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                            fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                        fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                        fragmentArgs.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", true);

                        fragment.setArguments(fragmentArgs);
                    }

                    break;
                case 0:
                    fragment = new NewNoticeFragmentCoordinator();
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                            fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                        fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                        if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                            fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));

                        if (getIntent().getExtras().containsKey("taltalix.intent.extra.SUBID"))
                            fragmentArgs.putString("taltalix.intent.extra.SUBID", getIntent().getExtras().getString("taltalix.intent.extra.SUBID"));

                        if (getIntent().getExtras().containsKey(AppUtils.pushNotification))
                            fragmentArgs.putBoolean(AppUtils.pushNotification, getIntent().getBooleanExtra(AppUtils.pushNotification, false));
                        fragment.setArguments(fragmentArgs);
                    }

                    break;

                default:
                    // Leaves the current fragment in place. The return is also needed because
                    // fragment would otherwise not be definitely assigned at showFragment.
                    return;
            }
        }
        showFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so hosted BackHandler fragments get
            // the first chance to consume it.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewDetailsActivity.refreshNeeded is a static flag shared with that activity. It is
        // cleared after one rebuild, so each request causes only one rebuild.
        if (pagerAdapter != null && ViewDetailsActivity.refreshNeeded) {

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(pagerAdapter);
            // Position 1 is Previous in tab mode. In single-list mode tabCount is 1, so the only
            // page is 0.
            viewPager.setCurrentItem(1);
            ViewDetailsActivity.refreshNeeded = false;
        }
    }

    /**
     * Builds the same fragments and arguments as loadTabFragment, per position. Each getItem call
     * fills its own local Bundle, which shadows the activity field, so pages never share
     * arguments.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Taken from the tab count when the adapter is built: 1 in single-list mode, 2 in tab
         * mode.
         */
        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle fragmentArgs = new Bundle();
            // In single-list mode every position returns a PreviousNoticeFragment.
            if (AppPreferences.getUserTypeId(NoticeTabActivity.this) == 1 && !getIntent()
                    .hasExtra("taltalix.intent.extra.IS_TEACHER_DASHBORAD")) {

                PreviousNoticeFragment previousNoticeFragment = new PreviousNoticeFragment();
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                        fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                    fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                    if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                        fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));

                    fragmentArgs.putString("taltalix.intent.extra.CLASS_NAME", getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));

                    fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                    fragmentArgs.putBoolean("taltalix.intent.extra.is_admin", true);

                    if (!TextUtils.isEmpty(activityFrom)) {
                        if (activityFrom.equalsIgnoreCase("AdminTeacherNotice"))
                            fragmentArgs.putBoolean("extra_activity_from", true);
                        fragmentArgs
                                .putString("taltalix.intent.extra.TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID"));
                        fragmentArgs.putString("taltalix.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.USer_TEACHER_ID"));
                    }
                    previousNoticeFragment.setArguments(fragmentArgs);
                }

                return previousNoticeFragment;
            } else {

                switch (position) {
                    case 0:
                        NewNoticeFragmentCoordinator newNoticeFragment = new NewNoticeFragmentCoordinator();
                        if (getIntent().getExtras() != null) {
                            if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                                fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                            fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                            if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID"))
                                fragmentArgs.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", -1));

                            if (getIntent().getExtras().containsKey("taltalix.intent.extra.SUBID"))
                                fragmentArgs.putString("taltalix.intent.extra.SUBID", getIntent().getExtras().getString("taltalix.intent.extra.SUBID"));

                            if (getIntent().getExtras().containsKey(AppUtils.pushNotification))
                                fragmentArgs.putBoolean(AppUtils.pushNotification, getIntent().getBooleanExtra(AppUtils.pushNotification, false));

                            newNoticeFragment.setArguments(fragmentArgs);
                        }
                        return newNoticeFragment;

                    case 1:
                        PreviousNoticeFragment previousNoticeFragment = new PreviousNoticeFragment();
                        if (getIntent().getExtras() != null) {
                            if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID"))
                                fragmentArgs.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("taltalix.intent.extra.TEACHER_CLASS_ID", -1));

                            fragmentArgs.putBoolean("taltalix.intent.extra.DATE", getIntent().getBooleanExtra("taltalix.intent.extra.DATE", false));

                            fragmentArgs.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", true);
                            previousNoticeFragment.setArguments(fragmentArgs);
                        }
                        return previousNoticeFragment;


                    default:
                        // getCount limits positions to 0 through tabCount - 1. With at most two
                        // tabs, this case is not reached.
                        return null;
                }

            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
