package com.pellavio.app.ezymoneyrecharge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start here: opens the launcher, Login, under Robolectric and prints what its screen shows.
// Run by the README's start command (mvn test -Dtest=Start); the test run leaves it out.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void login() {
        CloseGuard.setEnabled(false); // the app leaves a local database open; keep its warning off the screen dump
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String line = view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
            }
            System.out.println(line);
        } else if (view instanceof TextView) {
            System.out.println("(" + view.getClass().getSimpleName() + "): " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
