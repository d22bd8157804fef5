/*
 * Lets the user load voters for a ward range and assign the ones marked as selected to a group.
 * Load passes the two ward numbers to MyDbHelper.getGroupVoters and shows the result in the
 * RecyclerView. After a load, picking a group in spinGroup filters that list by group id. Allocate
 * opens a dialog with its own group spinner. On Ok, the allocateGroup task walks the loaded
 * adapter, writes the dialog's group id into tbl_voters for each voter flagged selectedVoter, and
 * queues a matching localSync record. Load has to come before Allocate, because the task reads
 * myallocationAdapter, which stays null until a load succeeds.
 */
package com.cybelio.etech.bjp18;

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

import com.cybelio.etech.bjp18.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAllocationActivity extends AppCompatActivity {


    Button btnAllocate, btnLoad;
    EditText inputWardFrom, inputWardTo;
    Spinner spinGroup;
    Context ctx;
    MyDbHelper myDbHelper;
    /**
     * selectedGroup follows spinGroup only until a load replaces that spinner's listener.
     * selallocateGroup is the group chosen in the Allocate dialog, and it is the one the task
     * writes.
     */
    groups selectedGroup, selallocateGroup;
    RecyclerView recycler_searchName;
    GroupAllocationActivity activity;
    groupAllocationAdapter myallocationAdapter;
    ProgressDialog progressDialog;
    /**
     * Holds the divider added on the first load so that later loads don't stack another decoration
     * on the same list.
     */
    private DividerItemDecoration voterDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_allocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;
        activity = this;
        inputWardFrom = (EditText) findViewById(R.id.inputWardFrom);
        inputWardTo = (EditText) findViewById(R.id.inputWardTo);
        spinGroup = (Spinner) findViewById(R.id.spinGroup);
        recycler_searchName = (RecyclerView) findViewById(R.id.recycler_searchName);
        btnAllocate = (Button) findViewById(R.id.btnAllocate);
        btnLoad = (Button) findViewById(R.id.btnLoad);

        myDbHelper = new MyDbHelper(ctx);
        // Fills spinGroup with groups from the database before any voters are loaded.
        resetForm();

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<VoterInfo> myvoterList;
                try {
                    // Both ward fields must parse as integers. With "3" and "", the second parse
                    // throws, the toast shows and any earlier list is left in place.
                    myvoterList = myDbHelper.getGroupVoters(Integer.parseInt(inputWardFrom.getText().toString().trim()), Integer.parseInt(inputWardTo.getText().toString().trim()), false);
                } catch (NumberFormatException ex) {
                    Toast.makeText(getApplicationContext(), "Enter valid ward numbers", Toast.LENGTH_LONG).show();
                    return;
                }
                attachVoterAdapter(myvoterList);
            }
        });

        btnAllocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(ctx);
                mBuilder.setTitle("Select Option");
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.group_dialog_item, null);
                mBuilder.setView(dialogView);
                mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new allocateGroup(activity).execute();
                    }
                });
                mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });


                // The dialog view is already inflated, so its spinner can still be found and
                // filled after show(). The Ok handler only reads selallocateGroup when it is
                // pressed.
                mBuilder.show();
                Spinner spinLanguages = (Spinner) dialogView.findViewById(R.id.viewSpin);
                // Groups are read from the database again each time the dialog opens.
                groupSpinAdapter mygroupSpinAdapter = new groupSpinAdapter(ctx, myDbHelper.getGroups());
                spinLanguages.setAdapter(mygroupSpinAdapter);
                spinLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stored for the background task, which writes this group's id to every
                        // selected voter.
                        selallocateGroup = (groups) adapterView.getAdapter().getItem(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        });
    }

    private void resetForm() {
        ArrayList<groups> myGroups = myDbHelper.getGroups();
        attachAdapter(myGroups);
    }

    /**
     * Builds a new adapter on every load, so the task only sees voters from the latest load. A
     * null list leaves the recycler with just a layout manager.
     */
    private void attachVoterAdapter(ArrayList<VoterInfo> myvoterList) {

        if (recycler_searchName != null) {

            LinearLayoutManager llm = new LinearLayoutManager(ctx);

            recycler_searchName.setLayoutManager(llm);
            if (myvoterList != null) {

                myallocationAdapter = new groupAllocationAdapter(myvoterList);
                recycler_searchName.setAdapter(myallocationAdapter);

                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                // addItemDecoration accumulates, so the divider is added only once across repeated
                // loads.
                if (voterDivider == null) {
                    voterDivider = mDividerItemDecoration;
                    recycler_searchName.addItemDecoration(mDividerItemDecoration);
                }

                if (myallocationAdapter != null) {
                    myallocationAdapter.setOnItemClickListener(new groupAllocationAdapter.MyClickListener() {


                        @Override
                        public void onItemClick(int position, View v) {
                            onVoterClick(position, v, myallocationAdapter.getItem(position));
                        }
                    });
                }

                // Replaces the listener set in attachAdapter. After a load, choosing a group
                // filters the list by its groupId as a string instead of updating selectedGroup.
                spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        groups mygroup = (groups) adapterView.getAdapter().getItem(i);
                        myallocationAdapter.getFilter().filter(String.valueOf(mygroup.groupId));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }
        }
    }

    private void onVoterClick(int i, View v, VoterInfo voterItem) {

    }

    private void onTaskCompleted(Object _response) {
        // A stored Exception means failure. Null, the normal case, reads as completed even when
        // single voters failed and were already reported through progress toasts.
        Toast.makeText(getApplicationContext(), _response instanceof Exception ? "Operation Failed" : "Operation Completed", Toast.LENGTH_LONG).show();
    }

    private void attachAdapter(ArrayList<groups> myGroups) {

        groupSpinAdapter mygroupSpinAdapter = new groupSpinAdapter(ctx, myGroups);
        spinGroup.setAdapter(mygroupSpinAdapter);

        // This listener stays active only until attachVoterAdapter installs its filtering listener
        // on the same spinner.
        spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGroup = (groups) adapterView.getAdapter().getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Runs the allocation off the UI thread behind a non-cancelable progress dialog. A failure on
     * one voter is toasted through onProgressUpdate and the loop goes on. An error outside a
     * single voter ends the loop and is kept in _response for onPostExecute.
     */
    private class allocateGroup extends AsyncTask<String, String, String> {

        private GroupAllocationActivity activity;
        private Object _response;
        private boolean completed;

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

                // If no load has produced an adapter, myallocationAdapter is null and this call
                // throws. The outer catch stores the exception, so the result toast reads
                // Operation Failed.
                for (int i = 0; i < myallocationAdapter.getItemCount(); i++) {
                    VoterInfo voterItem = myallocationAdapter.getItem(i);
                    if (voterItem.selectedVoter == true) {
                        HashMap<String, String> updDetails = new HashMap<String, String>();
                        // The group id comes from the dialog spinner, not from spinGroup.
                        updDetails.put("groupId", String.valueOf(selallocateGroup.groupId));
                        try {

                            // Updates only that voter's row, matched by _id. A false result means
                            // the write did not happen, so no sync record is queued.
                            if (myDbHelper.updateRecord(updDetails, "tbl_voters", "_id=" + voterItem._id) == false) {
                                publishProgress("Cannot Allocate Group To " + voterItem.vname);
                            } else {
                                //Local Sync

                                synchData syncData = new synchData();
                                // The sync record repeats the same change: table, key field _id
                                // with this voter's id, the voter's base identifiers, and groupId
                                // as the one changed column.
                                syncData._id = voterItem._id;
                                syncData.laid = voterItem.baselaid;
                                syncData.partid = voterItem.basepartid;
                                syncData.pdfid = voterItem.baseserial;
                                syncData.queryType = "Update";
                                syncData.tbl = "tbl_voters";
                                syncData.whrField = "_id";
                                syncData.tabFields.add("groupId");
                                syncData.tabValues.add(String.valueOf(selallocateGroup.groupId));

                                myDbHelper.localSync(syncData);

                            }
                        } catch (Exception ex) {
                            // The exception message is reported and the next voter is still
                            // processed.
                            publishProgress(ex.getMessage());
                        }

                    }
                }
            } catch (Exception ex) {
                _response = ex;
                ex.printStackTrace();
            }

            // The return value is unused; onPostExecute reads _response instead.
            return null;
        }

        // Toasts must be shown on the UI thread
        protected void onProgressUpdate(String... values) {
            // Only the first message of each publishProgress call is shown.
            Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String response) {
            if (activity != null) {
                // The result is reported first, then the activity's progress dialog, created in
                // onPreExecute, is dismissed.
                activity.onTaskCompleted(this._response);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        public void setActivity(GroupAllocationActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {

        }

    }
}
