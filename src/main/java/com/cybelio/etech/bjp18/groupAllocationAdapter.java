/*
 * Shows voter records as checkable RecyclerView rows and narrows them to one group id through the
 * Filterable interface. Edits keep two lists in step: the shown list, and an unfiltered copy that
 * every filter pass reads from. Because of that copy, a record added or deleted here stays added
 * or deleted after the filter changes. A click on a row or its checkbox flips that record's
 * selection flag and then reports the row to the registered click listener.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class groupAllocationAdapter extends RecyclerView.Adapter<groupAllocationAdapter.DataObjectHolder>implements Filterable {
    /**
     * mDataset is the very list passed to the constructor, so filtering and edits change the
     * caller's list too; originalDataCollection is a separate copy holding every record.
     */
    private ArrayList<VoterInfo> mDataset,originalDataCollection=new ArrayList<>();
    private MyClickListener myClickListener;
    Context ctx; Gson gson;
    private GroupFilter filter;


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtHeader;TextView txtInfoObj;TextView textSubinfo;CheckBox chkSelected;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);
            textSubinfo = (TextView) itemView.findViewById(R.id.textSubinfo);
            chkSelected = (CheckBox) itemView.findViewById(R.id.chkSelected);
            chkSelected.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The data position picks the record to toggle, and the box is set from the model
            // flag, so a click on the box or on the rest of the row leaves both agreeing.
            int cPosition=getAdapterPosition();
            if (mDataset.get(cPosition).selectedVoter)
            {
                chkSelected.setChecked(false);
                mDataset.get(cPosition).selectedVoter=false;
            }
            else
            {
                chkSelected.setChecked(true);
                mDataset.get(cPosition).selectedVoter=true;
            }
            // setOnItemClickListener must be called before any row can be clicked.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public groupAllocationAdapter(ArrayList<VoterInfo> myDataset) {
        mDataset = myDataset;
        originalDataCollection.addAll(myDataset);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_generic, parent, false);
        ctx=view.getContext();
        // gson is created here, so binding relies on RecyclerView creating a holder before it
        // binds one.
        gson=new Gson();
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.txtHeader.setText(mDataset.get(position).vname);
        holder.textSubinfo.setText(mDataset.get(position).partbname);
        // The whole record is stored as JSON text in the info view.
        holder.txtInfoObj.setText(gson.toJson(mDataset.get(position)));
        holder.chkSelected.setChecked(mDataset.get(position).selectedVoter);
    }

    public void addItem(VoterInfo dataObj, int index) {
        mDataset.add(index, dataObj);
        // The shown list takes the record at index, while the unfiltered copy simply appends it.
        originalDataCollection.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // The record removed from the shown list is also removed from the unfiltered copy, so a
        // later filter cannot bring it back.
        originalDataCollection.remove(mDataset.remove(index));
        notifyItemRemoved(index);
    }

    /**
     * Scans the shown list for the first record with this id; if none matches, nothing is removed
     * and no change is notified.
     */
    public void deleteItemUsingID(int ID) {
        int i = 0;
        int remIndex=-1;
        for(VoterInfo dataObj:mDataset)
        {
            if (dataObj._id==ID)
            {
                remIndex=i;
                break;
            }
            i++;
        }
        if (remIndex>-1) {
            originalDataCollection.remove(mDataset.remove(remIndex));
            notifyItemRemoved(remIndex);
        }
    }

    public int getVoterID(int position)
    {
        return mDataset.get(position)._id;
    }

    public VoterInfo getItem(int position)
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

    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new GroupFilter();
        }
        return filter;
    }

    // Filters voters by group id given as the constraint text
    private class GroupFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // The constraint must be an integer group id, e.g. "3" keeps only records whose
            // groupId is 3; null or empty text returns the whole unfiltered copy.
            if(constraint != null && constraint.toString().length() > 0)
            {
                List<VoterInfo> filteredItems = new ArrayList<>();
                for(int i = 0, l = originalDataCollection.size(); i < l; i++)
                {
                    VoterInfo v = originalDataCollection.get(i);
                    // Surrounding spaces are trimmed before parsing; text that is not an integer
                    // makes Integer.parseInt throw NumberFormatException.
                    if(v.groupId==Integer.parseInt(constraint.toString().trim()))
                        filteredItems.add(v);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else
            {
                synchronized(this)
                {
                    result.values = originalDataCollection;
                    result.count = originalDataCollection.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
            // Runs on the main thread after performFiltering, and refills the shown list in place,
            // so the caller's list ends up holding only the filtered records.
            mDataset.clear();
            mDataset.addAll((List) results.values);
            notifyDataSetChanged();
        }

    }

}
