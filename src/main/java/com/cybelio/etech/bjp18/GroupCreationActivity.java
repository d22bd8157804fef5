/*
 * Creates, renames and deactivates groups stored in tbl_groups. The form's mode is held in the
 * widgets themselves. For a new group, txtGroupId holds "0" and btnSave reads Save. Tapping a row
 * loads that group's name and id, relabels btnSave to Update and shows New and Delete. Each
 * successful database write is followed by a localSync record describing the same change, and then
 * resetForm reloads the list and returns the form to new-group mode.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybelio.etech.bjp18.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupCreationActivity extends AppCompatActivity {


    Context ctx;
    MyDbHelper myDbHelper;
    EditText txtGroupName, txtGroupId;
    RecyclerView recyclerGroups;
    Button btnNew, btnSave, btnDelete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;
        myDbHelper = new MyDbHelper(ctx);

        txtGroupName = (EditText) findViewById(R.id.txtGroupName);
        txtGroupId = (EditText) findViewById(R.id.txtGroupId);
        recyclerGroups = (RecyclerView) findViewById(R.id.recyclerGroups);
        btnNew = (Button) findViewById(R.id.btnNew);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        // Starts in new-group mode with the list loaded.
        resetForm();

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetForm();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or spaces-only names are rejected in both modes.
                if (txtGroupName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Group Name", Toast.LENGTH_LONG).show();
                } else {
                    // In Update mode the id must be present and nonzero, because "0" is the
                    // new-group marker set by resetForm.
                    if (btnSave.getText().equals("Update") && (txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0"))) {
                        Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();
                    } else {
                        HashMap<String, String> groupDetails = new HashMap<String, String>();
                        groupDetails.put("groupName", txtGroupName.getText().toString().trim());
                        if (btnSave.getText().equals("Update")) {
                            try {
                                // The where clause uses the parsed id. A non-numeric id throws
                                // NumberFormatException, which the catch below shows as an Error
                                // toast.
                                if (myDbHelper.updateRecord(groupDetails, "tbl_groups", "groupId=" + Integer.parseInt(txtGroupId.getText().toString().trim()))) {

                                    //Local Sync

                                    synchData syncData = new synchData();
                                    // The sync record repeats the rename: key field groupId with
                                    // this id, and groupName as the changed column. The location
                                    // fields are set to zero here.
                                    syncData._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                                    syncData.laid = 0;
                                    syncData.partid = 0;
                                    syncData.pdfid = 0;
                                    syncData.queryType = "Update";
                                    syncData.tbl = "tbl_groups";
                                    syncData.whrField = "groupId";
                                    syncData.tabFields.add("groupName");
                                    syncData.tabValues.add(txtGroupName.getText().toString().trim());

                                    myDbHelper.localSync(syncData);

                                    Toast.makeText(getApplicationContext(), "Group Updated Successfully", Toast.LENGTH_LONG).show();
                                    // Reset comes only after the sync record is built, since it
                                    // clears the text fields that the record reads.
                                    resetForm();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Could not update group Please try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // New groups start Active; Delete later sets this to Inactive.
                            groupDetails.put("status", "Active");
                            try {
                                if (myDbHelper.insertRecord(groupDetails, "tbl_groups")) {

                                    //Local Sync

                                    synchData syncData = new synchData();
                                    // An insert has no existing key, so _id is 0 and whrField is
                                    // empty. The field and value lists stay in matching order:
                                    // groupName, then status.
                                    syncData._id = 0;
                                    syncData.laid = 0;
                                    syncData.partid = 0;
                                    syncData.pdfid = 0;
                                    syncData.queryType = "Insert";
                                    syncData.tbl = "tbl_groups";
                                    syncData.whrField = "";
                                    syncData.tabFields.add("groupName");
                                    syncData.tabFields.add("status");
                                    syncData.tabValues.add(txtGroupName.getText().toString().trim());
                                    syncData.tabValues.add("Active");

                                    myDbHelper.localSync(syncData);

                                    Toast.makeText(getApplicationContext(), "Group Saved Successfully", Toast.LENGTH_LONG).show();
                                    resetForm();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Could not save group Please try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete needs a loaded group. The button is hidden in new-group mode, but the id
                // is checked here too.
                if (txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> groupDetails = new HashMap<String, String>();

                    groupDetails.put("groupName", txtGroupName.getText().toString().trim());

                    // Soft delete: the row stays and its status becomes Inactive. The name in the
                    // box is written back along with it.
                    groupDetails.put("status", "Inactive");
                    try {
                        if (myDbHelper.updateRecord(groupDetails, "tbl_groups", "groupId=" + Integer.parseInt(txtGroupId.getText().toString().trim()))) {

                            //Local Sync

                            synchData syncData = new synchData();
                            syncData._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                            syncData.laid = 0;
                            syncData.partid = 0;
                            syncData.pdfid = 0;
                            syncData.queryType = "Update";
                            syncData.tbl = "tbl_groups";
                            syncData.whrField = "groupId";
                            // Only the status change is queued for sync.
                            syncData.tabFields.add("status");
                            syncData.tabValues.add("Inactive");

                            myDbHelper.localSync(syncData);


                            resetForm();

                            Toast.makeText(getApplicationContext(), "Group Removed Successfully", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Could not remove group Please try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the list from the database and puts the form in new-group mode: id "0", empty name,
     * Save label, New and Delete hidden. INVISIBLE keeps the buttons' space in the layout.
     */
    public void resetForm() {
        ArrayList<groups> myGroups = myDbHelper.getGroups();
        attachAdapter(myGroups);
        txtGroupId.setText("0");
        txtGroupName.setText("");
        btnSave.setText("Save");
        btnDelete.setVisibility(View.INVISIBLE);
        btnNew.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes a new adapter on each call so the list shows the latest groups. Each tapped row is
     * passed to onGroupItemClick along with its group.
     */
    private void attachAdapter(ArrayList<groups> myGroups) {

        if (recyclerGroups != null) {

            LinearLayoutManager llm = new LinearLayoutManager(ctx);

            recyclerGroups.setLayoutManager(llm);
            if (myGroups != null) {

                final groupRecyclerAdapter mAdapter = new groupRecyclerAdapter(myGroups);
                recyclerGroups.setAdapter(mAdapter);

                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                recyclerGroups.addItemDecoration(mDividerItemDecoration);

                if (mAdapter != null) {
                    mAdapter.setOnItemClickListener(new groupRecyclerAdapter.MyClickListener() {


                        @Override
                        public void onItemClick(int position, View v) {
                            onGroupItemClick(position, v, mAdapter.getItem(position));
                        }
                    });
                }
            }
        }
    }


    /**
     * Switches the form to edit mode for the tapped group. The Update label on btnSave is what the
     * save handler checks to choose an update over an insert.
     */
    private void onGroupItemClick(int i, View v, groups selectedGroup) {

        txtGroupName.setText(selectedGroup.groupName);
        txtGroupId.setText(String.valueOf(selectedGroup.groupId));
        btnNew.setVisibility(View.VISIBLE);
        btnSave.setText("Update");
        btnDelete.setVisibility(View.VISIBLE);

    }

}
