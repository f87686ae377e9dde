/*
 * Shows the three read-status filters as a single-choice list and passes the tapped one's status
 * id to the listener. onCreateDialog turns the current statusId into a list position through
 * STATUS_IDS, and a tap maps the position back through the same array before dismissing.
 */
package com.taltalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.R;

/** Picks which notifications to list by read status: all (-1), unread (0) or read (1). */
public class NotificationFilterDialog extends DialogFragment {

    public interface OnFilterListener {
        void onFilterSelected(int filterId);
    }

    /** The status ids in the order of R.array.notification_status_filters. */
    private static final int[] STATUS_IDS = {-1, 0, 1};

    private final Context context;
    private final int statusId;
    private final OnFilterListener listener;

    public NotificationFilterDialog(Context context, int statusId, OnFilterListener listener) {
        this.context = context;
        this.statusId = statusId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An unknown statusId leaves the first row, all (-1), ticked; a statusId of 1 finds index
        // 2.
        int checked = 0;
        for (int i = 0; i < STATUS_IDS.length; i++) {
            if (STATUS_IDS[i] == statusId) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.notification_filter_title)
                .setSingleChoiceItems(R.array.notification_status_filters, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // The listener gets the status id, not the row index, so tapping the third row
                    // sends 1.
                    listener.onFilterSelected(STATUS_IDS[which]);
                })
                .create();
    }
}
