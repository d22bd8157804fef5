/*
 * Lists group records as clickable RecyclerView rows that show only the group name, with the
 * checkbox and sub-info views hidden. The holder is a static class, so onBindViewHolder copies the
 * adapter's click listener into each holder it binds. Clicks then report the row's layout position
 * to that listener. Items can be inserted, removed by position, or removed by group id, each with
 * the matching RecyclerView change notice.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybelio.etech.bjp18.sampark.groups;
import com.google.gson.Gson;

import java.util.ArrayList;

public class groupRecyclerAdapter extends  RecyclerView.Adapter<groupRecyclerAdapter.DataObjectHolder> {
    private ArrayList<groups> mDataset;
    private MyClickListener myClickListener;
    Context ctx; Gson gson;


    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtHeader;TextView txtInfoObj;TextView textSubinfo;CheckBox chkSelected;
        /**
         * This is set on every bind, so a listener registered after a row was bound reaches that
         * row only when the row is bound again.
         */
        MyClickListener myClickListener;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);
            textSubinfo = (TextView) itemView.findViewById(R.id.textSubinfo);
            chkSelected = (CheckBox) itemView.findViewById(R.id.chkSelected);
            chkSelected.setVisibility(View.GONE);
            textSubinfo.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public groupRecyclerAdapter(ArrayList<groups> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_generic, parent, false);
        ctx=view.getContext();
        // gson is created here, so binding relies on a holder being created before any bind.
        gson=new Gson();
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.myClickListener = myClickListener;
        holder.txtHeader.setText(mDataset.get(position).groupName);
        // Padding is in pixels: 10 left, 25 top, 0 right, 25 bottom.
        holder.txtHeader.setPadding(10,25,0,25);
        groups w=mDataset.get(position);
        // The whole group record is stored as JSON text in the info view.
        holder.txtInfoObj.setText(gson.toJson(mDataset.get(position)));
    }

    public void addItem(groups dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * A linear scan finds the first group with this id; an unknown id removes nothing and sends no
     * notice.
     */
    public void deleteItemUsingID(int ID) {
        int i = 0;
        int remIndex=-1;
        for(groups dataObj:mDataset)
        {
            if (dataObj.groupId==ID)
            {
                remIndex=i;
                break;
            }
            i++;
        }
        if (remIndex>-1) {
            mDataset.remove(remIndex);
            notifyItemRemoved(remIndex);
        }
    }

    public int getGroupID(int position)
    {
        return mDataset.get(position).groupId;
    }

    public groups getItem(int position)
    {
        return  mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

}
