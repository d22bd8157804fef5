/*
 * Binds a list of string maps to list rows and filters them by a case-insensitive substring match
 * on the "engname" value. The constructor keeps the caller's list as the live data and copies it
 * into originalDataCollection. getView reads the live list, while YadiFilter searches the copy and
 * then rewrites the live list in place. Because the live list is the caller's own object,
 * filtering also changes the list the caller holds.
 */
package com.cybelio.etech.bjp17;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YadiBinder extends BaseAdapter implements Filterable
{
    static final String KEY_NAME = "ename";
    static final String KEY_MALE = "male";
    static final String KEY_FEMALE = "female";
    static final String KEY_PARTID = "pid";
    static final String KEY_SUBPART = "spid";
    static final String KEY_ENGNAME = "engname";

    /**
     * Snapshot taken in the constructor and not changed afterwards; every filter pass starts from
     * it, so narrowing and then widening the query brings rows back.
     */
    List<HashMap<String, String>> originalDataCollection = new ArrayList<HashMap<String, String>>();
    /**
     * Not a copy but the same list object the caller passed in; publishResults clears and refills
     * it.
     */
    List<HashMap<String, String>> yadiDataCollection;
    LayoutInflater inflater;
    ViewHolder holder;
    ImageView thumbImage;

    public YadiBinder(Activity a, List<HashMap<String, String>> contacts)
    {
        yadiDataCollection = contacts;
        originalDataCollection.addAll(contacts);
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public YadiBinder() {
    }

    public int getCount()
    {
        return yadiDataCollection.size();
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;
        rowView = convertView;
        if(rowView==null)
        {
            // Inflated with a null parent, then the ViewHolder is stored as the tag so recycled
            // rows skip the findViewById lookups.
            rowView = inflater.inflate(R.layout.yadi_list_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView)rowView.findViewById(R.id.tvYadiName);
            holder.tvExtraInfo = (TextView)rowView.findViewById(R.id.tvYadiExtra);
            holder.tvyadiNo = (TextView)rowView.findViewById(R.id.tvyadiNo);
            rowView.setTag(holder);
        }else
        {
            holder=(ViewHolder) rowView.getTag();
        }

        holder.tvName.setText(yadiDataCollection.get(position).get(KEY_NAME));
        // The female value is trimmed before the blank check; for example, male "120" and female
        // "115" show "120/115", while female "  " shows just "120".
        if(yadiDataCollection.get(position).get(KEY_FEMALE).trim().isEmpty()) {
            holder.tvExtraInfo.setText(yadiDataCollection.get(position).get(KEY_MALE));
        }else{
            holder.tvExtraInfo.setText(yadiDataCollection.get(position).get(KEY_MALE)+"/"+yadiDataCollection.get(position).get(KEY_FEMALE));
        }
        // Joins the two ids with a slash; for example, pid "12" and spid "3" give "12/3".
        holder.tvyadiNo.setText(yadiDataCollection.get(position).get(KEY_PARTID)+"/"+yadiDataCollection.get(position).get(KEY_SUBPART));

        return rowView;
    }

    static class ViewHolder
    {
        TextView tvName,tvExtraInfo, tvyadiNo;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new YadiFilter();
        }

        return filter;
    }

    private List<HashMap<String, String>> filteredList;
    private YadiFilter filter;

    private class YadiFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once here so the contains test below is case-insensitive against each
            // row's lowercased "engname".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0){

                List<HashMap<String, String>> filteredRows = new ArrayList<HashMap<String, String>>();
                for(int i=0,l=originalDataCollection.size();i<l;i++){
                    HashMap<String, String> row = originalDataCollection.get(i);
                    if(row.get(KEY_ENGNAME).toString().toLowerCase().contains(constraint))
                        filteredRows.add(row);
                }

                result.count = filteredRows.size();
                result.values = filteredRows;
            }else{
                synchronized(this){
                    // An empty constraint returns the original list object itself, not a copy;
                    // publishResults only reads from it, so it stays intact.
                    result.values = originalDataCollection;
                    result.count = originalDataCollection.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (List<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
            // results.values is always either a new list or originalDataCollection, never the live
            // list, so clearing before addAll never empties the source being copied.
            yadiDataCollection.clear();
            yadiDataCollection.addAll((List<HashMap<String, String>>) results.values);
            notifyDataSetInvalidated();

        }
    }

}
