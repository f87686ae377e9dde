/*
 * Robolectric tests for the notification list screen and for the activity that routes a tapped
 * push notification, run against the server data set up by ServerTest. Each list test signs in,
 * builds NotificationActivity, waits for the adapter to reach an expected row count, then inspects
 * rows, action-bar titles and the intents it starts. The row helper forces a layout pass so view
 * holders exist before text, background or click checks. pickStatus drives the status dialog, and
 * the action-bar menu switches category. Routing is checked by building the detail activity with
 * push extras and reading the next started intent.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.dialog.NotificationFilterDialog;
import com.taltalix.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The notification list (paging, category menu, status filter, opening one) and the push-tap router. */
public class NotificationTest extends ServerTest {

    /** Signs in and opens the list the way the dashboard's Notifications item does. */
    private NotificationActivity openList(String user, String password) {
        // Sign-in comes before building the activity so its first load runs as this user.
        signIn(user, password);
        return Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class)).setup().get();
    }

    /**
     * Counts adapter items, including rows not yet laid out, so it reflects every loaded page.
     */
    private static int rows(NotificationActivity activity) {
        return activity.mRecyclerNotification.getAdapter().getItemCount();
    }

    /**
     * RecyclerView binds view holders only during a layout pass, so the list is measured and laid
     * out at a fixed 480x800 after scrolling. Scrolling to the last loaded row is also what these
     * tests use to trigger the next page.
     */
    private static View row(NotificationActivity activity, int position) {
        RecyclerView list = activity.mRecyclerNotification;
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // This returns null when the position was not laid out, and the following itemView access
        // then fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Read state is judged only by the row background matching the notification_read color. The
     * cast assumes the adapter sets a plain color background.
     */
    private static boolean shownRead(NotificationActivity activity, int position) {
        return ((ColorDrawable) row(activity, position).getBackground()).getColor()
                == ContextCompat.getColor(activity, R.color.notification_read);
    }

    /**
     * index is the choice's position in the dialog list: in these tests 0 gives the All title and
     * 2 the Read title. The first idle lets the dialog fragment attach after the fab click. The
     * second lets the list reload triggered by the choice run.
     */
    private static void pickStatus(NotificationActivity activity, int index) {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFilterDialog) {
                ListView choices = ((AlertDialog) ((NotificationFilterDialog) fragment).getDialog()).getListView();
                // There is no row view to pass, so null is used and the index serves as both
                // position and id.
                choices.performItemClick(null, index, index);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsUnreadNewestFirstAndPagesOnScroll() {
        NotificationActivity activity = openList("parent", "parent123");
        // The first page holds 20 rows.
        waitUntil(() -> rows(activity) == 20);
        assertEquals("Notifications(Unread)", activity.getSupportActionBar().getTitle().toString());
        // the parent's newest unread one is notification 23, a notice
        assertEquals("Notice", text(row(activity, 0), R.id.txtTitle));
        assertEquals("Annual Day", text(row(activity, 0), R.id.txtMessage));

        // scrolling to the end offline asks for nothing; back online, the next scroll to it does
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored through the shadow after going
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        // Reaching the last row offline only shows the no_network toast and requests nothing.
        row(activity, 19);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Scrolling back to the top first makes the next scroll to row 19 a fresh arrival at the
        // end.
        row(activity, 0);
        // it asks for the page after the last id: the two oldest unread ones
        row(activity, 19);
        // 20 rows plus a page of 2 gives 22.
        waitUntil(() -> rows(activity) == 22);
        assertEquals("12/01/2026", text(row(activity, 21), R.id.txtDate));
        // a short page ends paging
        row(activity, 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, rows(activity));
    }

    @Test
    public void tapMarksUnreadReadAndOpensTheScreenItsTypeNames() {
        NotificationActivity activity = openList("parent", "parent123");
        waitUntil(() -> rows(activity) == 20);
        // notification 23 is about notice 1
        row(activity, 0).performClick();
        // getNextStartedActivity consumes the intent, so each later call sees only the next
        // launch.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("taltalix.intent.extra.ID", 0));
        assertEquals("Notice", started.getStringExtra("taltalix.intent.extra.CALL_FROM"));
        // The row is not shown as read at click time, only after the wait, so marking happens once
        // the request completes.
        assertFalse(shownRead(activity, 0));
        waitUntil(() -> shownRead(activity, 0));

        // notification 22 is a warning card: the fragment host shows the student's cards
        row(activity, 1).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("taltalix.intent.extra.STUDENT_ID"));
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, started).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PreviousWarningCardFragment);
        assertEquals("Warning Cards", host.getSupportActionBar().getTitle().toString());

        // notification 21 is about test 2 (a work)
        row(activity, 2).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("taltalix.intent.extra.ID", 0));
        assertEquals("Work", started.getStringExtra("taltalix.intent.extra.CALL_FROM"));
        // Both tapped rows must turn read before the filter changes, so the server state is
        // settled.
        waitUntil(() -> shownRead(activity, 1) && shownRead(activity, 2));

        // the server holds them read: the read list now has 24, 23, 22, 21 and 12
        pickStatus(activity, 2);
        waitUntil(() -> rows(activity) == 5);
        assertEquals("12/23/2026", text(row(activity, 1), R.id.txtDate));
    }

    @Test
    public void categoryMenuAndStatusFilterReloadFromTheStart() {
        NotificationActivity activity = openList("parent", "parent123");
        waitUntil(() -> rows(activity) == 20);

        // unread cards: 22, 19, 11, 8
        shadowOf(activity).clickMenuItem(R.id.action_cards);
        waitUntil(() -> rows(activity) == 4);
        assertEquals("Warning card", text(row(activity, 0), R.id.txtTitle));

        // read cards: none, so the empty view shows
        pickStatus(activity, 2);
        // An empty result hides the list behind mLayoutNoRecord and leaves the adapter with 0
        // items.
        waitUntil(() -> activity.mLayoutNoRecord.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity));
        assertEquals("Notifications(Read)", activity.getSupportActionBar().getTitle().toString());

        // read in every category: 24 and 12
        shadowOf(activity).clickMenuItem(R.id.action_all);
        waitUntil(() -> rows(activity) == 2);
        assertEquals(View.VISIBLE, activity.mRecyclerNotification.getVisibility());
        assertEquals("12/24/2026", text(row(activity, 0), R.id.txtDate));

        // everything, unread leave among it
        pickStatus(activity, 0);
        waitUntil(() -> rows(activity) == 20);
        assertEquals("Notifications(All)", activity.getSupportActionBar().getTitle().toString());
        // Leave with All status yields two rows, and the second one is checked to be a leave row.
        shadowOf(activity).clickMenuItem(R.id.action_leave);
        waitUntil(() -> rows(activity) == 2);
        assertEquals("Leave", text(row(activity, 1), R.id.txtTitle));
    }

    @Test
    public void eachUserGetsOwnListAndOfflineSendsNothing() {
        // This user has a separate list of 4 rows, so the list is per user.
        NotificationActivity activity = openList("asha", "asha123");
        waitUntil(() -> rows(activity) == 4);
        // a teacher's leave notification opens the teachers' leave summary
        row(activity, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("TeacherLeaveFragment", started.getStringExtra("taltalix.intent.extra.frag_tag"));

        goOffline();
        // Built offline with no intent, the activity shows the toast and loads nothing.
        NotificationActivity offline = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(offline));
    }

    /**
     * Every push carries the type plus ID, CLASS_ID and STUDENT_ID, all as strings, mirroring a
     * push payload.
     */
    private NotificationDetailActivity route(String type) {
        Intent push = new Intent(app, NotificationDetailActivity.class)
                .putExtra(AppUtils.NOTICE_TYPE, type)
                .putExtra(AppUtils.ID, "1")
                .putExtra(AppUtils.CLASS_ID, "1")
                .putExtra(AppUtils.STUDENT_ID, "1001");
        return Robolectric.buildActivity(NotificationDetailActivity.class, push).setup().get();
    }

    @Test
    public void pushTapRoutesByTypeThenCloses() {
        signIn("parent", "parent123");
        // Each pair is a push type and the activity class it must start. Both Notice and work go
        // to the same viewer.
        String[][] routes = {
                {"Notice", NotificationViewActivity.class.getName()},
                {"work", NotificationViewActivity.class.getName()},
                {"WCardApproval", AdminWaningCardActivity.class.getName()},
                {"WCardParent", FragmentHolderActivity.class.getName()},
                {"ParentNoteComment", AdminNoteDetailActivity.class.getName()},
                {"Outpass", OutpassActivity.class.getName()},
        };
        for (String[] route : routes) {
            NotificationDetailActivity router = route(route[0]);
            Intent started = shadowOf(router).getNextStartedActivity();
            assertEquals(route[1], started.getComponent().getClassName());
            // Every target receives the same source marker along with the ID, type and student id
            // from the push.
            assertEquals("Notification", started.getStringExtra("extra_activity_from"));
            assertEquals("1", started.getStringExtra("taltalix.intent.extra.ID"));
            assertEquals(route[0], started.getStringExtra("taltalix.intent.extra.NOTICE_TYPE"));
            assertEquals("1001", started.getStringExtra("taltalix.intent.extra.STUDENT_ID"));
            // The router finishes itself right after launching, so it leaves nothing behind on
            // back.
            assertTrue(router.isFinishing());
            // Only the parent warning-card target is built further, to confirm its host shows the
            // card fragment.
            if (route[0].equals("WCardParent")) {
                FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, started).setup().get();
                assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PreviousWarningCardFragment);
            }
        }
        // An unrecognised type starts nothing but still finishes. The bare case with no extras
        // behaves the same way.
        NotificationDetailActivity unknown = route("Birthday");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
        NotificationDetailActivity bare = Robolectric.buildActivity(NotificationDetailActivity.class).setup().get();
        assertNull(shadowOf(bare).getNextStartedActivity());
        assertTrue(bare.isFinishing());
    }
}
