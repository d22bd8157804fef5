/*
 * List adapter that shows voter-list rows held as string maps and narrows them with a text filter.
 * The constructor keeps the caller's list as the displayed list and copies every row into a
 * separate original list. Filtering always searches that copy and then rewrites the displayed list
 * in place. Each row shows a name, a male or male/female figure and a part/subpart number, and
 * reuses its views through a holder stored in the row's tag.
 */
package com.cybelio.etech.bjp15;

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
	 * Unfiltered copy of every row, filled once by the constructor; filtering reads from it, so
	 * rows dropped from the displayed list can come back.
	 */
	List<HashMap<String, String>> originalDataCollection = new ArrayList<>();
	static final String KEY_NAME = "ename";
	static final String KEY_ENGNAME = "engname";
	static final String KEY_MALE = "male";
	static final String KEY_FEMALE = "female";
	static final String KEY_PARTID = "pid";
	static final String KEY_SUBPART = "spid";

	/**
	 * Same list object the caller passed in; publishResults clears and refills it, so the caller
	 * sees the filtered rows too.
	 */
	List<HashMap<String, String>> yadiDataCollection;
	ViewHolder holder;
	ImageView thumb_image;
	LayoutInflater inflater;

	public YadiBinder() {

	}

	public YadiBinder(Activity activites,
					  List<HashMap<String, String>> yadiCollection) {
		this.yadiDataCollection = yadiCollection;
		originalDataCollection.addAll(yadiCollection);
		inflater = (LayoutInflater) activites
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return yadiDataCollection.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0L;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View vi = view;
		// A row view is inflated only when none is offered for reuse; a recycled view already
		// carries its holder in the tag.
		if (view == null) {
			vi = inflater.inflate(R.layout.yadi_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) vi.findViewById(R.id.tvYadiName);
			holder.tvExtraInfo = (TextView) vi.findViewById(R.id.tvYadiExtra);
			holder.tvyadiNo = (TextView) vi.findViewById(R.id.tvyadiNo);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		holder.tvName.setText(yadiDataCollection.get(pos).get(KEY_NAME));
		// A blank female value shows only the male value; otherwise both are joined, e.g. male
		// "120" and female "115" give "120/115".
		if (yadiDataCollection.get(pos).get(KEY_FEMALE).trim().isEmpty()) {
			holder.tvExtraInfo.setText(yadiDataCollection.get(pos).get(
					KEY_MALE));
		} else {
			holder.tvExtraInfo.setText(yadiDataCollection.get(pos).get(
					KEY_MALE)
					+ "/"
					+ yadiDataCollection.get(pos).get(KEY_FEMALE));
		}
		// Part and subpart ids are joined with a slash, e.g. pid "45" and spid "2" show as "45/2".
		holder.tvyadiNo.setText(yadiDataCollection.get(pos).get(KEY_PARTID)
				+ "/"
				+ yadiDataCollection.get(pos).get(KEY_SUBPART));

		return vi;
	}

	static class ViewHolder {
		TextView tvName, tvExtraInfo, tvyadiNo;
	}

	private YadiFilter filter;
	private List<HashMap<String, String>> filteredList;

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (filter == null)
			filter = new YadiFilter();
		return filter;
	}

	private class YadiFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Lower-cases the query once, so the match against each lower-cased engname ignores
			// case.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				List<HashMap<String, String>> filteredItems = new ArrayList<>();
				for (int i = 0, l = originalDataCollection.size(); i < l; i++) {
					HashMap<String, String> row = originalDataCollection
							.get(i);
					// Matches a substring of the English-name key, not the displayed name key: a
					// query of "pat" keeps rows whose engname contains "Pat".
					if (row.get(KEY_ENGNAME).toString().toLowerCase()
							.contains(constraint))
						filteredItems.add(row);
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				// An empty query returns the whole original list, which restores every row.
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
			// The result list is never the displayed list itself, so clearing the displayed list
			// first does not lose the rows being copied into it.
			yadiDataCollection.clear();
			yadiDataCollection.addAll((List<HashMap<String, String>>) results.values);
			notifyDataSetInvalidated();
		}

	}

}
