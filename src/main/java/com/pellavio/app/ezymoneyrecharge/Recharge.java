/*
 * Drives the main recharge screen for the logged-in user, whose UserID is read from local
 * Login_table row 1. A recharge takes three steps in order: btn_find_click looks up the target
 * account by Username and enables Continue, btn_continue_click captures the amount and enables
 * Recharge, and btn_recharge_click runs the transaction on a worker thread. The worker checks the
 * balance, sends a single batch that debits the balance and inserts a wallet credit and a history
 * row, texts the target via gd.send, and opens RechageSuccess. The fields mobile, amount,
 * cs_userid and order_id carry values between these steps. The navigation drawer opens balance,
 * history and password screens.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.Random;

public class Recharge extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    EditText txt_amount;
    EditText txt_mobile;
    TextView txt_message;
    Global_data gd;
    /**
     * details receives the formatted name from the lookup; userid is the logged-in user's id, read
     * once in onCreate.
     */
    String details="",userid;
    /**
     * valid_number is set by the lookup worker; status is set by the recharge worker and read in
     * its finally block.
     */
    boolean valid_number=false,status=false;
    /**
     * Built on the UI thread by btn_find_click and read by its worker thread.
     */
    String query;
    ProgressDialog prog;
    Button btn_continue,btn_recharge;
    /**
     * mobile is captured when Find is pressed, amount when Continue's Ok is pressed, and order_id
     * when the recharge runs; cs_userid is the UserID of the looked-up account that gets credited.
     */
    String mobile,amount,order_id,cs_userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        txt_amount=(EditText)findViewById(R.id.txt_amount);
        txt_mobile=(EditText)findViewById(R.id.txt_mobile);
        txt_message=(TextView)findViewById(R.id.txt_message);
        Cursor cr1 = new Local_data(Recharge.this).rawQuery("select Username,UserID,first_name,last_name from Login_table where id=1 ");
        // Column 1 is UserID. With no row of id 1, getString throws and onCreate fails.
        cr1.moveToPosition(0);
        userid=cr1.getString(1);
        cr1.close();

        gd=new Global_data(Recharge.this);


        btn_recharge=(Button)findViewById(R.id.btn_recharge);
        btn_continue=(Button)findViewById(R.id.btn_continue);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else
        {  AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Do you want to exit EzyMoney Recharge?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alert=builder.create();
            alert.show();

        }
    }
    private void close(){
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recharge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // nav_camera does nothing; the other three entries pass the logged-in userid to the screen
        // they open.
        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {
            Intent intent=new Intent(Recharge.this,ViewBalance.class);
            intent.putExtra("userid",userid);
            startActivity(intent);
        } else if(id==R.id.nav_slideshow){
            Intent intent=new Intent(Recharge.this,ViewRechargeHistory.class);
            intent.putExtra("userid",userid);
            startActivity(intent);
        } else if (id == R.id.nav_manage) {
            Intent intent=new Intent(Recharge.this,ChangePassword.class);
            intent.putExtra("userid",userid);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void btn_find_click(View view) {
        // Reset first so a lookup that finds no row reports "User Not Found".
        valid_number=false;
        // In the remote SQL, + joins the strings, so details reads like "Name : First Last". Each
        // single quote typed is doubled, so O'Neil becomes O''Neil.
        query="select 'Name : '+FirstName+' '+LastName as details,UserID from UserDetails where Username ='"+txt_mobile.getText().toString().replace("'","''")+"'";
        // Both buttons stay disabled until a lookup succeeds, which forces a fresh Find before
        // each Continue.
        btn_continue.setEnabled(false);
        btn_recharge.setEnabled(false);
        mobile=txt_mobile.getText().toString();
        prog = new ProgressDialog(Recharge.this);
        prog.setMessage("Please Wait ...");
        prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prog.setIndeterminate(true);
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    ResultSet rs = gd.resultset(query);
                    // Only the first matching row is used.
                    if (rs.next()) {
                        details = rs.getString("details");
                        cs_userid=rs.getString("UserID");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Carriage returns in details become line breaks for display.
                                txt_message.setText(details.replace("\r","\n"));
                                btn_continue.setEnabled(true);
                                btn_recharge.setEnabled(false);
                            }
                        });
                        valid_number=true;
                    }
                    if (!valid_number) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gd.message("User Not Found");
                                txt_message.setText("");
                            }
                        });
                    }


                } catch (Exception ex) {
                    // On an error only the stack trace is printed, both buttons stay disabled, and
                    // finally still removes the spinner.
                    ex.printStackTrace();
                } finally {
                 prog.dismiss();
                }
            }
        });
        t.start();
    }

    /**
     * The dialog shows the amount field's current text, but the amount is only captured, and
     * Recharge only enabled, when Ok is pressed.
     */
    public void btn_continue_click(View view) {
       AlertDialog.Builder builder=new AlertDialog.Builder(Recharge.this);
        builder.setTitle("Information");
        builder.setMessage("You are going to recharge this account having Mobile No. "+mobile+
                " with Rs. "+txt_amount.getText().toString());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                amount=txt_amount.getText().toString();
                btn_continue.setEnabled(true);
                btn_recharge.setEnabled(true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }

    public void btn_recharge_click(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Recharge.this);
        builder.setTitle("Information");
        builder.setMessage("Are you sure want to recharge this account having Mobile No. " + mobile +
                " with Rs. " + txt_amount.getText().toString());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (gd.isConnection()) {
                    prog = new ProgressDialog(Recharge.this);
                    prog.setMessage("Please Wait ...");
                    prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    prog.setIndeterminate(true);
                    prog.setCanceledOnTouchOutside(false);
                    prog.show();
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            // Reset so the finally block opens the success screen only when every
                            // step in the try completed.
                            status = false;
                            try {
                                // If Continue was never confirmed, amount is null. Parsing it then
                                // throws inside checkBalance, the error is rethrown unchecked, and
                                // the catch below opens UnknownError.
                                if (checkBalance()) {
                                    // the amount is placed unquoted in the SQL, so it has to be a number above 0
                                    if (Double.parseDouble(amount) <= 0) throw new NumberFormatException("Invalid amount: " + amount);
                                    Random r=new Random();
                                    // The order id is "ER", then the current milliseconds, then
                                    // one random digit from 0 to 9; for example, 1234 ms and digit
                                    // 7 give "ER12347".
                                    order_id = "ER" + System.currentTimeMillis() + r.nextInt(10);
                                    // This local userid shadows the field but is read from the
                                    // same login row.
                                    Cursor cr1 = new Local_data(Recharge.this).rawQuery("select Username,UserID,first_name,last_name from Login_table where id=1 ");
                                    cr1.moveToPosition(0);
                                    String userid=cr1.getString(1);
                                    cr1.close();
                                    // One call sends the whole batch: it debits the logged-in
                                    // user's balance, credits cs_userid in WalletIn with order_id
                                    // as both coupon number and code, and logs the recharge. The
                                    // trailing select returns the server time as dd-MM-yyyy hh:mm
                                    // tt, which is used in the text message.
                                    String query = "update EzyRecharge_Balance set Balance=cast(Balance as float)-" + amount + "   where UserId='" + userid + "';";
                                    query+="Insert Into dbo.WalletIn( [CouponNo] ,[CouponCode] ,[UserID] ,[Amount] ,[Plateform] ,[CreatedBy] ,[CreatedOn] ,[RType] ) values ( N'" + order_id + "','" + order_id + "','" +
                                            cs_userid + "','" + amount + "','android','" + userid + "',getdate(),'ezyrecharge') ; ";
                                    query+="Insert Into dbo.EzyRechargeHistory( [Userid] ,[Amount] ,[RechargeDate] ,[RechargeTxnId] ,[CreatedBy] ,[CreatedOn],[RechargeUserId]   ) values ('"+userid+"','"+amount+"',getdate(),'"+order_id+"','"+userid+"',getdate(),'"+mobile.replace("'","''")+"') ; "
                                            +"select format(getdate(),'dd-MM-yyyy hh:mm tt') as date";
                                    ResultSet rs=gd.resultset(query);
                                    // One message goes out for each row of the returned result
                                    // set.
                                    while(rs.next()){
                                        // The amount is shown with two decimals; for example, "50"
                                        // becomes "50.00".
                                        gd.send(mobile,"Your EzyMoney account of EzyMart having Mobile No "+mobile+" has been recharged successfully with Rs. "+String.format("%.2f", Double.parseDouble(amount)) +" dated :"+rs.getString("date")+" txn No. " + order_id);

                                    }
                                    status = true;
                                }
                                else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            gd.message("You have not enough recharge Balance");

                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // On an exception, status stays false and UnknownError is started
                                // from the worker thread.
                                e.printStackTrace();
                                Intent i = new Intent(getApplicationContext(), UnknownError.class);
                                i.putExtra("error", e.toString());
                                startActivity(i);
                            } finally {
                                // Runs after success, insufficient balance and exceptions alike;
                                // the success screen opens only when status is true.
                                prog.dismiss();
                                if (status) {
                                    Intent intent = new Intent(Recharge.this, RechageSuccess.class);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("order_id", order_id);
                                    intent.putExtra("mobile", mobile);
                                    startActivity(intent);
                                    // The form reset is posted to the UI thread and disables both
                                    // buttons, so the next recharge must start with Find again.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                      txt_amount.setText("");
                                        txt_mobile.setText("");
                                        txt_message.setText("");
                                            btn_continue.setEnabled(false);
                                            btn_recharge.setEnabled(false);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    t.start();
                }else {
                    Intent intent=new Intent(getApplicationContext(),NoInternet.class);
                    startActivity(intent);
                }
                // Dismissed as soon as the worker starts, without waiting for it.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean checkBalance() {

        // Rows with a balance of zero or less are filtered out, so such accounts return false. For
        // example, balance 150 with amount 150 gives true, and balance 100 with amount 150 gives
        // false.
        ResultSet rs=gd.resultset("select Balance  from EzyRecharge_Balance where UserId ='"+userid+"' and Cast(Balance as float) >0");
        try{
            if(rs.next()){
                return Double.parseDouble(rs.getString("Balance")) >= Double.parseDouble(amount);
            }
        }catch (Exception e){
            // Parse errors, including a null amount, are rethrown unchecked to the recharge
            // worker's catch.
            throw new RuntimeException(e);
        }
        return false;
    }
}
