package com.pellavio.app.ezymoneyrecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Balance_Adeptor extends BaseAdapter {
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
        return position;
    }

    //it set the data to the requestList attribute and also set the context;
    public Balance_Adeptor(Context context, ArrayList<RequestList> requestList) {
        this.context = context;
        this.requestList =  requestList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // If holder not exist then locate all view from UI file.
        if (convertView == null) {
            // inflate UI from XML file
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.balance_item_row, null);
            // get all UI view
            holder.txt_date = (TextView)convertView.findViewById(R.id.txt_date);
            holder.txt_credit = (TextView)convertView.findViewById(R.id.txt_credit);
            holder.txt_debit = (TextView)convertView.findViewById(R.id.txt_debit);
            // set view holder for future use
            holder.position = position;
            convertView.setTag(holder);
        } else {
            // if holder created, get tag from view
            holder = (ViewHolder) convertView.getTag();


        }

        RequestList obj = requestList.get(position);
        ArrayList<String> list = obj.list;


            holder.txt_debit.setText(String.format("%.2f",Double.parseDouble(list.get(2))));
            holder.txt_date.setText(list.get(4));

        return convertView;
    }

    static class ViewHolder{
        int position;
        TextView txt_txn;
        TextView txt_amount;

        TextView txt_credit, txt_debit,txt_date;


     }



}
