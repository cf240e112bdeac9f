/*
 * Follows the ForgetPassword flow. Requesting an OTP for a mobile stores an Otp on the server and
 * sends one SMS. Submitting that OTP with a new password shows a dialog, and its Ok starts
 * Recharge with local row 1 filled from the server. The other tests cover a wrong OTP, the field
 * checks of both buttons, and no network on either button.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ForgetPasswordTest extends AppTest {

    private ForgetPassword open() {
        return Robolectric.buildActivity(ForgetPassword.class).setup().get();
    }

    private void type(ForgetPassword screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void requestOtp(ForgetPassword screen) throws Exception {
        type(screen, R.id.edit_mobile, RETAILER);
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The request runs in the background, so the test waits for its toast instead of checking
        // right after the click.
        waitFor(() -> "Otp sent on your mobile".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetsThePasswordWithTheOtpSentBySms() throws Exception {
        ForgetPassword screen = open();
        // The size is taken before the request, so smsSince returns only this test's message.
        long size = smsLogSize();
        requestOtp(screen);
        // The OTP is read back from the server row, since the screen never shows it.
        String otp = server("select Otp from UserDetails where Username=?", RETAILER);
        // Exactly one message reaches the gateway, addressed to the retailer and carrying the
        // stored OTP.
        assertEquals(List.of(RETAILER + "\tWelcome to EzyMart. Your Otp is " + otp), smsSince(size));

        type(screen, R.id.txt_otp, otp);
        type(screen, R.id.txt_password, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        waitForDialog("Password Changed Successfully");
        tapOk();

        assertEquals(Recharge.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("newpass1", server("select Password from UserDetails where Username=?", RETAILER));
        // After the reset the stored Otp no longer equals the one just used.
        assertTrue(!otp.equals(server("select Otp from UserDetails where Username=?", RETAILER)));
        // The reset also fills local row 1, the state Login would otherwise leave.
        Cursor row = new Local_data(context).rawQuery("select mobile_no, UserID from Login_table where id=1");
        row.moveToFirst();
        assertEquals(RETAILER, row.getString(0));
        assertEquals("1", row.getString(1));
    }

    @Test
    public void refusesAWrongOtp() throws Exception {
        ForgetPassword screen = open();
        requestOtp(screen);
        // The test expects "000" not to match the stored OTP, so the password must stay
        // "retail123".
        type(screen, R.id.txt_otp, "000");
        type(screen, R.id.txt_password, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> "Unable to change password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("retail123", server("select Password from UserDetails where Username=?", RETAILER));
    }

    @Test
    public void checksEmptyAndShortFields() {
        ForgetPassword screen = open();
        type(screen, R.id.edit_mobile, "");
        screen.findViewById(R.id.btn_request_otp).performClick();
        assertEquals("Please Enter Mobile No", ShadowToast.getTextOfLatestToast());
        // "98765" has five digits, so it passes the empty check and fails the ten-digit one.
        type(screen, R.id.edit_mobile, "98765");
        screen.findViewById(R.id.btn_request_otp).performClick();
        assertEquals("Mobile No must be 10 digit", ShadowToast.getTextOfLatestToast());

        // The submit checks run in order: OTP, new password, then the mobile field.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Otp.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txt_otp, "123456");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter your new password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txt_password, "newpass1");
        type(screen, R.id.edit_mobile, "");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter your Mobile No", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOpensNoInternet() throws Exception {
        noNetwork();
        ForgetPassword screen = open();
        type(screen, R.id.edit_mobile, RETAILER);
        screen.findViewById(R.id.btn_request_otp).performClick();
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
        type(screen, R.id.txt_otp, "123456");
        type(screen, R.id.txt_password, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        // waitForStart consumed the first NoInternet intent, so this second one comes from the
        // submit button.
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
    }
}
