/*
 * Lets the user load voters for a range of wards into a list, tick voters, pick a target group in
 * a dialog, and write that group onto each ticked voter. Load reads the two ward fields and builds
 * the voter adapter, and from then on the main group spinner filters that list by group id.
 * Allocate shows a dialog whose spinner sets selallocateGroup. Its Ok button starts the background
 * task, which reads the adapter and selallocateGroup, updates each ticked voter's row, and queues
 * a sync record for each update that succeeds. The task reports through onTaskCompleted or a
 * failure toast and then dismisses the shared progress dialog.
 */
package com.cybelio.etech.bjp17;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cybelio.etech.bjp17.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAllocationActivity extends AppCompatActivity {

    EditText inputWardFrom, inputWardTo;
    Spinner spinGroup;
    /**
     * Group picked in the main spinner, set by the listener from attachAdapter until
     * attachVoterAdapter replaces that listener.
     */
    groups selectedGroup;
    RecyclerView recycler_searchName;
    Button btnLoad, btnAllocate;
    /**
     * Target group chosen in the Allocate dialog's spinner; doInBackground reads its groupId for
     * every ticked voter.
     */
    groups selallocateGroup;
    Context ctx;
    MyDbHelper myDbHelper;
    /**
     * Same instance as this, handed to allocateGroup so onPostExecute can call back into the
     * activity.
     */
    GroupAllocationActivity activity;
    /**
     * Voter list adapter, replaced on each Load and read by the allocation task; it is null until
     * a Load has succeeded.
     */
    groupAllocationAdapter myallocationAdapter;
    /**
     * Created in onPreExecute of each allocateGroup run and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Created only on the first successful Load, so reloading the list does not stack extra
     * dividers on the RecyclerView.
     */
    DividerItemDecoration voterDivider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_allocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.ctx = this;
        activity=this;
        inputWardFrom=(EditText)findViewById(R.id.inputWardFrom);
        inputWardTo=(EditText)findViewById(R.id.inputWardTo);
        spinGroup=(Spinner)findViewById(R.id.spinGroup);
        recycler_searchName=(RecyclerView) findViewById(R.id.recycler_searchName);

        btnAllocate=(Button)findViewById(R.id.btnAllocate);
        btnLoad=(Button)findViewById(R.id.btnLoad);
        myDbHelper=new MyDbHelper(ctx);
        // Fills the main group spinner before the button listeners below are attached.
        resetForm();

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both ward fields must parse as integers. For example, "5" and "12" call
                    // getGroupVoters(5, 12, false), while an empty or non-numeric field throws
                    // NumberFormatException and only the toast is shown, leaving the current list
                    // as it was.
                    attachVoterAdapter(myDbHelper.getGroupVoters(Integer.parseInt(inputWardFrom.getText().toString().trim()),Integer.parseInt(inputWardTo.getText().toString().trim()),false));
                } catch (NumberFormatException e) {
                    Toast.makeText(ctx, "Enter valid ward numbers", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnAllocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Select Option");
                LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = inflater1.inflate(R.layout.group_dialog_item, null);
                builder.setView(convertView);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Runs with no params; the task takes its voters from myallocationAdapter
                        // and its group from selallocateGroup as they are when it runs.
                        new allocateGroup(activity).execute();

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // convertView was inflated before show(), so its spinner can be looked up and
                // filled after the dialog is visible; the groups are reread from the database each
                // time the dialog opens.
                Spinner spinner= (Spinner)convertView.findViewById(R.id.viewSpin);
                groupSpinAdapter adapter=new groupSpinAdapter(ctx,myDbHelper.getGroups());
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selallocateGroup=(groups)adapterView.getAdapter().getItem(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });



    }
/**
 * Background allocation: doInBackground does the database work off the UI thread and sets
 * completed only when the whole loop finishes, and onPostExecute turns that flag into the success
 * callback or a failure toast.
 */
private class allocateGroup extends AsyncTask<String,String,String>
{

