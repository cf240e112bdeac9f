/*
 * Drives the Login screen. The mobile is prefilled from local row 1. A right password starts
 * Recharge, fills row 1 from the server with status "Login", and copies the server's subcategories
 * into the local table. The other tests cover a wrong password, which only shows a toast, the
 * password visibility toggle, the forgot-password link and the no-network case.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private Login open() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private void login(Login login, String password) {
        ((EditText) login.findViewById(R.id.editTextPasswd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signsInWithTheKeptMobileAndLoadsSubcategories() throws Exception {
        // Filling row 1 first makes the screen prefill the retailer's mobile.
        signedIn();
        Login login = open();
        assertEquals(RETAILER, ((EditText) login.findViewById(R.id.emailInput)).getText().toString());

        login(login, "retail123");

        assertEquals(Recharge.class.getName(), waitForStart().getComponent().getClassName());
        Cursor row = new Local_data(context).rawQuery("select UserID, first_name, status from Login_table where id=1");
        row.moveToFirst();
        assertEquals("1", row.getString(0));
        assertEquals("Ravi", row.getString(1));
        // Status moves from the seeded 'Logout' to "Login".
        assertEquals("Login", row.getString(2));
        Cursor sub = new Local_data(context).rawQuery("select subcategory_name from subcategory_details order by subcategory_id");
        // The count shows the login copied the sample's two SubCategory rows, ordered by id with
        // "Mobile Recharge" first.
        assertEquals(2, sub.getCount());
        sub.moveToFirst();
        assertEquals("Mobile Recharge", sub.getString(0));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        Login login = open();
        ((EditText) login.findViewById(R.id.emailInput)).setText(RETAILER);
        login(login, "wrong");

        waitFor(() -> "Invalid User-Id or Password".equals(ShadowToast.getTextOfLatestToast()));
        // A null next activity shows the refused login started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordToggleAndForgotPassword() throws Exception {
        Login login = open();
        EditText password = login.findViewById(R.id.editTextPasswd);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x = getRight() - 1 lands at the field's right end, where the toggle is
        // expected to react.
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, password.getRight() - 1, 1, 0);
        password.dispatchTouchEvent(tap);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // The same touch again switches the field back to a hidden password.
        password.dispatchTouchEvent(tap);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        login.findViewById(R.id.txtForgotPasswd).performClick();
        assertEquals(ForgetPassword.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkOpensNoInternet() throws Exception {
        noNetwork();
        // The network is removed before the click, so the login goes to NoInternet.
        login(open(), "retail123");
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
    }
}
