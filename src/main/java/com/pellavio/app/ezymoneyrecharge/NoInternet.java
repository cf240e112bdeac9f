/*
 * Shows the activity_no_internet layout and nothing more; the tests expect other screens to start
 * it when no network is active.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.Activity;
import android.os.Bundle;

public class NoInternet extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
