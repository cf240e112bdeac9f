/*
 * Shows a confirmation screen after a recharge, building one sentence from the amount, mobile and
 * order_id extras that Recharge puts on its intent; any missing extra appears as the text null.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class RechageSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechage_success);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txt_message=(TextView)findViewById(R.id.txt_message);
        txt_message.setText("Ezy Money Successfully Recharged with Rs. "+getIntent().getStringExtra("amount")+" having Mobile No. "
                +getIntent().getStringExtra("mobile")+", Txn No. "+getIntent().getStringExtra("order_id")+".");

    }

}
