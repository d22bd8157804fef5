/*
 * Shows one grouped list of voter data, chosen by the integer "YadiID" extra. The user can filter
 * the list with a search box. Tapping a row opens a voter search, or a new-voter screen for ID 22.
 * onCreate reads the ID, wires the listeners and starts getYadiData, which fills
 * yadiDataCollection from MyDbHelper off the UI thread and then hands control to onTaskCompleted
 * to bind a YadiBinder. For ID 5, a long press opens a dialog that getCast fills through the same
 * yadiDataCollection field, and picking an entry there calls updateSurnameCast. Both tasks share
 * the pDialog progress field.
 */
package com.cybelio.etech.bjp16;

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

public class ListwiseYadiActivity extends AppCompatActivity  {
    ListView lv;
    EditText etSearchbox;
    YadiBinder bindingData;
    MyDbHelper mydb;
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * These static fields hold the most recently started task of each kind, and each load call
     * replaces them with a new instance.
     */
    private static getYadiData backgroundTask;
    private static getCast kbackgroundTask;
    Dialog Jdialog=null;
    Context ctx=null;
    private ProgressDialog pDialog;
    /**
     * Selects which list is loaded and how its rows are turned into a search condition. It stays 0
     * when the intent has no extras, so both switches fall to default: the collection stays null
     * on first load and onTaskCompleted shows "No Data Found".
     */
    private int yadiId=0;

