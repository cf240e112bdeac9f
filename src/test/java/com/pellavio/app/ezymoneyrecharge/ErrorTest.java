/*
 * Makes ViewRechargeHistory hit a server error and follows the error path. The screen catches the
 * error and starts UnknownError with the exception text in its "error" extra. The Details button
 * there starts Exception_details, which shows that same text.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorTest extends AppTest {

    @Test
    public void aCaughtErrorOpensUnknownErrorAndItsDetails() throws Exception {
        // two users under one Username: Recharge history's name lookup fails on the server
        server("insert into UserDetails (UserID, FirstName, LastName, Username, RoleId) values (9, 'Twin', 'User', ?, 3)", CUSTOMER);
        Robolectric.buildActivity(ViewRechargeHistory.class,
                new Intent(context, ViewRechargeHistory.class).putExtra("userid", "1")).setup();
        // The first screen started must be UnknownError, whose extra names an SQLException.
        Intent error = waitForStart();
        assertEquals(UnknownError.class.getName(), error.getComponent().getClassName());
        String details = error.getStringExtra("error");
        assertTrue(details, details.contains("SQLException"));

        UnknownError screen = Robolectric.buildActivity(UnknownError.class, error).setup().get();
        // The tap goes by text, since the Details button is found as the user sees it.
        tap(screen, "Details");
        Intent shown = waitForStart();
        assertEquals(Exception_details.class.getName(), shown.getComponent().getClassName());
        Exception_details detailsScreen = Robolectric.buildActivity(Exception_details.class, shown).setup().get();
        // The details screen shows the extra unchanged, character for character.
        assertEquals(details, ((TextView) detailsScreen.findViewById(R.id.txt_details)).getText().toString());
    }
}
