/*
 * Drives the ChangePassword screen with the retailer filled into local row 1. The tests check that
 * a submit with the right old password changes the server password and shows a dialog, that a
 * wrong old password leaves it unchanged, the order of the empty-field checks, and that a submit
 * without a network opens NoInternet.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTest {

    private ChangePassword open(String oldPassword, String newPassword) {
        // Row 1 must be filled before the screen is built, because the screen prefills emailInput
        // from it.
        signedIn();
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        return screen;
    }

    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        ChangePassword screen = open("retail123", "secret9");
        assertEquals(RETAILER, ((EditText) screen.findViewById(R.id.emailInput)).getText().toString());
        screen.findViewById(R.id.btn_submit).performClick();

        waitForDialog("Password Successfully Changed");
        // Reading the server row confirms the change was written, not only announced in the
        // dialog.
        assertEquals("secret9", server("select Password from UserDetails where Username=?", RETAILER));
    }

    @Test
    public void refusesAWrongOldPassword() throws Exception {
        open("wrong", "secret9").findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Invalid Mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        // The unchanged "retail123" shows the refused attempt wrote nothing.
        assertEquals("retail123", server("select Password from UserDetails where Username=?", RETAILER));
    }

    @Test
    public void checksEmptyFields() {
        ChangePassword screen = open("", "");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.new_password)).setText("secret9");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Old Password", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.emailInput)).setText("");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter valid Mobile No", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOpensNoInternet() throws Exception {
        // The network is removed before the click, so the submit goes to NoInternet.
        noNetwork();
        open("retail123", "secret9").findViewById(R.id.btn_submit).performClick();
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
    }
}
