/*
 * Binds a list of voter entries to RecyclerView rows. Each row shows text fields and a circular
 * photo whose border colour follows the voter's colour label. onCreateViewHolder inflates the row
 * and captures the Context that onBindViewHolder later uses for resources, assets and Picasso. Row
 * taps go through one static listener shared by every adapter instance, so setOnItemClickListener
 * must be called before a row is tapped. addItem and deleteItem change the backing list and notify
 * the view of only the one affected position.
 */
package com.cybelio.etech.bjp16;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VoterRecyclerViewAdapter extends RecyclerView.Adapter<VoterRecyclerViewAdapter.DataObjectHolder>  {
    private ArrayList<voterData> mDataset;
    /**
     * Static, so the most recent listener set on any adapter receives clicks from all of them.
     */
    private static MyClickListener myClickListener;
    /**
     * Set in onCreateViewHolder; binding and asset loading depend on it, which works because
     * RecyclerView creates a holder before binding it.
     */
    Context ctx;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView txtHeader,txtValue,txtDetails,txtGenderAge;
        TextView txtID;
        TextView txtInfoObj;
        CircleImageView imgVoter;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtValue = (TextView) itemView.findViewById(R.id.textValue);

            txtDetails = (TextView) itemView.findViewById(R.id.textDetails);
            txtID  = (TextView) itemView.findViewById(R.id.textID);
            imgVoter = (CircleImageView) itemView.findViewById(R.id.imgVoter);
            txtGenderAge =(TextView) itemView.findViewById(R.id.genderAge);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Layout position can briefly differ from the list index right after addItem or
            // deleteItem, until the next layout pass.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        VoterRecyclerViewAdapter.myClickListener = myClickListener;
    }

    public VoterRecyclerViewAdapter(ArrayList<voterData> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.res_voter_item, parent, false);
        ctx = view.getContext();
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.txtHeader.setText(mDataset.get(position).getHeaderText());
        holder.txtValue.setText(mDataset.get(position).getValueText());
        holder.txtDetails.setText(mDataset.get(position).getDetailsText());
        holder.txtGenderAge.setText(mDataset.get(position).getGenderAgeText());
        holder.txtID.setText(mDataset.get(position).getID()+"");
        // The cast requires getVoterInfo to hold a VoterInfo; any other type throws
        // ClassCastException here.
        final VoterInfo voterInfo = (VoterInfo) mDataset.get(position).getVoterInfo();

        // Matching is exact and case-sensitive, so "green" or any unlisted label gets the black
        // border.
        if(voterInfo.color.equals("Green"))
            holder.imgVoter.setBorderColor(Color.rgb(0, 255, 0));
        else if(voterInfo.color.equals("Red"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 0, 0));
        else if(voterInfo.color.equals("Yellow"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 255, 0));
        else if(voterInfo.color.equals("Orange"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 102, 0));
        else
            holder.imgVoter.setBorderColor(Color.rgb(0, 0, 0));

        //Load/Display Photo
        File absolutedir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        String appId = ctx.getResources().getString(R.string.app_id);
        // For example, psid 12 and voterno 345 give "<app_id>_12_345.jpg" inside
        // Pictures/VotersDB.
        String filename = appId + "_" + voterInfo.psid + "_" + voterInfo.voterno;
        File photoname = new File(absolutedir.getPath()+File.separator + filename + ".jpg");
        boolean photoexists = photoname.exists();
        if(photoexists) {
            //Read Photo from FileSystem
            try{
                // Captured photos are scaled to 50x50 and turned 90 degrees; the other branches
                // reset rotation to 0 because holders are reused.
                Picasso.with(ctx).load(photoname).resize(50,50).into(holder.imgVoter);
                holder.imgVoter.setRotation(90);
            }
            catch(Exception e) {
                Toast.makeText(ctx.getApplicationContext(),e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Recycled holders may still carry the rotation of a captured photo
            holder.imgVoter.setRotation(0);
            //Read Photo from the voter photos folder, falling back to assets
            String filename2 = "voter" + voterInfo.voterno;
            // With a photo folder configured, the code looks there for voter<voterno>.jpg and then
            // falls back to the asset under the psid folder. With no folder, it uses the asset
            // named from the previous ward and serial.
            if(!MyConstants.voterPhotos.isEmpty()) {
                File photoname2 = new File(MyConstants.voterPhotos + File.separator + filename2 + ".jpg");
                if(photoname2.exists()) {
                    try {
                        Picasso.with(ctx).load(photoname2).resize(50,50).into(holder.imgVoter);
                    }
                    catch(Exception e) {
                        Toast.makeText(ctx.getApplicationContext(),e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    try {
                        // Cancels any pending Picasso load from an earlier binding of this reused
                        // holder, so it cannot later overwrite the asset image.
                        Picasso.with(ctx).cancelRequest(holder.imgVoter);
                        Drawable drawable = drawableFromAsset(voterInfo.psid+"/" + filename2 + ".jpg");
                        holder.imgVoter.setImageDrawable(drawable);
                    }
                    catch(Exception e) {
                        // A missing asset makes open throw, so the bundled placeholder is shown
                        // instead.
                        Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                    }
                }
            }
            else {
                try {
                    // For example, previousward 7 and previousserial 42 open the asset
                    // "7/voter42.jpg".
                    Drawable drawable = drawableFromAsset(voterInfo.previousward + "/" + "voter" + voterInfo.previousserial + ".jpg");
                    holder.imgVoter.setImageDrawable(drawable);
                }
                catch(Exception e) {
                    Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                }
            }
        }
        // Puts the serialised voter info into the row's text view, so it is attached to the view
        // that was clicked.
        holder.txtInfoObj.setText(mDataset.get(position).getGsonVoterInfo());
    }
    private Drawable drawableFromAsset(String path) throws IOException {
        // The stream is closed in finally even when decoding throws.
        InputStream is = ctx.getAssets().open(path);
        try {
            return Drawable.createFromStream(is, null);
        } finally {
            is.close();
        }
    }

    public void addItem(voterData dataObj, int index) {
        // Index must be between 0 and size inclusive, or ArrayList throws
        // IndexOutOfBoundsException.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // Removes by position, not by object, and shifts later items down by one.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Implementations receive the row's layout position and the clicked row view.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
