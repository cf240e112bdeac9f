/*
 * Drives the Recharge screen through the user's steps. Find looks up the customer's mobile in the
 * background and enables Continue. Continue and its Ok, then Recharge and its Ok, confirm an
 * amount. A success moves the amount from the retailer's balance into the customer's WalletIn
 * under the transaction number, records the recharge, sends one SMS, and starts RechageSuccess
 * with that number in "order_id". The other tests cover an unknown mobile, amounts above the
 * balance or below zero, a zero balance, a lost network, the drawer items and the back button.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RechargeTest extends AppTest {

    private Recharge open() {
        // The screen reads the retailer's UserID "1" from row 1, so the row is filled before it is
        // built.
        signedIn();
        return Robolectric.buildActivity(Recharge.class).setup().get();
    }

    private void find(Recharge screen, String mobile) {
        ((EditText) screen.findViewById(R.id.txt_mobile)).setText(mobile);
        tap(screen, "Find");
    }

    // Continue and its Ok, Recharge and its Yes, as the user taps them
    private void confirm(Recharge screen, String amount) {
        ((EditText) screen.findViewById(R.id.txt_amount)).setText(amount);
        screen.findViewById(R.id.btn_continue).performClick();
        // Each dialog is confirmed right after its button. The Recharge button must be enabled
        // once Continue's dialog is accepted.
        tapOk();
        assertTrue(screen.findViewById(R.id.btn_recharge).isEnabled());
        screen.findViewById(R.id.btn_recharge).performClick();
        tapOk();
    }

    private void recharge(Recharge screen, String mobile, String amount) throws Exception {
        find(screen, mobile);
        // Continue is enabled only by a successful lookup, so its state marks the end of the
        // background Find.
        waitFor(() -> screen.findViewById(R.id.btn_continue).isEnabled());
        confirm(screen, amount);
    }

    @Test
    public void rechargesACustomerFromTheRetailersBalance() throws Exception {
        Recharge screen = open();
        // The size is taken before recharging, so the test sees only this recharge's SMS.
        long size = smsLogSize();
        recharge(screen, CUSTOMER, "100");

        Intent success = waitForStart();
        assertEquals(RechageSuccess.class.getName(), success.getComponent().getClassName());
        String txn = success.getStringExtra("order_id");
        // The sample balance 5000 less the 100 recharged gives 4900, which the server returns as
        // "4900.0".
        assertEquals("4900.0", server("select Balance from EzyRecharge_Balance where UserId=?", "1"));
        // UserID "2" is the customer's row, and the credit's CouponNo equals the transaction
        // number from the success intent.
        assertEquals("100.0", server("select Amount from WalletIn where UserID=? and CouponNo=?", "2", txn));
        assertEquals(CUSTOMER, server("select RechargeUserId from EzyRechargeHistory where RechargeTxnId=?", txn));
        List<String> sms = smsSince(size);
        assertEquals(1, sms.size());
        // The regex accepts any date and time in dd-MM-yyyy hh:mm AM/PM form. The SMS writes the
        // amount as "100.00", while the success screen shows "100".
        assertTrue(sms.get(0), sms.get(0).matches(CUSTOMER + "\tYour EzyMoney account of EzyMart having Mobile No " + CUSTOMER
                + " has been recharged successfully with Rs. 100.00 dated :\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M txn No. " + txn));

        RechageSuccess shown = Robolectric.buildActivity(RechageSuccess.class, success).setup().get();
        assertEquals("Ezy Money Successfully Recharged with Rs. 100 having Mobile No. " + CUSTOMER + ", Txn No. " + txn + ".",
                ((TextView) shown.findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void findShowsTheCustomerOrUserNotFound() throws Exception {
        Recharge screen = open();
        find(screen, CUSTOMER);
        waitFor(() -> screen.findViewById(R.id.btn_continue).isEnabled());
        // A found customer shows "Name : " and the name, and enables Continue.
        assertEquals("Name : Asha Verma", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());

        find(screen, "9000000000");
        waitFor(() -> "User Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown mobile clears the message and disables Continue again.
        assertEquals("", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());
        assertFalse(screen.findViewById(R.id.btn_continue).isEnabled());
    }

    @Test
    public void refusesWhenTheBalanceIsZero() throws Exception {
        server("update EzyRecharge_Balance set Balance=0 where UserId=?", "1");
        recharge(open(), CUSTOMER, "100");
        waitFor(() -> "You have not enough recharge Balance".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a WalletIn row nor a started screen shows the refusal wrote nothing.
        assertNull(server("select Amount from WalletIn where UserID=?", "2"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusesAnAmountAboveTheBalanceAndOneBelowZero() throws Exception {
        Recharge screen = open();
        // 5000.01 is one paisa over the 5000 balance, so it is refused.
        recharge(screen, CUSTOMER, "5000.01");
        waitFor(() -> "You have not enough recharge Balance".equals(ShadowToast.getTextOfLatestToast()));

        // On the same screen, "-100" must lead to UnknownError with the balance and the wallet
        // left unchanged.
        confirm(screen, "-100");
        assertEquals(UnknownError.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("5000.0", server("select Balance from EzyRecharge_Balance where UserId=?", "1"));
        assertNull(server("select Amount from WalletIn where UserID=?", "2"));
    }

    @Test
    public void withoutNetworkRechargeOpensNoInternet() throws Exception {
        Recharge screen = open();
        find(screen, CUSTOMER);
        waitFor(() -> screen.findViewById(R.id.btn_continue).isEnabled());
        // The network is removed only after the lookup, so only the recharge step meets the
        // missing network.
        noNetwork();
        confirm(screen, "100");
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("5000.0", server("select Balance from EzyRecharge_Balance where UserId=?", "1"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        NavigationView nav = open().findViewById(R.id.nav_view);
        // Each drawer item must open its screen, matched by index to the screens array, with
        // "userid" "1".
        int[] items = {R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_manage};
        Class<?>[] screens = {ViewBalance.class, ViewRechargeHistory.class, ChangePassword.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = waitForStart();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("1", started.getStringExtra("userid"));
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() throws Exception {
        Recharge screen = open();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opening without animation changes the drawer's state at once, so the back press sees it
        // open.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no dialog appears and the screen keeps
        // running.
        screen.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());

        drawer.closeDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        // With the drawer closed, back asks first, and the Ok finishes the screen.
        waitForDialog("Do you want to exit EzyMoney Recharge?");
        tapOk();
        assertTrue(screen.isFinishing());
    }
}
