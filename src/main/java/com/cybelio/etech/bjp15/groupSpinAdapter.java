/*
 * Supplies group rows to a list-style widget such as a Spinner, built on BaseAdapter with the
 * shared row layout. Each row shows the group name in black and carries the group's JSON. Item ids
 * are group ids, and setSelectionById maps a group id back to a position.
 */
package com.cybelio.etech.bjp15;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp15.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupSpinAdapter extends BaseAdapter{
    Context context;
    ArrayList<groups> lstGroups;
    LayoutInflater inflter;
    Gson gson;
    public groupSpinAdapter(Context applicationContext, ArrayList<groups> lstGroups1) {
        context=applicationContext;
        lstGroups=lstGroups1;
        inflter = (LayoutInflater.from(applicationContext));
        gson=new Gson();
    }

    @Override
    public int getCount() {
        return lstGroups.size();
    }

    @Override
    public Object getItem(int i) {
        return lstGroups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns groupId as the item id, widened to long.
        return lstGroups.get(i).groupId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v=null;
        // A new row is inflated with no parent on each call; the sub-info and checkbox are hidden
        // so only the name shows.
        v = inflter.inflate(R.layout.recycler_generic, null);
        TextView txtHeader=(TextView)v.findViewById(R.id.textHeader);
        ((TextView)v.findViewById(R.id.textSubinfo)).setVisibility(View.GONE);
        ((CheckBox)v.findViewById(R.id.chkSelected)).setVisibility(View.GONE);

        txtHeader.setText(lstGroups.get(i).groupName);
        txtHeader.setTextColor(context.getResources().getColor(R.color.Black));
        txtHeader.setPadding(20, 15, 0, 15);

        ((TextView)v.findViewById(R.id.textInfoObject)).setText(gson.toJson(lstGroups.get(i)));
        return v;
    }
    /**
     * Only returns the position of the first group with this id and selects nothing. With no match
     * it returns the list size, for example 3 for three groups, which is not a valid position.
     */
    public int setSelectionById(int id){
        int iIndex=0;
        for (groups group:lstGroups
             ) {
            if (group.groupId==id){break;}
            iIndex=iIndex+1;
        }
        return iIndex;
    }
}
