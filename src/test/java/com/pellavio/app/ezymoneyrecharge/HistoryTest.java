/*
 * Opens ViewBalance and ViewRechargeHistory as screens, each with "userid" "1". The tests wait
 * until the background load sets the GridView's adapter, then check the balance line and the two
 * sample rows, newer entry first. Without a balance row, both screens show "0.00", and without a
 * network both open NoInternet.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

// View balance and Recharge history, opened as Recharge opens them, with the retailer's user id
public class HistoryTest extends AppTest {

    private <T extends Activity> T open(Class<T> screen) {
        // "1" is the retailer's UserID in the sample rows.
        Intent intent = new Intent(context, screen).putExtra("userid", "1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // the screen's list of the sample's two rows, once the balance shows above it
    private ListAdapter listOf(Class<? extends Activity> screenClass, String balance) throws Exception {
        Activity screen = open(screenClass);
        GridView list = screen.findViewById(R.id.list_view);
        // The adapter is set only once the background load has finished, so its presence marks the
        // end of loading.
        waitFor(() -> list.getAdapter() != null);
        // The balance view sits outside the grid, so it is looked up from the window's decor view.
        assertEquals(balance, text(screen.getWindow().getDecorView(), R.id.txt_balance));
        assertEquals(2, list.getAdapter().getCount());
        return list.getAdapter();
    }

    @Test
    public void viewBalanceShowsTheBalanceAndItsHistoryNewestFirst() throws Exception {
        ListAdapter list = listOf(ViewBalance.class, "5000.00");
        // With no recycled view and no parent, getView builds each row afresh from the adapter's
        // data.
        View row = list.getView(0, null, null);
        assertEquals("01-12-2026 04:40 PM", text(row, R.id.txt_date));
        assertEquals("3000.00", text(row, R.id.txt_debit));
        // Row 1 holds the earlier of the two entries, so the list is sorted newest first.
        assertEquals("02-11-2026 10:15 AM", text(list.getView(1, null, null), R.id.txt_date));
    }

    @Test
    public void rechargeHistoryShowsTheRechargesNewestFirst() throws Exception {
        ListAdapter list = listOf(ViewRechargeHistory.class, "5000.00");
        View row = list.getView(0, null, null);
        assertEquals("9988776655", text(row, R.id.txt_mobile));
        assertEquals("Mohan Das", text(row, R.id.txt_name));
        assertEquals("10-12-2026 06:05 PM", text(row, R.id.txt_date));
        assertEquals("250.00", text(row, R.id.txt_amount));
        assertEquals("ER1002", text(row, R.id.txt_txn));
        assertEquals(CUSTOMER, text(list.getView(1, null, null), R.id.txt_mobile));
    }

    @Test
    public void withoutABalanceRowBothShowZero() throws Exception {
        // Removing the retailer's balance row must make both screens show "0.00" and still list
        // the two rows.
        server("delete from EzyRecharge_Balance where UserId=?", "1");
        listOf(ViewBalance.class, "0.00");
        listOf(ViewRechargeHistory.class, "0.00");
    }

    @Test
    public void withoutNetworkBothOpenNoInternet() throws Exception {
        noNetwork();
        open(ViewBalance.class);
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
        open(ViewRechargeHistory.class);
        // Each open starts its own NoInternet, and waitForStart takes them in turn.
        assertEquals(NoInternet.class.getName(), waitForStart().getComponent().getClassName());
    }
}
