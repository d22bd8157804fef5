/*
 * Supplies group rows to an AdapterView such as a spinner, showing only the group name in black
 * and reporting each row's groupId as its item id. setSelectionById maps a groupId back to a list
 * position so an entry can be selected.
 */
package com.cybelio.etech.bjp16;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp16.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupSpinAdapter extends BaseAdapter{
    Context context;
    ArrayList<groups> lstGroups;
    LayoutInflater inflter;
    Gson gson;

    public groupSpinAdapter(Context applicationContext, ArrayList<groups> lst) {
        this.context = applicationContext;
        lstGroups = lst;
        inflter = (LayoutInflater.from(applicationContext));
        gson = new Gson();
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
        return lstGroups.get(i).groupId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = null;
        // A new row is inflated on every call; the passed-in view is not reused.
        rowView = inflter.inflate(R.layout.recycler_generic, null);
        TextView textHeader = (TextView) rowView.findViewById(R.id.textHeader);
        TextView textSubinfo = (TextView) rowView.findViewById(R.id.textSubinfo);
        textSubinfo.setVisibility(View.GONE);
        CheckBox cb = (CheckBox)rowView.findViewById(R.id.chkSelected);
        cb.setVisibility(View.GONE);
        textHeader.setText(lstGroups.get(position).groupName);
        textHeader.setTextColor(context.getResources().getColor(R.color.Black));
        textHeader.setPadding(20,15,0,15);
        TextView txtInfoObject = (TextView) rowView.findViewById(R.id.textInfoObject);
        // Hidden info text carries the group as JSON.
        txtInfoObject.setText(gson.toJson(lstGroups.get(position)));
        return rowView;
    }
    /**
     * Returns the index of the first group with this id; with no match it returns
     * lstGroups.size(). For ids [4, 7, 9], id 7 gives 1 and id 5 gives 3.
     */
    public int setSelectionById(int id) {
        int count = 0;
        for (groups eqt : lstGroups) {
            if (eqt.groupId == id) break;
            count++;
        }
        return count;
    }

}
