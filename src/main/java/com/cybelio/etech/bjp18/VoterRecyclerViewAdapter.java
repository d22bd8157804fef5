/*
 * Binds a list of voterData records to RecyclerView rows, filling the text fields and a circular
 * photo whose border colour follows the record's VoterInfo color. onCreateViewHolder inflates each
 * row and stores its Context in ctx. onBindViewHolder uses ctx for resources, assets and Picasso,
 * so binding relies on a holder having been created first. Row clicks reach the static
 * MyClickListener registered through setOnItemClickListener. addItem and deleteItem change the
 * backing list and notify the RecyclerView at the same index.
 */
package com.cybelio.etech.bjp18;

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
import java.io.InputStream;
import java.util.ArrayList;

public class VoterRecyclerViewAdapter extends RecyclerView.Adapter<VoterRecyclerViewAdapter.DataObjectHolder> {

    /**
     * Reassigned on every onCreateViewHolder call, so it holds the context of the most recently
     * inflated row.
     */
    Context ctx;

    private ArrayList<voterData> mDataset;
    /**
     * Static, so one listener is shared by every adapter instance and holder; onClick calls it
     * without a null check, so one must be registered before rows are clicked.
     */
    private static MyClickListener myClickListener;

    /**
     * Caches the row's views once at creation so binding avoids repeated findViewById lookups.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView txtHeader;
        TextView txtValue;
        TextView txtDetails;
        TextView txtID;
        CircleImageView imgVoter;
        TextView txtInfoObj;
        TextView txtGenderAge;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.textHeader);
            txtValue = (TextView) itemView.findViewById(R.id.textValue);
            txtDetails = (TextView) itemView.findViewById(R.id.textDetails);
            txtID = (TextView) itemView.findViewById(R.id.textID);
            imgVoter = (CircleImageView) itemView.findViewById(R.id.imgVoter);
            txtGenderAge = (TextView) itemView.findViewById(R.id.genderAge);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition can lag behind the adapter after addItem or deleteItem until the
            // next layout pass.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        // Writes the static field, replacing any listener set through another adapter instance.
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public VoterRecyclerViewAdapter(ArrayList<voterData> myDataset) {
        // Keeps the caller's list itself, so changes made outside addItem and deleteItem need
        // their own notify call.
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
        // Concatenating with an empty string turns the ID into a String, so an ID of 42 shows as
        // "42".
        holder.txtID.setText("" +mDataset.get(position).getID());

        VoterInfo v = mDataset.get(position).getVoterInfo();

        // Names are matched exactly and case-sensitively, so any other value, such as "green",
        // gives a black border; v.color must not be null.
        if(v.color.equals("Green"))
            holder.imgVoter.setBorderColor(Color.rgb(0, 255,0));
        else if(v.color.equals("Red"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 0,0));
        else if(v.color.equals("Yellow"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 255,0));
        else if(v.color.equals("Orange"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 102,0));
        else
            holder.imgVoter.setBorderColor(Color.rgb(0, 0,0));

        // Photo lookup order: captured photo, then voter photos folder, then bundled assets
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "VotersDB"); //folder name

        // Joins the app_id string resource, psid and voterno with underscores, then ".jpg" is
        // appended below.
        String fname = ctx.getResources().getString(R.string.app_id) + "_" + v.psid + "_" + v.voterno;

        File f = new File(file.getPath() + File.separator + fname + ".jpg");

        if(f.exists()) {
            try {
                Picasso.with(ctx)
                        .load(f)
                        .resize(50, 50)
                        .into(holder.imgVoter);
                 // Captured photos are shown turned 90 degrees; holders are reused, so the other
                 // branch resets rotation to 0.
                 holder.imgVoter.setRotation(90);
            } catch (Exception ex) {
                Toast.makeText(ctx.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else {
            holder.imgVoter.setRotation(0);
            String fname1 = "voter" + v.voterno;

            // With a voterPhotos folder set, voter<voterno>.jpg is looked up there first and then
            // under the psid asset folder. With an empty path, assets are keyed by previousward
            // and previousserial instead.
            if (!MyConstants.voterPhotos.isEmpty()) {
                File file1 = new File(MyConstants.voterPhotos + File.separator + fname1 + ".jpg");
                if (file1.exists()) {
                    try {
                        Picasso.with(ctx)
                                .load(file1)
                                .resize(50, 50)
                                .into(holder.imgVoter);

                    } catch (Exception ex) {
                        Toast.makeText(ctx.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // For psid 12 and voterno 7 this opens "12/voter7.jpg"; a missing asset
                        // throws and the nophoto drawable is shown.
                        InputStream ims = ctx.getAssets().open(v.psid + "/" + fname1 + ".jpg");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        holder.imgVoter.setImageDrawable(d);
                    } catch (Exception ex) {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                    }
                }
            } else {
                try {
                    // For previousward 3 and previousserial 5 this opens "3/voter5.jpg".
                    InputStream ims = ctx.getAssets().open(v.previousward + "/voter" + v.previousserial + ".jpg");
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    holder.imgVoter.setImageDrawable(d);
                } catch (Exception ex) {
                    Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                }

            }
        }

        // Set on every bind so a reused holder never keeps the previous record's text.
        holder.txtInfoObj.setText(mDataset.get(position).getGsonVoterInfo());

    }

    public void addItem(voterData dataObj, int index) {
        // index must lie in 0..size, otherwise ArrayList throws before the RecyclerView is
        // notified.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // An int argument selects ArrayList.remove(int), removing by position; index must lie in
        // 0..size-1.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