    private GroupAllocationActivity activity;
    private boolean completed;
    private Object _response;
    public allocateGroup(GroupAllocationActivity activity){
        this.activity=activity;
    }


    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(GroupAllocationActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try
        {
            VoterInfo item;
            // The count is taken once from the adapter as it stands. If no list has been loaded,
            // myallocationAdapter is null, the outer catch takes the exception and completed stays
            // false, which gives "Operation Failed".
            int cnter=myallocationAdapter.getItemCount();
            for (int i=0;i<cnter;i++)
            {

                item=myallocationAdapter.getItem(i);
        // Only voters ticked in the list are written; others are skipped without any database
        // call.
        if(item.selectedVoter)
        {
            HashMap<String, String> fields = new HashMap<String, String>();
            // For example, with groupId 4 and voter _id 120 the update sets groupId to "4" where
            // _id=120.
            fields.put("groupId", String.valueOf(selallocateGroup.groupId));

            try {

                boolean result = myDbHelper.updateRecord(fields, "tbl_voters", "_id="+item._id);
                if(!result){
                    // Toasts must be shown on the UI thread
                    final String message = "Cannot Allocate Group To "+item.vname;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    synchData objSync=new synchData();
                    objSync._id=item._id;
                    objSync.laid=item.baselaid;
                    objSync.partid=item.basepartid;
                    objSync.pdfid=item.baseserial;
                    objSync.queryType="Update";
                    objSync.tbl="tbl_voters";
                    objSync.whrField="_id";
                    objSync.tabFields.add("groupId");
                    objSync.tabValues.add(String.valueOf(selallocateGroup.groupId));
                    // The sync record is queued only after the local update succeeded, carrying
                    // the voter's base ids and the same field and value.
                    myDbHelper.localSync(objSync);
                }
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
            }
            completed=true;
        }catch (Exception exc){exc.printStackTrace();}
        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // completed is false only if something threw outside the per-voter catch; _response is
        // passed through as it is.
        if(activity!=null && completed){
            activity.onTaskCompleted(_response);
        }else if(activity!=null){
            Toast.makeText(activity, "Operation Failed", Toast.LENGTH_LONG).show();
        }


        // Dismissed in both outcomes so the non-cancelable dialog does not stay over the screen.
        if (progressDialog!=null){progressDialog.dismiss();}
    }

    /**
     * Swaps the activity that receives the result; if the task has already finished, it calls
     * notifyActivityTaskCompleted at once.
     */
    public void setActivity(GroupAllocationActivity activity) {
        this.activity = activity;
        if (completed) {
            notifyActivityTaskCompleted();
        }
    }

    private void notifyActivityTaskCompleted() {
    }

}

    private void resetForm()
    {

        attachAdapter(myDbHelper.getGroups());
    }

    private void attachVoterAdapter(ArrayList<VoterInfo> groups) {
        if (recycler_searchName!=null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recycler_searchName.setLayoutManager(mLayoutManager);

            // A null list from the helper leaves the previous adapter and filter listener in
            // place, though the layout manager is still reset.
            if (groups != null) {
                myallocationAdapter = new groupAllocationAdapter(groups);

                recycler_searchName.setAdapter(myallocationAdapter);
                if (voterDivider == null) {
                    voterDivider = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                    recycler_searchName.addItemDecoration(voterDivider);
                }
                if (myallocationAdapter != null) {
                    myallocationAdapter.setOnItemClickListener(new groupAllocationAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {

                            onVoterClick(position,v,myallocationAdapter.getItem(position));
                        }
                    });

                }

                // Replaces the spinner listener set by attachAdapter. From the first successful
                // Load on, selecting a group filters the voter list by its id as text (groupId 3
                // filters on "3") and selectedGroup is no longer updated.
                spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        myallocationAdapter.getFilter().filter(String.valueOf(((groups)parent.getAdapter().getItem(position)).groupId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



            }
        }
    }

    /**
     * Reached once every voter in the loop has been processed, even if some single updates failed
     * and were toasted.
     */
    private void onTaskCompleted(Object _response) {
        Toast.makeText(getApplicationContext(), "Operation Completed" , Toast.LENGTH_LONG).show();

    }

    private void onVoterClick(int position, View v,VoterInfo item) {

    }

    /**
     * Binds the list of groups to the main spinner and records each selection in selectedGroup.
     */
    private void attachAdapter(ArrayList<groups> groups)
    {
        groupSpinAdapter adapter=new groupSpinAdapter(ctx,groups);
        spinGroup.setAdapter(adapter);
        spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectedGroup=(groups)adapterView.getAdapter().getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