   String myQuery ="";
    /**
     * This is the list inside the cast dialog. It stays null until the first long press, and
     * getCast checks it before loading.
     */
    ListView castlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listwise_yadi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            yadiId  = extras.getInt("YadiID",0);
        }

        mydb = new MyDbHelper(this);

        ctx=this;

        etSearchbox=(EditText) findViewById(R.id.etSearchbox);

        lv = (ListView) findViewById(R.id.yadi_list_view);
        lv.setTextFilterEnabled(true);
        final TextView txtcastInfo=(TextView)findViewById(R.id.castupdateInfo);
        // Only the surname list (ID 5) shows the cast hint and accepts a long press to assign a
        // cast.
        if(yadiId==5)
        {
            txtcastInfo.setVisibility(View.VISIBLE);
            // Long press on a surname opens a dialog to assign a cast to all voters with that surname
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView tvName = (TextView) view.findViewById(R.id.tvyadiNo);
                    // Row text is read as "value/…". The part before the first slash is the
                    // surname, used both as the dialog title and as the value that selects the
                    // voters to update.
                    final String castSurname = tvName.getText().toString().trim().split("/")[0];
                    // A new Dialog is built on each long press and kept in Jdialog, so that the
                    // item click below and onCastLoadedTaskCompleted reach the current one.
                    Jdialog = new Dialog(ctx);
                    Jdialog.setContentView(R.layout.karykartadialog);
                    Jdialog.setTitle(castSurname);
                    castlv=(ListView) Jdialog.findViewById(R.id.lstKaryakarta);


                    castlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            TextView tvName = (TextView) view.findViewById(R.id.tvyadiNo);
                            // Each cast row is split on "/" as "name/id". A row without a slash
                            // makes index 1 throw ArrayIndexOutOfBoundsException inside this click
                            // handler.
                            String jid=tvName.getText().toString().trim().split("/")[1];
                            String surname=tvName.getText().toString().trim().split("/")[0];

                            Toast.makeText(getApplicationContext(), surname, Toast.LENGTH_LONG).show();
                            // The argument order matters. The picked cast id goes to the sync log,
                            // the long-pressed surname selects the voters, and the picked cast
                            // name becomes the local jid value.
                            updateSurnameCast(jid,castSurname,surname);

                            Jdialog.dismiss();
                        }
                    });

                    // The dialog is not shown here. onCastLoadedTaskCompleted shows it once
                    // getCast has bound its list.
                    loadCastDialog();
                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    return true;
                }
            });
        }else{txtcastInfo.setVisibility(View.GONE);}

        loadYadiData();

        etSearchbox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // bindingData stays null until a non-empty list has been bound, so anything typed
                // before then filters nothing.
                if (bindingData != null) {
                    bindingData.getFilter().filter(s);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String InWhr="";

                // ID 22 rows are new voters. Name, mobile and address are copied from the row's
                // three text views instead of building a query.
                if(yadiId==22)
                {
                    Intent intent = new Intent(getApplicationContext(), NewVoterViewActivity.class);
                    TextView nvName=(TextView)view.findViewById(R.id.tvYadiName);
                    intent.putExtra("nvName", nvName.getText().toString().trim());
                    nvName=(TextView)view.findViewById(R.id.tvyadiNo);
                    intent.putExtra("nvMobile", nvName.getText().toString().trim());
                    nvName=(TextView)view.findViewById(R.id.tvYadiExtra);
                    intent.putExtra("nvAddress", nvName.getText().toString().trim());

                    startActivity(intent);
                }else {

                    Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                    TextView tvName = (TextView) view.findViewById(R.id.tvyadiNo);
                    // target[0] is the grouping key shown before the first slash, and it is placed
                    // directly into the SQL condition below.
                    String[] target = tvName.getText().toString().trim().split("/");

                    // Build the where clause for the voter search from the selected group
                    switch (yadiId) {
                        case 2:
                            InWhr = "tbl_voters.gid=" + target[0];
                            break;
                        case 3:
                            InWhr = "tbl_voters.boothID=" + target[0];
                            break;
                        case 4:
                            InWhr = "tbl_voters.spid=" + target[0];
                            break;
                        case 5:
                            // Text keys are wrapped in single quotes with each quote doubled, e.g.
                            // a'b becomes 'a''b'. Numeric keys in the other cases are concatenated
                            // as they are.
                            InWhr = "tbl_voters.esurname='" + target[0].replace("'", "''") + "'";
                            break;

                        case 6:
                            InWhr = "tbl_voters.native='" + target[0].replace("'", "''") + "'";
                            break;
                        case 7:
                            InWhr = "tbl_voters.aid=" + target[0];
                            break;

                        case 8:
                            // strftime('%m') yields a two-character month, so the row key must be
                            // written the same way, e.g. "03" and not "3", to match.
                            InWhr = "strftime('%m',tbl_voters.birthdate)='" + target[0] + "'";
                            break;
                        case 9:
                            InWhr = "strftime('%m',tbl_voters.aniversary)='" + target[0] + "'";
                            break;
                        case 10:
                            InWhr = "tbl_voters.oid=" + target[0];
                            break;

                        case 12:
                            // This rebuilds the full name as surname, name and middle name joined
                            // by single spaces, and compares it with the row key.
                            InWhr = "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname)='" + target[0].replace("'", "''") + "'";
                            break;

                        case 13:
                            InWhr = "tbl_voters.color='" + target[0].replace("'", "''") + "'";
                            break;

                        case 14:
                            InWhr = "tbl_voters.boothID=" + target[0];
                            break;
                        case 15:
                            InWhr = "tbl_voters.jid=" + target[0];
                            break;

                        case 19:
                            InWhr = "tbl_voters.kid=" + target[0];
                            break;
                        case 20:
                            InWhr = "tbl_voters.kid=" + target[0];
                            break;


                        case 23:
                            // The key sits inside IN ( ), so a comma-separated key like "4,9"
                            // matches both ids. The extra tells SearchActivity to go on to the
                            // print report.
                            InWhr = "tbl_voters._id IN (" + target[0] + ")";
                            intent.putExtra("nextForm", "PRINT_REPORT");
                            break;

                        default:
                            break;
                    }
                    // IDs without a case, such as 0, leave InWhr empty, so SearchActivity starts
                    // with no "InWhr" extra at all.
                    if (!InWhr.isEmpty()) {
                        intent.putExtra("InWhr", InWhr);
                    }
                    startActivity(intent);
                }
            }


        });

    }

    /**
     * Sets jid to the given cast name for every voter whose esurname equals whrValue. Only if
     * MyDbHelper reports success does it record a matching sync entry that carries syncJid as the
     * value. Any exception from the update or the sync is shown as a toast with its message.
     * Example: whrValue "Patil", jid "Maratha" and syncJid "7" store "Maratha" locally and queue
     * "7" for sync.
     */
    public void updateSurnameCast(String syncJid, String whrValue,String jid) {

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("jid", jid.trim());
        try {
            // Single quotes in the surname are doubled here for the local SQL string only. The
            // sync entry below stores the raw surname.
            boolean isupdated = mydb.updateRecord(params, "tbl_voters","esurname='" + whrValue.replace("'", "''") + "'");


            if(isupdated){
                synchData sd = new synchData();
                sd._id = 0;
                sd.laid = 0;
                sd.partid = 0;
                sd.pdfid = 0;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "esurname";
                sd.whrValue = whrValue;
                sd.tabFields.add("jid");
                sd.tabValues.add(syncJid.trim());
                sd.isString = true;

                // The sync entry is written only after a successful local update, so a failed
                // update leaves nothing queued.
                mydb.localSync(sd);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Cannot update Information", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),  e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }


    /**
     * A fresh task is created on every call. Its result comes back on the UI thread through
     * onTaskCompleted.
     */
    private void loadYadiData() {

        backgroundTask=new getYadiData(this);
        backgroundTask.execute();

    }
    /**
     * The cast list is loaded on a separate task, and the dialog is shown only once it finishes.
     */
    private void loadCastDialog() {
    kbackgroundTask=new getCast(this);
    kbackgroundTask.execute();
    }


    /**
     * Loads the list for yadiId into activity.yadiDataCollection off the UI thread, while a
     * non-cancelable progress dialog blocks the screen.
     */
    public class getYadiData extends AsyncTask<String, String, String>
    {
        private Object _response;
        private ListwiseYadiActivity activity;
        private boolean completed;

        public getYadiData(ListwiseYadiActivity activity) {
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
        protected String doInBackground(String... strings) {

            try {
                // Each query opens and closes its own helper connection. Months (8, 9) and colors
                // (13) are fetched without opening the database.
                MyDbHelper mydata = new MyDbHelper(activity);
                try {

                    switch (yadiId){
                        case 2:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getVillageData(false);
                            mydata.closeDatabase();
                            break;

                            case 3:
                                mydata.openDataBase();
                                // IDs 3 and 14 load the same list, and both filter on boothID when
                                // a row is clicked.
                                activity.yadiDataCollection = mydata.getListData();
                                mydata.closeDatabase();
                                break;


                        case 4:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getAddresswiseData();
                            mydata.closeDatabase();
                            break;

                        case 5:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getSurnamewiseData();
                            mydata.closeDatabase();
                            break;

                        case 6:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getNativeData();
                            mydata.closeDatabase();
                            break;

                        case 7:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getNewAddressData();
                            mydata.closeDatabase();
                            break;
                        case 8:
                            // Birthday (8) and anniversary (9) lists share the month list. They
                            // differ only in the date column compared on click.
                            activity.yadiDataCollection = mydata.getMonths();
                            break;

                        case 9:
                            activity.yadiDataCollection = mydata.getMonths();
                            break;

                        case 10:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getOccupationData();
                            mydata.closeDatabase();
                            break;

                        case 12:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getDubarData();
                            mydata.closeDatabase();
                            break;

                        case 13:
                           activity.yadiDataCollection = mydata.getColors();
                            break;

                        case 14:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getListData();
                            mydata.closeDatabase();
                            break;

                        case 15:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getJatData();
                            mydata.closeDatabase();
                            break;

                        case 19:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getKarykartaData();
                            mydata.closeDatabase();
                            break;

                        case 22:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.getNewVoterData();
                            mydata.closeDatabase();
                            break;

                        case 23:
                            mydata.openDataBase();
                            activity.yadiDataCollection = mydata.printDetails();
                            mydata.closeDatabase();
                            break;

                        default:
                            break;
                    }

                } catch (SQLException sql) {
                    // The rethrown SQLException lands in the outer catch, which only prints the
                    // trace. The collection then keeps its previous value, null on first load,
                    // which leads to "No Data Found".
                    throw sql;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused. The loaded data travels through the activity field
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed=true;

            // onTaskCompleted ignores its argument and reads yadiDataCollection directly.
            if (activity != null)
                activity.onTaskCompleted(_response);

            // The dialog is dismissed after binding, so the list is in place when the screen
            // unblocks.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * Points the task at a new activity instance and calls notifyActivityTaskCompleted if the
         * task has already finished.
         */
        public void setActivity(ListwiseYadiActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted()
        {
        }

    }

    /**
     * Loads the caste list through getJatData for the long-press dialog. It writes into the shared
     * yadiDataCollection field, replacing the value the main list was loaded from.
     */
    private class getCast extends AsyncTask<String, String, String>
    {
        private Object _response;
        private ListwiseYadiActivity activity;
        private boolean completed;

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
        protected String doInBackground(String... strings) {

            try {
                MyDbHelper mydata = new MyDbHelper(activity);
                try {
                    // castlv is assigned in the long-press handler before this task starts, so
                    // this check passes on that path.
                    if(castlv!=null) {
                        mydata.openDataBase();
                        activity.yadiDataCollection = mydata.getJatData();
                        mydata.closeDatabase();
                    }
                } catch (SQLException sql) {
                    throw sql;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed=true;

            if (activity != null)
                activity.onCastLoadedTaskCompleted(_response);

            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        public void setActivity(ListwiseYadiActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }

        private void notifyKarykartaTaskCompleted()
        {
        }

    }

    private void onCastLoadedTaskCompleted(Object task) {

        // Binds the freshly loaded list to the dialog's list and only then shows the dialog.
        if(castlv!=null) {

        YadiBinder  myData= new YadiBinder(this, yadiDataCollection);
        castlv.setAdapter(myData);
        Jdialog.show();
    }
        }


    /**
     * A null or empty collection shows "No Data Found" and leaves any earlier adapter in place.
     * Any exception while binding is caught and dropped, so the screen stays as it was.
     */
    private void onTaskCompleted(Object task) {


        try {
            if (yadiDataCollection != null && yadiDataCollection.size() > 0) {
                bindingData = new YadiBinder(this, yadiDataCollection);
                lv.setAdapter(bindingData);
            } else {
                Toast.makeText(getApplicationContext(),     "No Data Found",Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

        }
    }

}
