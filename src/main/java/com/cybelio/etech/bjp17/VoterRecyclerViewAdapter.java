/*
 * Binds a list of voterData items to RecyclerView rows that show header, value, details,
 * gender/age, ID and serialized info text, plus a circular voter photo whose border colour follows
 * the voter's colour field. onCreateViewHolder inflates each row and stores its Context in ctx,
 * which onBindViewHolder then uses for resources, assets, Picasso and toasts. The photo is found
 * by trying a captured photo, then a configured photos folder or bundled assets, then a
 * placeholder. Row clicks go to the listener set through setOnItemClickListener, and addItem and
 * deleteItem change the shared list and notify the view.
 */
package com.cybelio.etech.bjp17;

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
    private MyClickListener myClickListener;

    Context ctx;

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView txtHeader;
        TextView txtValue;
        TextView txtDetails;
        TextView txtID;
        TextView txtInfoObj;
        CircleImageView imgVoter;

        TextView txtGenderAge;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView)itemView.findViewById(R.id.textHeader);
            txtValue = (TextView)itemView.findViewById(R.id.textValue);
            txtDetails = (TextView)itemView.findViewById(R.id.textDetails);
            txtID = (TextView)itemView.findViewById(R.id.textID);
            imgVoter = (CircleImageView) itemView.findViewById(R.id.imgVoter);
            txtGenderAge = (TextView) itemView.findViewById(R.id.genderAge);
            txtInfoObj = (TextView) itemView.findViewById(R.id.textInfoObject);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the row's position as currently laid out, together with the clicked view, so
            // the listener can look up the matching list item.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    private ArrayList<voterData> mDataset;

    public VoterRecyclerViewAdapter(ArrayList<voterData> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public VoterRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.res_voter_item, parent, false);

        // Binding reads ctx, so it relies on a holder having been created before any row is bound.
        ctx = view.getContext();
        VoterRecyclerViewAdapter.DataObjectHolder dataObjectHolder = new VoterRecyclerViewAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(VoterRecyclerViewAdapter.DataObjectHolder holder, int position) {
        holder.txtHeader.setText(mDataset.get(position).getHeaderText());
        holder.txtValue.setText(mDataset.get(position).getValueText());
        holder.txtDetails.setText(mDataset.get(position).getDetailsText());
        holder.txtGenderAge.setText(mDataset.get(position).getGenderAgeText());
        holder.txtID.setText("" + mDataset.get(position).getID());

        VoterInfo vobj = mDataset.get(position).getVoterInfo();
        // Matching is exact and case-sensitive, so a value such as "green" or any unknown string
        // falls through to a black border.
        if (vobj.color.equals("Green"))
            holder.imgVoter.setBorderColor(Color.rgb(0, 255, 0));
        else if (vobj.color.equals("Red"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 0, 0));
        else if (vobj.color.equals("Yellow"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 255, 0));
        else if (vobj.color.equals("Orange"))
            holder.imgVoter.setBorderColor(Color.rgb(255, 102, 0));
        else
            holder.imgVoter.setBorderColor(Color.rgb(0, 0, 0));

        // Photo lookup: captured photo first, then the photos folder, then bundled assets
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "VotersDB");

        // The captured photo name joins the app id, polling-station id and voter number with
        // underscores, e.g. psid 12 and voterno 345 give "<app_id>_12_345.jpg".
        String filename = ctx.getResources().getString(R.string.app_id)+"_"+vobj.psid+"_"+vobj.voterno;
        File pFile = new File(folder.getPath() + File.separator + filename + ".jpg");
        if (pFile.exists() )
        {
            try {
                Picasso.with(ctx)
                        .load(pFile)
                        .resize(50, 50)
                        .into(holder.imgVoter);
                // Only captured photos are rotated; the other branches reset rotation because
                // holders are reused and would otherwise keep this 90 degrees.
                holder.imgVoter.setRotation(90);
            } catch(Exception e){
                Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            holder.imgVoter.setRotation(0);
            // Cancels any Picasso load still pending for this reused view, so a finished earlier
            // request cannot overwrite the image set below.
            Picasso.with(ctx).cancelRequest(holder.imgVoter);
            // The folder and asset lookups use a different name, "voter" plus the voter number,
            // e.g. "voter345".
            filename = "voter"+vobj.voterno;

            // When a photos folder is configured, the folder is tried first and the psid asset
            // folder second; otherwise only assets keyed by the previous ward and serial are
            // tried.
            if (MyConstants.voterPhotos.isEmpty() == false )
            {
                pFile = new File(MyConstants.voterPhotos + File.separator + filename + ".jpg");
                if (pFile.exists() )
                {
                    try {
                        Picasso.with(ctx).load(pFile).resize(50, 50).into(holder.imgVoter);
                    } catch(Exception e){
                        Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // A missing asset makes open throw, which falls through to the bundled nophoto
                    // placeholder.
                    try (InputStream is = ctx.getAssets().open(vobj.psid + "/" + filename + ".jpg")) {
                        Drawable drawable = Drawable.createFromStream(is, null);
                        holder.imgVoter.setImageDrawable(drawable);
                    }
                    catch (Exception e)
                    {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                    }
                }
            }
            else
            {
                // Uses the previous ward as the asset folder and the previous serial in the file
                // name, e.g. ward 7 and serial 88 give "7/voter88.jpg".
                try (InputStream is = ctx.getAssets().open(vobj.previousward+"/voter"+vobj.previousserial+".jpg")) {
                    Drawable drawable = Drawable.createFromStream(is, null);
                    holder.imgVoter.setImageDrawable(drawable);
                }
                catch (Exception e)
                {
                    Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                }
            }
        }

        holder.txtInfoObj.setText(mDataset.get(position).getGsonVoterInfo());
    }

    /**
     * index must lie between 0 and the current size; notifying just this row lets the RecyclerView
     * insert it without rebinding every row.
     */
    public void addItem(voterData dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removing shifts later items down by one, and notifyItemRemoved keeps displayed positions in
     * step with the list.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
