/*
 * Lets the user create, rename and deactivate groups in tbl_groups, with a list of the existing
 * groups. The form's mode lives in its widgets. txtGroupId "0" with the Save label means a new
 * group; tapping a row loads that group, switches the label to "Update" and reveals Delete and
 * New. Each successful database write is followed by a synchData record passed to localSync and by
 * resetForm, which reloads the list and returns to new-group mode. Delete is a soft delete that
 * sets status to Inactive.
 */
package com.cybelio.etech.bjp16;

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

import com.cybelio.etech.bjp16.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupCreationActivity extends AppCompatActivity {
    EditText txtGroupName;
    /**
     * Holds the id of the group being edited; "0" means no group is loaded.
     */
    EditText txtGroupId;
    RecyclerView recyclerGroups;
    Button btnNew;
    Button btnSave;
    Button btnDelete;
    Context ctx;
    MyDbHelper myDbHelper;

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
                // A blank name is rejected before either path runs, so neither insert nor update
                // ever writes an empty groupName.
                if (txtGroupName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Group Name", Toast.LENGTH_LONG).show();
                } else {
                    // The button label is the mode flag. In Update mode the id must be a real
                    // loaded value; for example, label "Update" with id "0" only shows the error
                    // toast and writes nothing.
                    if (btnSave.getText().equals("Update") && (txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0"))) {
                        Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();
                    } else {
                        HashMap<String, String> parms = new HashMap<>();
                        parms.put("groupName", txtGroupName.getText().toString().trim());
                        if (btnSave.getText().equals("Update")) {
                            try {
                                // A non-numeric id makes parseInt throw; the catch below shows it
                                // as "Error: ...", and nothing is written.
                                boolean resp = myDbHelper.updateRecord(parms, "tbl_groups", "groupId=" + Integer.parseInt(txtGroupId.getText().toString().trim()));
                                if (resp) {
                                    // Queues the rename as an Update on tbl_groups matched by
                                    // groupId. The la, part and pdf ids are zero for group rows.
                                    synchData sd = new synchData();
                                    sd._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                                    sd.laid = 0;
                                    sd.partid = 0;
                                    sd.pdfid = 0;
                                    sd.queryType = "Update";
                                    sd.tbl = "tbl_groups";
                                    sd.whrField = "groupId";
                                    sd.tabFields.add("groupName");
                                    sd.tabValues.add(txtGroupName.getText().toString().trim());
                                    myDbHelper.localSync(sd);
                                    Toast.makeText(getApplicationContext(), "Group Updated Successfully", Toast.LENGTH_LONG).show();
                                    resetForm();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Could not update group Please try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // New groups always start Active; the same status is repeated in the
                            // sync record below.
                            parms.put("status", "Active");
                            try {
                                boolean resp = myDbHelper.insertRecord(parms, "tbl_groups");
                                if (resp) {
                                    synchData sd = new synchData();
                                    // An insert has no row id or where field to send, so _id is 0
                                    // and whrField is empty. The record carries both written
                                    // columns in matching order.
                                    sd._id = 0;
                                    sd.laid = 0;
                                    sd.partid = 0;
                                    sd.pdfid = 0;
                                    sd.queryType = "Insert";
                                    sd.tbl = "tbl_groups";
                                    sd.whrField = "";
                                    sd.tabFields.add("groupName");
                                    sd.tabFields.add("status");
                                    sd.tabValues.add(txtGroupName.getText().toString().trim());
                                    sd.tabValues.add("Active");
                                    myDbHelper.localSync(sd);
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
                // Delete needs a loaded group, the same id check Update uses.
                if (txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("groupName", txtGroupName.getText().toString().trim());
                    // The row is kept and only marked Inactive; the current name is written back
                    // unchanged alongside it.
                    parms.put("status", "Inactive");
                    try {
                        // Same where-clause build as Update; a parse failure lands in the catch
                        // below.
                        boolean resp = myDbHelper.updateRecord(parms, "tbl_groups", "groupId=" + Integer.parseInt(txtGroupId.getText().toString().trim()));
                        if (resp) {
                            synchData sd = new synchData();
                            sd._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                            sd.laid = 0;
                            sd.partid = 0;
                            sd.pdfid = 0;
                            sd.queryType = "Update";
                            sd.tbl = "tbl_groups";
                            sd.whrField = "groupId";
                            // The field and value lists are parallel: groupName pairs with the
                            // name, status with "Inactive".
                            sd.tabFields.add("groupName");
                            sd.tabFields.add("status");
                            sd.tabValues.add(txtGroupName.getText().toString().trim());
                            sd.tabValues.add("Inactive");
                            myDbHelper.localSync(sd);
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
     * Returns the screen to new-group mode and reloads the list, so the list shows the effect of
     * the write that came before.
     */
    public void resetForm() {
        attachAdapter(myDbHelper.getGroups());
        txtGroupId.setText("0");
        txtGroupName.setText("");
        btnSave.setText("Save");
        // INVISIBLE rather than GONE, so the buttons keep their layout space and nothing shifts
        // when they reappear.
        btnDelete.setVisibility(View.INVISIBLE);
        btnNew.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a fresh adapter from the given list on each call; a null list leaves the current
     * adapter in place.
     */
    private void attachAdapter(ArrayList<groups> lstgroups) {
        if (recyclerGroups != null) {
            LinearLayoutManager manager = new LinearLayoutManager(ctx);
            recyclerGroups.setLayoutManager(manager);
            if (lstgroups != null) {
                final groupRecyclerAdapter mAdapter = new groupRecyclerAdapter(lstgroups);
                recyclerGroups.setAdapter(mAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                recyclerGroups.addItemDecoration(dividerItemDecoration);
                if (mAdapter != null) {
                    mAdapter.setOnItemClickListener(new groupRecyclerAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            // The clicked row's group is read from the adapter and passed on to
                            // fill the form.
                            onGroupItemClick(position, v, mAdapter.getItem(position));
                        }
                    });
                }
            }
        }
    }

    /**
     * Switches the form into edit mode for the tapped group. This is the only place the id field
     * gets a non-zero value.
     */
    private void onGroupItemClick(int position, View v, groups groups) {
        txtGroupName.setText(groups.groupName);
        txtGroupId.setText(String.valueOf(groups.groupId));
        btnNew.setVisibility(View.VISIBLE);
        btnSave.setText("Update");
        btnDelete.setVisibility(View.VISIBLE);
    }

}
