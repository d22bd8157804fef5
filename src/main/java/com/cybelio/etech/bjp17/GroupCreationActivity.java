/*
 * Manages groups by creating, renaming and deactivating rows in tbl_groups from a name and id form
 * shown beside a list of groups. The form has two modes carried by the Save button's text:
 * resetForm sets "Save" with id "0" for inserting, and tapping a list row switches to "Update"
 * with that group's id and name. Each successful local write is followed by a synchData record
 * queued through localSync, then the form and list are reset. Delete marks the group Inactive by
 * an update rather than removing the row.
 */
package com.cybelio.etech.bjp17;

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

import com.cybelio.etech.bjp17.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupCreationActivity extends AppCompatActivity {

    EditText txtGroupName,txtGroupId;
    RecyclerView recyclerGroups;
    Button btnNew,btnSave,btnDelete;
    Context ctx;
    MyDbHelper myDbHelper;
    /**
     * Created only once so that each resetForm rebuild does not stack another divider on the list.
     */
    DividerItemDecoration itemDecoration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.ctx = this;
        myDbHelper=new MyDbHelper(ctx);
        txtGroupName=(EditText)findViewById(R.id.txtGroupName);
        txtGroupId=(EditText)findViewById(R.id.txtGroupId);
        recyclerGroups=(RecyclerView)findViewById(R.id.recyclerGroups);
        btnNew=(Button)findViewById(R.id.btnNew);
        btnSave=(Button)findViewById(R.id.btnSave);
        btnDelete=(Button)findViewById(R.id.btnDelete);
        // Starts in insert mode with the current group list shown.
        resetForm();
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtGroupName.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Group Name", Toast.LENGTH_LONG).show();
                }else {
                    // In Update mode an id that is empty or "0" means no group was picked from the
                    // list, so nothing is written.
                    if (btnSave.getText().equals("Update")&&(txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0")))
                    {
                        Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();

                    }else {
                        HashMap<String, String> dv = new HashMap<String, String>();
                        dv.put("groupName", txtGroupName.getText().toString().trim());

                        // The mode is read back from the button's label, which only resetForm and
                        // onGroupItemClick set.
                        if (btnSave.getText().equals("Update")) {
                            try {
                                // The id text goes straight into the where clause. For example, id
                                // "7" and name "Youth" run updateRecord with groupName=Youth where
                                // groupId=7.
                                boolean result = myDbHelper.updateRecord(dv, "tbl_groups", "groupId=" + txtGroupId.getText().toString().trim());
                                if(result) {
                                    synchData objsync=new synchData();
                                    // parseInt runs after the local update; non-numeric id text
                                    // throws here, and the catch below shows the message without
                                    // queuing a sync record.
                                    objsync._id=Integer.parseInt(txtGroupId.getText().toString().trim());
                                    objsync.laid=0;
                                    objsync.partid=0;
                                    objsync.pdfid=0;
                                    objsync.queryType="Update";
                                    objsync.tbl="tbl_groups";
                                    objsync.whrField="groupId";
                                    // The sync record matches the row on groupId with isString
                                    // set, alongside the numeric _id.
                                    objsync.whrValue=txtGroupId.getText().toString().trim();
                                    objsync.isString=true;
                                    objsync.tabFields.add("groupName");
                                    objsync.tabValues.add(txtGroupName.getText().toString().trim());
                                    myDbHelper.localSync(objsync);
                                    Toast.makeText(getApplicationContext(), "Group Updated Successfully", Toast.LENGTH_LONG).show();
                                    resetForm();
                                }else {
                                    Toast.makeText(getApplicationContext(), "Could not update group Please try again", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // New groups always start Active; status is added only on insert, so
                            // renames leave it unchanged.
                            dv.put("status", "Active");
                            try {
                                boolean result = myDbHelper.insertRecord(dv, "tbl_groups");
                                if(result) {
                                    synchData objsync=new synchData();
                                    // _id 0 and an empty where field mark this record as an
                                    // insert, since insertRecord returns only a boolean and not
                                    // the new row's id.
                                    objsync._id=0;
                                    objsync.laid=0;
                                    objsync.partid=0;
                                    objsync.pdfid=0;
                                    objsync.queryType="Insert";
                                    objsync.tbl="tbl_groups";
                                    objsync.whrField="";
                                    objsync.tabFields.add("groupName");
                                    objsync.tabFields.add("status");
                                    objsync.tabValues.add(txtGroupName.getText().toString().trim());
                                    objsync.tabValues.add("Active");

                                    myDbHelper.localSync(objsync);
                                    Toast.makeText(getApplicationContext(), "Group Saved Successfully", Toast.LENGTH_LONG).show();
                                    // Resetting refreshes the list so the new group appears and
                                    // the form returns to Save mode.
                                    resetForm();
                                } else{
                                    Toast.makeText(getApplicationContext(), "Could not save group Please try again", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as Update: a group must have been picked from the list first.
                if(txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0"))
                {
                    Toast.makeText(getApplicationContext(), "Something Went wrong Please try again", Toast.LENGTH_LONG).show();
                }else {
                    HashMap<String, String> dv = new HashMap<String, String>();
                    dv.put("groupName", txtGroupName.getText().toString().trim());
                    // The row stays in tbl_groups with status Inactive, and the current name from
                    // the form is written back with it.
                    dv.put("status", "Inactive");

                    try {
                        boolean result = myDbHelper.updateRecord(dv, "tbl_groups", "groupId=" + txtGroupId.getText().toString().trim());
                        if(result) {
                            synchData objsync=new synchData();
                            objsync._id=Integer.parseInt(txtGroupId.getText().toString().trim());
                            objsync.laid=0;
                            objsync.partid=0;
                            objsync.pdfid=0;
                            objsync.queryType="Update";
                            objsync.tbl="tbl_groups";
                            objsync.whrField="groupId";
                            objsync.whrValue=txtGroupId.getText().toString().trim();
                            objsync.isString=true;
                            objsync.tabFields.add("groupName");
                            objsync.tabFields.add("status");
                            objsync.tabValues.add(txtGroupName.getText().toString().trim());
                            objsync.tabValues.add("Inactive");
                            myDbHelper.localSync(objsync);
                            // Resetting hides Delete and New again and reloads the list.
                            resetForm();
                            Toast.makeText(getApplicationContext(), "Group Removed Successfully", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getApplicationContext(), "Could not remove group Please try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the form to insert mode after reloading the group list: id "0", empty name, Save
     * label, and Delete and New hidden.
     */
    public void resetForm() {
        attachAdapter(myDbHelper.getGroups());
        txtGroupId.setText("0");
        txtGroupName.setText("");
        btnSave.setText("Save");
        btnDelete.setVisibility(View.INVISIBLE);
        btnNew.setVisibility(View.INVISIBLE);

    }

    /**
     * Rebuilds the group list with a fresh adapter on each call; a null list leaves the old
     * adapter in place.
     */
    private void attachAdapter(ArrayList<groups> groups) {
        if (recyclerGroups!=null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerGroups.setLayoutManager(mLayoutManager);

            if (groups != null) {
                final groupRecyclerAdapter mAdapter = new groupRecyclerAdapter(groups);

                recyclerGroups.setAdapter(mAdapter);
                if (itemDecoration == null) {
                    itemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
                    recyclerGroups.addItemDecoration(itemDecoration);
                }
                if (mAdapter != null) {
                    mAdapter.setOnItemClickListener(new groupRecyclerAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {

                            // mAdapter is final, so this listener keeps the adapter it was built
                            // with.
                            onGroupItemClick(position,v,mAdapter.getItem(position));
                        }
                    });

                }

            }
        }
    }

    /**
     * Loads the tapped group into the form and switches to Update mode, showing Delete and New so
     * the user can deactivate the group or go back to inserting.
     */
    private void onGroupItemClick(int position, View v, groups group)
    {
        txtGroupName.setText(group.groupName);
        txtGroupId.setText(String.valueOf(group.groupId));
        btnNew.setVisibility(View.VISIBLE);
        btnSave.setText("Update");
        btnDelete.setVisibility(View.VISIBLE);

    }

}
