/*
 * Keeps the app's on-device SQLite store in ezymoney.db at schema version 1. onCreate builds the
 * login and subcategory tables and seeds login row 1 with status 'Logout', so later code can
 * always update id=1 instead of inserting. rawQuery and execSQL are thin shortcuts over the
 * readable and writable database.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The app's local database: the signed-in user (always row id=1 of Login_table) and the subcategories.
public class Local_data extends SQLiteOpenHelper {

    public Local_data(Context context) {
        super(context, "ezymoney.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Login_table (id integer primary key, first_name text, last_name text, email text," +
                " password text, location text, delivery_location text, status text, mobile_no text, Username text, UserID text)");
        // Seeding row 1 here means updates on "id=1", such as AppTest.signedIn, always find a row
        // on a fresh database.
        db.execSQL("insert into Login_table (id, status) values (1, 'Logout')");
        db.execSQL("create table subcategory_details (subcategory_id text, subcategory_name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql) {
        // The caller owns the returned Cursor and must move it to a row before reading, as the
        // tests do with moveToFirst.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
