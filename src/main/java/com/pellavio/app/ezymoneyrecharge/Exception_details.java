/*
 * Shows the text passed in the "error" intent extra, under a toolbar that has an up button
 * enabled.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class Exception_details extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Needed for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txt_details = (TextView)findViewById(R.id.txt_details);
        // If the "error" extra is absent, getStringExtra returns null and the TextView shows no
        // text.
        txt_details.setText(getIntent().getStringExtra("error"));

    }

}
