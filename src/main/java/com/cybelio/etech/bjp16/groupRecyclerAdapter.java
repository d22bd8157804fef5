/*
 * Lists groups in a RecyclerView using the generic row layout with the checkbox and sub-info line
 * hidden, so each row shows only the group name. Taps are forwarded to a MyClickListener with the
 * row position, and each row's info text carries the group as JSON. The caller's list is kept by
 * reference, so add and delete calls change that list directly.
 */
package com.cybelio.etech.bjp16;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp16.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupRecyclerAdapter extends RecyclerView.Adapter<groupRecyclerAdapter.DataObjectHolder> {

    private ArrayList<groups> mDataset;
    Context ctx;
    Gson gson;
    private MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener clickListener)
    {
        this.myClickListener = clickListener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        TextView txtHeader,txtInfoObj,textSubinfo;
        CheckBox chkSelected;
        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtInfoObj = (TextView)itemView.findViewById(R.id.textInfoObject);
            textSubinfo = (TextView)itemView.findViewById(R.id.textSubinfo);
            chkSelected = (CheckBox)itemView.findViewById(R.id.chkSelected);
            // Hiding both views leaves a name-only row.
            chkSelected.setVisibility(View.GONE);textSubinfo.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A listener must be set first; it is called without a null check.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }
    public void addItem(groups info, int index)
    {
        // Appended at the end; index is used only for the insert notice.
        mDataset.add(info);
        notifyItemInserted(index);
    }
    public void deleteItem(int index)
    {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    public void deleteItemUsingID(int id)
    {
        int index = -1;int count=0;
        // The first group whose groupId matches wins; no match leaves the list unchanged.
        for (groups rc : mDataset) { if (rc.groupId == id) {index = count;break;}count++;}
        if (index > -1)
        {
            mDataset.remove(index);
            notifyItemRemoved(index);
        }
    }
    public int getGroupID(int index)
    {
        return mDataset.get(index).groupId;
    }
    public groupRecyclerAdapter(ArrayList<groups> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_generic, parent, false);
        ctx = view.getContext();
        // Gson is made before any bind since onBindViewHolder serializes each group with it.
        gson = new Gson();
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.txtHeader.setText(mDataset.get(position).groupName);
        // Padding in pixels: 10 left, 25 top and bottom, none right.
        holder.txtHeader.setPadding(10,25,0,25);
        groups obj = mDataset.get(position);
        holder.txtInfoObj.setText(gson.toJson(mDataset.get(position)));
    }
    public groups getItem(int index)
    {
        return mDataset.get(index);
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
