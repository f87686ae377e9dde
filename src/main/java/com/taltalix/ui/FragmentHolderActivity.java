/*
 * Hosts one screen chosen by the string extra "taltalix.intent.extra.frag_tag". onCreate matches
 * that tag case-insensitively against a fixed set of tags. It reuses a fragment already registered
 * under the tag or creates a new one, sets the action bar title, builds the fragment's arguments
 * from other intent extras, and places it in R.id.contentFrame with no transition. Some branches
 * commit and return inside the branch; the rest fall through to one shared commit at the end of
 * the extras block. Back presses, from the device or the toolbar up arrow, go first to attached
 * BackHandler fragments.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.base.ui.BackHandler;
import core.base.ui.BaseActivity;

import butterknife.ButterKnife;

import com.taltalix.Fragment.AdminContactFragment;
import com.taltalix.Fragment.AllTeacherTimeTableFragment;
import com.taltalix.Fragment.AttendanceReportFragment;
import com.taltalix.Fragment.CreateDiaryFragment;
import com.taltalix.Fragment.NewHomeworkFragment;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.Fragment.NewWarningCardFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.Fragment.PreviousNoticeFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.Fragment.StudentAttendanceCalendarFargment;
import com.taltalix.Fragment.StudentLeaveSummaryFragment;
import com.taltalix.Fragment.StudentListFragment;
import com.taltalix.Fragment.TeacherLeaveSummaryFragment;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;

public class FragmentHolderActivity extends BaseActivity {

    /**
     * The layout must contain the view with id contentFrame, which is the container every branch
     * of onCreate replaces into.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment_holder;
    }

    /**
     * Asks the attached fragments in the order getFragments() returns them, and the first
     * BackHandler whose onBackPressed returns true consumes the press and ends the loop. Fragments
     * that are not BackHandlers, or that return false, are passed over. Only when none consumes
     * the press does the inherited back handling run.
     */
    @Override
    public void onBackPressed() {
        boolean backPressHandled = false;
        for (Object fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackHandler
                    && ((BackHandler) fragment).onBackPressed()) {
                backPressHandled = true;
                break;
            }
        }

        if (!backPressHandled) {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The up arrow is shown only when there is a toolbar; its clicks arrive as
        // android.R.id.home in onOptionsItemSelected.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        Fragment fragment;
        Bundle bnd = new Bundle();
        FragmentManager fragmentManager;
        // Starts as null; every branch that reaches the shared commit below assigns it first, and
        // the unmatched case returns before it.
        FragmentTransaction fragmentTransaction = null;
        // Without extras nothing is added, so the content frame stays empty.
        if (getIntent().getExtras() != null) {
            String sFragTag = getIntent().getExtras().getString("taltalix.intent.extra.frag_tag");
            // Read for every tag, but only the PreviousNoticeFragment branch uses it; it is null
            // when the caller did not send it.
            String parentId = getIntent().getExtras().getString("taltalix.intent.extra.PARENT_ID");
            fragmentManager = getSupportFragmentManager();
            // Attendance report: the same reuse-or-create lookup, title, arguments and replace
            // pattern is repeated by each branch below.
            if (sFragTag.equalsIgnoreCase("AttendanceReport")) {
                // findFragmentByTag returns an instance the FragmentManager already holds under
                // this tag, such as one restored after the activity is recreated, so that object
                // is reused instead of a second copy being made.
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new AttendanceReportFragment();
                }
                // With a name extra "X" the title reads "Attendance - X"; without it,
                // AppUtils.formatTitle produces the text.
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.name"))
                    getSupportActionBar().setTitle("Attendance" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.name"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Attendance"));
                // Arguments are set after replace but before the shared commit at the end, so the
                // fragment still has them when it is attached.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, "AttendanceReport");
                // getInt yields 0 when STUDENT_ID is absent, so the fragment then receives 0
                // rather than no key.
                bnd.putInt("taltalix.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("taltalix.intent.extra.STUDENT_ID"));
                bnd.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                fragment.setArguments(bnd);
            } else if (sFragTag.equalsIgnoreCase(PreviousHomeworkFragment.TAG)) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new PreviousHomeworkFragment();
                }
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.name"))
                    getSupportActionBar().setTitle("Homework" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.name"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Homework"));
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, PreviousHomeworkFragment.TAG);
                bnd.putInt("taltalix.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("taltalix.intent.extra.STUDENT_ID"));
                bnd.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                fragment.setArguments(bnd);
            } else if (sFragTag.equalsIgnoreCase("PreviousNoticeFragment")) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                // Gets its own Bundle holding only the parent id read before the branches. This
                // branch commits right here and returns instead of reaching the shared commit.
                Bundle args = new Bundle();
                if (fragment == null) {
                    fragment = new PreviousNoticeFragment();
                }
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.name"))
                    getSupportActionBar().setTitle("Notice" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.name"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, "PreviousNoticeFragment");
                args.putString("taltalix.intent.extra.PARENT_ID", parentId);
                fragment.setArguments(args);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commit();
                return;
            } else if (sFragTag.equalsIgnoreCase(AllTeacherTimeTableFragment.TAG)) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                Bundle args = new Bundle();
                if (fragment == null) {
                    fragment = new AllTeacherTimeTableFragment();
                }
                getSupportActionBar().setTitle(AppUtils.formatTitle("Timetable"));
                // CLASS_ID arrives as a decimal string, such as "12", which becomes int 12. A
                // missing or non-numeric value makes parseInt throw NumberFormatException.
                int classId = Integer.parseInt(getIntent().getExtras().getString("taltalix.intent.extra.CLASS_ID"));
                args.putInt("taltalix.intent.extra.CLASS_ID", classId);
                // USER_TYPE is always "parent" on this path, whatever the caller sent.
                args.putString("taltalix.intent.extra.USER_TYPE", "parent");
                fragment.setArguments(args);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, AllTeacherTimeTableFragment.TAG);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commit();
                return;
            } else if (sFragTag.equalsIgnoreCase(NewNoticeFragmentCoordinator.TAG)) {
                // Notice
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                Bundle args = new Bundle();
                if (fragment == null) {
                    fragment = new NewNoticeFragmentCoordinator();
                }
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Notice" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notices"));


                // getInt gives 0 for an absent CLASS_ID, and the same holds for TEACHER_CLASS_ID
                // below.
                args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getExtras().getInt("taltalix.intent.extra.CLASS_ID"));

                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("taltalix.intent.extra.TEACHER_CLASS_ID"));

                args.putBoolean("taltalix.intent.extra.DATE", true);

                // is_admin and TEACHER_ID are copied only when present, so the fragment can tell a
                // missing value apart from false or null.
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.is_admin")) {
                    args.putBoolean("taltalix.intent.extra.is_admin", getIntent().getExtras().getBoolean("taltalix.intent.extra.is_admin"));
                }

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_ID")) {
                    args.putString("taltalix.intent.extra.TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID"));
                }

                fragment.setArguments(args);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, NewNoticeFragmentCoordinator.TAG);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commit();
                return;
            } else if (sFragTag.equalsIgnoreCase("CreateDiaryFragment")) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new CreateDiaryFragment();
                }
                // String concatenation turns a missing CLASS_NAME into the title "Planner - null".
                getSupportActionBar().setTitle("Planner" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
                fragment.setArguments(getIntent().getExtras());
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, "CreateDiaryFragment");
            } else if (sFragTag.equalsIgnoreCase("AdminNoteFragment")) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new AdminContactFragment();
                }
                getSupportActionBar().setTitle("Admin Note");
                fragmentTransaction = fragmentManager.beginTransaction();
                // The container tag is the lookup tag "AdminNoteFragment", so a later
                // findFragmentByTag(sFragTag) finds this instance.
                fragmentTransaction.replace(R.id.contentFrame, fragment, "AdminNoteFragment");
            } else if (sFragTag.equalsIgnoreCase("StudentLeaveFragment")) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new StudentLeaveSummaryFragment();
                }
                getSupportActionBar().setTitle("Student Leaves");
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, "StudentLeaveFragment");
            } else if (sFragTag.equalsIgnoreCase("TeacherLeaveFragment")) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new TeacherLeaveSummaryFragment();
                }
                getSupportActionBar().setTitle("Teacher Leaves");
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, "TeacherLeaveFragment");
            } else if (sFragTag.equalsIgnoreCase(NewHomeworkFragment.TAG)) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                Bundle args = new Bundle();
                if (fragment == null) {
                    fragment = new NewHomeworkFragment();
                }
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Work" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));


                // Only the teacher class id and the DATE flag are passed; CLASS_ID is not
                // forwarded here, unlike the notice branch.
                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("taltalix.intent.extra.TEACHER_CLASS_ID"));

                args.putBoolean("taltalix.intent.extra.DATE", true);

                fragment.setArguments(args);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, NewHomeworkFragment.TAG);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commit();
                return;
            } else if (sFragTag.equalsIgnoreCase(NewNoticeFragmentCoordinator.TAG)) {
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                Bundle args = new Bundle();
                if (fragment == null) {
                    fragment = new NewNoticeFragmentCoordinator();
                }
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Notice" + " - " + getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));


                args.putInt("taltalix.intent.extra.CLASS_ID", getIntent().getExtras().getInt("taltalix.intent.extra.CLASS_ID"));

                args.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("taltalix.intent.extra.TEACHER_CLASS_ID"));

                args.putBoolean("taltalix.intent.extra.DATE", true);

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.is_admin")) {
                    args.putBoolean("taltalix.intent.extra.is_admin", getIntent().getExtras().getBoolean("taltalix.intent.extra.is_admin"));
                }

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_ID")) {
                    args.putString("taltalix.intent.extra.TEACHER_ID", getIntent().getExtras().getString("taltalix.intent.extra.TEACHER_ID"));
                }

                fragment.setArguments(args);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, NewNoticeFragmentCoordinator.TAG);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commit();
                return;
            } else if (sFragTag.equalsIgnoreCase(PreviousWarningCardFragment.TAG)) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("taltalix.intent.extra.card_type")) {
                        String cardType = getIntent().getExtras().getString("taltalix.intent.extra.card_type");
                        if (cardType.equalsIgnoreCase("W")) {
                            getSupportActionBar().setTitle("Warning Cards");
                        } else {
                            getSupportActionBar().setTitle("Appreciation Cards");
                        }
                    }
                }
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new PreviousWarningCardFragment();
                }
                // The full extras bundle, card_type included, becomes the fragment's arguments.
                fragment.setArguments(getIntent().getExtras());
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, PreviousWarningCardFragment.TAG);
            } else if (sFragTag.equalsIgnoreCase(StudentAttendanceCalendarFargment.TAG)) {
                // The name extra alone becomes the title, with no prefix; otherwise the title is
                // "Student Attendance".
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.name"))
                    getSupportActionBar().setTitle(getIntent().getExtras().getString("taltalix.intent.extra.name"));
                else
                    getSupportActionBar().setTitle("Student Attendance");
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new StudentAttendanceCalendarFargment();
                }
                fragment.setArguments(getIntent().getExtras());
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, StudentAttendanceCalendarFargment.TAG);
            } else if (sFragTag.equalsIgnoreCase(NewWarningCardFragment.TAG)) {
                // The title is always "Warning Cards" here, regardless of any card_type extra, and
                // the full extras go to the fragment.
                getSupportActionBar().setTitle("Warning Cards");
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new NewWarningCardFragment();
                }
                fragment.setArguments(getIntent().getExtras());
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, NewWarningCardFragment.TAG);
            } else if (sFragTag.equalsIgnoreCase(StudentListFragment.TAG)) {
                // Fixed title; the fragment reads everything it needs from the full extras bundle.
                getSupportActionBar().setTitle("Student List");
                fragment = fragmentManager.findFragmentByTag(sFragTag);
                if (fragment == null) {
                    fragment = new StudentListFragment();
                }
                fragment.setArguments(getIntent().getExtras());
                fragmentTransaction = fragmentManager.beginTransaction();
                // Added under StudentListFragment.TAG, so a lookup by sFragTag finds it.
                fragmentTransaction.replace(R.id.contentFrame, fragment, StudentListFragment.TAG);
            } else {
                // An unrecognised tag returns before any transaction, so the frame stays empty
                // under whatever title the action bar already had.
                return;
            }

            // Shared commit for the branches that did not commit and return themselves;
            // TRANSIT_NONE shows the fragment without animation.
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }

    }

    /**
     * The toolbar up arrow is routed through onBackPressed, so BackHandler fragments get the same
     * chance to consume it as a device back press; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
