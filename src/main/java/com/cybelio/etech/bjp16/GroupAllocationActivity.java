/*
 * Lets the user load the voters of a ward range, filter them by group, and assign the ticked ones
 * to a group. Load parses the two ward fields, asks MyDbHelper.getGroupVoters for the list, and
 * builds myallocationAdapter. Allocate opens a dialog whose spinner stores the chosen group in
 * selallocateGroup. Ok then runs the allocateGroup task. That task reads both fields off the UI
 * thread, writes groupId into tbl_voters for each selected voter, and queues a synchData record
 * through localSync after each successful write. If Load has not built the adapter yet, the loop
 * throws and the task reports "Operation Failed".
 */
package com.cybelio.etech.bjp16;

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

import com.cybelio.etech.bjp16.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAllocationActivity extends AppCompatActivity {
    EditText inputWardFrom;
    EditText inputWardTo;
    Spinner spinGroup;
    Button btnAllocate;
    Button btnLoad;
    /**
     * Self reference handed to allocateGroup so the task can call onTaskCompleted when it
     * finishes.
     */
    GroupAllocationActivity activity;
    groupAllocationAdapter myallocationAdapter;
    RecyclerView recycler_searchName;
    MyDbHelper myDbHelper;
    /**
     * Group picked in the Allocate dialog; the background task reads its groupId for every voter
     * it updates.
     */
    groups selallocateGroup;
    Context ctx;
    /**
     * Set by the main spinner only until the first Load, because attachVoterAdapter then replaces
     * that spinner's listener.
     */
    groups selectedGroup;
    ProgressDialog progressDialog;
    /**
     * Divider from the last Load, kept so the next Load can remove it before adding its own;
     * without this, each reload would stack another divider.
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
        resetForm();
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both fields must parse as integers. An empty or non-numeric field, such as
                    // "" or "12a", throws NumberFormatException and only shows the toast, leaving
                    // any earlier list in place.
                    attachVoterAdapter(myDbHelper.getGroupVoters(Integer.parseInt(inputWardFrom.getText().toString().trim()), Integer.parseInt(inputWardTo.getText().toString().trim()), false));
                } catch (NumberFormatException ex) {
                    Toast.makeText(getApplicationContext(), "Please enter valid ward numbers", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnAllocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Select Option");
                LayoutInflater inflater = (LayoutInflater) GroupAllocationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The dialog body is inflated detached and handed to the builder; its spinner is
                // looked up from this same view after show().
                View v = inflater.inflate(R.layout.group_dialog_item, null);
                builder.setView(v);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        allocateGroup myallocate = new allocateGroup(activity);
                        myallocate.execute();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                // The spinner gets a fresh group list on every Allocate tap. Its listener keeps
                // selallocateGroup in step with the visible choice, and a Spinner reports its
                // initial selection once laid out.
                Spinner spin = (Spinner) v.findViewById(R.id.viewSpin);
                groupSpinAdapter adapter = new groupSpinAdapter(ctx, myDbHelper.getGroups());
                spin.setAdapter(adapter);
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selallocateGroup = (groups) adapterView.getAdapter().getItem(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Runs the allocation off the UI thread. onPreExecute shows a modal, non-cancelable progress
     * dialog, doInBackground does the writes, and onPostExecute reports and dismisses. Errors
     * travel in _response, not in the String result.
     */
    private class allocateGroup extends AsyncTask<String, String, String> {
        private Object _response;
        private GroupAllocationActivity activity;
        private boolean completed;

        public allocateGroup(GroupAllocationActivity activity) {
            this.activity = activity;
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
        protected String doInBackground(String... urls) {
            try {
                // Walks every item the adapter reports; only voters whose selectedVoter flag is
                // set are touched.
                for (int i = 0; i < myallocationAdapter.getItemCount(); i++) {
                    VoterInfo tempVoter = myallocationAdapter.getItem(i);
                    if (tempVoter.selectedVoter) {
                        HashMap<String, String> parms = new HashMap<>();
                        parms.put("groupId", String.valueOf(selallocateGroup.groupId));
                        try {
                            // The row is matched by concatenating the voter's _id into the where
                            // clause. A false return means the update did not apply, which is
                            // reported per voter by name.
                            boolean resp = myDbHelper.updateRecord(parms, "tbl_voters", "_id=" + tempVoter._id);
                            if (!resp) {
                                // Copied into a final local because the anonymous Runnable can
                                // only capture effectively final values.
                                final String voterName = tempVoter.vname;
                                // toasts must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Cannot Allocate Group To " + voterName, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                // On a successful local update, a change record is queued
                                // describing the same edit: an Update on tbl_voters keyed by _id
                                // that sets groupId. The voter's base la, part and serial values
                                // are carried along.
                                synchData sd = new synchData();
                                sd._id = tempVoter._id;
                                sd.laid = tempVoter.baselaid;
                                sd.partid = tempVoter.basepartid;
                                sd.pdfid = tempVoter.baseserial;
                                sd.queryType = "Update";
                                sd.tbl = "tbl_voters";
                                sd.whrField = "_id";
                                sd.tabFields.add("groupId");
                                sd.tabValues.add(String.valueOf(selallocateGroup.groupId));
                                myDbHelper.localSync(sd);
                            }
                        } catch (final Exception ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                _response = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result toast is posted before the progress dialog is dismissed; both run on the
            // UI thread.
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Rebinds the task to another activity instance, so later callbacks go to the new one.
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


    /**
     * Refills the main group spinner from the database; the voter list is untouched until Load.
     */
    private void resetForm() {
        attachAdapter(myDbHelper.getGroups());
    }

    /**
     * A null list leaves the RecyclerView and the previous adapter as they were. A non-null list
     * always gets a new adapter, so earlier ticks are discarded on reload.
     */
    private void attachVoterAdapter(final ArrayList<VoterInfo> voterInfoArrayList) {
        if (recycler_searchName != null) {
            LinearLayoutManager manager = new LinearLayoutManager(ctx);
            recycler_searchName.setLayoutManager(manager);
            if (voterInfoArrayList != null) {
                myallocationAdapter = new groupAllocationAdapter(voterInfoArrayList);
                recycler_searchName.setAdapter(myallocationAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                if (voterDivider != null) {
                    recycler_searchName.removeItemDecoration(voterDivider);
                }
                voterDivider = dividerItemDecoration;
                recycler_searchName.addItemDecoration(dividerItemDecoration);
                if (myallocationAdapter != null) {
                    myallocationAdapter.setOnItemClickListener(new groupAllocationAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            onVoterClick(position, v, myallocationAdapter.getItem(position));
                        }
                    });
                }
                // Replaces the listener set in attachAdapter: choosing a group now filters the
                // loaded voters by that group's id as text. For example, group 3 calls
                // filter("3").
                spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        groups selgroup = (groups) adapterView.getAdapter().getItem(i);
                        myallocationAdapter.getFilter().filter(String.valueOf(selgroup.groupId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }

    private void onVoterClick(int position, View item, VoterInfo voterInfo) {

    }

    /**
     * Binds the group list to the main spinner and records the current choice in selectedGroup.
     */
    private void attachAdapter(ArrayList<groups> lstgroups) {
        groupSpinAdapter dataAdapter = new groupSpinAdapter(ctx, lstgroups);
        spinGroup.setAdapter(dataAdapter);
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
     * A null _response counts as success; only an exception caught by the task's outer catch gives
     * "Operation Failed".
     */
    private void onTaskCompleted(Object _response) {
        if (_response instanceof Exception) {
            Toast.makeText(getApplicationContext(), "Operation Failed", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Operation Completed", Toast.LENGTH_LONG).show();
    }

}
