/*
 * Shows the subjects' titles as a single-choice list and ticks the one whose id equals selectedId.
 * A tap dismisses the dialog and passes that subject's id and title to the listener. Subject ids
 * are strings, while selectedId and the listener's id are ints, so the code converts in both
 * directions.
 */
package com.taltalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.R;
import com.taltalix.model.Subject;

import java.util.ArrayList;

/** Lets the user pick one subject of the list; the one picked last is ticked. */
public class SubjectPickerDialog extends DialogFragment {

    public interface OnSubjectSelectedListener {
        void onSubjectSelected(int id, String title);
    }

    private final Activity activity;
    private final ArrayList<Subject> subjects;
    private final int selectedId;
    private final OnSubjectSelectedListener listener;

    public SubjectPickerDialog(Activity activity, ArrayList<Subject> subjects, int selectedId, OnSubjectSelectedListener listener) {
        this.activity = activity;
        this.subjects = subjects;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] titles = new String[subjects.size()];
        int checked = -1;
        for (int i = 0; i < subjects.size(); i++) {
            titles[i] = subjects.get(i).getTitle();
            // selectedId is turned to text for the match, so "7" matches 7 but "07" does not. With
            // no match the value stays -1 and nothing is ticked.
            if (String.valueOf(selectedId).equals(subjects.get(i).getId())) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.subject_picker_title)
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    dialog.dismiss();
                    Subject subject = subjects.get(which);
                    // Integer.parseInt throws NumberFormatException when the tapped subject's id
                    // is not a plain integer, such as null or "".
                    listener.onSubjectSelected(Integer.parseInt(subject.getId()), subject.getTitle());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
