/*
 * Lists the recharge transactions made by the user named in the launching Intent's userid extra,
 * with that user's current balance above the list. onCreate checks connectivity, shows a spinner
 * and starts a worker thread. That thread runs a history query and a balance query, then posts two
 * Runnables to the UI thread, one for the balance text and one for the grid adapter. The spinner
 * is dismissed in a finally block on either outcome. Errors open UnknownError with the exception
 * text, and a lack of connection opens NoInternet.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.ArrayList;

public class ViewRechargeHistory extends AppCompatActivity {
    Global_data gd;
    GridView lst_view;
    ProgressDialog prog;
    /**
     * balance is assigned on the worker thread and read by a Runnable on the UI thread. It is null
     * if the balance query returns no row.
     */
    String userid,balance;
    TextView txt_balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Transaction");
        userid=getIntent().getStringExtra("userid");
        txt_balance=(TextView)findViewById(R.id.txt_balance);

        try {
            lst_view =(GridView) findViewById(R.id.list_view);

            gd=new Global_data(getApplicationContext());

            // When isConnection() returns false, no query runs: NoInternet is started, and this
            // activity stays open.
            if(gd.isConnection()) {

                prog= new ProgressDialog(this);
                prog.setMessage("Please Wait ...");
                prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prog.setIndeterminate(true);
                // With touches outside ignored, the dialog remains until the worker's finally
                // block dismisses it.
                prog.setCanceledOnTouchOutside(false);
                prog.show();

                Thread t=new Thread(){
                    public void run()
                    {
                        try
                        {
                            // escape quotes so the user id cannot break out of the SQL string literal
                            String safeUserid = userid == null ? null : userid.replace("'", "''");
                            // Newest recharges come first. The columns are the recharge user id,
                            // the full name from UserDetails, the formatted recharge date, the
                            // amount and the transaction id. The name subquery yields null when no
                            // UserDetails row has that Username.
                            ResultSet rs =gd.resultset("select RechargeUserId,(select FirstName+' '+LastName from UserDetails where  Username =RechargeUserId) as name,format(RechargeDate,'dd-MM-yyyy hh:mm tt') as date , Amount, RechargeTxnId from EzyRechargeHistory  where Userid='"+safeUserid+"' order by RechargeDate desc");
                            final ArrayList<RequestList>requestList=new ArrayList<>();
                            while (rs.next()) {
                                ArrayList<String> list=new ArrayList<>();
                                // Result columns 1 to 5 land at list indexes 0 to 4, so reordering
                                // the select list changes what Recharge_Adeptor finds in each
                                // slot.
                                for (int i = 1; i <=5; i++) {
                                    list.add(i-1,rs.getString(i));
                                }
                                requestList.add(new RequestList(list));
                            }

                            ResultSet rs1 = gd.resultset("select Balance  from EzyRecharge_Balance where UserId ='" + safeUserid + "'");

                            // If more than one balance row matches, the value from the last row
                            // read is kept.
                            while (rs1.next())
                            {
                                balance = rs1.getString("Balance");
                            }


                            ViewRechargeHistory.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null balance is formatted from "0" as 0.00, and 250
                                    // becomes 250.00.
                                    txt_balance.setText(String.format("%.2f",Double.parseDouble(balance == null ? "0" : balance)));

                                }
                            });

                            ViewRechargeHistory.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The list is complete by the time this Runnable is posted,
                                    // because the history loop finishes before either
                                    // runOnUiThread call.
                                    Recharge_Adeptor adapter =new Recharge_Adeptor(ViewRechargeHistory.this,requestList);
                                    lst_view.setAdapter(adapter);

                                }
                            });

                        }

                        catch (Exception e) {
                            // This is reached on the worker thread for any query or cursor
                            // failure. It opens UnknownError with the message and finishes this
                            // screen.
                            Intent i = new Intent(getApplicationContext(), UnknownError.class);
                            i.putExtra("error", e.toString());
                            startActivity(i);
                            finish();
                        }
                        finally {
                            prog.dismiss();
                        }

                    }
                };
                t.start();
            }

            else
            {

                Intent i=new Intent(getApplicationContext(),NoInternet.class);
                startActivity(i);

            }

        }
        catch (Exception ex)
        {
            // Handles failures in view lookup, the connectivity check or dialog setup. This screen
            // is not finished here.
            Intent i =new Intent (getApplicationContext(), UnknownError.class);
            i.putExtra("error",ex.toString());
            startActivity(i);
        }

    }

}
