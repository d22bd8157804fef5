/*
 * Builds LoginActivity through its full lifecycle, prints the configured login URL and the
 * screen's class, then walks the window's view tree and prints each visible text view.
 */
package com.cybelio.etech.bjp17;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the launcher, LoginActivity, with the server stand-in running; prints what its screen shows. */
public class Start extends AppTestBase {
    @Test
    public void start() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Server stand-in: " + MyConstants.loginUrl);
        System.out.println("Screen: " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    private void print(View v) {
        // A hidden view ends the walk for its whole subtree, so only what a user would see is
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text prints the hint in brackets instead.
            System.out.println("  " + v.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
