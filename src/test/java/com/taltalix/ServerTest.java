package com.taltalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.taltalix.api.ApiClient;
import com.taltalix.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import butterknife.internal.DebouncingOnClickListener;
import schoolserver.SchoolServer;

/** Runs each test against a fresh school server on this machine, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // ButterKnife drops clicks until a runnable it posted has run; a new test starts without it
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        server = new SchoolServer().start("127.0.0.1", 0);
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setHostUrl(app, server.url());
        ApiClient.getInstance(app).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through the sign-in screen; returns the intent it starts the dashboard with. */
    protected Intent signIn(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.edtUserName.setText(userName);
        login.edtPassword.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertNotNull(dashboard);
        return dashboard;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for answers that change nothing on screen to wait for. */
    protected static void settle(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    /** Puts a handler of the test's in place of the server's own for the call; it is given the server's own. */
    protected void replaceCall(String call, UnaryOperator<SchoolServer.Handler> replacement) {
        Map<String, SchoolServer.Handler> handlers = ReflectionHelpers.getField(server, "handlers");
        handlers.put(call, replacement.apply(handlers.get(call)));
    }

    /** Picks entry n (1-based) of the menu the row's dot button opens. */
    protected static void pickAction(View row, int n) {
        row.findViewById(R.id.btn_dot).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(n));
    }

    /** Takes the device off the network. */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
