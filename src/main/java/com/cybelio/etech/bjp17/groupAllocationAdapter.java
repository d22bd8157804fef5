/*
 * Shows voters in a RecyclerView with a checkbox on each row, lets the user toggle a voter's
 * selection, and can narrow the list to one group through a filter. The adapter keeps two lists.
 * mDataset is the caller's list and is what appears on screen. originalDataCollection holds all
 * voters and is what the filter searches. addItem and the delete methods update both lists, so a
 * later filter brings back the right set. Each row also carries the voter serialized as JSON in
 * its info text view.
 */
package com.cybelio.etech.bjp17;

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

public class groupAllocationAdapter extends RecyclerView.Adapter<groupAllocationAdapter.DataObjectHolder>
implements Filterable{
    Context ctx;
    Gson gson;
    private MyClickListener myClickListener;
    private GroupFilter filter;
    /**
     * Holds every voter the adapter knows, whatever filter is applied; filtering reads from this
     * list and refills mDataset from it.
     */
    private ArrayList<VoterInfo>originalDataCollection = new ArrayList<>();

    public class DataObjectHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener{
            TextView txtHeader;
            TextView txtInfoObj;
            TextView textSubinfo;
            CheckBox chkSelected;

        public DataObjectHolder(View itemView){
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);
            textSubinfo = (TextView) itemView.findViewById(R.id.textSubinfo);
            chkSelected = (CheckBox)itemView.findViewById(R.id.chkSelected);
            // The checkbox and the whole row both go to onClick, so tapping either one toggles the
            // selection.
            chkSelected.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes mDataset as it is now, so the toggle reaches the right
            // voter even while a layout change is pending.
            int position = getAdapterPosition();

            if(mDataset.get(position).selectedVoter){
                chkSelected.setChecked(false);
                mDataset.get(position).selectedVoter = false;
            }else{
                chkSelected.setChecked(true);
                mDataset.get(position).selectedVoter = true;
            }
            // The listener is called without a null check, so setOnItemClickListener must be
            // called before any row is tapped; the listener gets the layout position, not the
            // adapter position used above.
            myClickListener.onItemClick(getLayoutPosition(), v);

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener){
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener{
        public void onItemClick(int position, View v);
    }

    /**
     * This is the caller's list itself, not a copy; adding, deleting and filtering all change it
     * in place.
     */
    private ArrayList<VoterInfo>mDataset;

    public groupAllocationAdapter (ArrayList<VoterInfo> myDataset){
        mDataset = myDataset;
        // The elements are copied into the second list so that clearing mDataset during filtering
        // does not lose them.
        originalDataCollection.addAll(myDataset);
    }

    @Override
    public groupAllocationAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_generic,parent,false);
        // gson is created here and read in onBindViewHolder, which RecyclerView calls only after a
        // holder has been created.
        ctx = view.getContext();
        gson = new Gson();
        groupAllocationAdapter.DataObjectHolder dataObjectHolder = new groupAllocationAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final groupAllocationAdapter.DataObjectHolder holder, int position){
        holder.txtHeader.setText(mDataset.get(position).vname);
        holder.textSubinfo.setText(mDataset.get(position).partbname);
        // The whole voter is stored as JSON, so the row view itself carries its data.
        holder.txtInfoObj.setText(gson.toJson(mDataset.get(position)));
        holder.chkSelected.setChecked(mDataset.get(position).selectedVoter);
    }

    public void addItem(VoterInfo voter, int index){
        mDataset.add(index, voter);
        // The voter is appended to the end of the full list, whatever index it takes on screen.
        originalDataCollection.add(voter);
        notifyItemInserted(index);
    }

    public void deleteItem(int index){
        // The same voter object is also removed from the full list by equality, so a later filter
        // does not bring it back.
        originalDataCollection.remove(mDataset.remove(index));
        notifyItemRemoved(index);
    }

    /**
     * Searches linearly for the first voter with this _id; if none matches, nothing changes.
     */
    public void deleteItemUsingID(int id){
        int index =-1;
        int pos = 0;
        for(VoterInfo wi: mDataset){
            if(wi._id == id){
                index = pos;
                break;
            }
            pos++;
        }
        if(index > -1){
            originalDataCollection.remove(mDataset.remove(index));
            notifyItemRemoved(index);
        }

    }

    public int getVoterID(int index){
        return mDataset.get(index)._id;
    }

    public VoterInfo getItem(int index){
        return mDataset.get(index);
    }

    @Override
    public int getItemCount(){
        return mDataset.size();
    }

    /**
     * One filter instance is created on first use and reused after that.
     */
    public Filter getFilter(){
        if(filter == null){
            filter = new GroupFilter();
        }
        return filter;
    }

    private class GroupFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            // Lowercasing leaves digits unchanged; the text is later trimmed and read as a group
            // number.
            constraint = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // A null or empty constraint shows the full list. Otherwise only voters whose groupId
            // equals the number stay, so " 3 " keeps the voters in group 3.
            if(constraint!= null && constraint.toString().length()>0){
                List<VoterInfo> filteredItems = new ArrayList<VoterInfo>();
                try{
                for(int i =0,l = originalDataCollection.size(); i<l; i++){
                    VoterInfo voter = originalDataCollection.get(i);
                    if(voter.groupId == Integer.parseInt(constraint.toString().trim())){
                        filteredItems.add(voter);
                    }

                }
                }catch(NumberFormatException e){
                    // Any text that is not a whole number, such as "abc", leaves the result empty,
                    // so no voters are shown.
                    filteredItems.clear();
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }else{
                synchronized (this){
                    // The full list object itself is passed on, and publishResults copies its
                    // elements into mDataset, so the two lists stay separate objects.
                    result.values = originalDataCollection;
                    result.count = originalDataCollection.size();
                }
            }
            return result;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            notifyDataSetChanged();
            mDataset.clear();
            // performFiltering always puts a List<VoterInfo> in values, which is why this
            // unchecked cast holds.
            mDataset.addAll((List<VoterInfo>)results.values);
            notifyDataSetChanged();
        }
    }

}
