/*
 * Builds a marks table from a JSON test-result string passed in the fragment arguments, all within
 * a single onCreateView pass. The arguments decide how the JSON is read: parent sources send a
 * wrapper object holding ListOfAllTest, and other sources send a bare array. They also decide
 * which of two layouts is built: a per-student table of obtained, highest and total marks with
 * rank, or a class summary table of average, maximum, lowest and highest marks. The class, subject
 * and type arguments are kept in fields so that row click listeners can pass them on to
 * AddTestActivity or TestDetailActivity. An empty result string or an empty list shows the
 * no-record layout instead.
 */
package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import core.base.fragment.BaseFragment;

import com.taltalix.R;
import com.taltalix.ui.AddTestActivity;
import com.taltalix.ui.TestDetailActivity;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Shows one subject's tests as rows of a TableLayout. Rows are added in the same order as the
 * items of the JSON array, with one header row first.
 */
public class TestSubjectDetailFragment extends BaseFragment {
    /**
     * Header image, tinted in onCreateView with a colour filter on its own copy of the drawable.
     */
    @BindView(R.id.imgHW)
    ImageView mImgHW;
    /**
     * Empty-state container. It is hidden once a non-empty result string arrives and shown again
     * if the parsed list turns out to be empty.
     */
    @BindView(R.id.layoutNoRecord)
    RelativeLayout mLayoutNoRecord;
    /**
     * Message shown inside the empty-state container. Its text is set before any data is read, so
     * it is ready whichever empty path is taken.
     */
    @BindView(R.id.txt_empty)
    TextView mTxtEmpty;
    /**
     * Only testType starts as ""; the other four stay null until the arguments are read. Each of
     * them can still be null afterwards if its key is absent. The click listeners read these
     * fields when tapped, not when they are created, so they see the values read in onCreateView.
     */
    private String subjectId, subjectName, classId, className, testType = "";

