package com.taltalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.R;

import java.util.ArrayList;

/**
 * What can be done for a period: the period's option codes (1 Attendance, 2 Work, 3 Notice,
 * 4 Syllabus Covered, 5 Diary, 6 Warning Cards, 7 Appreciation Cards, 8 Performance,
 * 10 Student Report) as a list; a tap hands the code back.
 */
public class TeacherTimetableDialog extends DialogFragment {

    public interface TimetableOptionListener {
        void onOptionSelected(int code);
    }

    private final Context context;
    private final ArrayList<Integer> codes = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final TimetableOptionListener listener;

    public TeacherTimetableDialog(Context context, ArrayList<Integer> options, TimetableOptionListener listener) {
        this.context = context;
        this.listener = listener;
        // R.array.timetable_options holds the title of code n at index n - 1; codes without one are left out
        String[] names = context.getResources().getStringArray(R.array.timetable_options);
        for (Integer code : options) {
            if (code != null && code > 0 && code <= names.length && !TextUtils.isEmpty(names[code - 1])) {
                codes.add(code);
                titles.add(names[code - 1]);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.timetable_options_title)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    listener.onOptionSelected(codes.get(which));
                })
                .create();
    }
}
