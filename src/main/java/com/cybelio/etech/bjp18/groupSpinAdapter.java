/*
 * Supplies group records to a BaseAdapter-backed widget such as a spinner. Each row shows the
 * group name in black, with the checkbox and sub-info hidden. Item ids are the groups' own ids
 * rather than positions, and setSelectionById maps an id back to a position.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp18.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupSpinAdapter extends BaseAdapter {
    Context context;
    ArrayList<groups> lstGroups;
    LayoutInflater inflter;Gson gson;

    public groupSpinAdapter(Context applicationContext, ArrayList<groups> lstGroups) {
        this.context = applicationContext;
        this.lstGroups = lstGroups;
        inflter = (LayoutInflater.from(applicationContext));
        gson=new Gson();
    }

    @Override
    public int getCount() {
        return lstGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return lstGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the group id, e.g. a group with id 12 at position 0 has item id 12.
        return lstGroups.get(position).groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row without a parent; the convertView passed in is not reused.
        convertView = inflter.inflate(R.layout.recycler_generic, null);
        TextView label = (TextView) convertView.findViewById(R.id.textHeader);
        TextView  txtSubInfo     = (TextView) convertView.findViewById(R.id.textSubinfo);
        CheckBox  chkSelected    = (CheckBox) convertView.findViewById(R.id.chkSelected);
        txtSubInfo.setVisibility(View.GONE);
        chkSelected.setVisibility(View.GONE);
        label.setText(lstGroups.get(position).groupName);
        label.setTextColor(context.getResources().getColor(R.color.Black));
        label.setPadding(20,15,0,15);
        TextView txtInfoObj=(TextView) convertView.findViewById(R.id.textInfoObject);
        txtInfoObj.setText(gson.toJson(lstGroups.get(position)));
        return convertView;
    }

    // Returns the position of the group with the given id, or the list size if absent
    public int setSelectionById(int groupID)
    {
        // Example: with ids 5, 7, 9, id 7 returns 1 and id 4 returns 3, one past the last
        // position.
        int rtnID=0;
        for(groups g:lstGroups)
        {
            if (g.groupId==groupID)
                break;
            rtnID++;
        }
        return  rtnID;
    }
}
