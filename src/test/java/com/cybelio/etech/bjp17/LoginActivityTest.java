/*
 * Checks LoginActivity's registration form. fill builds a fresh screen, types the name, mobile and
 * ward, and presses Login. On success the user is registered, MyConstants.loggedUser is filled and
 * Home is started. The login is remembered, so a later start skips straight to Home. Bad input
 * shows a toast and starts nothing.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity fill(String f, String m, String l, String mobile, String ward) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txt_fName)).setText(f);
        ((EditText) a.findViewById(R.id.txt_mName)).setText(m);
        ((EditText) a.findViewById(R.id.txt_lName)).setText(l);
        ((EditText) a.findViewById(R.id.txt_Username)).setText(mobile);
        ((EditText) a.findViewById(R.id.txtWard)).setText(ward);
        a.findViewById(R.id.btn_Login).performClick();
        return a;
    }

    @Test
    public void registersThenOpensHomeAndLaterStartsGoStraightHome() throws Exception {
        final LoginActivity a = fill("Ram", "Hari", "Patil", "9876543210", "7");
        // Registration ends asynchronously, so the test waits for the screen to finish.
        waitFor(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The ward typed as text becomes the integer wardNo of the static logged user.
        assertEquals("Patil", MyConstants.loggedUser.lname);
        assertEquals(7, MyConstants.loggedUser.wardNo);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A remembered login makes the screen finish during setup and hand over to Home.
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondRegistrationOfTheSameNumberLogsIn() throws Exception {
        final LoginActivity first = fill("Ram", "", "Patil", "9876543210", "3");
        waitFor(() -> first.isFinishing());
        // Clearing usrLogged makes the form appear again, so the same number can be entered a
        // second time.
        setPref("usrLogged", "");
        final LoginActivity second = fill("Ram", "", "Patil", "9876543210", "3");
        waitFor(() -> second.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesBadWardEmptyNamesAndShortMobile() {
        // Ward 21 and a non-numeric ward are refused, while wards 3, 5 and 7 elsewhere are
        // accepted. A missing first name and a five-digit mobile are refused with their own
        // messages.
        assertRefused(fill("Ram", "", "Patil", "9876543210", "21"), "Please Enter Valid Ward No");
        assertRefused(fill("Ram", "", "Patil", "9876543210", "x"), "Please Enter Valid Ward No");
        assertRefused(fill("", "", "Patil", "9876543210", "5"), "Please Enter First Name and Last Name and Ward Number");
        assertRefused(fill("Ram", "", "Patil", "98765", "5"), "Please Enter Valid Mobile Number");
    }

    private void assertRefused(LoginActivity a, String message) {
        // A refusal is recognised by its toast together with no started activity.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
