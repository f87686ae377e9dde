/*
 * Builds the sort dialog in onCreateDialog from requireContext, so the fragment must be attached.
 * The tapped row index picks the key from SORT_KEYS, which must follow the order of
 * R.array.sort_student_options.
 */
package com.taltalix.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.R;

/**
 * Picks the order of the student list: "RollNo" or "Name" goes to the listener, "" when the dialog
 * is cancelled. Sort mode 1 preselects roll number, 2 name.
 */
public class SortStudentDialog extends DialogFragment {

    public interface OnSortSelectedListener {
        void onSortSelected(String sortby);
    }

    private static final String[] SORT_KEYS = {"RollNo", "Name"};

    private final int sortMode;
    private final OnSortSelectedListener listener;

    public SortStudentDialog(int sortMode, OnSortSelectedListener listener) {
        this.sortMode = sortMode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sort_by)
                .setSingleChoiceItems(R.array.sort_student_options, sortMode - 1, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onSortSelected(SORT_KEYS[which]);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onSortSelected(""))
                .create();
    }
}
