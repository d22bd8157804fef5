/*
 * Adapter that shows one row per string map and filters rows by a case-insensitive substring of
 * the engname value. The constructor keeps the caller's list as the displayed list and copies its
 * entries into originalDataCollection, which every filter pass searches, so one filter never
 * narrows the next. publishResults clears and refills the caller's list in place with the matches,
 * so the list passed in changes as the user filters.
 */
package com.cybelio.etech.bjp16;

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

public class YadiBinder extends BaseAdapter  implements Filterable {
    private YadiFilter filter;
    private List<HashMap<String, String>> filteredList;
    ViewHolder holder;
    ImageView thumb_image;
    /**
     * Snapshot of the entries at construction; every filter pass searches it, and an empty
     * constraint returns it to restore all rows.
     */
    List<HashMap<String, String>> originalDataCollection = new ArrayList<HashMap<String, String>>();

    public YadiBinder() {
    }
    /**
     * The caller's list, held by reference and rendered by getView; getCount follows its size,
     * which changes on each publishResults.
     */
    List<HashMap<String, String>> yadiDataCollection;

    static final String KEY_ENGNAME	= "engname";
    static final String KEY_NAME	= "ename";
    static final String KEY_MALE	= "male";
    static final String KEY_FEMALE	= "female";
    static final String KEY_PARTID	= "pid";
    static final String KEY_SUBPART = "spid";


    LayoutInflater inflater;

    public YadiBinder(Activity activity,
                      List<HashMap<String, String>> yadiDataCollection) {
        this.yadiDataCollection = yadiDataCollection;
        this.originalDataCollection.addAll(yadiDataCollection);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return yadiDataCollection.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            // Inflates only when the list view has no recycled row to pass back, then stores the
            // holder as the view's tag.
            vi = inflater.inflate(R.layout.yadi_list_item, null);
            holder = new ViewHolder();

            holder.tvName = (TextView) vi.findViewById(R.id.tvYadiName);
            holder.tvExtraInfo = (TextView) vi.findViewById(R.id.tvYadiExtra);
            holder.tvyadiNo = (TextView) vi.findViewById(R.id.tvyadiNo);

            vi.setTag(holder);
        } else {
            // Recycled row: reuses its holder instead of calling findViewById again.
            holder = (ViewHolder) vi.getTag();
        }

        holder.tvName.setText((String) yadiDataCollection.get(position)
                .get(KEY_NAME));
        // A female value that is blank after trimming shows the male value alone; otherwise both
        // are joined with a slash, e.g. male "120" and female "115" give "120/115".
        if (yadiDataCollection.get(position)
                .get(KEY_FEMALE).trim().isEmpty()) {
            holder.tvExtraInfo.setText((String) yadiDataCollection.get(position)
                    .get(KEY_MALE));

        }else{
            holder.tvExtraInfo.setText((String) yadiDataCollection.get(position)
                    .get(KEY_MALE) + "/" + (String) yadiDataCollection.get(position)
                    .get(KEY_FEMALE));
        }

        // Row number text is pid/spid, e.g. pid "12" and spid "3" give "12/3".
        holder.tvyadiNo.setText((String) yadiDataCollection.get(position)
                .get(KEY_PARTID)+"/"+(String) yadiDataCollection.get(position)
                .get(KEY_SUBPART));

        return vi;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller shares one filter instance.
        if (filter == null) {
            filter = new YadiFilter();
        }
        return filter;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvExtraInfo;
        TextView tvyadiNo;
    }

    private class YadiFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the constraint and each engname are lowercased, so "RAM" and "ram" both match
            // "Ramesh".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0)  {
                List<HashMap<String, String>> filteredItems = new ArrayList<>();

                for(int i = 0, l = originalDataCollection.size(); i < l; i++)  {
                    HashMap<String, String> yadi = originalDataCollection.get(i);
                    if(yadi.get(KEY_ENGNAME).toString().toLowerCase().contains(constraint))
                        filteredItems.add(yadi);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty constraint returns the snapshot list itself, not a copy; publishResults
                // then copies its entries into the displayed list.
                synchronized(this) {
                    result.values = originalDataCollection;
                    result.count = originalDataCollection.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList= (List<HashMap<String, String>>) results.values;

            notifyDataSetChanged();

            // Clears and refills rather than swapping references, because getView and getCount
            // read yadiDataCollection; Filter runs this step on the UI thread.
            yadiDataCollection.clear();
            yadiDataCollection.addAll((List<HashMap<String, String>>) results.values);
            notifyDataSetInvalidated();

        }
    }
}
