/*
 * Shows a list of grouped voter data chosen by the integer yadiId from the launching intent, and
 * turns a tap on a row into a filter condition for a search screen. onCreate reads the id and
 * wires the search box, the click listeners and, for id 5 only, a long-press dialog. It then
 * starts getYadiData, whose doInBackground fills the shared yadiDataCollection from MyDbHelper and
 * whose onPostExecute calls onTaskCompleted to bind a YadiBinder. A long press runs getCast, which
 * refills the same yadiDataCollection with getJatData rows, and onCastLoadedTaskCompleted binds
 * those rows to the dialog list before showing it. A row chosen there calls updateSurnameCast,
 * which updates tbl_voters and records a synchData entry through localSync; both tasks share the
 * pDialog field for their progress indicator.
 */
package com.cybelio.etech.bjp15;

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
     * Adapter for the main list; it stays null when the load returns no rows, which the search
     * watcher checks before filtering.
     */
    YadiBinder bindingData;
    ListView lv;
    /**
     * List inside the long-press dialog; it is assigned only on a long press, and getCast loads
     * nothing while it is null.
     */
    ListView castlv;
    MyDbHelper mydb;
    /**
     * Rows from the most recent background load, written by both tasks; after a long press it
     * holds the getJatData rows rather than the main list's rows.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * Selects which query fills the list and which column a tapped row filters on; without a
     * "YadiID" extra it stays 0, which matches no case, so nothing loads and "No Data Found" is
     * shown.
     */
    private int yadiId = 0;
    /**
     * Kept in a field so the dialog's item listener can dismiss it and onCastLoadedTaskCompleted
     * can show it once its list is filled.
     */
    Dialog Jdialog = null;
    Context ctx = null;
    String myQuery = "";
    /**
     * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;

    EditText etSearchbox;
    private getYadiData backgroundTask;
    private getCast kbackgroundTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listwise_yadi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The activity may be started without extras, in which case yadiId keeps its default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            yadiId = extras.getInt("YadiID", 0);
        }
        mydb = new MyDbHelper(this);
        ctx = this;
        etSearchbox = (EditText) findViewById(R.id.etSearchbox);
        lv = (ListView) findViewById(R.id.yadi_list_view);
        lv.setTextFilterEnabled(true);
        TextView labInfo = (TextView) findViewById(R.id.castupdateInfo);
        // Only id 5, the list filled by getSurnamewiseData, gets the info label and the long-press
        // handler.
        if (yadiId == 5) {
            labInfo.setVisibility(View.VISIBLE);
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> listView, View view, int positions, long ids) {
                    TextView selectedTag = (TextView) view.findViewById(R.id.tvyadiNo);
                    // The row text is split on "/" and the part before the first slash is the key;
                    // a row reading "A/12" gives whrValue "A".
                    final String[] fullDt = selectedTag.getText().toString().trim().split("/");
                    final String whrValue = fullDt[0];
                    // A new dialog and a new castlv are built on each long press, so nothing
                    // carries over from an earlier dialog.
                    Jdialog = new Dialog(ctx);
                    Jdialog.setContentView(R.layout.karykartadialog);
                    Jdialog.setTitle(whrValue);
                    castlv = (ListView) Jdialog.findViewById(R.id.lstKaryakarta);
                    castlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                                                          String jid;
                                                          TextView selectedTag = (TextView) view.findViewById(R.id.tvyadiNo);
                                                          jid = selectedTag.getText().toString().trim();
                                                          // A dialog row "X/7" gives tbox "X" and jid "7"; jid
                                                          // is passed as syncJid and tbox as the value written
                                                          // to the local jid column.
                                                          final String[] fullDt = jid.split("/");
                                                          jid = fullDt[1];
                                                          final String tbox = fullDt[0];
                                                          Toast.makeText(getApplicationContext(), tbox, Toast.LENGTH_LONG).show();
                                                          updateSurnameCast(jid, whrValue, tbox);
                                                          Jdialog.dismiss();
                                                      }
                                                  }
                    );
                    // The dialog is shown later by onCastLoadedTaskCompleted, once getCast has
                    // loaded its rows; returning true consumes the long press so the row's normal
                    // click does not also fire.
                    loadCastDialog();
                    return true;
                }
            });
        } else {
            labInfo.setVisibility(View.GONE);
        }
        // onPostExecute is posted to the UI thread, so the result is bound only after onCreate has
        // finished attaching the listeners below.
        loadYadiData();
        etSearchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no adapter exists when the list came back empty
                if (bindingData != null) {
                    bindingData.getFilter().filter(charSequence);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                //select an item
                String selectedTag;
                String whrstr;
                Intent myI;
                // Id 22 opens a detail screen instead of a search, passing the three visible text
                // fields of the row as extras.
                if (yadiId == 22) {
                    myI = new Intent(getApplicationContext(), NewVoterViewActivity.class);
                    myI.putExtra("nvName", ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim());
                    myI.putExtra("nvMobile", ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim());
                    myI.putExtra("nvAddress", ((TextView) view.findViewById(R.id.tvYadiExtra)).getText().toString().trim());
                    startActivity(myI);
                } else {
                    myI = new Intent(getApplicationContext(), SearchActivity.class);
                    selectedTag = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                    // Every other id takes the text before the first "/" as the key and builds a
                    // condition on tbl_voters, passed as the "InWhr" extra.
                    String[] fullDt = selectedTag.split("/");
                    whrstr = "";
                    switch (yadiId) {
                        case 2:
                            whrstr = "tbl_voters.gid=" + fullDt[0];
                            break;
                        case 3:
                            whrstr = "tbl_voters.boothID=" + fullDt[0];
                            break;
                        case 4:
                            whrstr = "tbl_voters.spid=" + fullDt[0];
                            break;
                        case 5:
                            // Text keys are wrapped in single quotes, while numeric keys such as
                            // gid, boothID or spid are inserted without quotes.
                            whrstr = "tbl_voters.esurname='" + fullDt[0] + "'";
                            break;
                        case 6:
                            whrstr = "tbl_voters.native='" + fullDt[0] + "'";
                            break;
                        case 7:
                            whrstr = "tbl_voters.aid=" + fullDt[0];
                            break;
                        case 8:
                        case 9:
                            // Ids 8 and 9 compare the two-digit month of birthdate or aniversary
                            // from strftime('%m'), so the key must be in the same zero-padded
                            // form, e.g. "03" rather than "3".
                            whrstr = "strftime('%m',tbl_voters." + (yadiId == 8 ? "birthdate" : "aniversary") + ")='" + fullDt[0] + "'";
                            break;
                        case 10:
                            whrstr = "tbl_voters.oid=" + fullDt[0];
                            break;
                        case 12:
                            // Id 12 matches the full name built from esurname, ename and emname
                            // joined by single spaces, compared with the whole key.
                            whrstr = "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname)" + "='" + fullDt[0] + "'";
                            break;
                        case 13:
                            whrstr = "tbl_voters.color='" + fullDt[0] + "'";
                            break;
                        case 14:
                            // Id 14 filters on the same boothID column as id 3.
                            whrstr = "tbl_voters.boothID=" + fullDt[0];
                            break;
                        case 15:
                            whrstr = "tbl_voters.jid=" + fullDt[0];
                            break;
                        case 19:
                            whrstr = "tbl_voters.kid=" + fullDt[0];
                            break;
                        case 20:
                            whrstr = "tbl_voters.kid=" + fullDt[0];
                            break;
                        case 23:
                            // Id 23 places the key inside IN (...), so a comma-separated list of
                            // ids matches several rows; it also passes nextForm "PRINT_REPORT" to
                            // the search screen.
                            whrstr = "tbl_voters._id IN (" + fullDt[0] + ")";
                            myI.putExtra("nextForm", "PRINT_REPORT");
                            break;
                    }
                    // Ids with no case above, for example 1 or 11, leave whrstr empty, so
                    // SearchActivity starts with no InWhr extra.
                    if (!whrstr.isEmpty()) {
                        myI.putExtra("InWhr", whrstr);
                    }
                    startActivity(myI);
                }
            }
        });
    }

    /**
     * Sets jid on every tbl_voters row whose esurname equals whrValue. Only when that update
     * succeeds does it build an "Update" synchData with whrField esurname and the syncJid value
     * and hand it to localSync.
     */
    public void updateSurnameCast(String syncJid, String whrValue, String jid) {
        HashMap<String, Object> upList = new HashMap<String, Object>();
        upList.put("jid", jid.trim());
        try {
            if (mydb.updateRecord(upList, "tbl_voters", "esurname='" + whrValue + "'")) {
                synchData mysd = new synchData();
                mysd._id = 0;
                mysd.laid = 0;
                mysd.partid = 0;
                mysd.pdfid = 0;
                mysd.queryType = "Update";
                mysd.tbl = "tbl_voters";
                mysd.whrField = "esurname";
                mysd.whrValue = whrValue;
                mysd.tabFields.add("jid");
                mysd.tabValues.add(syncJid.trim());
                mysd.isString = true;
                mydb.localSync(mysd);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Information", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void loadYadiData() {
        backgroundTask = new getYadiData(this);
        backgroundTask.execute();
    }

    private void loadCastDialog() {
        kbackgroundTask = new getCast(this);
        kbackgroundTask.execute();
    }

    /**
     * The result argument is not read; the rows come from the yadiDataCollection field set in
     * doInBackground, and a null or empty collection leaves the list without an adapter and shows
     * a toast.
     */
    private void onTaskCompleted(Object result) {
        try {
            if (yadiDataCollection != null && yadiDataCollection.size() > 0) {
                bindingData = new YadiBinder(ListwiseYadiActivity.this, yadiDataCollection);
                lv.setAdapter(bindingData);
            } else
                Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Binds whatever getCast left in yadiDataCollection to the dialog list and shows the dialog;
     * nothing is shown while castlv is null.
     */
    private void onCastLoadedTaskCompleted(Object result) {
        if (castlv != null) {
            YadiBinder castBinder = new YadiBinder(ListwiseYadiActivity.this, yadiDataCollection);
            castlv.setAdapter(castBinder);
            Jdialog.show();
        }
    }

    /**
     * Loads the rows for yadiId off the UI thread and stores them in the activity's
     * yadiDataCollection rather than returning them; doInBackground always returns null.
     */
    public class getYadiData extends AsyncTask<String, String, String> {
        private Object _response;
        private ListwiseYadiActivity activity;
        private boolean completed;

        public getYadiData(ListwiseYadiActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the screen stays blocked until
            // onPostExecute dismisses it.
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
                // Most cases open the database, run one query and close it; ids 8, 9 and 13 call
                // getMonths or getColors without opening it.
                MyDbHelper mydb = new MyDbHelper(activity);
                try {
                    switch (yadiId) {
                        case 2: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getVillageData(false);
                            mydb.closeDatabase();
                        }
                        break;
                        case 3: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getListData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 4: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getAddresswiseData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 5: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getSurnamewiseData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 6: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getNativeData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 7: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getNewAddressData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 8:
                            // Ids 8 and 9 load the same month list; only the column filtered on
                            // click differs.
                            yadiDataCollection = mydb.getMonths();
                            break;
                        case 9:
                            yadiDataCollection = mydb.getMonths();
                            break;
                        case 10: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getOccupationData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 12: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getDubarData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 13:
                            yadiDataCollection = mydb.getColors();
                            break;
                        case 14: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getListData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 15: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getJatData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 19: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getKarykartaData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 22: {
                            mydb.openDataBase();
                            yadiDataCollection = mydb.getNewVoterData();
                            mydb.closeDatabase();
                        }
                        break;
                        case 23:
                            mydb.openDataBase();
                            yadiDataCollection = mydb.printDetails();
                            mydb.closeDatabase();
                            break;
                    }
                } catch (SQLException sqle) {
                    // The rethrown SQLException reaches the outer catch, which only prints it; the
                    // collection keeps its previous value, null on a first load, so
                    // onTaskCompleted shows "No Data Found".
                    throw sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Marks the task finished so a later setActivity call knows the result has already
            // arrived.
            completed = true;
            // onTaskCompleted runs before the progress dialog is dismissed.
            if (activity != null)
                activity.onTaskCompleted(_response);
            if (pDialog != null)
                pDialog.dismiss();
        }

        /**
         * Points the task at another activity instance and, if the task has already finished,
         * calls notifyActivityTaskCompleted.
         */
        public void setActivity(ListwiseYadiActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Follows the same pattern as getYadiData but always loads getJatData, and only for the
     * long-press dialog.
     */
    private class getCast extends AsyncTask<String, String, String> {
        private ListwiseYadiActivity activity;
        private boolean completed;
        private Object _response;

        public getCast(ListwiseYadiActivity activity) {
            this.activity = activity;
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
                MyDbHelper mydb = new MyDbHelper(activity);
                try {
                    // castlv is assigned just before loadCastDialog runs, so it is null only when
                    // no long press has happened.
                    if (castlv != null) {
                        mydb.openDataBase();
                        yadiDataCollection = mydb.getJatData();
                        mydb.closeDatabase();
                    }
                } catch (SQLException sqle) {
                    throw sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Sets the flag that setActivity checks before calling notifyKarykartaTaskCompleted.
            completed = true;
            // The dialog is shown by onCastLoadedTaskCompleted before the progress dialog is
            // dismissed.
            if (activity != null)
                activity.onCastLoadedTaskCompleted(_response);
            if (pDialog != null)
                pDialog.dismiss();
        }

        public void setActivity(ListwiseYadiActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }

        private void notifyKarykartaTaskCompleted() {
        }
    }

}
