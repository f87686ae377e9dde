package com.taltalix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalix.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/** Helpers and intent keys that the screens share. */
public final class AppUtils {

    public static final String EXTRA_URL = "taltalix.intent.extra.URL";
    public static final String EXTRA_CONTACT = "taltalix.intent.extra.CONTACT";
    public static final String EXTRA_IMAGE = "taltalix.intent.extra.IMAGE";
    public static final String EXTRA_TITLE = "taltalix.intent.extra.TITLE";
    public static final String EXTRA_RESULT = "taltalix.intent.extra.RESULT";
    public static final String EXTRA_PHOTO = "taltalix.intent.extra.PHOTO";
    public static final String EXTRA_PDF_PATH = "taltalix.intent.extra.PDF_PATH";
    public static final String EXTRA_IS_OPTIONAL = "taltalix.intent.extra.IS_OPTIONAL";
    public static final String EXTRA_CLASS_RESULTS = "taltalix.intent.extra.CLASS_RESULTS";
    public static final String EXTRA_SHOW_ADD_TEST = "taltalix.intent.extra.SHOW_ADD_TEST";
    public static final String EXTRA_NOTICE_ENABLED = "taltalix.intent.extra.NOTICE_ENABLED";
    public static final String IMAGE_URL = "taltalix.intent.extra.IMAGE_URL";
    public static final String CALL_FROM = "taltalix.intent.extra.CALL_FROM";
    public static final String NOTICE_TYPE = "taltalix.intent.extra.NOTICE_TYPE";
    public static final String ID = "taltalix.intent.extra.ID";
    public static final String CLASS_ID = "taltalix.intent.extra.CLASS_ID";
    public static final String STUDENT_ID = "taltalix.intent.extra.STUDENT_ID";
    public static final String MESSAGE = "taltalix.intent.extra.MESSAGE";
    public static final String KEY_ID = "taltalix.intent.extra.KEY_ID";
    public static final String KEY_TITLE = "taltalix.intent.extra.KEY_TITLE";
    public static final String KEY_POSITION = "taltalix.intent.extra.KEY_POSITION";
    public static final String KEY_HEADER = "taltalix.intent.extra.KEY_HEADER";
    public static final String KEY_CONTENT_TYPE = "taltalix.intent.extra.KEY_CONTENT_TYPE";
    public static final String KEY_ATTACHMENTS = "taltalix.intent.extra.KEY_ATTACHMENTS";
    public static final String KEY_SEND_TO_LIST = "taltalix.intent.extra.KEY_SEND_TO_LIST";
    public static final String KEY_SOLUTION_FILE = "taltalix.intent.extra.KEY_SOLUTION_FILE";
    public static final String KEY_STUDY_LINK = "taltalix.intent.extra.KEY_STUDY_LINK";
    public static final String KEY_VIDEO_ID = "taltalix.intent.extra.KEY_VIDEO_ID";
    public static final String VIDEO_THUMBNAIL_PATH = "taltalix.intent.extra.VIDEO_THUMBNAIL_PATH";
    public static final String SUBJECT_FILE = "taltalix.intent.extra.SUBJECT_FILE";
    public static final String TEST_TITLE_EXTRA = "taltalix.intent.extra.TEST_TITLE";
    public static final String pushNotification = "taltalix.intent.extra.PUSH_NOTIFICATION";
    /** The CALL_FROM value of the screens that the notification list opens. */
    public static final String NOTIFICATION = "Notification";
    /** Keeps SMS text to characters a text message carries: drops emoji and other symbols. */
    public static final android.text.InputFilter TEXT_INPUT_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                kept.append(source.charAt(i));
            }
        }
        return kept.length() == end - start ? null : kept;
    };

    private AppUtils() {
    }

    /** The value of the Authorization header: the token the server gave at sign-in. */
    public static String getAuthToken(Context context) {
        return AppPreferences.getToken(context);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /** The drawable, tinted with the colour when {@code tint} is set. */
    public static Drawable getTintedDrawable(Context context, int resId, int color, boolean tint) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable != null && tint) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static CharSequence formatTitle(String title) {
        return title;
    }

    /** Gives a date picker the app's colours. */
    public static void setupDatePicker(Context context, DatePickerDialog dialog) {
        dialog.setAccentColor(getColor(context, R.color.theme_primary));
    }

    /** Whether the date falls in the school session that holds today: 1 April to 31 March. */
    public static boolean isDateInSession(Date date, Context context) {
        Calendar start = Calendar.getInstance();
        int year = start.get(Calendar.YEAR) - (start.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
        start.clear();
        start.set(year, Calendar.APRIL, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.YEAR, 1);
        return date != null && !date.before(start.getTime()) && date.before(end.getTime());
    }

    /** Shows the search icon at the start of a search box. */
    public static void setSearchIcon(EditText editText, int drawableRes, Context context) {
        editText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, drawableRes), null, null, null);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Dials the first of the comma-separated numbers. */
    public static void callNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String number = phone.split(",")[0].trim();
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        context.startActivity(Intent.createChooser(intent, "Send e-mail"));
    }

    /** The JSON array in the text, or an empty array when the text holds none. */
    public static JsonArray toJsonArray(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                return element.getAsJsonArray();
            }
        } catch (RuntimeException ignored) {
            // not JSON: no items
        }
        return new JsonArray();
    }

    /** The JSON object in the text, or an empty object when the text holds none. */
    public static JsonObject parseJsonObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: no fields
        }
        return new JsonObject();
    }

    /** The name with every character that a file name cannot safely hold replaced by '_'. */
    public static String encodeName(Context context, String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
