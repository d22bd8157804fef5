/*
 * Maintains the group list: the groups from myDbHelper are shown in a RecyclerView, and tapping
 * one loads it into the form for renaming or removal. The form's mode lives in the UI itself. A
 * txtGroupId of "0" with btnSave reading "Save" means a new group, while a tapped group puts its
 * id in txtGroupId and changes the button to "Update". Save either inserts a row with status
 * Active or updates the name, and Delete sets the status to Inactive. Each successful local write
 * is followed by a matching synchData queued with localSync, and after each of these successes
 * resetForm reloads the list and returns the form to new-group mode.
 */
package com.cybelio.etech.bjp15;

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

import com.cybelio.etech.bjp15.sampark.groups;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupCreationActivity extends AppCompatActivity {
    Context ctx;
    MyDbHelper myDbHelper;
    /**
     * txtGroupId holds the selected group's id as text and is "0" while a new group is being
     * created.
     */
    EditText txtGroupName,txtGroupId;
    RecyclerView recyclerGroups;
    Button btnNew,btnSave,btnDelete;
    /**
     * Created once so that repeated reloads of the list do not stack dividers.
     */
    private DividerItemDecoration dividerItemDecoration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx=this;
        myDbHelper=new MyDbHelper(ctx);
        txtGroupName=(EditText)findViewById(R.id.txtGroupName);
        txtGroupId=(EditText)findViewById(R.id.txtGroupId);
        recyclerGroups= (RecyclerView) findViewById(R.id.recyclerGroups);
        btnNew=(Button)findViewById(R.id.btnNew);
        btnSave=(Button)findViewById(R.id.btnSave);
        btnDelete=(Button)findViewById(R.id.btnDelete);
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
                // The name is trimmed first, so a name made only of spaces counts as empty.
                if(txtGroupName.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter Group Name",Toast.LENGTH_LONG).show();
                }else
                {
                    // Update mode needs a real id; if the id is empty or "0", nothing is written
                    // and a toast is shown instead.
                    if(btnSave.getText().equals("Update")&&  ( txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0"))){
                        Toast.makeText(getApplicationContext(),"Something Went wrong Please try again",Toast.LENGTH_LONG).show();
                    }else{
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("groupName",txtGroupName.getText().toString().trim());
                        // The button's label, not a separate flag, decides between update and
                        // insert, so the label strings must stay exactly "Save" and "Update".
                        if(btnSave.getText().equals("Update")){
                            try{
                                // The id text goes straight into the where clause, for example
                                // "groupId=5".
                                if (myDbHelper.updateRecord(hashMap, "tbl_groups", "groupId=" + txtGroupId.getText().toString().trim()) == true) {

                                    // Queue the change for sync with the server
                                    synchData syncDatas = new synchData();
                                    // The id was already checked to be neither empty nor "0"; text
                                    // that is not a number throws here and is reported as an error
                                    // toast by the catch below.
                                    syncDatas._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                                    syncDatas.laid = 0;
                                    syncDatas.partid= 0;
                                    syncDatas.pdfid=0;
                                    syncDatas.queryType="Update";
                                    syncDatas.tbl="tbl_groups";
                                    syncDatas.whrField="groupId";
                                    syncDatas.tabFields.add("groupName");
                                    syncDatas.tabValues.add(txtGroupName.getText().toString().trim());
                                    myDbHelper.localSync(syncDatas);
                                    Toast.makeText(getApplicationContext(),"Group Updated Successfully",Toast.LENGTH_LONG).show();
                                    resetForm();
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),"Could not update group Please try again",Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e){
                                Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // New groups always start Active; Delete later changes this to
                            // Inactive.
                            hashMap.put("status","Active");
                            try {
                                if (myDbHelper.insertRecord(hashMap, "tbl_groups") == true) {

                                    synchData syncDatas = new synchData();
                                    // insertRecord only reports success, so the queued Insert has
                                    // no row id and an empty where field, and it names the two
                                    // columns and their values instead.
                                    syncDatas._id = 0;
                                    syncDatas.laid = 0;
                                    syncDatas.partid= 0;
                                    syncDatas.pdfid=0;
                                    syncDatas.queryType="Insert";
                                    syncDatas.tbl="tbl_groups";
                                    syncDatas.whrField="";
                                    syncDatas.tabFields.add("groupName");
                                    syncDatas.tabFields.add("status");
                                    syncDatas.tabValues.add(txtGroupName.getText().toString().trim());
                                    syncDatas.tabValues.add("Active");
                                    myDbHelper.localSync(syncDatas);

                                    Toast.makeText(getApplicationContext(), "Group Saved Successfully", Toast.LENGTH_LONG).show();
                                    resetForm();
                                } else {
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

        // Groups are not deleted; they are marked Inactive
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(txtGroupId.getText().toString().trim().isEmpty() || txtGroupId.getText().toString().trim().equals("0")){
                    Toast.makeText(getApplicationContext(),"Something Went wrong Please try again",Toast.LENGTH_LONG).show();
                }
                else
                {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("groupName",txtGroupName.getText().toString().trim());
                    // The name is written along with the status, but only the status change is
                    // queued for sync.
                    hashMap.put("status","Inactive");
                    try {
                        if (myDbHelper.updateRecord(hashMap, "tbl_groups", "groupId=" + txtGroupId.getText().toString().trim()) == true) {

                            synchData syncDatas = new synchData();
                            syncDatas._id = Integer.parseInt(txtGroupId.getText().toString().trim());
                            syncDatas.laid = 0;
                            syncDatas.partid= 0;
                            syncDatas.pdfid=0;
                            syncDatas.queryType="Update";
                            syncDatas.tbl="tbl_groups";
                            syncDatas.whrField="groupId";
                            syncDatas.tabFields.add("status");
                            syncDatas.tabValues.add("Inactive");
                            myDbHelper.localSync(syncDatas);

                            // resetForm hides Delete again and sets the id back to "0", so the
                            // same group cannot be removed twice without tapping it again.
                            resetForm();
                            Toast.makeText(getApplicationContext(),"Group Removed Successfully",Toast.LENGTH_LONG).show();

                        }
                        else{
                            Toast.makeText(getApplicationContext(),"Could not remove group Please try again",Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }
    /**
     * Reloads the list from the database and returns the form to new-group mode. INVISIBLE hides
     * New and Delete but keeps their space in the layout.
     */
    public void resetForm(){
        attachAdapter(myDbHelper.getGroups());
        txtGroupId.setText("0");
        txtGroupName.setText("");
        btnSave.setText("Save");
        btnDelete.setVisibility(View.INVISIBLE);
        btnNew.setVisibility(View.INVISIBLE);
    }
    private void attachAdapter(ArrayList<groups> groupArrayList) {
        if (recyclerGroups != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx);
            recyclerGroups.setLayoutManager(layoutManager);
            // A null list leaves the previous adapter on screen.
            if (groupArrayList != null) {

                // mAdapter is final so that the click listener can read the tapped row from it.
                final groupRecyclerAdapter mAdapter = new groupRecyclerAdapter((groupArrayList));
                recyclerGroups.setAdapter(mAdapter);
                if (dividerItemDecoration == null) {
                    dividerItemDecoration = new DividerItemDecoration(ctx,DividerItemDecoration.VERTICAL);
                    recyclerGroups.addItemDecoration(dividerItemDecoration);
                }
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
     * Switches the form to Update mode for the tapped group, and New becomes visible so the user
     * can leave that mode without saving.
     */
    private void onGroupItemClick(int position, View v, groups group) {
        txtGroupName.setText(group.groupName);
        txtGroupId.setText(String.valueOf(group.groupId));
        btnNew.setVisibility(View.VISIBLE);
        btnSave.setText("Update");
        btnDelete.setVisibility(View.VISIBLE);

    }


}
