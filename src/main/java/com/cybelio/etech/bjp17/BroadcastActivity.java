/*
 * Builds the recipient screen that subclasses fill in. setupRecipients inflates the given layout,
 * binds its views and fills the group spinner from the database. Pressing Load reads the two ward
 * numbers, asks MyDbHelper.getGroupVoters for that range and passes the list to
 * attachVoterAdapter. attachVoterAdapter shows the list and hooks the group spinner to filter it
 * by the chosen group's id. Subclasses must call setupRecipients before using any view field, and
 * myallocationAdapter stays null until a load returns a list.
 */
package com.cybelio.etech.bjp17;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cybelio.etech.bjp17.sampark.groups;

import java.util.ArrayList;

// The recipient choice of the SMS and WhatsApp broadcasts: the voters with a mobile number in a booth range, by group.
public abstract class BroadcastActivity extends AppCompatActivity {

    EditText inputWardFrom, inputWardTo;
    Spinner spinGroup;
    RecyclerView recycler_searchName;
    Button btnLoad, btnSend;
    Context ctx;
    MyDbHelper myDbHelper;
    /**
     * Null until the first Load that returns a list; subclasses test it before sending.
     */
    groupAllocationAdapter myallocationAdapter;

    /**
     * Call from the subclass's onCreate after super.onCreate; the layout must contain every id
     * looked up here, or findViewById returns null and the following setAdapter call throws.
     */
    protected void setupRecipients(int layout) {
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;
        inputWardFrom = (EditText) findViewById(R.id.inputWardFrom);
        inputWardTo = (EditText) findViewById(R.id.inputWardTo);
        spinGroup = (Spinner) findViewById(R.id.spinGroup);
        recycler_searchName = (RecyclerView) findViewById(R.id.recycler_searchName);
        btnLoad = (Button) findViewById(R.id.btnLoad);
        btnSend = (Button) findViewById(R.id.btnSend);
        myDbHelper = new MyDbHelper(ctx);
        spinGroup.setAdapter(new groupSpinAdapter(ctx, myDbHelper.getGroups()));

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields must parse as integers; an empty or non-numeric entry throws
                    // NumberFormatException, shows only the toast and leaves any earlier list on
                    // screen. Example: entering 12 and 15 passes 12 and 15 as the range bounds.
                    attachVoterAdapter(myDbHelper.getGroupVoters(Integer.parseInt(inputWardFrom.getText().toString().trim()), Integer.parseInt(inputWardTo.getText().toString().trim()), true));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Please Enter Ward Range", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void attachVoterAdapter(ArrayList<VoterInfo> voters) {
        // A null list means the query found no voters with a mobile number; the previous adapter
        // and list are left as they were.
        if (voters == null) {
            Toast.makeText(getApplicationContext(), "No Voters with Mobile Number", Toast.LENGTH_SHORT).show();
            return;
        }
        recycler_searchName.setLayoutManager(new LinearLayoutManager(ctx));
        myallocationAdapter = new groupAllocationAdapter(voters);
        recycler_searchName.setAdapter(myallocationAdapter);
        recycler_searchName.addItemDecoration(new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL));
        myallocationAdapter.setOnItemClickListener(new groupAllocationAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }
        });
        // The spinner listener is set only after an adapter exists, so a group selection never
        // reaches a null adapter.
        spinGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The filter text is the selected group's groupId as a string, so the adapter's
                // filter must match rows on that id.
                myallocationAdapter.getFilter().filter(String.valueOf(((groups) parent.getAdapter().getItem(position)).groupId));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
