/*
 * Shows one list, chosen by the integer YadiID extra, which is read from the local database on a
 * background task, filtered as the user types and opened on tap. getYadiData fills the shared
 * yadiDataCollection field in doInBackground, then onTaskCompleted wraps it in a YadiBinder on the
 * main ListView, whose filter the search box drives. A tap either opens NewVoterViewActivity with
 * the row's text (list 22) or opens SearchActivity with a WHERE fragment built from the first
 * slash-separated part of the row's tvyadiNo text. For list 5 only, a long press loads a second
 * list through getCast into a dialog, and picking a row there writes a jid value to every voter
 * with the pressed surname.
 */
package com.cybelio.etech.bjp17;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class ListwiseYadiActivity extends AppCompatActivity {
    /**
     * castlv is the ListView inside the long-press dialog; it stays null until the first long
     * press, and getCast only queries the database once it is set.
     */
    ListView lv,castlv;
    EditText etSearchbox;
    MyDbHelper mydb;
    YadiBinder bindingData;
    /**
     * Rows shared by both background tasks: getYadiData and getCast each overwrite it, and each
     * completion callback builds its adapter from whatever it holds at that moment.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * One field serves both tasks; each onPreExecute replaces it and each onPostExecute dismisses
     * whichever dialog it points to at that time.
     */
    private ProgressDialog pDialog;
    /**
     * Selects both the query and the tap behaviour; it stays 0 when the extra is absent, which
     * matches no load case, so the list stays empty and "No Data Found" is shown.
     */
    private int yadiId = 0;
    private getYadiData backgroundTask;
    private getCast kbackgroundTask;
    /**
     * Rebuilt on every long press; the dialog's item listener and onCastLoadedTaskCompleted both
     * reach it through this field.
     */
    Dialog Jdialog=null;
    Context ctx = null;
    String myQuery="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listwise_yadi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getInt falls back to 0 when the extras exist but lack the key.
            yadiId = b.getInt("YadiID", 0);
        }
        mydb = new MyDbHelper(ListwiseYadiActivity.this);
        ctx = this;
        etSearchbox = (EditText) findViewById(R.id.etSearchbox);
        lv = (ListView) findViewById(R.id.yadi_list_view);
        lv.setTextFilterEnabled(true);
        TextView castText = (TextView) findViewById(R.id.castupdateInfo);
        // Only list 5 shows the info text and gets the long-press action.
        if(yadiId == 5){
            castText.setVisibility(View.VISIBLE);
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView info = (TextView) view.findViewById(R.id.tvyadiNo);
                    // The row's text is split on '/', and part 0 becomes the surname matched
                    // against esurname, e.g. "ABC/12" gives "ABC".
                    String surname=info.getText().toString().trim().split("/")[0] ;
                    Jdialog = new Dialog(ctx);
                    Jdialog.setContentView(R.layout.karykartadialog);
                    Jdialog.setTitle(surname);
                    castlv = (ListView) Jdialog.findViewById(R.id.lstKaryakarta);
                    castlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            TextView info = (TextView) view.findViewById(R.id.tvyadiNo);
                            // Dialog rows use the same field: part 0 becomes voterNo and part 1
                            // becomes jid, so "A/B" gives voterNo "A" and jid "B"; text with no
                            // '/' throws ArrayIndexOutOfBoundsException here.
                            String jid=info.getText().toString().trim().split("/")[1] ;
                            String voterNo=info.getText().toString().trim().split("/")[0];
                            Toast.makeText(getApplicationContext(),voterNo,Toast.LENGTH_LONG).show();
                            updateSurnameCast(jid,surname,voterNo);
                            Jdialog.dismiss();
                        }
                    });
                    // The dialog is not shown here but by onCastLoadedTaskCompleted once getCast
                    // has stored its rows.
                    loadCastDialog();
                    // Returning true consumes the long press, so the ordinary item click listener
                    // below does not also fire.
                    return true;
                }

            });

        }else{
            castText.setVisibility(View.GONE);
        }

        // Loading starts before the search listener is attached; bindingData stays null until the
        // task finishes, which is why the watcher checks it.
        loadYadiData();
        etSearchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (bindingData != null) {
                    // Filtering is delegated to YadiBinder's Filter, which runs asynchronously and
                    // republishes the adapter's rows.
                    bindingData.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String appendWhere="";
                // List 22 forwards the three displayed text fields to NewVoterViewActivity instead
                // of building a query.
                if(yadiId == 22){
                    Intent intent = new Intent(getApplicationContext(), NewVoterViewActivity.class);
                    TextView vName = (TextView) view.findViewById(R.id.tvYadiName);
                    intent.putExtra("nvName",vName.getText().toString().trim());
                    TextView vMobile = (TextView) view.findViewById(R.id.tvyadiNo);
                    intent.putExtra("nvMobile", vMobile.getText().toString().trim());
                    TextView vAddress = (TextView) view.findViewById(R.id.tvYadiExtra);
                    intent.putExtra("nvAddress", vAddress.getText().toString().trim());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    TextView info = (TextView) view.findViewById(R.id.tvyadiNo);
                    String[] whrsplit = info.getText().toString().trim().split("/");
                    // Each case turns part 0 into a condition on tbl_voters; numeric columns take
                    // it unquoted and text columns wrap it in single quotes.
                    switch (yadiId) {
                        case 2:
                            appendWhere="tbl_voters.gid=" + whrsplit[0];
                            break;
                        case 3:
                            appendWhere="tbl_voters.boothID="+ whrsplit[0];
                            break;
                        case 4:
                            appendWhere ="tbl_voters.spid=" + whrsplit[0];
                            break;
                        case 5:
                            // Single quotes are doubled so a surname like O'Neil becomes 'O''Neil'
                            // inside the SQL literal.
                            appendWhere ="tbl_voters.esurname='" + whrsplit[0].replace("'", "''") + "'";
                            break;
                        case 6:
                            appendWhere ="tbl_voters.native='" + whrsplit[0] + "'";
                            break;
                        case 7:
                            appendWhere ="tbl_voters.aid=" + whrsplit[0];
                            break;
                        case 8:
                            // strftime('%m', ...) yields a two-digit string such as "03"; adding 0
                            // makes it the number 3 so it equals a plain month number in part 0.
                            appendWhere ="strftime('%m',tbl_voters.birthdate)+0=" + whrsplit[0];
                            break;
                        case 9:
                            appendWhere ="strftime('%m',tbl_voters.aniversary)+0=" + whrsplit[0];
                            break;
                        case 10:
                            appendWhere ="tbl_voters.oid=" + whrsplit[0];
                            break;
                        case 12:
                            // The surname, name and middle name columns joined by single spaces
                            // must equal part 0 exactly.
                            appendWhere ="(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname)='" + whrsplit[0].replace("'", "''") + "'";
                            break;
                        case 13:
                            appendWhere ="tbl_voters.color='" + whrsplit[0] + "'";
                            break;
                        case 14:
                            appendWhere ="tbl_voters.boothID=" + whrsplit[0];
                            break;
                        case 15:
                            appendWhere ="tbl_voters.jid=" + whrsplit[0];
                            break;
                        case 19:
                            appendWhere ="tbl_voters.kid=" + whrsplit[0];
                            break;
                        case 20:
                            appendWhere ="tbl_voters.kid=" + whrsplit[0];
                            break;
                        case 23:
                            // Part 0 is inserted as an IN list, so "4,7,9" selects three voter
                            // ids; this case also tells SearchActivity to open the print report.
                            appendWhere ="tbl_voters._id IN (" + whrsplit[0] + ")";
                            intent.putExtra("nextForm", "PRINT_REPORT");
                            break;
                    }
                    // A yadiId with no case, such as 0 or 11, leaves appendWhere empty, so
                    // SearchActivity starts without an InWhr extra.
                    if(!appendWhere.isEmpty()){
                        intent.putExtra("InWhr", appendWhere);
                    }
                    startActivity(intent);
                }
            }
        });

    }
    /**
     * Sets jid to voterNo on every local tbl_voters row whose esurname equals surname, and on
     * success records the same update through localSync; the local row receives voterNo while the
     * synchData record carries the jid argument. The dialog passes part 0 as voterNo and part 1 as
     * jid.
     */
    public void updateSurnameCast(String jid,String surname,String voterNo){
        HashMap<String, String> updateData = new HashMap<String, String>();
        updateData.put("jid", voterNo.trim());
        boolean isUpdated = false;
        try {
            // updateRecord returning false leads to the "Cannot update" toast and no sync record.
            isUpdated = mydb.updateRecord(updateData, "tbl_voters", "esurname='" + surname.replace("'", "''") + "'");
            if (isUpdated) {
                synchData syn = new synchData();
                // The sync record describes the change as a table, one WHERE column and value, and
                // parallel field and value lists, with its numeric ids left at 0.
                syn._id = 0;
                syn.laid = 0;
                syn.partid = 0;
                syn.pdfid = 0;
                syn.queryType = "Update";
                syn.tbl = "tbl_voters";
                syn.whrField = "esurname";
                syn.whrValue = surname;
                syn.tabFields.add("jid");
                syn.tabValues.add(jid.trim());
                syn.isString = true;
                mydb.localSync(syn);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Information", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void loadYadiData() {
        // A new task is created on each call because an AsyncTask instance can execute only once.
        backgroundTask = new getYadiData(this);
        backgroundTask.execute();
    }
    private void loadCastDialog() {
        kbackgroundTask = new getCast(this);
        kbackgroundTask.execute();
    }
    /**
     * The response argument is not read; the rows come from yadiDataCollection, and an empty or
     * null result shows a toast instead of an adapter.
     */
    private void onTaskCompleted(Object response) {
        try {
            if (yadiDataCollection != null && yadiDataCollection.size() > 0) {
                bindingData = new YadiBinder(this, yadiDataCollection);
                lv.setAdapter(bindingData);
            } else {
                Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }
    /**
     * The dialog gets its own YadiBinder over the rows getCast just stored; with castlv null
     * nothing is bound or shown.
     */
    private void onCastLoadedTaskCompleted(Object response) {
        if(castlv !=null){
            YadiBinder castBinding = new YadiBinder(this, yadiDataCollection);
            castlv.setAdapter(castBinding);
            Jdialog.show();
        }
    }
    /**
     * Runs getJatData off the UI thread under a blocking progress dialog, then hands control back
     * to the activity on the UI thread.
     */
    private class getCast extends
            AsyncTask<String, String, String> {
        private Object _response;
        private ListwiseYadiActivity activity;
        /**
         * Set in onPostExecute so setActivity can tell whether the task already finished.
         */
        private boolean completed;

        public getCast(ListwiseYadiActivity a) {
            activity = a;
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ListwiseYadiActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the progress dialog before the task ends
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each task uses its own MyDbHelper rather than the activity's mydb, opening the
                // database only around the query.
                MyDbHelper dbHelper = new MyDbHelper(activity);
                try {
                    if(castlv !=null){
                        dbHelper.openDataBase();
                        yadiDataCollection = dbHelper.getJatData();
                        dbHelper.closeDatabase();
                    }
                } catch (SQLException sqle) {
                    // The rethrown SQLException lands in the outer catch and is only printed; the
                    // task still completes, and yadiDataCollection keeps its previous value
                    // because the assignment never happened.
                    throw sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (activity != null) {
                activity.onCastLoadedTaskCompleted(_response);
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        public void setActivity(ListwiseYadiActivity a) {
            activity = a;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }
        private void notifyKarykartaTaskCompleted() {
        }
    }
    /**
     * Picks the MyDbHelper query by yadiId, stores the rows in yadiDataCollection, and reports
     * back through onTaskCompleted.
     */
    public class getYadiData extends
            AsyncTask<String, String, String> {
        private Object _response;
        private ListwiseYadiActivity activity;
        private boolean completed;

        public getYadiData(ListwiseYadiActivity a) {
            activity = a;
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ListwiseYadiActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper dbHelper = new MyDbHelper(activity);
                try {
                    // Lists 3 and 14 share getListData; list 20 has a tap case but no load case
                    // here, so it shows "No Data Found".
                    switch (yadiId) {
                        case 2:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getVillageData(false);
                            dbHelper.closeDatabase();
                            break;
                        case 3:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getListData();
                            dbHelper.closeDatabase();
                            break;
                        case 4:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getAddresswiseData();
                            dbHelper.closeDatabase();
                            break;
                        case 5:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getSurnamewiseData();
                            dbHelper.closeDatabase();
                            break;
                        case 6:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getNativeData();
                            dbHelper.closeDatabase();
                            break;
                        case 7:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getNewAddressData();
                            dbHelper.closeDatabase();
                            break;
                        case 8:
                            // Lists 8 and 9 share getMonths, and list 13 uses getColors; these
                            // three cases call the helper without opening the database.
                            yadiDataCollection = dbHelper.getMonths();
                            break;
                        case 9:
                            yadiDataCollection = dbHelper.getMonths();
                            break;
                        case 10:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getOccupationData();
                            dbHelper.closeDatabase();
                            break;
                        case 12:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getDubarData();
                            dbHelper.closeDatabase();
                            break;
                        case 13:
                            yadiDataCollection = dbHelper.getColors();
                            break;
                        case 14:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getListData();
                            dbHelper.closeDatabase();
                            break;
                        case 15:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getJatData();
                            dbHelper.closeDatabase();
                            break;
                        case 19:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getKarykartaData();
                            dbHelper.closeDatabase();
                            break;
                        case 22:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.getNewVoterData();
                            dbHelper.closeDatabase();
                            break;
                        case 23:
                            dbHelper.openDataBase();
                            yadiDataCollection = dbHelper.printDetails();
                            dbHelper.closeDatabase();
                            break;
                    }
                } catch (SQLException sqle) {
                    throw sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The String result is unused; onPostExecute works from yadiDataCollection instead.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }
            // The progress dialog is dismissed after the callback, so it stays up while the
            // adapter is bound.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        public void setActivity(ListwiseYadiActivity a) {
            activity = a;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted() {
        }
    }
}
