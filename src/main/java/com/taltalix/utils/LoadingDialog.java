package com.taltalix.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The "please wait" dialog shown while a server call runs. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }

    /** Dismisses the dialog if it shows and the screen that owns it is still alive. */
    public void dismiss(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
