/*
 * Binds a list of RequestList rows to views built from recharge_item_row. Each row's string list
 * is read by position: 0 is the mobile, 1 the name, 2 the date, 3 the amount and 4 the transaction
 * number. Inflated row views are reused through a ViewHolder stored in each view's tag, so
 * findViewById runs only once per view.
 */
package com.pellavio.app.ezymoneyrecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Recharge_Adeptor extends BaseAdapter {

    private Context context;
    private List<RequestList> requestList;

    @Override
    public int getCount() {
        return requestList.size();
    }

    @Override
    public RequestList getItem(int position) {
        return requestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

    public Recharge_Adeptor(Context context,
                                  ArrayList<RequestList> requestList) {
        this.context = context;
        this.requestList = requestList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params in the row XML are not
            // applied.
            convertView = inflater.inflate(R.layout.recharge_item_row, null);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_mobile = (TextView) convertView.findViewById(R.id.txt_mobile);
            holder.txt_amount = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_txn = (TextView) convertView.findViewById(R.id.txt_txn);

            // Set only when the holder is created, so it keeps the first position after the view
            // is reused.
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RequestList obj = requestList.get(position);
        final ArrayList<String> list = obj.list;
        holder.txt_name.setText(list.get(1));
        holder.txt_mobile.setText(list.get(0));
        // The amount text must parse as a number; for example, "25" displays as "25.00".
        holder.txt_amount.setText(String.format("%.2f", Double.parseDouble(list.get(3))));
        holder.txt_date.setText(list.get(2));
        holder.txt_txn.setText(list.get(4));

        return convertView;
    }

    static class ViewHolder {

        TextView txt_name,txt_mobile,txt_amount,txt_date,txt_txn;
        int position;
    }
}
