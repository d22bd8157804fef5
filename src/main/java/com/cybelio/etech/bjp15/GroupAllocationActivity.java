/*
 * Lets the user load voters for a range of wards, narrow the list by group, tick voters, and then
 * move every ticked voter into a group picked from a dialog. The Load button parses both ward
 * numbers and hands the voters from myDbHelper to attachVoterAdapter, which also makes spinGroup
 * filter the list. The Allocate button opens a dialog whose spinner sets selallocateGroup.
 * Pressing Ok runs the allocateGroup task, which reads myallocationAdapter and selallocateGroup
 * from this activity, so a list must be loaded and a target group selected before Ok. Each voter
 * row changed locally is also queued through localSync as an Update of tbl_voters.
 */
package com.cybelio.etech.bjp15;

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

import com.cybelio.etech.bjp15.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAllocationActivity extends AppCompatActivity {
    Context ctx;
    GroupAllocationActivity activity;
    MyDbHelper myDbHelper;

    EditText inputWardFrom,inputWardTo;
    Spinner spinGroup;
    /**
     * selallocateGroup is the allocation target set by the dialog spinner, while selectedGroup is
     * written only by the form spinner's first listener.
     */
    groups selallocateGroup,selectedGroup;

    RecyclerView recycler_searchName;
    /**
     * Holds the voter list on screen and is read again by allocateGroup, so it is replaced on each
     * Load that returns a list.
     */
    groupAllocationAdapter myallocationAdapter;
    /**
     * Created in allocateGroup.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so the divider is added to the RecyclerView only once, however many times voters are
     * loaded.
     */
    DividerItemDecoration dividerItemDecoration;

    Button btnLoad,btnAllocate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_allocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx=this;
        activity=this;

        inputWardFrom= (EditText) findViewById(R.id.inputWardFrom);
        inputWardTo= (EditText) findViewById(R.id.inputWardTo);
        spinGroup= (Spinner) findViewById(R.id.spinGroup);

        recycler_searchName = (RecyclerView) findViewById(R.id.recycler_searchName);
        btnAllocate= (Button) findViewById(R.id.btnAllocate);
        btnLoad= (Button) findViewById(R.id.btnLoad);

        myDbHelper=new MyDbHelper(ctx);
        // Fills spinGroup with the groups from the database before any voters are loaded.
        resetForm();
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int intwardFrom;
                int intwardTo;
                // Both fields must parse as integers; text such as an empty field or "12a" shows a
                // toast and returns without touching the current list.
                try {
                    intwardFrom = Integer.parseInt(inputWardFrom.getText().toString().trim());
                    intwardTo=Integer.parseInt(inputWardTo.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(ctx, "Enter valid ward numbers", Toast.LENGTH_SHORT).show();
                    return;
                }
                attachVoterAdapter(myDbHelper.getGroupVoters(intwardFrom,intwardTo,false));
            }
        });
        btnAllocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Select Option");
                LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // The dialog view is inflated here so that its spinner can be wired up after
                // show(), below.
                View dialogView = inflater.inflate(R.layout.group_dialog_item, null);
                builder.setView(dialogView);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task uses whichever group the dialog spinner last selected and the
                        // rows ticked in the current list.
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

                // Target group for allocation is chosen from the dialog's spinner
                Spinner viewSpin = (Spinner)dialogView.findViewById(R.id.viewSpin);
                // The dialog spinner gets a fresh list of groups from the database each time the
                // dialog opens.
                groupSpinAdapter adapter=new groupSpinAdapter(ctx,myDbHelper.getGroups());
                viewSpin.setAdapter(adapter);
                viewSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selallocateGroup =(groups)parent.getAdapter().getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }
    private void resetForm(){
        attachAdapter(myDbHelper.getGroups());
    }
    private void attachVoterAdapter(final ArrayList<VoterInfo> voterInfoArrayList) {
        if (recycler_searchName != null) {
            // A new layout manager is set on every load, replacing the previous one.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx);
            recycler_searchName.setLayoutManager(layoutManager);
            // A null list leaves the previously attached adapter and listeners in place.
            if (voterInfoArrayList != null) {

                myallocationAdapter = new groupAllocationAdapter(voterInfoArrayList);
                recycler_searchName.setAdapter(myallocationAdapter);
                if (dividerItemDecoration == null) {
                    dividerItemDecoration = new DividerItemDecoration(ctx,DividerItemDecoration.VERTICAL);
                    recycler_searchName.addItemDecoration(dividerItemDecoration);
                }
                if (myallocationAdapter != null) {
                    myallocationAdapter.setOnItemClickListener(new groupAllocationAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            // onVoterClick has an empty body, so a row click does nothing beyond
                            // what the adapter itself handles.
                            onVoterClick(position, v, myallocationAdapter.getItem(position));
                        }
                    });
                }
                // Once voters are loaded, the group spinner filters the list by group id
                spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // This replaces the listener set in attachAdapter, so selectedGroup is no
                        // longer updated after voters are loaded. The filter gets the group id as
                        // text; for example, group 4 filters with "4".
                        groups g = (groups) parent.getAdapter().getItem(position);
                        myallocationAdapter.getFilter().filter(String.valueOf(g.groupId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }
    private void attachAdapter(ArrayList<groups> groupArrayList) {
        // Uses the same adapter type as the dialog spinner, built from the list passed in.
        groupSpinAdapter adapter=new groupSpinAdapter(ctx,groupArrayList);
        spinGroup.setAdapter(adapter);
        spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener stays in effect until attachVoterAdapter installs its own
                // filtering listener.
                selectedGroup=(groups)parent.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void onVoterClick(int position, View view, VoterInfo voterInfo) {

    }

    /**
     * Writes the allocation off the main thread while a non-cancelable progress dialog blocks
     * input. The activity reference passed in is used only to report completion in onPostExecute.
     */
    private class allocateGroup extends AsyncTask<String, String, String> {

        private boolean completed;
        private GroupAllocationActivity activity;
        private Object _response;

        public allocateGroup(GroupAllocationActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(GroupAllocationActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try {
                // Walks the adapter's current item count and reads each row through getItem, so it
                // sees whatever rows the adapter exposes at that moment.
                for(int i=0;i<myallocationAdapter.getItemCount();i++){
                    VoterInfo voterInfo=myallocationAdapter.getItem(i);
                    if (voterInfo.selectedVoter){
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // Every ticked voter gets the same group id, read from selallocateGroup
                        // inside the loop.
                        hashMap.put("groupId", String.valueOf(selallocateGroup.groupId));
                        try {
                            // The where clause targets a single voter row by its _id, for example
                            // "_id=42".
                            if (myDbHelper.updateRecord(hashMap, "tbl_voters", "_id=" + voterInfo._id) == false) {
                                // Copied to a final local so the Runnable posted to the UI thread
                                // can use it, because a Toast needs the main thread's looper.
                                final String voterName = voterInfo.vname;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Cannot Allocate Group To " + voterName, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{

                                // Queue the change for sync with the server
                                synchData syncDatas = new synchData();
                                // The sync record carries the voter's base identifiers along with
                                // the one changed field and its new value.
                                syncDatas._id = voterInfo._id;
                                syncDatas.laid = voterInfo.baselaid;
                                syncDatas.partid= voterInfo.basepartid;
                                syncDatas.pdfid=voterInfo.baseserial;
                                syncDatas.queryType="Update";
                                syncDatas.tbl="tbl_voters";
                                syncDatas.whrField="_id";
                                syncDatas.tabFields.add("groupId");
                                syncDatas.tabValues.add(String.valueOf(selallocateGroup.groupId));
                                myDbHelper.localSync(syncDatas);
                            }
                        } catch (final Exception e) {
                            // Errors are caught per voter, so one failing row shows a toast and
                            // the loop carries on with the next one.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
                // An exception outside the per-voter try ends the whole loop and is only printed
                // to the log, and the progress dialog is still dismissed in onPostExecute.
                e.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(String resp) {
            if (activity != null) {
                // onTaskCompleted ignores the value passed in and shows the completion toast even
                // when some voters failed.
                activity.onTaskCompleted(_response);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

        public void setActivity(GroupAllocationActivity ac) {
            this.activity = ac;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

    }
    private void onTaskCompleted(Object _response) {

        Toast.makeText(getApplicationContext(), "Operation Completed", Toast.LENGTH_LONG).show();
    }
}
