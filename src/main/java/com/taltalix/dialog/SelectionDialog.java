/*
 * Builds a single-choice dialog from a list of categories, showing their names and ticking the one
 * whose id matches selectedId. A tap dismisses the dialog and hands that category's id to the
 * listener. Cancel only closes it, without calling the listener. The list is read by index both
 * when building and on tap, so it must not change while the dialog is shown.
 */
package com.taltalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.model.ClassCategory;

import java.util.ArrayList;

/** Picks one category from a list; the listener gets the picked category's id. */
public class SelectionDialog extends DialogFragment {

    public interface OnSelectedListener {
        void onSelected(int id);
    }

    private final Context context;
    private final ArrayList<ClassCategory> categories;
    private final int selectedId;
    private final String label;
    private final OnSelectedListener listener;

    public SelectionDialog(Context context, ArrayList<ClassCategory> categories, int selectedId, String label,
                           OnSelectedListener listener) {
        this.context = context;
        this.categories = categories;
        this.selectedId = selectedId;
        this.label = label;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[categories.size()];
        // A value of -1 leaves no row ticked when no id matches; with duplicate ids, the last
        // match is ticked.
        int checked = -1;
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).getName();
            if (categories.get(i).getId() == selectedId) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(label + " category")
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // which is the row index, matching names[] because both come from the same
                    // list order.
                    listener.onSelected(categories.get(which).getId());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
