/*
 * Binds a list of voterData records to RecyclerView rows, filling the text fields, a photo border
 * colour taken from the voter's colour label, and a voter photo. onCreateViewHolder inflates each
 * row and stores its Context in ctx, which onBindViewHolder then uses for resources, assets and
 * Picasso. Binding therefore depends on at least one holder having been created first. Row clicks
 * go through each holder to a single static listener that setOnItemClickListener sets for every
 * adapter instance. addItem and deleteItem change the caller's list in place and notify the
 * RecyclerView.
 */
package com.cybelio.etech.bjp15;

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

public class VoterRecyclerViewAdapter
        extends RecyclerView.Adapter<VoterRecyclerViewAdapter.DataObjectHolder> {
    /**
     * Holds the caller's list itself, so changes made by addItem and deleteItem are visible to the
     * caller.
     */
    private ArrayList<voterData> mDataset;
    /**
     * Set in onCreateViewHolder and read during binding for resources, assets, Picasso and toasts.
     */
    Context ctx;

    /**
     * Static, so every adapter instance shares one listener, and the last call to
     * setOnItemClickListener wins.
     */
    private static MyClickListener myClickListener;

    public VoterRecyclerViewAdapter(ArrayList<voterData> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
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
        // Concatenation makes the ID a String, so the CharSequence overload of setText is used
        // rather than one that treats an int as a string resource ID.
        holder.txtID.setText(mDataset.get(position).getID()+"");
        VoterInfo voterInfo = mDataset.get(position).getVoterInfo();
        // Labels are matched case-sensitively, so a value such as "green" gets the black border in
        // the else branch.
        if(voterInfo.color.equals("Green")){
            holder.imgVoter.setBorderColor(Color.rgb(0,255,00));
        }else if(voterInfo.color.equals("Red")){
            holder.imgVoter.setBorderColor(Color.rgb(255,0,00));
        }else if(voterInfo.color.equals("Yellow")){
            holder.imgVoter.setBorderColor(Color.rgb(255,255,0));
        }else if(voterInfo.color.equals("Orange")){
            holder.imgVoter.setBorderColor(Color.rgb(255,102,0));
        }else{
            holder.imgVoter.setBorderColor(Color.rgb(0,0,0));
        }

        // Photo lookup order: captured photo in Pictures/VotersDB, then the
        // voter photo folder, then bundled assets, then the placeholder image.
        String dirname = "VotersDB";
        Drawable d = null;
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),dirname);

        // For psid 12 and voterno 345 this gives the app_id string followed by "_12_345", and
        // ".jpg" is appended below.
        String imgname = ctx.getResources().getString(R.string.app_id)+"_"+voterInfo.psid+"_"+voterInfo.voterno;

        File pic = new File(folder.getPath()+File.separator+imgname+".jpg");

        // Rows are recycled, so this clears any 90-degree turn left over from a row that earlier
        // showed a captured photo.
        holder.imgVoter.setRotation(0);
        if (pic.exists()) {

            try {
                Picasso.with(ctx)
                        .load(pic)
                        .resize(50,50)
                        .into(holder.imgVoter);
                // Only captured photos from the Pictures folder are turned 90 degrees.
                holder.imgVoter.setRotation(90);
            }
            catch (Exception e)  {
                // Load failures are reported as a short toast carrying the exception message.
                Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }else {
            String serialNumber = "voter" + voterInfo.voterno;
            // If a photo folder is configured, the voter folder is tried and then assets under
            // psid. Otherwise assets are looked up by previous ward and serial.
            if (!MyConstants.voterPhotos.isEmpty()) {

                File pfile = new File(MyConstants.voterPhotos + File.separator + serialNumber + ".jpg" );

                if (pfile.exists()) {
                    try {
                        Picasso.with(ctx)
                                .load(pfile)
                                .resize(50,50)
                                .into(holder.imgVoter);
                    }
                    catch (Exception e)  {
                        Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    try {
                        // The asset path uses the polling-station ID; for psid 12 and voterno 345
                        // it is "12/voter345.jpg".
                        String pwd = voterInfo.psid+"/"+serialNumber+".jpg";
                        InputStream is = ctx.getAssets().open(pwd);
                        try {
                            d = Drawable.createFromStream(is, null);
                        } finally {
                            // Closing in finally releases the stream even if decoding throws.
                            is.close();
                        }
                        holder.imgVoter.setImageDrawable(d);
                    } catch (Exception ex) {
                        // Any failure to open or decode the asset shows the nophoto placeholder.
                        Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                    }
                }
            }else{
                try {
                    // For previousward 7 and previousserial 88 the path is "7/voter88.jpg".
                    String name = voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg";
                    InputStream is = ctx.getAssets().open(name);
                    try {
                        d = Drawable.createFromStream(is, null);
                    } finally {
                        is.close();
                    }
                    holder.imgVoter.setImageDrawable(d);
                } catch (Exception ex) {
                    Picasso.with(ctx).load(R.drawable.nophoto).into(holder.imgVoter);
                }
            }
        }
        // Every image failure above is caught, so this text is set for each bound row.
        holder.txtInfoObj.setText(mDataset.get(position).getGsonVoterInfo());
    }

    /**
     * index must be between 0 and size inclusive, or ArrayList throws. notifyItemInserted updates
     * only the affected row instead of rebinding all of them.
     */
    public void addItem(voterData dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removes by position, so index must be below size.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView txtHeader;
        TextView txtValue;
        TextView txtDetails;
        TextView txtGenderAge;
        TextView txtID;
        TextView txtInfoObj;

        CircleImageView imgVoter;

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
            // Passes the row's position in the current layout and the clicked view to the shared
            // listener.
            myClickListener.onItemClick(getLayoutPosition(), v);
        }
    }

    /**
     * Writes the static field, so the listener applies to all adapter instances.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        VoterRecyclerViewAdapter.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
