/*
 * Shows the balance history and the current balance for the user id passed in the launching
 * Intent's userid extra. onCreate checks connectivity, shows a spinner that cannot be dismissed by
 * touch, and starts a worker thread that runs two SQL queries. The results reach the views through
 * runOnUiThread, and the spinner is dismissed in a finally block whether or not the queries
 * succeed. A failure opens UnknownError with the exception text, and a lack of connection opens
 * NoInternet.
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

public class ViewBalance extends AppCompatActivity {
    Global_data gd;
    GridView lst_view;
    ProgressDialog prog;
    /**
     * balance is written on the worker thread and read later on the UI thread. It stays null when
     * no balance row exists.
     */
    String userid,balance;
    TextView txt_balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_balance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userid=getIntent().getStringExtra("userid");
        txt_balance=(TextView)findViewById(R.id.txt_balance);

        setTitle("View Balance");

        try {
            lst_view =(GridView) findViewById(R.id.list_view);

            gd=new Global_data(getApplicationContext());

            // The worker thread starts only when isConnection() returns true. Otherwise NoInternet
            // is started, and this screen stays open without data.
            if(gd.isConnection()) {

                prog= new ProgressDialog(this);
                prog.setMessage("Please Wait ...");
                prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prog.setIndeterminate(true);
                prog.setCanceledOnTouchOutside(false);
                prog.show();

                Thread t=new Thread(){
                    public void run()
                    {
                        try
                        {
                            // escape quotes so the user id cannot break out of the SQL string literal
                            String safeUserid = userid == null ? null : userid.replace("'", "''");
                            // Doubling the quote turns O'Neil into O''Neil, which the database
                            // reads back as O'Neil inside the literal. Rows come newest first, and
                            // the fifth column is CreatedOn rendered as text with a 12-hour clock.
                            ResultSet rs =gd.resultset("select [id] ,[UserId] ,[Balance] ,[CreatedBy] ,format([CreatedOn],'dd-MM-yyyy hh:mm tt')  from EzyRechargeBalanceHistory where Userid='"+safeUserid+"' order by  CreatedOn desc");
                            final ArrayList<RequestList>requestList=new ArrayList<>();
                            while (rs.next()) {
                                ArrayList<String> list=new ArrayList<>();
                                // Columns are read by position 1 to 5 into list indexes 0 to 4, so
                                // the order of the select list decides what each RequestList slot
                                // holds.
                                for (int i = 1; i <=5; i++) {
                                    list.add(i-1,rs.getString(i));
                                }
                                requestList.add(new RequestList(list));
                            }

                            ResultSet rs1 = gd.resultset("select Balance  from EzyRecharge_Balance where UserId ='" + safeUserid + "'");

                            // When several rows match, the last one read wins.
                            while (rs1.next())
                            {
                                balance = rs1.getString("Balance");
                            }


                            ViewBalance.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing balance shows as 0.00, and a stored 1234.5 shows
                                    // as 1234.50.
                                    txt_balance.setText(String.format("%.2f",Double.parseDouble(balance == null ? "0" : balance)));

                                }
                            });

                            ViewBalance.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // requestList is fully built before this Runnable is posted,
                                    // so the adapter receives the complete list.
                                    Balance_Adeptor adapter =new Balance_Adeptor(ViewBalance.this,requestList);
                                    lst_view.setAdapter(adapter);

                                }
                            });

                        }

                        catch (Exception e) {
                            // This runs on the worker thread: it passes the exception text to
                            // UnknownError and closes this screen.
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
            // Catches failures while setting up the views, the connectivity check or the dialog.
            // Unlike the worker's catch, it leaves this screen open.
            Intent i =new Intent (getApplicationContext(), UnknownError.class);
            i.putExtra("error",ex.toString());
            startActivity(i);
        }

    }

}
