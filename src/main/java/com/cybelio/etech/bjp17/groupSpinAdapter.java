/*
 * Supplies group rows to a spinner-style AdapterView from a list of groups, using each group's
 * groupId as the item id. Rows use the generic row layout with only the group name shown.
 * setSelectionById turns a groupId back into a list position.
 */
package com.cybelio.etech.bjp17;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp17.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupSpinAdapter extends BaseAdapter {
    Context context;

    ArrayList<groups> lstGroups;
    LayoutInflater inflter;
    Gson gson;

    public groupSpinAdapter(Context context, ArrayList<groups>lstGroups){
        this.context = context;
        this.lstGroups = lstGroups;
        inflter = (LayoutInflater.from(context));
        gson = new Gson();
    }

    @Override
    public int getCount(){
        return lstGroups.size();
    }
    @Override
    public Object getItem(int i){
        return lstGroups.get(i);
    }
    @Override
    public long getItemId(int i){
        // The groupId, widened to long, becomes the id that the AdapterView reports for a row.
        return lstGroups.get(i).groupId;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        // A new row is inflated on every call, with no parent, and the view passed in is not
        // reused.
        view = inflter.inflate(R.layout.recycler_generic,null);
        TextView txtHeader = (TextView)view.findViewById(R.id.textHeader);
        TextView txtSubinfo = (TextView)view.findViewById(R.id.textSubinfo);
        CheckBox chkSelected = (CheckBox) view.findViewById(R.id.chkSelected);
        txtSubinfo.setVisibility(View.GONE);
        chkSelected.setVisibility(View.GONE);
        txtHeader.setText(lstGroups.get(i).groupName);
        txtHeader.setTextColor(context.getResources().getColor(R.color.Black));
        txtHeader.setPadding(20,15,0,15);
        TextView txtInfo = (TextView)view.findViewById(R.id.textInfoObject);
        txtInfo.setText(gson.toJson(lstGroups.get(i)));
        return view;
    }

    // Returns the list size when no group has the given id
    public int setSelectionById(int id){
        // Returns the index of the first match; for example, with ids 4, 7 and 9 and a requested
        // id of 7, it returns 1.
        int i = 0;
        for(groups w: lstGroups){
            if(w.groupId==id)
                return i;
            i++;
        }
        return i;
    }
}
