/*
 * Shows one grouped voter list chosen by the integer extra "YadiID", and opens a filtered search
 * when a row is picked. onCreate reads the id and starts getYadiData, whose background step fills
 * yadiDataCollection from MyDbHelper and whose onPostExecute calls onTaskCompleted to bind a
 * YadiBinder. A row click turns the row text before the first slash into a WHERE fragment and
 * passes it to SearchActivity as "InWhr". For id 5, a long press loads a caste list through
 * getCast into a dialog, and updateSurnameCast writes the picked caste to the tbl_voters rows with
 * that surname. Both tasks share pDialog and yadiDataCollection.
 */
package com.cybelio.etech.bjp18;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
    ListView lv;
    EditText etSearchbox;
    MyDbHelper mydb;
    /**
     * Selects both the data that is loaded and the filter built on click. It stays 0 without
     * extras, and 0 matches no loader case, so yadiDataCollection stays null and onTaskCompleted
     * shows "No Data Found".
     */
    private int yadiId = 0;
    /**
     * Adapter for the main list, null until the first load returns data; the search watcher checks
     * it for that reason.
     */
    YadiBinder bindingData;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whatever it holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Holds whatever the last task loaded: getYadiData stores the main list here, and getCast
     * overwrites it with the caste list, which onCastLoadedTaskCompleted then binds.
     */
    List<HashMap<String, String>> yadiDataCollection;
    private getYadiData backgroundTask;
    private getCast kbackgroundTask;
    /**
     * Caste dialog, built anew on each long press; the dialog's item click handler and
     * onCastLoadedTaskCompleted both reach it through this field.
     */
    Dialog Jdialog=null;
    /**
     * List inside Jdialog; getCast loads data only when this is set.
     */
    ListView castlv;
    Context ctx=null;
     String myQuery="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listwise_yadi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
        } else {
            // A missing key also yields 0.
            this.yadiId=  extras.getInt("YadiID", 0);
        }

        mydb = new MyDbHelper(this);
        ctx=this;
        etSearchbox=(EditText)findViewById(R.id.etSearchbox);
        lv = (ListView) findViewById(R.id.yadi_list_view);
        lv.setTextFilterEnabled(true);
        TextView til=(TextView)findViewById(R.id.castupdateInfo);
