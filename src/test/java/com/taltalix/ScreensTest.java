/*
 * Starts each activity the manifest declares after an admin sign-in, giving the screens that need
 * extras those their callers send. Every failure is gathered into one message, so a single run
 * lists all the screens that do not open.
 */
package com.taltalix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Every screen of the manifest opens, started with the extras its callers give it. */
public class ScreensTest extends ServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpens() throws Exception {
        Intent dashboard = signIn("admin", "admin123");
        // Keys are fully qualified class names, as the manifest lists them; a screen not in the
        // map starts with a bare intent.
        Map<String, Bundle> extras = new HashMap<>();
        extras.put("com.taltalix.ui.DashboardActivityUna", dashboard.getExtras());
        extras.put("com.taltalix.ui.ClassListActivity", bundle("extra_activity_from", "Classes"));
        extras.put("com.taltalix.ui.NoticeTabActivity", new Intent().putExtra("taltalix.intent.extra.IS_TEACHER_DASHBORAD", true).getExtras());
        extras.put("com.taltalix.ui.HomeworkTabActivity", new Intent().putExtra("taltalix.intent.extra.TEACHER_CLASS_ID", 1)
                .putExtra("taltalix.intent.extra.CLASS_ID", 1).putExtra("taltalix.intent.extra.SUBID", 1).getExtras());
        extras.put("com.taltalix.ui.ParentHomeworkNoticeActivity", new Intent().putExtra("taltalix.intent.extra.STUDENT_ID", 1001)
                .putExtra("taltalix.intent.extra.REPORT_TYPE", "DUE").putExtra("extra_activity_from", "Homework").getExtras());
        StringBuilder failed = new StringBuilder();
        // GET_ACTIVITIES fills the package info's activities array; the unchecked cast of the
        // Class.forName result is what the method's warning suppression covers.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(app, type);
            if (extras.containsKey(info.name)) {
                intent.putExtras(extras.get(info.name));
            }
            // Catching per screen keeps one crash from hiding the rest; the final comparison with
            // an empty string prints all the collected failures.
            try {
                Robolectric.buildActivity(type, intent).setup().get();
            } catch (RuntimeException e) {
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
