/*
 * Resets a password with a one-time code. The request button runs find_new_password on a worker
 * thread. Its helper find_in_global finds UserDetails rows by Username, and update_password stores
 * a Global_data.code() value in Otp and sends it through Global_data.send to the row's MobileNo.
 * The submit button runs change_password, which matches Username and Otp, replaces Otp, sets the
 * new password, refreshes local data and sets status. close() then reads status to show a success
 * dialog or a toast. The screens share the fields status, password, progress, user_email_id and
 * contact_no.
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
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ForgetPassword extends Activity{
    EditText txt_otp, txt_password,edit_mobile;
    Button btn_submit,btn_request_otp;
    Global_data gd;
    /**
     * Records which input type the password field has, so each tap on its right edge switches to
     * the other type.
     */
    boolean isPasswordVisible= false;
    /**
     * change_password sets this to true after a matched row is processed, and close() reads it to
     * choose between the dialog and the toast.
     */
    boolean status = false;
    AlertDialog.Builder builder;
    AlertDialog alert;
ProgressDialog progress;
    /**
     * save_status fills these fields from the server row and send_to_local_data writes them out.
     * The password field also holds each generated code in between.
     */
    String email, password, first_name,last_name, location,delivery_location,mobile_no;
    String user_email_id, contact_no;
    String UserID,Username;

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
        setContentView(R.layout.activity_forget_password);
        try {
            gd = new Global_data(getApplicationContext());
            edit_mobile = (EditText)findViewById(R.id.edit_mobile);
            edit_mobile.setText(mobile_nos());
            txt_otp = (EditText) findViewById(R.id.txt_otp);
            txt_password = (EditText) findViewById(R.id.txt_password);
            // Tapping the right edge of the field toggles password visibility
            txt_password.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // getRawX is compared with the field's right edge minus its total right
                        // padding. For example, with getRight() at 600 and a right padding of 80,
                        // a release at x 520 or more toggles visibility, while x 519 falls through
                        // to return false.
                        if (event.getRawX() >= (txt_password.getRight() - txt_password.getTotalPaddingRight())) {
                            if (!isPasswordVisible) {
                                txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                isPasswordVisible = true;
                            } else {
                                txt_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                isPasswordVisible = false;
                            }
                            // Puts the cursor at the end of the text after the input type changes.
                            txt_password.setSelection(txt_password.length());
                            // Returning true consumes this release, so the field does no further
                            // handling of the tap.
                            return true;
                        }
                    }
                    return false;
                }
            });
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_request_otp = (Button) findViewById(R.id.btn_request_otp);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {
                       // The checks run in order: code, new password, mobile. Only the first empty
                       // field is reported.
                       if (txt_otp.getText().toString().isEmpty()) {
                           Toast.makeText(ForgetPassword.this, "Please Enter Otp.", Toast.LENGTH_LONG).show();
                       } else if (txt_password.getText().toString().isEmpty()) {
                           Toast.makeText(ForgetPassword.this, "Please Enter your new password", Toast.LENGTH_LONG).show();
                       }
                       else if (edit_mobile.getText().toString().isEmpty()) {
                           Toast.makeText(ForgetPassword.this, "Please Enter your Mobile No", Toast.LENGTH_LONG).show();
                       }
                       else if (gd.isConnection()) {
                           progress = new ProgressDialog(ForgetPassword.this);
                           progress.setMessage("Please Wait ... ");
                           progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                           progress.setIndeterminate(true);
                           progress.show();
                           Thread t = new Thread() {public void run() {
                               try{

                                   change_password();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               } finally {
                                   // close() runs in the finally clause, after the spinner is
                                   // dismissed, so an outcome message is shown even when
                                   // change_password throws. Which message appears depends on
                                   // status.
                                   progress.dismiss();progress = null;close();
                               }
                           }
                           };
                           t.start();
                       } else {
                           startActivity(new Intent(ForgetPassword.this.getApplicationContext(), NoInternet.class));
                       }
                   }
                   catch(Exception ex){
                       Intent i = new Intent(getApplicationContext(),UnknownError.class);
                       i.putExtra("error",ex.toString());
                       startActivity(i);
                   }
                }
            });
            btn_request_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  try {
                      if (edit_mobile.getText().toString().isEmpty()) {
                          Toast.makeText(ForgetPassword.this, "Please Enter Mobile No", Toast.LENGTH_LONG).show();
                      } else if (edit_mobile.getText().toString().length()<10) {
                          Toast.makeText(ForgetPassword.this, "Mobile No must be 10 digit", Toast.LENGTH_LONG).show();
                      }
                      else if (gd.isConnection()) {
                          progress = new ProgressDialog(ForgetPassword.this);
                          progress.setMessage("Please Wait ... ");
                          progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                          progress.setIndeterminate(true);
                          progress.show();
                          Thread t = new Thread() {public void run() {
                              try {
                                  find_new_password();
                              } catch (Exception e) {
                                  e.printStackTrace();
                              } finally {
                                  progress.dismiss();
                                  progress = null;
                              }
                          }
                          };
                          t.start();
                      } else {
                          startActivity(new Intent(ForgetPassword.this.getApplicationContext(), NoInternet.class));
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
    /**
     * Runs on the worker thread. The builder is prepared here, and only create and show are posted
     * to the UI thread. The OK button opens Recharge and finishes this screen.
     */
    private void close(){
        if(status) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Information");
            builder.setMessage("Password Changed Successfully");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(ForgetPassword.this,Recharge.class));
                    finish(); dialog.dismiss();
                }
            });
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        else{
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ForgetPassword.this, "Unable to change password", Toast.LENGTH_LONG).show();
                }
            });

        }
    }
    /**
     * Replaces the field with a new Global_data instance before connecting. If no row matches the
     * mobile and code, the loop body never runs and status keeps its previous value. Exceptions
     * are printed and swallowed, so the caller's finally still reaches close().
     */
    private void change_password() {
        gd = new Global_data(getApplicationContext());
        try {
            java.sql.Connection cn = gd.connection();
            PreparedStatement query = cn.prepareStatement("select *  from UserDetails where Username=? and Otp=? ");
            query.setString(1, edit_mobile.getText().toString());
            query.setString(2, txt_otp.getText().toString());
            ResultSet rs = query.executeQuery();
            // For each row matching Username and Otp, the update is keyed on Username alone. It
            // writes a new Global_data.code() value into Otp and the typed password into Password.
            while (rs.next()) {
                password  = gd.code();
                PreparedStatement update = cn.prepareStatement("UPDATE dbo.UserDetails set Otp=? ,Password =? where Username=?");
                update.setString(1, password);
                update.setString(2, txt_password.getText().toString());
                update.setString(3, edit_mobile.getText().toString());
                update.execute();
                Local_data ld = new Local_data(this);
                // Empties the local subcategory_details table before get_sub is called with this
                // activity.
                ld.execSQL("delete from subcategory_details");
                gd.get_sub(ForgetPassword.this);
                // The boolean that save_status returns is not used. status is set to true on the
                // next line whether or not the profile was saved locally.
                save_status();
                status=true;
            }
        }catch(Exception ex){
                ex.printStackTrace();
            }
    }

    /**
     * Loads the profile by Username and the new password. Column aliases match the Login_table
     * names, and location and delivery_location are selected as empty literals. Only the first row
     * is used. It returns true only when a row was found and send_to_local_data ran, and false on
     * a null connection, no row, or an exception.
     */
    private boolean save_status() {
        boolean log = false;
        java.sql.Connection cn = gd.connection();
        if (cn==null) {
            System.out.print(", conn : " + cn);
        }
        else{
            try {
                String sql = "select FirstName as first_name,LastName as last_name,EmailID as email,Password as password,'' as location,'' as delivery_location,MobileNo as mobile_no,UserID,Username  from UserDetails where Username=?  and Password=?";
                System.out.println(sql);
                PreparedStatement stmt = cn.prepareStatement(sql);
                stmt.setString(1, edit_mobile.getText().toString());
                stmt.setString(2, txt_password.getText().toString());
                ResultSet rs = stmt.executeQuery();
                System.out.println(rs);
                if (rs.next()) {
                    first_name= rs.getString("first_name");
                    last_name= rs.getString("last_name");
                    email = rs.getString("email");
                    // This overwrites the code that change_password stored in the password field
                    // with the stored Password value.
                    password = rs.getString("password");
                    location= rs.getString("location");
                    delivery_location= rs.getString("delivery_location");
                    mobile_no =rs.getString("mobile_no");
                    UserID =rs.getString("UserID");
                    Username =rs.getString("Username");
                    send_to_local_data();
                    log = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(", error: "+e.getMessage());
            }
        }
        return log;
    }
    /**
     * Writes the loaded profile into Login_table row id 1 and sets status to "Login". This is an
     * update, not an insert, so if that row does not exist nothing is written.
     */
    private void send_to_local_data()
    {
        Local_data ld = new Local_data(this);
        SQLiteDatabase db = ld.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("email", email);
        values.put("password", password);
        values.put("location", location);
        values.put("delivery_location", delivery_location);
        values.put("status", "Login");
        values.put("mobile_no",mobile_no);
        values.put("Username", Username);
        values.put("UserID",UserID );
        db.update("Login_table", values, "id=1", null);
        db.close();
    }

    /**
     * Runs on the worker thread and checks the connection again. The "Otp sent" toast appears only
     * when find_in_global returns true; otherwise there is no message here.
     */
    private void find_new_password()
    {
        gd= new Global_data(getApplicationContext());
        if (!gd.isConnection()) {
            startActivity(new Intent(this.getApplicationContext(), NoInternet.class));
        }
        else{
            if (find_in_global()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ForgetPassword.this, "Otp sent on your mobile", Toast.LENGTH_LONG).show();
                    }
                });
            }


        }
    }
    /**
     * Each row with this Username gets its own code, sent to that row's MobileNo, and log becomes
     * true after a row is handled. A RuntimeException from update_password is caught below and
     * ends the loop with log unchanged. So a failure on the first row returns false and no toast
     * is shown.
     */
    private boolean find_in_global() {
        boolean log = false;
        java.sql.Connection cn = gd.connection();
        if (cn==null) {
            System.out.print(", conn : " + cn);
            Intent i = new Intent(getApplicationContext(),UnknownError.class);
            i.putExtra("error","No connection to the server");
            startActivity(i);
        }
        else{
            try {
                String sql = "select * from UserDetails where Username=? ";
                System.out.println(sql);
                PreparedStatement stmt = cn.prepareStatement(sql);
                stmt.setString(1, edit_mobile.getText().toString());
                ResultSet rs = stmt.executeQuery();
                System.out.println(rs);
                while (rs.next()) {
                    user_email_id = rs.getString("Username");
                    contact_no = rs.getString("MobileNo");
                    update_password();
                    log = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(", error: " + e.getMessage());
            }
        }
        return log;
    }

    /**
     * The code is stored in Otp before sending is attempted, so it stays on the server even if
     * sending fails. A null result from Global_data.send throws IllegalStateException. That is
     * caught right here, wrapped in a RuntimeException and rethrown to find_in_global.
     */
    private void update_password() {
        java.sql.Connection cn = gd.connection();
        if (cn==null) {
            System.out.print(", conn : " + cn);
        }
        else{
            try {
                // The code is kept in the shared password field, and change_password later
                // overwrites that field when it runs.
                password  = gd.code();
                PreparedStatement stmt = cn.prepareStatement("UPDATE dbo.UserDetails set Otp=? where Username=?");
                stmt.setString(1, password);
                stmt.setString(2, user_email_id);
                stmt.execute();
                if (gd.send(contact_no,"Welcome to EzyMart. Your Otp is " + password) == null) {
                    throw new IllegalStateException("Otp not sent to " + contact_no);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(", error: "+e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }
    }