// Only the surname list (id 5) shows the caste-update hint and gets the long-press handler; every
// other id hides the hint.
if(yadiId==5) {
    til.setVisibility(View.VISIBLE);
    // Long press on a surname opens a dialog to assign a caste to all voters with that surname
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
     {
      @Override
                                               public boolean onItemLongClick(AdapterView<?> parent, View itemClicked, int position,
                      long id) {
              // The surname is the row text before the first slash, so a row reading "ABC/15"
              // gives "ABC". It becomes the dialog title and the WHERE value for the update.
              String JorKSurname=((TextView) itemClicked.findViewById(R.id.tvyadiNo)).getText().toString().trim().split("/")[0];

              Jdialog = new Dialog(ctx);

              Jdialog.setContentView(R.layout.karykartadialog);
              Jdialog.setTitle(JorKSurname);
              castlv = (ListView) Jdialog.findViewById(R.id.lstKaryakarta);

              castlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                          long id) {

                      // Both halves of the caste row text are used: for "4/9", id1 is "4" and id2
                      // is "9". id1 becomes the local jid and id2 the jid in the sync record. Row
                      // text without a slash gives split a single element, and index 1 then throws
                      // ArrayIndexOutOfBoundsException.
                      String id2 = ((TextView) itemClicked.findViewById(R.id.tvyadiNo)).getText().toString().trim().split("/")[1];
                      String id1 = ((TextView) itemClicked.findViewById(R.id.tvyadiNo)).getText().toString().trim().split("/")[0];
                      Toast.makeText(getApplicationContext(),id1,Toast.LENGTH_LONG).show();
                      updateSurnameCast(id2, JorKSurname, id1);
                      Jdialog.dismiss();

                  }
              });
              // The dialog is not shown here; onCastLoadedTaskCompleted shows it after getCast has
              // loaded the list and the adapter is bound.
              loadCastDialog();
                                               // Returning true consumes the long press, so the
                                               // normal item click does not also open
                                               // SearchActivity.
                                               return true;
                                           }
                                       }
    );

}
else
{
    til.setVisibility(View.GONE);
}
            // Starts the background load; the adapter is attached later, in onTaskCompleted.
            loadYadiData();

        etSearchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the load finishes, or after an empty load, does nothing because no
                // adapter exists yet.
                if (bindingData != null) {
                    bindingData.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id) {
                // This local variable carries the filter and stays empty for ids that have no case
                // below.
                String myQuery = "";
                // The new-voter list (id 22) opens a detail screen with the row's three text
                // values instead of a search.
                if(yadiId==22){
                    Intent i = new Intent(getApplicationContext(),NewVoterViewActivity.class);
                    i.putExtra("nvName",((TextView)itemClicked.findViewById(R.id.tvYadiName)).getText().toString().trim());
                    i.putExtra("nvMobile",((TextView)itemClicked.findViewById(R.id.tvyadiNo)).getText().toString().trim());
                    i.putExtra("nvAddress",((TextView)itemClicked.findViewById(R.id.tvYadiExtra)).getText().toString().trim());
                    startActivity(i);
                }else {
                    Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                    String idText = ((TextView) itemClicked.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                    // Only the part before the first slash is used as the key.
                    String[] Jdata = idText.split("/");

                    // Builds a SQL condition on tbl_voters from the key. Numeric ids are appended
                    // bare, and text columns go through sqlEscapeString, which wraps the value in
                    // single quotes and doubles any inner quote. For id 2 and key "7" the result
                    // is tbl_voters.gid=7; for id 5 and key "O'Neil" it is
                    // tbl_voters.esurname='O''Neil'. Ids 3 and 14 build the same boothID filter.
                    switch (yadiId) {

                        case 2:
                            myQuery = "tbl_voters.gid=" + Jdata[0];
                            break;
                        case 3:
                            myQuery = "tbl_voters.boothID=" + Jdata[0];
                            break;
                        case 4:
                            myQuery = "tbl_voters.spid=" + Jdata[0];
                            break;
                        case 5:
                            myQuery = "tbl_voters.esurname=" + DatabaseUtils.sqlEscapeString(Jdata[0]);
                            break;
                        case 6:
                            myQuery = "tbl_voters.native=" + DatabaseUtils.sqlEscapeString(Jdata[0]);
                            break;
                        case 7:
                            myQuery = "tbl_voters.aid=" + Jdata[0];
                            break;
                        case 8:
                            // strftime('%m') yields a two-digit month compared as a string, so a
                            // key of "03" matches and "3" does not.
                            myQuery = "strftime('%m',tbl_voters.birthdate)='" + Jdata[0] + "'";
                            break;
                        case 9:
                            myQuery = "strftime('%m',tbl_voters.aniversary)='" + Jdata[0] + "'";
                            break;
                        case 10:
                            myQuery = "tbl_voters.oid=" + Jdata[0];
                            break;
                        case 12:
                            myQuery = "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname)=" + DatabaseUtils.sqlEscapeString(Jdata[0]);
                            break;
                        case 13:
                            myQuery = "tbl_voters.color=" + DatabaseUtils.sqlEscapeString(Jdata[0]);
                            break;
                        case 14:
                            myQuery = "tbl_voters.boothID=" + Jdata[0];
                            break;
                        case 15:
                            myQuery = "tbl_voters.jid=" + Jdata[0];
                            break;
                        case 19:
                            myQuery = "tbl_voters.kid=" + Jdata[0];
                            break;
                        case 20:
                            myQuery = "tbl_voters.kid=" + Jdata[0];
                            break;

                        case 23:
                            // The key is placed inside IN (...), so a comma-separated list such as
                            // "4,9" selects several voters.
                            myQuery = "tbl_voters._id IN ("+Jdata[0]+")";
                            i.putExtra("nextForm","PRINT_REPORT");
                            break;
                        default:
                            break;

                    }
                    // Without a matching case no InWhr extra is sent, so SearchActivity opens
                    // without this filter.
                    if (!myQuery.isEmpty()) {
                        i.putExtra("InWhr", myQuery);
                    }
                    startActivity(i);

                }
            }});
    }

    /**
     * Sets jid to newJid on every tbl_voters row whose esurname equals the escaped whrValue. Only
     * when updateRecord reports success does it hand localSync a synchData "Update" keyed on the
     * same surname and carrying tabJid. The local write and the sync record therefore carry
     * different values: the first and second halves of the picked row. Any exception, including
     * one from localSync, is shown as a toast.
     */
    public void updateSurnameCast(String tabJid, String whrValue, String newJid) {
        HashMap<String, String> query_values= new HashMap<String, String>();

        query_values.put("jid", newJid.trim());
        try
        {
             if (mydb.updateRecord(query_values,"tbl_voters","esurname="+DatabaseUtils.sqlEscapeString(whrValue))) {
                 synchData tmp = new synchData();
                 tmp._id=0;
                 tmp.laid=0;
                 tmp.partid=0;
                 tmp.pdfid=0;
                 tmp.queryType = "Update";
                 tmp.tbl = "tbl_voters";
                 tmp.whrField = "esurname";
                 tmp.whrValue = whrValue;
                 tmp.tabFields.add("jid");
                 tmp.tabValues.add(tabJid.trim());
                 tmp.isString = true;
                     mydb.localSync(tmp);
                 Toast.makeText(getApplicationContext(), "Information Updated",Toast.LENGTH_SHORT).show();
             }
            else {
                 Toast.makeText(getApplicationContext(), "Cannot update Information",Toast.LENGTH_LONG).show();
             }
                 }
        catch (Exception e)
             {
                 Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void loadYadiData() {
        backgroundTask = new getYadiData(this);
        backgroundTask.execute();
    }

    /**
     * Runs getCast, whose completion binds the list and shows Jdialog.
     */
    private void loadCastDialog() {
        kbackgroundTask = new getCast(this);
        kbackgroundTask.execute();
    }

    private void onTaskCompleted(Object response) {
        try

        {
            // A null or empty result leaves the list without an adapter and only shows a toast.
            if (yadiDataCollection != null && yadiDataCollection.size() > 0) {
                bindingData = new YadiBinder(this, yadiDataCollection);
                lv.setAdapter(bindingData);
            } else {
                Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception E)
        {}
    }

    private void onCastLoadedTaskCompleted(Object response) {
        if (castlv != null) {
            // yadiDataCollection now holds the caste list that getCast has just loaded into it.
            YadiBinder castBinder = new YadiBinder(this, yadiDataCollection);
            castlv.setAdapter(castBinder);

            Jdialog.show();
        }
    }

    /**
     * Loads the caste list off the UI thread for the long-press dialog, following the same
     * show-progress, load and notify steps as getYadiData.
     */
    private class getCast extends AsyncTask<String, String, String> {

        private ListwiseYadiActivity activity;
        private Object _response;
        private boolean completed;
        public getCast(ListwiseYadiActivity activity_)
        {
            this.activity = activity_;
        }
        @Override
        protected void onPreExecute() {
            // Builds the dialog on the outer activity and replaces the shared pDialog.
            pDialog = new ProgressDialog(ListwiseYadiActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... urls) {
            try {
                MyDbHelper db = new MyDbHelper(activity);
                try {
                    if (castlv != null) {
                        db.openDataBase();
                        yadiDataCollection = db.getJatData();
                        db.closeDatabase();
                    }

                } catch (SQLException e) {

                    // The rethrown SQLException is caught by the outer handler, so any failure is
                    // only printed and the task still completes.
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (this.activity != null) {
                // onPostExecute runs on the UI thread after doInBackground, so binding the adapter
                // and showing the dialog are done from here.
                this.activity.onCastLoadedTaskCompleted(this._response);
            }
            if (pDialog != null)
                pDialog.dismiss();
        }
        public void setActivity(ListwiseYadiActivity act) {
            this.activity = act;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }
        private void notifyKarykartaTaskCompleted() {

        }
    }

    /**
     * Loads the list for yadiId in the background, then reports to onTaskCompleted on the UI
     * thread.
     */
    public class getYadiData extends AsyncTask<String, String, String> {

        private ListwiseYadiActivity activity;
        private Object _response;
        private boolean completed;
        public getYadiData(ListwiseYadiActivity activity_)
        {
            this.activity = activity_;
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
        protected String doInBackground(String... urls) {
            try {
                MyDbHelper db = new MyDbHelper(activity);
                try {
                    // Most cases open the database, read one list and close it again; ids 8, 9 and
                    // 13 call getMonths or getColors without opening it. Ids 1 and 11, and any
                    // unlisted id, leave yadiDataCollection unchanged.
                    switch (yadiId) {
                        case 1:
                            break;
                        case 2:
                            db.openDataBase();
                            yadiDataCollection = db.getVillageData(false);
                            db.closeDatabase();
                            break;
                        case 3:
                            db.openDataBase();
                            yadiDataCollection = db.getListData();
                            db.closeDatabase();
                            break;
                        case 4:
                            db.openDataBase();
                            yadiDataCollection = db.getAddresswiseData();
                            db.closeDatabase();
                            break;
                        case 5:
                            db.openDataBase();
                            yadiDataCollection = db.getSurnamewiseData();
                            db.closeDatabase();
                            break;
                        case 6:
                            db.openDataBase();
                            yadiDataCollection = db.getNativeData();
                            db.closeDatabase();
                            break;
                        case 7:
                            db.openDataBase();
                            yadiDataCollection = db.getNewAddressData();
                            db.closeDatabase();
                            break;
                        case 8:
                            yadiDataCollection = db.getMonths();
                            break;
                        case 9:
                            yadiDataCollection = db.getMonths();
                            break;
                        case 10:
                            db.openDataBase();
                            yadiDataCollection = db.getOccupationData();
                            db.closeDatabase();
                            break;
                        case 11:
                            break;
                        case 12:
                            db.openDataBase();
                            yadiDataCollection = db.getDubarData();
                            db.closeDatabase();
                            break;
                        case 13:
                            yadiDataCollection = db.getColors();
                            break;
                        case 14:
                            db.openDataBase();
                            yadiDataCollection = db.getListData();
                            db.closeDatabase();
                            break;

                        case 15:
                            db.openDataBase();
                            yadiDataCollection = db.getJatData();
                            db.closeDatabase();
                            break;

                        case 19:
                            db.openDataBase();
                            yadiDataCollection = db.getKarykartaData();
                            db.closeDatabase();
                            break;

                        case 22:
                            db.openDataBase();
                            yadiDataCollection = db.getNewVoterData();
                            db.closeDatabase();
                            break;
                        case 23:
                            db.openDataBase();
                            yadiDataCollection = db.printDetails();
                            db.closeDatabase();
                            break;

                        default:
                            break;
                    }
                } catch (SQLException e) {

                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (this.activity != null) {
                this.activity.onTaskCompleted(this._response);
            }
            if (pDialog != null)
                pDialog.dismiss();
        }
        public void setActivity(ListwiseYadiActivity act) {
            this.activity = act;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted() {

        }
    }


}
