/*
 * Error screen that stores the error text from its intent as the details view's tag instead of
 * showing it, and passes that text to Exception_details when the details button is pressed.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class UnknownError extends AppCompatActivity {
TextView txt_details;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknown_error);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txt_details=(TextView)findViewById(R.id.txt_details);
        txt_details.setTag(getIntent().getStringExtra("error"));
    }
public void btn_details_click(View view){
    Intent i=new Intent(UnknownError.this,Exception_details.class);
    // If the screen was opened without an error extra, the tag is null and toString throws here.
    i.putExtra("error",txt_details.getTag().toString());
    startActivity(i);
}
}