    /**
     * Reads the arguments, parses the result JSON and fills the table in one pass. When a table
     * with at least one test is built, the method returns the root view early. Every other path
     * falls through and makes the empty-state layout visible.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.content_test_in_tabular_form, container, false);
        // Binds the @BindView fields to rootView. The image and empty-state views below are used
        // right after this, so the call must come first.
        bindViews(rootView);
        // A drawable from getConstantState().newDrawable() shares state with other users of the
        // same resource. mutate() gives this copy its own state, so the colour filter set next
        // tints only this image and not every other place that uses the performance drawable.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.performance).getConstantState().newDrawable().mutate();
        // MULTIPLY mode combines the filter colour with the drawable's own pixels, so dark and
        // transparent areas stay dark or transparent and only the light areas take on the tint.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FC4C02"), PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(drawable);
        mTxtEmpty.setText("Test details not found.");
        if (getArguments() != null) {
            // Raw JSON text of the results. Its shape depends on the source value read on the next
            // line.
            final String TEST_RESULT = getArguments().getString(AppUtils.EXTRA_CLASS_RESULTS);
            String whichform = getArguments().getString("extra_activity_from");
            subjectId = getArguments().getString("taltalix.intent.extra.SUBID");
            classId = getArguments().getString("taltalix.intent.extra.CLASS_ID");
            className = getArguments().getString("taltalix.intent.extra.CLASS_NAME");
            subjectName = getArguments().getString("taltalix.intent.extra.SUBJECT");
            testType = getArguments().getString("taltalix.intent.extra.TYPE");

            // Every header, test and summary row built below is appended to this table.
            TableLayout stk = (TableLayout) rootView.findViewById(R.id.tableLayout1);
            // An empty or null result string skips parsing completely and goes straight to the
            // empty state.
            if (!TextUtils.isEmpty(TEST_RESULT)) {
                mLayoutNoRecord.setVisibility(View.GONE);
                JsonArray data = new JsonArray();
                JsonObject object = new JsonObject();
                // Both parent sources send a wrapper object, and its ListOfAllTest array holds the
                // tests. The wrapper is kept in object so that the Term summary row can later read
                // the overall ObtainedMarks, Percentage and TotalMarks from it. For every other
                // source, object stays a new, empty JsonObject, so its has() checks later return
                // false.
                if (whichform.equalsIgnoreCase("ParentPerformance") || whichform.equalsIgnoreCase("ParentPerformance_1")) {
                    object = AppUtils.parseJsonObject(TEST_RESULT);
                    data = object.getAsJsonArray("ListOfAllTest");
                } else {
                    data = AppUtils.toJsonArray(TEST_RESULT);
                }
                // Java binds && tighter than ||, so this reads (user type not 1 AND source not
                // TeacherPerformance or TestAdmin) OR source is ParentPerformance. A ParentPerformance source
                // therefore always gets the per-student table, whatever the user type. Adding
                // brackets would change which users see which table.
                if (AppPreferences.getUserTypeId(getActivity()) != 1 && !whichform.equalsIgnoreCase("TeacherPerformance") && !whichform.equalsIgnoreCase("TestAdmin") || whichform.equalsIgnoreCase("ParentPerformance")) {
                    // An empty array builds no header and does not return early, so control
                    // reaches the code that shows the empty state.
                    if (data.size() > 0) {
                        // The header uses the same table_row layout as the data rows, so its
                        // columns line up with theirs. Only the TableRow found by id inside the
                        // inflated view is added to the table.
                        View tableHeader = View.inflate(getActivity(), R.layout.table_row, null);
                        TableRow row = (TableRow) tableHeader.findViewById(R.id.row);
                        TextView textView1 = (TextView) tableHeader.findViewById(R.id.text1);
                        TextView textView2 = (TextView) tableHeader.findViewById(R.id.text2);
                        TextView textView3 = (TextView) tableHeader.findViewById(R.id.text3);
                        TextView textView4 = (TextView) tableHeader.findViewById(R.id.text4);
                        TextView textView5 = (TextView) tableHeader.findViewById(R.id.text5);
                        TextView textView6 = (TextView) tableHeader.findViewById(R.id.text6);
                        // Column 7 is not used in this table. It is hidden in the header and in
                        // each row alike.
                        TextView diff = (TextView) tableHeader.findViewById(R.id.text7);
                        diff.setVisibility(View.GONE);
                        textView1.setText("Test Date");
                        textView1.setTypeface(null, Typeface.BOLD);
                        // For Term tests the date column is hidden and the name column is headed
                        // Subject instead of Test Name. The same Term check hides text1 in every
                        // data row.
                        if (!TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("Term")) {
                            textView2.setText("Subject");
                            textView1.setVisibility(View.GONE);
                        } else textView2.setText("Test Name");
                        textView2.setTypeface(null, Typeface.BOLD);
                        textView3.setText("Marks Obt.");
                        textView3.setTypeface(null, Typeface.BOLD);
                        textView4.setText("Highest Marks");
                        textView4.setTypeface(null, Typeface.BOLD);
                        // User type 2 does not see the Highest Marks or Rank columns. Each data
                        // row and the summary row repeat the same check, so hidden cells stay
                        // hidden and the columns stay aligned.
                        if (AppPreferences.getUserTypeId(getActivity()) == 2) {
                            textView4.setVisibility(View.GONE);
                        } else {
                            textView4.setVisibility(View.VISIBLE);
                        }
                        textView5.setText("Rank");
                        if (AppPreferences.getUserTypeId(getActivity()) == 2) {
                            textView5.setVisibility(View.GONE);
                        }
                        textView5.setTypeface(null, Typeface.BOLD);
                        textView6.setText("Total Marks");
                        textView6.setTypeface(null, Typeface.BOLD);
                        stk.addView(row);
                        // Running sums used only by the Term summary row. Only items with IsGrade
                        // false add to them. For example, two tests of 40/50 and 35/50 give an
                        // obtained sum of 75 and a total of 100.
                        double totalObtainedMarksForAverage = 0, totalTestMarksForAverage = 0;
                        for (int outer = 0; outer < data.size(); outer++) {
                            View tableRow = View.inflate(getActivity(), R.layout.table_row, null);
                            final JsonObject testItem = data.get(outer).getAsJsonObject();
                            TableRow row1 = (TableRow) tableRow.findViewById(R.id.row);
                            TextView text1 = (TextView) tableRow.findViewById(R.id.text1);
                            if (!testItem.get("IsGrade").getAsBoolean()) {
                                // TotalMarks and ObtainedMarks arrive as strings and are parsed
                                // with Double.parseDouble. Any value that is not numeric throws
                                // NumberFormatException, and onCreateView stops there.
                                totalTestMarksForAverage = totalTestMarksForAverage + Double.parseDouble(testItem.get("TotalMarks").getAsString());
                                if (testItem.get("ObtainedMarks").getAsString().equalsIgnoreCase("-1")) {
                                    totalObtainedMarksForAverage = 0;
                                } else {
                                    totalObtainedMarksForAverage = totalObtainedMarksForAverage + Double.parseDouble(testItem.get("ObtainedMarks").getAsString());

                                }
                            }

                            // Hides this row's date cell to match the Term header, which has no
                            // Test Date column.
                            if (!TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("Term"))
                                text1.setVisibility(View.GONE);
                            TextView text2 = (TextView) tableRow.findViewById(R.id.text2);
                            TextView text3 = (TextView) tableRow.findViewById(R.id.text3);
                            TextView text4 = (TextView) tableRow.findViewById(R.id.text4);
                            // Hides this row's highest-mark cell to match the header for user type
                            // 2.
                            text4.setVisibility(AppPreferences.getUserTypeId(getActivity()) == 2 ? View.GONE : View.VISIBLE);
                            TextView text5 = (TextView) tableRow.findViewById(R.id.text5);
                            if (AppPreferences.getUserTypeId(getActivity()) == 2) {
                                text5.setVisibility(View.GONE);
                            }
                            TextView text6 = (TextView) tableRow.findViewById(R.id.text6);
                            TextView d = (TextView) tableRow.findViewById(R.id.text7);
                            d.setVisibility(View.GONE);
                            // All whitespace is stripped from DateOfTest before it is parsed as
                            // MM/dd/yyyy. The date is then written back as a short month name, day
                            // and year.
                            String strDate = DateUtils.formatDate("MMM dd, yyyy",
                                    DateUtils.parseDate("MM/dd/yyyy", testItem.get("DateOfTest").getAsString().replaceAll("\\s+", "")).getTime());
                            row1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppPreferences.getUserTypeId(getActivity());
                                }
                            });

                            text1.setText(strDate);
                            text1.setTypeface(Typeface.DEFAULT_BOLD);
                            // The title is underlined and followed by a period, using HTML that
                            // Html.fromHtml turns into styled text.
                            String str = "<u>" + testItem.get("TestTitle").getAsString() + "</u>.";
                            text2.setGravity(Gravity.CENTER_HORIZONTAL);
                            text2.setText(Html.fromHtml(str));
                            // A test whose IsFinalize is false gets a yellow background on every
                            // visible cell. A finalized test gets the bordered drawable. If the
                            // key is absent, the cells keep their layout defaults.
                            if (testItem.has("IsFinalize")) {
                                if (!testItem.get("IsFinalize").getAsBoolean()) {
                                    text1.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    text2.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    text6.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    text4.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    text3.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    text5.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));

                                } else {
                                    text1.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    text2.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    text6.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    text4.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    text3.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    text5.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                }
                            }
                            // A test with a JSON-null HighestMarks is not added to the table. Its
                            // marks have already been added to the Term sums above, so it still
                            // counts in the summary row.
                            if (testItem.get("HighestMarks").isJsonNull())
                                continue;

                            String obtainMark = testItem.get("ObtainedMarks").getAsString();
                            // An ObtainedMarks of -1 is shown as Ab rather than as a number.
                            if (obtainMark.equalsIgnoreCase("-1")) {
                                obtainMark = "Ab";
                            }
                            text3.setText(obtainMark);
                            text3.setTextColor(Color.BLACK);
                            text3.setGravity(Gravity.CENTER_HORIZONTAL);
                            // TotalMarks, HighestMarks and Rank are shown exactly as the server
                            // sends them as strings, with no rounding or formatting.
                            text6.setText(testItem.get("TotalMarks").getAsString());
                            text6.setGravity(Gravity.CENTER_HORIZONTAL);
                            text4.setText(testItem.get("HighestMarks").getAsString());
                            text4.setGravity(Gravity.CENTER_HORIZONTAL);
                            text5.setText(testItem.get("Rank").getAsString());
                            text5.setGravity(Gravity.CENTER_HORIZONTAL);
                            // The row is added only after every cell is filled, so a row that hits
                            // the continue above never appears.
                            stk.addView(row1);
                        }
                        // The Term summary row is added only once, after all test rows. Its text
                        // is taken from the wrapper object's ObtainedMarks, Percentage and
                        // TotalMarks where it has them (a source other than a parent's leaves it
                        // empty), and each of those overwrites the locally summed text set just
                        // before it.
                        if (!TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("Term")) {
                            // The summary row reuses table_row, so its obtained and total cells
                            // sit under the Marks Obt. and Total Marks columns.
                            View tableRow = View.inflate(getActivity(), R.layout.table_row, null);

                            TableRow row1 = (TableRow) tableRow.findViewById(R.id.row);
                            TextView text4 = (TextView) tableRow.findViewById(R.id.text4);
                            if (AppPreferences.getUserTypeId(getActivity()) == 2) {
                                text4.setVisibility(View.GONE);
                            } else text4.setVisibility(View.VISIBLE);
                            TextView text5 = (TextView) tableRow.findViewById(R.id.text5);
                            if (AppPreferences.getUserTypeId(getActivity()) == 2) {
                                text5.setVisibility(View.GONE);
                            }
                            TextView text7 = (TextView) tableRow.findViewById(R.id.text7);
                            text7.setVisibility(View.GONE);
                            TextView text1 = (TextView) tableRow.findViewById(R.id.text1);
                            // The date and spare columns are hidden here just as they are in the
                            // Term header.
                            text1.setVisibility(View.GONE);
                            TextView text3 = (TextView) tableRow.findViewById(R.id.text3);
                            TextView text6 = (TextView) tableRow.findViewById(R.id.text6);
                            // The locally summed percentage is obtained divided by total times
                            // 100. For example, 75 / 100 * 100 gives 75.0. With no non-grade rows
                            // the division is 0/0 and gives NaN, but the next line replaces this
                            // text when the wrapper object has the totals.
                            text3.setText("Obtained Marks = " + totalObtainedMarksForAverage + "(" + totalObtainedMarksForAverage / totalTestMarksForAverage * 100 + "%)");
                            // Both keys must be present for the server values to replace the
                            // locally summed text. If only one of them is present, the local
                            // figure stays.
                            if (object.has("ObtainedMarks") && object.has("Percentage"))
                                text3.setText("Obtained Marks = " + object.get("ObtainedMarks").getAsString() + "(" + object.get("Percentage").getAsString() + ")");
                            // The local total is a double, so it prints with a decimal point, for
                            // example 100.0. Text from the server replaces it when present.
                            text6.setText("Total Marks = " + totalTestMarksForAverage);
                            if (object.has("TotalMarks"))
                                text6.setText("Total Marks = " + object.get("TotalMarks").getAsString());
                            stk.addView(row1);

                        }
                        // Returning here skips the empty-state line below, which only runs when no
                        // table was built.
                        return rootView;
                    }
                } else {
                    // Class summary table. It is used for user type 1, and also for the
                    // TeacherPerformance and TestAdmin sources, unless the source is
                    // ParentPerformance.
                    if (data.size() > 0) {
                        // The summary table uses the table_row_admin layout, which has six
                        // columns. Header and data rows share it, so they stay aligned.
                        View tableadmin = View.inflate(getActivity(), R.layout.table_row_admin, null);
                        final TableRow row = (TableRow) tableadmin.findViewById(R.id.row);
                        TextView textView1 = (TextView) tableadmin.findViewById(R.id.text1);
                        TextView textView2 = (TextView) tableadmin.findViewById(R.id.text2);
                        TextView textView3 = (TextView) tableadmin.findViewById(R.id.text3);
                        TextView textView4 = (TextView) tableadmin.findViewById(R.id.text4);
                        TextView textView5 = (TextView) tableadmin.findViewById(R.id.text5);
                        TextView textView6 = (TextView) tableadmin.findViewById(R.id.text6);
                        // Column 6 holds Highest Marks here and is hidden for user type 2, the
                        // same rule the per-student table applies to its own Highest Marks column.
                        textView6.setVisibility(AppPreferences.getUserTypeId(getActivity()) == 2 ? View.GONE : View.VISIBLE);
                        textView1.setText("Test Date");
                        textView1.setTypeface(null, Typeface.BOLD);
                        String nameHeading = "Test Name";
                        if (!TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("Term")) {
                            textView1.setVisibility(View.GONE);
                            nameHeading = "Subject";
                        }
                        textView2.setText(nameHeading);
                        textView2.setTypeface(null, Typeface.BOLD);
                        textView5.setText("Lowest Marks");
                        textView5.setTypeface(null, Typeface.BOLD);
                        textView6.setText("Highest Marks");
                        textView6.setTypeface(null, Typeface.BOLD);
                        textView3.setText("Avg.Marks Obt.");
                        textView3.setTypeface(null, Typeface.BOLD);
                        textView4.setText("Maximum Marks");
                        textView4.setTypeface(null, Typeface.BOLD);
                        stk.addView(row);
                        // One row per test item. The IsPublic key decides which of two row
                        // builders below is used.
                        for (int outer = 0; outer < data.size(); outer++) {
                            View view = View.inflate(getActivity(), R.layout.table_row_admin, null);
                            final JsonObject testItem = data.get(outer).getAsJsonObject();
                            // has("IsPublic") tests whether the key is present. Items that carry the
                            // key get the public-flag marker and a click path that can open either
                            // screen. Items without it can only open AddTestActivity.
                            if (testItem.has("IsPublic")) {
                                final TableRow row1 = (TableRow) view.findViewById(R.id.row);
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                if (!TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("Term"))
                                    text1.setVisibility(View.GONE);
                                TextView text2 = (TextView) view.findViewById(R.id.text2);
                                TextView text3 = (TextView) view.findViewById(R.id.text3);
                                TextView text4 = (TextView) view.findViewById(R.id.text4);
                                TextView text5 = (TextView) view.findViewById(R.id.text5);
                                TextView text6 = (TextView) view.findViewById(R.id.text6);
                                // Keeps this row's highest-mark cell hidden to match the header
                                // for user type 2.
                                text6.setVisibility(AppPreferences.getUserTypeId(getActivity()) == 2 ? View.GONE : View.VISIBLE);
                                // Same finalize colouring as in the per-student table: yellow for
                                // an unfinalized test, the border drawable for a finalized one,
                                // and nothing when the key is absent.
                                if (testItem.has("IsFinalize")) {
                                    if (!testItem.get("IsFinalize").getAsBoolean()) {
                                        text1.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text2.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));

                                        text5.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text4.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text3.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text6.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    } else {
                                        text1.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text2.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));

                                        text5.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text4.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text3.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text6.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    }
                                }
                                // Unlike the per-student table, only space characters are removed
                                // here, not tabs or line breaks. strDate is final because the
                                // click listener below passes it on to TestDetailActivity.
                                final String strDate = DateUtils.formatDate("MMM dd, yyyy",
                                        DateUtils.parseDate("MM/dd/yyyy", testItem.get("DateOfTest").getAsString().replaceAll(" +", "")).getTime());
                                text1.setText(strDate);
                                // The listener keeps a reference to testItem and reads it only
                                // when the row is tapped.
                                row1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // User type 2 gets no click action. For anyone else, an
                                        // unfinalized test opens AddTestActivity with the class,
                                        // subject and test id. Otherwise TestDetailActivity opens
                                        // with the test details and the same ids.
                                        if (AppPreferences.getUserTypeId(getActivity()) != 2) {
                                            Intent intent = null;
                                            if (testItem.has("IsFinalize") && !testItem.get("IsFinalize").getAsBoolean()) {
                                                intent = new Intent(getActivity(), AddTestActivity.class);
                                                intent.putExtra("taltalix.intent.extra.CLASS_ID", classId);
                                                intent.putExtra("taltalix.intent.extra.SUBID", subjectId);
                                                intent.putExtra("taltalix.intent.extra.SUBJECT", subjectName);
                                                intent.putExtra("taltalix.intent.extra.CLASS_NAME", className);
                                                intent.putExtra("taltalix.intent.extra.TEST_ID", testItem.get("TestID").getAsString());
                                            } else {
                                                intent = new Intent(getActivity(), TestDetailActivity.class);
                                                intent.putExtra("taltalix.intent.extra.TEST_ID", testItem.get("TestID").getAsString());
                                                // The detail screen gets the date that is already
                                                // formatted for display, not the raw DateOfTest.
                                                intent.putExtra("TestDate", strDate);
                                                intent.putExtra(AppUtils.TEST_TITLE_EXTRA, testItem.get("TestTitle").getAsString());
                                                intent.putExtra("MaxMarks", testItem.get("TotalMarks").getAsString());
                                                // A JSON-null average is sent as "0".
                                                // AvgMarksObtained must still be present as a key,
                                                // because get() is called before isJsonNull().
                                                intent.putExtra("AvgMarks", !testItem.get("AvgMarksObtained").isJsonNull() ? testItem.get("AvgMarksObtained").getAsString() : "0");
                                                intent.putExtra("taltalix.intent.extra.CLASS_ID", classId);
                                                intent.putExtra("taltalix.intent.extra.SUBID", subjectId);
                                                intent.putExtra("taltalix.intent.extra.SUBJECT", subjectName);
                                                intent.putExtra("taltalix.intent.extra.CLASS_NAME", className);
                                            }
                                            // Both screens are started with request code 101. The
                                            // result comes back through onActivityResult.
                                            startActivityForResult(intent, 101);
                                        }
                                    }
                                });
                                text1.setTypeface(Typeface.DEFAULT_BOLD);
                                // A test whose IsPublic is false gets a coloured bullet before its
                                // underlined title. A public test shows only the underlined title.
                                String str = (testItem.get("IsPublic").getAsBoolean()) ? "<u>" : "<font color='#FF0000'>\u25cf</font> <u>";
                                text2.setText(Html.fromHtml(str + testItem.get("TestTitle").getAsString() + "</u>."));
                                text2.setGravity(Gravity.CENTER_HORIZONTAL);
                                // In this branch each JSON-null mark field becomes an empty cell,
                                // except the average, which shows "0". The row is always added,
                                // whatever the values.
                                text6.setText((!testItem.get("HighestMarks").isJsonNull()) ? testItem.get("HighestMarks").getAsString() : "");
                                text6.setGravity(Gravity.CENTER_HORIZONTAL);
                                // LowestMarks is checked with has() first, so a missing key shows
                                // an empty cell rather than failing.
                                text5.setText(testItem.has("LowestMarks") && !testItem.get("LowestMarks").isJsonNull() ? testItem.get("LowestMarks").getAsString() : "");
                                text5.setGravity(Gravity.CENTER_HORIZONTAL);
                                text3.setText((!testItem.get("AvgMarksObtained").isJsonNull()) ? testItem.get("AvgMarksObtained").getAsString() : "0");
                                text3.setGravity(Gravity.CENTER_HORIZONTAL);
                                text4.setText((!testItem.get("TotalMarks").isJsonNull()) ? testItem.get("TotalMarks").getAsString() : "");
                                text4.setGravity(Gravity.CENTER_HORIZONTAL);
                                stk.addView(row1);
                            } else {
                                // Builder for items without IsPublic. It has no public-flag marker
                                // and a narrower click action.
                                final TableRow row1 = (TableRow) view.findViewById(R.id.row);
                                TextView text1 = (TextView) view.findViewById(R.id.text1);
                                TextView text2 = (TextView) view.findViewById(R.id.text2);
                                TextView text3 = (TextView) view.findViewById(R.id.text3);
                                TextView text4 = (TextView) view.findViewById(R.id.text4);
                                TextView text5 = (TextView) view.findViewById(R.id.text5);
                                TextView text6 = (TextView) view.findViewById(R.id.text6);
                                // Keeps this row's highest-mark cell hidden to match the header
                                // for user type 2.
                                text6.setVisibility(AppPreferences.getUserTypeId(getActivity()) == 2 ? View.GONE : View.VISIBLE);
                                String strDate = DateUtils.formatDate("MMM dd, yyyy",
                                        DateUtils.parseDate("MM/dd/yyyy", testItem.get("DateOfTest").getAsString().replaceAll(" +", "")).getTime());
                                text1.setText(strDate);
                                if (testItem.has("IsFinalize")) {
                                    if (!testItem.get("IsFinalize").getAsBoolean()) {
                                        text1.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text2.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));

                                        text5.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text4.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text3.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                        text6.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.yellow));
                                    } else {
                                        text1.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text2.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));

                                        text5.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text4.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text3.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                        text6.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.table_row_border));
                                    }
                                }
                                // This listener only acts for users other than type 2 and only for
                                // unfinalized tests, which open AddTestActivity. Tapping a
                                // finalized row here does nothing.
                                row1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = null;
                                        if (AppPreferences.getUserTypeId(getActivity()) != 2) {
                                            if (testItem.has("IsFinalize") && !testItem.get("IsFinalize").getAsBoolean()) {
                                                intent = new Intent(getActivity(), AddTestActivity.class);
                                                intent.putExtra("taltalix.intent.extra.CLASS_ID", classId);
                                                intent.putExtra("taltalix.intent.extra.SUBID", subjectId);
                                                intent.putExtra("taltalix.intent.extra.SUBJECT", subjectName);
                                                intent.putExtra("taltalix.intent.extra.CLASS_NAME", className);
                                                intent.putExtra("taltalix.intent.extra.TEST_ID", testItem.get("TestID").getAsString());
                                                startActivityForResult(intent, 101);
                                            }
                                        }
                                    }
                                });
                                text1.setTypeface(Typeface.DEFAULT_BOLD);
                                String str = "<u>" + testItem.get("TestTitle").getAsString() + "</u>.";
                                text2.setGravity(Gravity.CENTER_HORIZONTAL);
                                text2.setText(Html.fromHtml(str));
                                // As in the per-student table, a row whose HighestMarks is JSON
                                // null is never added to the table.
                                if (testItem.get("HighestMarks").isJsonNull())
                                    continue;
                                text6.setText(testItem.get("HighestMarks").getAsString());
                                text6.setGravity(Gravity.CENTER_HORIZONTAL);
                                // An absent or null LowestMarks shows "0". The public branch shows
                                // an empty cell in that case instead.
                                text5.setText(testItem.has("LowestMarks") && !testItem.get("LowestMarks").isJsonNull() ? testItem.get("LowestMarks").getAsString() : "0");
                                text5.setGravity(Gravity.CENTER_HORIZONTAL);
                                // A missing or null average shows "0". Here, unlike the public
                                // branch, a missing key is also handled.
                                text3.setText(testItem.has("AvgMarksObtained") && !testItem.get("AvgMarksObtained").isJsonNull() ? testItem.get("AvgMarksObtained").getAsString() : "0");
                                text3.setGravity(Gravity.CENTER_HORIZONTAL);
                                // TotalMarks is read with no null check. A JSON-null value here
                                // makes getAsString throw.
                                text4.setText(testItem.get("TotalMarks").getAsString());
                                text4.setGravity(Gravity.CENTER_HORIZONTAL);
                                stk.addView(row1);
                            }
                        }
                        // Returning here keeps the empty-state layout hidden, since a table with
                        // at least one header row was built.
                        return rootView;
                    }

                }
                // No tests in the result: show the empty state
                mLayoutNoRecord.setVisibility(View.VISIBLE);
            } else mLayoutNoRecord.setVisibility(View.VISIBLE);
        }
        // Reached when there are no arguments, when the result string is empty, or when the parsed
        // list is empty. If there are no arguments at all, the empty-state container keeps the
        // visibility it has in the layout.
        return rootView;
    }

    /**
     * The AddTestActivity and TestDetailActivity screens, both started with request code 101,
     * report back here. The result is passed to the base class, and the table already built is not
     * refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
