/*
 * Watches the text context menu for a paste and calls the one registered listener, then lets the
 * normal paste go ahead.
 */
package com.taltalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that tells its listener when text is pasted into it. */
public class GoEditText extends AppCompatEditText {

    public interface OnPasteListener {
        void onPaste();
    }

    private OnPasteListener onPasteListener;

    public GoEditText(Context context) {
        super(context);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPasteListener(OnPasteListener listener) {
        onPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Both paste and paste-as-plain-text count. With no listener set, the menu works as usual.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && onPasteListener != null) {
            // The listener runs before super inserts the text, so the field still holds the old
            // text when the listener is called.
            onPasteListener.onPaste();
        }
        // Returning super's result lets the paste itself still happen.
        return super.onTextContextMenuItem(id);
    }
}
