/*
 * Gives the Robolectric job tests one shared setup and a set of helpers. Before each test,
 * resetServer empties six server tables through the app's own Global_data connection and replays
 * the INSERT lines of stubs/sample.sql, so every test starts from the same rows. The helpers query
 * the server directly, fill local login row 1, remove the active network, drive the main looper
 * while the app's background work finishes, tap buttons and dialogs, and read the SMS gateway's
 * log. The log file grows across tests, so a test records smsLogSize() first and reads only what
 * smsSince() finds after that size.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Base of the job tests: the stand-ins of stubs/ (started by stubs/start) hold the sample rows again before each test.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Relative path, so the tests must run from the module directory where stubs/ sits.
     */
    static final Path SMS_LOG = Path.of("stubs/sms.log");
    /**
     * The tests expect sample.sql to hold users with these usernames, the retailer with UserID 1
     * and password "retail123".
     */
    static final String RETAILER = "9876543210", CUSTOMER = "9123456780";
    Context context;

    @Before
    public void resetServer() throws Exception {
        // The application context makes Global_data read the app's own db_url, so the tests check
        // the same database the screens write to.
        context = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the statement and then the connection. A null connection fails
        // the setup with a NullPointerException.
        try (Connection cn = new Global_data(context).connection(); Statement st = cn.createStatement()) {
            for (String table : new String[] {"UserDetails", "EzyRecharge_Balance", "EzyRechargeBalanceHistory",
                    "EzyRechargeHistory", "WalletIn", "SubCategory"}) {
                // Deleting before the inserts also removes rows a test added itself, such as
                // ErrorTest's second user.
                st.execute("delete from dbo." + table);
            }
            for (String line : Files.readAllLines(Path.of("stubs/sample.sql"))) {
                // Only lines starting with uppercase "INSERT" run, so each insert must sit whole
                // on one line; blank lines, comments and other statements are skipped.
                if (line.startsWith("INSERT")) {
                    st.execute(line);
                }
            }
        }
    }

    // the first column of the first row, or null
    String server(String sql, String... values) throws Exception {
        try (Connection cn = new Global_data(context).connection()) {
            PreparedStatement st = cn.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                // JDBC parameter indexes start at 1, so values[0] fills the first "?".
                st.setString(i + 1, values[i]);
            }
            // execute() returns false for an update count, so an insert, update or delete returns
            // null here.
            if (!st.execute()) {
                return null;
            }
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // the retailer, as Login keeps it in the local row 1
    void signedIn() {
        ContentValues values = new ContentValues();
        values.put("UserID", "1");
        values.put("Username", RETAILER);
        values.put("mobile_no", RETAILER);
        values.put("email", "ravi@example.com");
        values.put("password", "retail123");
        // Only these columns change; status keeps what row 1 held, which is 'Logout' on a fresh
        // database.
        new Local_data(context).getWritableDatabase().update("Login_table", values, "id=1", null);
    }

    void noNetwork() {
        // With no active network info, Global_data.isConnection returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // runs the main looper until the app's background work makes the condition true
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, before the test fails. Each round first
        // runs the tasks the background work posted to the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static AlertDialog waitForDialog(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // taps the button with this text, as the user finds it (some have no id)
    static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text, ignoring case, so the first Button whose
        // text includes the given words wins.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                // performClick returns true only when a click listener ran, so a button without a
                // handler fails the test.
                assertTrue(view.performClick());
                return;
            }
        }
        fail("no button " + text);
    }

    // taps the positive button of the dialog on screen, as the user does
    static void tapOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted, such as a finish or a start, before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent waitForStart() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen. The one-element array lets the lambda hand that intent out.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    static long smsLogSize() throws Exception {
        // A missing log counts as size 0, so smsSince then reads it from the start.
        return Files.exists(SMS_LOG) ? Files.size(SMS_LOG) : 0;
    }

    // the messages the gateway logged since the given size, "mobile<TAB>text" each
    static List<String> smsSince(long size) throws Exception {
        byte[] log = Files.readAllBytes(SMS_LOG);
        // The offset is in bytes and the log is decoded as UTF-8. split drops trailing empty
        // strings, so a final newline adds no entry. For example, an appended "9000000001\tHi\n"
        // gives ["9000000001\tHi"], while nothing appended gives [""].
        return List.of(new String(log, (int) size, log.length - (int) size, "UTF-8").split("\n"));
    }
}
