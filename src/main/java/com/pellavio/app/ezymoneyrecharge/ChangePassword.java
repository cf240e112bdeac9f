/*
 * Lets a user change their password. The mobile field is prefilled from the local Login_table row
 * with id 1. The submit handler checks the three fields and, when Global_data.isConnection() is
 * true, runs change_password on a background thread behind a spinner. change_password checks the
 * username and old password against dbo.UserDetails over JDBC and updates that row.
 * update_to_local_data then copies the new password into Login_table and shows a confirmation on
 * the UI thread. Errors in setup or in the click handler open the UnknownError screen, with the
 * exception text in the "error" extra.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ChangePassword extends Activity {
    EditText emailInput,new_password,old_password;
    Button btn_submit;
    Global_data gd;
    ProgressDialog progress;
    /**
     * Reads mobile_no from the Login_table row whose id is 1. When no such row exists the cursor
     * count is 0, the initial "" is returned, and the mobile field starts blank. The cursor and
     * the Local_data instance are both closed before returning.
     */
    private String mobile_nos() {
        String mobile_nos="";
        Local_data ld = new Local_data(getApplication());
        Cursor cr = ld.rawQuery("select mobile_no  from Login_table where id=1");
        if(cr.getCount()>0){
            cr.moveToPosition(0);
            mobile_nos = cr.getString(0);
        }
        cr.close();
        ld.close();
        return mobile_nos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

       try{
           emailInput = (EditText)findViewById(R.id.emailInput);
           emailInput.setText(mobile_nos());
           gd= new Global_data(this);
           old_password= (EditText)findViewById(R.id.old_password);
           new_password = (EditText)findViewById(R.id.new_password);



           btn_submit = (Button)findViewById(R.id.btn_submit);
           btn_submit.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       // The checks run in order: mobile, new password, old password. Only the
                       // first empty field is reported, and nothing reaches the server until all
                       // three hold text.
                       if (emailInput.getText().toString().isEmpty()) {
                           Toast.makeText(ChangePassword.this, "Please Enter valid Mobile No" , Toast.LENGTH_LONG).show();
                       } else if (new_password.getText().toString().isEmpty()) {
                           Toast.makeText(ChangePassword.this, "Please Enter New Password", Toast.LENGTH_LONG).show();
                       } else if (old_password.getText().toString().isEmpty()) {
                           Toast.makeText(ChangePassword.this, "Please Enter Old Password", Toast.LENGTH_LONG).show();
                       } else if (gd.isConnection()) {
                           progress = new ProgressDialog(ChangePassword.this);
                           progress.setMessage("Please Wait ... ");
                           progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                           progress.setIndeterminate(true);
                           progress.show();
                           // change_password runs on this worker thread so the JDBC calls stay off
                           // the main thread. The finally clause dismisses the spinner whether
                           // change_password returns normally or throws.
                           Thread t = new Thread() {public void run() {
                               try{

                                   change_password();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               } finally {
                                   progress.dismiss();progress = null;
                               }
                           }
                           };
                           t.start();
                       } else {
                           // When Global_data.isConnection() returns false, the NoInternet screen
                           // opens and no server call is made.
                           startActivity(new Intent(ChangePassword.this.getApplicationContext(), NoInternet.class));
                       }
                   }
                   catch(Exception ex){
                       Intent i = new Intent(getApplicationContext(),UnknownError.class);
                       i.putExtra("error",ex.toString());
                       startActivity(i);
                   }

               }
           });
       }
       catch(Exception ex){
           Intent i = new Intent(getApplicationContext(),UnknownError.class);
           i.putExtra("error",ex.toString());
           startActivity(i);
       }
    }

    private void change_password() {
        java.sql.Connection cn = gd.connection();
        // A null connection sends the user to UnknownError with a fixed message, and no query is
        // run.
        if (cn==null) {
            System.out.print(", conn : " + cn);
            Intent i = new Intent(getApplicationContext(),UnknownError.class);
            i.putExtra("error","No connection to the server");
            startActivity(i);
        }
        else{
            int count=0;
            try {
                // The row is looked up by the text in the mobile field as Username, together with
                // the old password.
                PreparedStatement query = cn.prepareStatement("select * from dbo.UserDetails where Username=? and Password=?");
                query.setString(1, emailInput.getText().toString());
                query.setString(2, old_password.getText().toString());
                ResultSet rs = query.executeQuery();
                // Every matching row is counted, but only whether count is above zero is used, so
                // duplicate rows act the same as one.
                while(rs.next()){
                  count++;
                }
                if(count>0){
                    // The update repeats the old-password condition, so it changes only the rows
                    // that the select just matched.
                    PreparedStatement update = cn.prepareStatement("UPDATE dbo.UserDetails set Password=? where Username=? and Password=?");
                    update.setString(1, new_password.getText().toString());
                    update.setString(2, emailInput.getText().toString());
                    update.setString(3, old_password.getText().toString());
                    update.execute();
                    update_to_local_data();
                }
                else{
                    // This method runs on the worker thread, so the failure message is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            gd.message("Invalid Mobile or password");
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(", error: "+e.getMessage());
                Intent i = new Intent(getApplicationContext(),UnknownError.class);
                i.putExtra("error",e.toString());
                startActivity(i);
            }
        }
    }

    /**
     * Updates the local Login_table row where email equals the mobile field text and password
     * equals the old password. The success dialog is then shown however many local rows matched.
     */
    private void update_to_local_data()
    {
        Local_data ld = new Local_data(this);
        SQLiteDatabase db = ld.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("password", new_password.getText().toString());
        db.update("Login_table", values, "email =? and password=?", new String[]{emailInput.getText().toString(), old_password.getText().toString()});
        db.close();
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
                builder.setTitle("Information");
                builder.setMessage("Password Successfully Changed");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The activity finishes only after the user presses OK.
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
