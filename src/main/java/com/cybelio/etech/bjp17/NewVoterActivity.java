/*
 * Saves a voter entered by hand into tbl_newvoters and queues the same insert for synchronization.
 * The Save handler requires a name and writes name, address and mobile through
 * MyDbHelper.insertRecord. Only when that insert succeeds does it build a matching synchData
 * record, pass it to localSync and close the screen. Address and mobile may be empty.
 */
package com.cybelio.etech.bjp17;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class NewVoterActivity extends AppCompatActivity {

    EditText txtNvName, txtNvAddress, txtNvMobile;
    Button btnSaveNewVoter;
    MyDbHelper myDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_voter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myDbHelper = new MyDbHelper(this);
        txtNvName = (EditText) findViewById(R.id.txtNvName);
        txtNvAddress = (EditText) findViewById(R.id.txtNvAddress);
        txtNvMobile = (EditText) findViewById(R.id.txtNvMobile);
        btnSaveNewVoter = (Button) findViewById(R.id.btnSaveNewVoter);

        btnSaveNewVoter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = txtNvName.getText().toString().trim();
                String addr = txtNvAddress.getText().toString().trim();
                String mob = txtNvMobile.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_LONG).show();
                    return;
                }
                // The keys name, addr and mob match the field names listed in tabFields below, so
                // the local row and the queued insert carry the same columns.
                HashMap<String, String> dv = new HashMap<String, String>();
                dv.put("name", name);
                dv.put("addr", addr);
                dv.put("mob", mob);
                try {
                    if (myDbHelper.insertRecord(dv, "tbl_newvoters")) {
                        synchData objsync = new synchData();
                        // An insert refers to no existing row, so _id is 0 and whrField is empty.
                        objsync._id = 0;
                        objsync.queryType = "Insert";
                        objsync.tbl = "tbl_newvoters";
                        objsync.whrField = "";
                        // tabFields and tabValues are parallel lists: the nth value belongs to the
                        // nth field, so both must be filled in the same order.
                        objsync.tabFields.add("name");
                        objsync.tabFields.add("addr");
                        objsync.tabFields.add("mob");
                        objsync.tabValues.add(name);
                        objsync.tabValues.add(addr);
                        objsync.tabValues.add(mob);
                        // Runs only after the local insert reported success, so a failed save
                        // queues nothing.
                        myDbHelper.localSync(objsync);
                        Toast.makeText(getApplicationContext(), "New Voter Saved Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Could not save voter Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception shows its message and leaves the form filled in, so the user
                    // can try again.
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
