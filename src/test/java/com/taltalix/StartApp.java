/*
 * Opens the sign-in screen against a fresh server, and signs in and opens the dashboard when a
 * user property is set. It then lays out the reached screen's window at 1080 by 1920, prints its
 * visible texts and saves the drawn window as a PNG. Native graphics mode makes the drawn bitmap
 * hold real pixels.
 */
package com.taltalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltalix.ui.DashboardActivityUna;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the sign-in screen against the school server stand-in, signs in when
 * {@code -Duser=... -Dpassword=...} are given, prints the texts on the screen it reaches and saves a
 * screenshot ({@code -Dshot=...}, target/screenshot.png by default). Run with
 * {@code mvn -B test -Dtest=StartApp -Duser=parent -Dpassword=parent123}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("school server at " + server.url());
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            Intent dashboard = signIn(user, System.getProperty("password", ""));
            // signIn only returns the dashboard intent, so the dashboard is built from it here;
            // three seconds of settling let the server's answers fill it before the capture.
            screen = Robolectric.buildActivity(DashboardActivityUna.class, dashboard).setup().get();
            settle(3000);
        }
        View root = screen.getWindow().getDecorView();
        // Nothing has sized the window, so it is measured and laid out with exact specs that match
        // the bitmap, and the whole screen gets drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot);
    }

    /**
     * Walks the view tree depth first. An invisible view ends the walk for its whole subtree, and
     * any TextView with text, buttons and edit fields included, is printed indented.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
