/*
 * Wraps one row of string values, kept as the given list.
 */
package com.pellavio.app.ezymoneyrecharge;

import java.util.ArrayList;

public class RequestList {
    public ArrayList<String> list;

    public RequestList(ArrayList<String> list) {
        this.list = list;
    }
}
