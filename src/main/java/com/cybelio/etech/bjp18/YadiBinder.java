/*
 * Binds a list of string maps to yadi_list_item rows, showing a name, a male/female figure and a
 * part/subpart number. It narrows the rows by a case-insensitive substring match on the "engname"
 * entry. The list passed to the constructor is the one displayed, and each filter pass rewrites it
 * in place. A separate copy made at construction keeps every row, so later filters can widen the
 * results again. getItem and getItemId return fixed placeholders, so row data is reached only
 * through the list itself.
 */
package com.cybelio.etech.bjp18;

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

public class YadiBinder extends BaseAdapter implements Filterable {

    /**
     * Snapshot taken in the constructor; every filter pass searches this list, so rows that one
     * query drops from the displayed list come back on the next.
     */
    List<HashMap<String, String>> originalDataCollection = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> filteredList;
    static final String KEY_ENGNAME = "engname";
    static final String KEY_PARTID = "pid";
    static final String KEY_SUBPART = "spid";
    static final String KEY_MALE = "male";
    static final String KEY_FEMALE = "female";

    /**
     * Key of the displayed name; filtering matches KEY_ENGNAME instead, so the searched text may
     * differ from the text shown.
     */
    static final String KEY_NAME = "ename";
    ViewHolder holder;
    private YadiFilter filter;
    LayoutInflater inflater;
    List<HashMap<String, String>> yadiDataCollection;
    ImageView thumb_image;

    public YadiBinder() {
    }

    /**
     * Keeps d itself as the displayed list rather than a copy, so publishResults changes the
     * caller's list too.
     */
    public YadiBinder(Activity a, List<HashMap<String, String>> d) {
        yadiDataCollection = d;
        originalDataCollection.addAll(yadiDataCollection);
        inflater = (LayoutInflater) a
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return yadiDataCollection.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Inflates the row and caches its three TextViews only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.yadi_list_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) vi
                    .findViewById(R.id.tvYadiName);
            holder.tvExtraInfo = (TextView) vi
                    .findViewById(R.id.tvYadiExtra);
            holder.tvyadiNo=(TextView) vi.findViewById(R.id.tvyadiNo);

            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Setting all values in listview
        holder.tvName.setText(yadiDataCollection.get(position).get(KEY_NAME));
        // When the female value is blank after trimming, only the male value is shown; otherwise
        // both are shown, so "120" and "98" give "120/98".
        if(yadiDataCollection.get(position).get(KEY_FEMALE).trim().isEmpty())
            holder.tvExtraInfo.setText(yadiDataCollection.get(position).get(KEY_MALE));
        else
            holder.tvExtraInfo.setText(yadiDataCollection.get(position).get(KEY_MALE)+"/"+yadiDataCollection.get(position).get(KEY_FEMALE));
        // Part and subpart are joined with a slash, so pid "12" and spid "3" display as "12/3".
        holder.tvyadiNo.setText(yadiDataCollection.get(position).get(KEY_PARTID)+"/"+yadiDataCollection.get(position).get(KEY_SUBPART));
        return vi;

    }

    static class ViewHolder {
        TextView tvName, tvExtraInfo,tvyadiNo;
    }
    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (filter == null) {
            filter = new YadiFilter();
        }

        return filter;
    }
    private class YadiFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing both the query and each engname makes the match case-insensitive, so
            // "AN" keeps any row whose engname contains "an" in any case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                List<HashMap<String, String>> filteredGirls = new ArrayList<HashMap<String, String>>();

                for (int i = 0, l = originalDataCollection.size(); i < l; i++) {
                    HashMap<String, String> m = originalDataCollection.get(i);
                    if (m.get(KEY_ENGNAME).toString().toLowerCase()
                            .contains(constraint))
                        filteredGirls.add(m);
                }
                result.count = filteredGirls.size();
                result.values = filteredGirls;
            } else {
                // An empty query returns the snapshot list itself, which holds every row.
                synchronized (this) {
                    result.values = originalDataCollection;
                    result.count = originalDataCollection.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            filteredList = (List<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
            // Runs on the main thread. Clearing first and then copying in the results leaves the
            // displayed list holding exactly the filter result.
            yadiDataCollection.clear();
            yadiDataCollection.addAll((List<HashMap<String, String>>) results.values);
            notifyDataSetInvalidated();
        }
    }

}
