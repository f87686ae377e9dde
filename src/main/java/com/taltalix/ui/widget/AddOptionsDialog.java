/*
 * Builds the legend view in code each time the dialog is created, one row per item in list order,
 * with an OK button that only closes it.
 */
package com.taltalix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.taltalix.model.ListItem;

import java.util.ArrayList;

/** The legend of a list: what each icon and colour on its rows means. */
public class AddOptionsDialog extends DialogFragment {

    private final Context context;
    private final ArrayList<ListItem> items;

    public AddOptionsDialog(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // This is 16dp in pixels; at density 2.0 it is 32, which gives rows 16px of padding above
        // and below and icons 64px square.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // There is no bottom padding because the last row's own padding fills that space.
        list.setPadding(padding, padding, padding, 0);
        for (ListItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding / 2, 0, padding / 2);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.getIconRes());
            // An empty or missing colour leaves the icon with no background. A colour that is set
            // must be text Color.parseColor accepts, such as "#FF0000", or the call throws.
            if (!TextUtils.isEmpty(item.getColorHex())) {
                icon.setBackgroundColor(Color.parseColor(item.getColorHex()));
            }
            row.addView(icon, new LinearLayout.LayoutParams(padding * 2, padding * 2));
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setPadding(padding, 0, 0, 0);
            row.addView(title);
            list.addView(row);
        }
        // OK has a null listener but still dismisses the dialog, as AlertDialog does for any
        // button. An empty items list gives a dialog with only the button.
        return new AlertDialog.Builder(context).setView(list).setPositiveButton(android.R.string.ok, null).create();
    }
}
