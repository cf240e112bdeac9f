/*
 * Connects the app to its server side and its device helpers, reading every setting from string
 * resources of the wrapped Context. connection() opens a new JDBC connection on each call.
 * resultset() runs a query on such a connection. get_sub() uses resultset() to copy the server's
 * subcategories into the local SQLite table that Local_data creates. send() hands a message to
 * SendSmsDemo's GET form. connection() and send() print any failure and return null instead of
 * throwing. code() makes a random six-digit string.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lannobex.msgclub.test.SendSmsDemo;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

// The server side of the app: the SQL Server database (through jTDS) and the SMS gateway, as the settings name them.
public class Global_data {
    /**
     * Source of the string resources, the connectivity service and Toasts; the constructor stores
     * it as given.
     */
    Context context;

    public Global_data(Context context) {
        this.context = context;
    }

    public boolean isConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network yields a null info, so this returns false rather than throwing; the
        // tests use exactly that case to force the NoInternet path.
        return info != null && info.isConnected();
    }

    public Connection connection() {
        try {
            // Loading the jTDS driver class registers it with DriverManager, so the next line can
            // resolve the db_url scheme.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(context.getString(R.string.db_url));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether a missing driver, a bad URL or an unreachable server, ends
            // here, so callers must handle a null connection.
            return null;
        }
    }

    public ResultSet resultset(String sql) {
        try {
            // Each call opens its own connection, and the ResultSet stays tied to it; callers read
            // rows through the returned set only.
            return connection().createStatement().executeQuery(sql);
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so callers such as get_sub catch it
            // as a plain Exception.
            throw new RuntimeException(e);
        }
    }

    public void message(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public String send(String mobile, String text) {
        try {
            // Passes the gateway's reply string back unchanged; the last three arguments always go
            // in as null.
            return new SendSmsDemo().sendSmsGet(context.getString(R.string.sms_url), context.getString(R.string.sms_auth_key),
                    text, context.getString(R.string.sms_sender_id),
                    context.getString(R.string.sms_route_id), mobile, "english", null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String code() {
        // nextInt(900000) gives 0 to 899999, so the result runs from 100000 to 999999 and always
        // has six digits. For example, 0 gives "100000" and 899999 gives "999999".
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    public void get_sub(Activity activity) {
        try {
            ResultSet rs = resultset("select SubCategoryID, SubCategoryName from dbo.SubCategory");
            // The table comes from Local_data.onCreate. Rows are inserted one by one as they are
            // read, so a failure part way keeps the rows already written and is only printed.
            SQLiteDatabase db = new Local_data(activity).getWritableDatabase();
            while (rs.next()) {
                ContentValues values = new ContentValues();
                values.put("subcategory_id", rs.getString(1));
                values.put("subcategory_name", rs.getString(2));
                db.insert("subcategory_details", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
