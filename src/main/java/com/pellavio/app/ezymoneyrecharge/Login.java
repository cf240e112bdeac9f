/*
 * Runs the login screen: it prefills the user field from the local login record, lets the user
 * toggle password visibility, and on login checks the network and shows a blocking spinner. It
 * then works on a background thread: it clears the local subcategory table, reloads it through
 * gd.get_sub, and checks the credentials against the remote UserDetails table over JDBC. On a
 * match, find_in_global copies the row into the nine string fields, and send_to_local_data then
 * writes them into row id 1 of Login_table before Recharge opens. That field hand-off needs
 * find_in_global to finish before send_to_local_data reads the fields.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Login extends Activity {
/**
 * emailInput may hold a username or a mobile number, because its text is bound to both lookup
 * columns in find_in_global.
 */
EditText emailInput,editTextPasswd;
    /**
     * Starts false, matching the hidden-password input type, and flips on each tap of the end
     * drawable.
     */
    boolean passwordVisible=false;
    Global_data gd;
    /**
     * Created anew on each login click and dismissed by the worker thread when it finishes,
     * whether it succeeds or fails.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uiv3_login);
    // Any exception while wiring up the screen opens UnknownError with the exception text.
    try {
        emailInput = (EditText) findViewById(R.id.emailInput);


        gd = new Global_data(getApplicationContext());
        editTextPasswd = (EditText) findViewById(R.id.editTextPasswd);

        // touching the right-hand drawable toggles password visibility
        editTextPasswd.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a drawable tap when its raw screen x is at or past the
                    // field's right edge minus its total right padding, and that padding includes
                    // the compound drawable.
                    if (event.getRawX() >= (editTextPasswd.getRight() - editTextPasswd.getTotalPaddingRight())) {

                        if (!passwordVisible) {
                            editTextPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            passwordVisible=true;
                        }else {
                            editTextPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordVisible=false;
                        }
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the text.
                        editTextPasswd.setSelection(editTextPasswd.length());
                        // Returning true consumes the release, so the tap only toggles and does
                        // not also reach normal text handling.
                        return true;
                    }
                }
                return false;
            }
        });
        final TextView txtForgotPasswd = (TextView) findViewById(R.id.txtForgotPasswd);
        emailInput.setText(mobile_nos());
        txtForgotPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ForgetPassword.class);
                startActivity(intent);
                // Finishing removes the login screen, so Back from ForgetPassword does not return
                // here.
                finish();
            }

        });

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (gd.isConnection()) {


                    progress = new ProgressDialog(Login.this);
                    progress.setMessage("Please Wait ... ");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    // Not cancelable, so the user cannot start a second login while the worker
                    // runs.
                    progress.setCancelable(false);
                    progress.show();
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Local_data ld = new Local_data(Login.this);

                                // The subcategory table is emptied and reloaded on every login
                                // attempt, including ones that then fail the credential check.
                                ld.execSQL("delete from subcategory_details");
                                gd.get_sub(Login.this);

                                save_data();
                                progress.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On an exception the spinner is still dismissed, but no message
                                // is shown and the user stays on this screen.
                                progress.dismiss();
                            }
                        }
                    };
                    t.start();
                } else {
                    Intent intent = new Intent(getApplicationContext(), NoInternet.class);
                    startActivity(intent);
                }

            }
        });
    }
    catch (Exception ex) {
        Intent i = new Intent(getApplicationContext(), UnknownError.class);
        i.putExtra("error", ex.toString());
        startActivity(i);
    }

    }
    private String mobile_nos() {
        Local_data ld = new Local_data(Login.this);
        Cursor cr = ld.rawQuery("select mobile_no  from Login_table where id=1");
        // With no login record, an empty string is returned, so the field is left blank.
        if (cr.getCount() > 0) {

            cr.moveToPosition(0);
            String mobile = cr.getString(0);
            cr.close();
            return mobile;
        }
        cr.close();
        return "";
    }

    private void save_data() {

        gd = new Global_data(getApplicationContext());

        // The connection is checked again here because the subcategory reload can take time after
        // the first check.
        if (!gd.isConnection()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), NoInternet.class);
                    startActivity(intent);
                }
            });
        } else {
            boolean status = find_in_global();

            if (!status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Invalid User-Id or Password", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                // Success is the only path that leaves the screen; finish keeps Back from Recharge
                // out of the login screen.
                Intent intent = new Intent(Login.this, Recharge.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private boolean find_in_global() {
        Connection cn = gd.connection();
        // A null connection returns false, which shows the same "Invalid User-Id or Password"
        // toast as wrong credentials.
        if(cn==null){
            System.out.print(", conn : " +cn);
            return false;
        }
        else {
            try {
                // Remote columns are aliased to the local Login_table column names, and location
                // and delivery_location come back as empty strings. A row matches when the
                // username or the mobile number equals the input, the password matches, and RoleId
                // is 5.
                String sql = "select FirstName as first_name,LastName as last_name,EmailID as email,Password as password,'' as location," +
                        "'' as delivery_location," +
                        "MobileNo as mobile_no,UserID,Username  from UserDetails where ( Username=?" +
                        " or MobileNo=?)" +
                        " and Password=? and RoleId=5";
                System.out.println(sql);
                PreparedStatement stmt = cn.prepareStatement(sql);
                stmt.setString(1, emailInput.getText().toString());
                stmt.setString(2, emailInput.getText().toString());
                stmt.setString(3, editTextPasswd.getText().toString());
                ResultSet rs = stmt.executeQuery();
                System.out.println(rs);
                // Only the first matching row is used.
                if (rs.next()) {
                    first_name = rs.getString("first_name");
                    last_name = rs.getString("last_name");
                    email = rs.getString("email");
                    password = rs.getString("password");
                    location = rs.getString("location");
                    delivery_location = rs.getString("delivery_location");
                    mobile_no = rs.getString("mobile_no");
                    UserID = rs.getString("UserID");
                    Username = rs.getString("Username");
                    // Runs only after all nine fields are set, because send_to_local_data reads
                    // them.
                    send_to_local_data();
                    return true;

                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(", error: " + e.getMessage());

            }
        }
        // Reached when the query throws, so any database error counts as a failed login.
        return false;
    }
    /**
     * Scratch fields that carry one matched user row from find_in_global to send_to_local_data.
     */
    String first_name, last_name, email, password, location, delivery_location, mobile_no,UserID,Username;

    private void send_to_local_data() {

        Local_data ld = new Local_data(Login.this);
        SQLiteDatabase db = ld.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("email", email);
        values.put("password", password);
        values.put("location", location);
        values.put("delivery_location", delivery_location);
        values.put("status", "Login");
        values.put("mobile_no", mobile_no);
        values.put("Username",Username);
        values.put("UserID",UserID);
        // Only an existing row with id 1 is updated; if there is none, nothing is stored.
        db.update("Login_table", values, "id=1", null);
        db.close();

    }

}
