/*
 * Searches a local voter database as the user types into several filter fields and shows matches
 * in a paged RecyclerView. Each text change cancels any pending search on the shared Handler and
 * re-posts it 500 ms later, so only a pause in typing starts a query. That runnable turns the
 * filled fields into a SQL WHERE fragment in SearchWhere and starts a SearchVoters task, which
 * reads 2000 rows at a time from startIndex on a background thread. The task either replaces or
 * extends the shared results list, and onTaskCompleted then rebuilds the adapter. Intent extras
 * choose the mode (alphabetical order, age range, where a tapped row opens). A village filter
 * loads its choices with a second background task before it shows a picker dialog.
 */
package com.cybelio.etech.bjp18;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
    private ProgressBar pDialog;
    VoterRecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Set while a next-page load is in flight so the scroll listener does not start a second one;
     * onTaskCompleted clears it.
     */
    boolean flag_loading = false;
    boolean dividerAdded = false;
    /**
     * Rows on screen; the background task replaces this reference or swaps in a new longer list,
     * and the adapter and print button read it.
     */
    ArrayList results;
    /**
     * True once a page came back empty or with fewer than 2000 rows; each filter change resets it
     * so paging can start again.
     */
    boolean ListEnd = false;
    int totalItemCount = 0;
    int lastVisibleItem = 0;
    /**
     * Row offset for the next query; it grows by the page size of 2000 and each new search sets it
     * back to 0.
     */
    int startIndex = 0;
    /**
     * First visible position, recorded while scrolling and passed to scrollToPosition in
     * onTaskCompleted.
     */
    int scrollIndx = 0;
    /**
     * A next page is requested once the last visible row is within this many rows of the end of
     * the loaded list.
     */
    private int visibleThreshold = 1000;
    private Handler handler = new Handler();
    /**
     * WHERE fragment built from the filter fields by runnable, without the fixed inWhr part; an
     * empty string means no filter.
     */
    String SearchWhere = "";
    int lastResultCount = 2000;
    /**
     * Fixed WHERE fragment from the intent extra and the partids preference, ANDed onto every
     * query.
     */
    String inWhr = "";
    /**
     * Chooses where a tapped row and the bottom button lead: "Survey", "PRINT_REPORT", or anything
     * else for the plain view.
     */
    String nextLocation = "View";
    boolean alphabetical = false;
    boolean agewise = false;
    EditText inputWard;
    EditText inputSerial;
    EditText inputPrevWard;
    EditText inputPrevSerial;
    EditText inputcardNum;
    EditText inputSearch;
    EditText inputAgeFrom;
    EditText inputAgeTo;
    Button btnNewVoter;
    LinearLayout ageLayout;
    LinearLayout gaonFilterLayout;
    SharedPreferences pref;

    private SearchVoters backgroundTask;
    private getKaryakarta gbackgroundTask;
    Dialog Gdialog = null;
    Context context;
    ListView gaonlv;
    /**
     * Chosen village id for the filter; 0 means none is chosen, so no gid clause is added.
     */
    int gid = 0;
    TextView txtCntrTotal = null;
    TextView filterGaon;
    /**
     * Filled by getKaryakarta on the background thread and read on the UI thread by
     * onGaonTaskCompleted.
     */
    List<HashMap<String, String>> gaonDataCollection;
    ProgressDialog pDialogBox;

    /**
     * Runs on the main thread after the 500 ms debounce. It starts a fresh search from row 0 and
     * ANDs one clause for each non-empty field, so empty fields never narrow the result.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startIndex = 0;
            scrollIndx = 0;
            SearchWhere = "";

            if (!inputSearch.getText().toString().trim().isEmpty()) {
                // The name text is lowercased and passed through cleanNames before it is split on
                // single spaces. Each word must prefix-match one of the three name columns, and
                // all words must match. For example, "Ram Patil" gives (ename LIKE 'ram%' OR …)
                // AND (ename LIKE 'patil%' OR …).
                String[] snames = cleanNames(((EditText) findViewById(R.id.inputSearch)).getText().toString().toLowerCase().trim()).split(" ");
                for (int i = 0; i < snames.length; i++) {
                    // quotes are doubled so a name like D'Souza stays a valid literal
                    String sname = snames[i].trim().replace("'", "''");
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "(ename LIKE '" + sname + "%' OR emname LIKE '" + sname + "%' OR esurname LIKE '" + sname + "%')";
                    } else {
                        SearchWhere += " AND (ename LIKE '" + sname + "%' OR emname LIKE '" + sname + "%' OR esurname LIKE '" + sname + "%')";
                    }
                }
            }

            // sqlValue leaves a plain number bare and quotes anything else, so "12" becomes
            // voterno=12 and "12a" becomes voterno='12a'.
            if (!inputSerial.getText().toString().trim().isEmpty()) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "voterno=" + sqlValue(inputSerial.getText().toString());
                } else {
                    SearchWhere += " AND voterno=" + sqlValue(inputSerial.getText().toString());
                }
            }
            if (!inputWard.getText().toString().trim().isEmpty()) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "psid=" + sqlValue(inputWard.getText().toString());
                } else {
                    SearchWhere += " AND psid=" + sqlValue(inputWard.getText().toString());
                }
            }

            // With useAssembly set, the previous-ward field filters the baselaid column instead of
            // previousward.
            if (!inputPrevWard.getText().toString().trim().isEmpty()) {
                if (MyConstants.useAssembly) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "baselaid=" + sqlValue(inputPrevWard.getText().toString());
                    } else {
                        SearchWhere += " AND baselaid=" + sqlValue(inputPrevWard.getText().toString());
                    }
                } else {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "previousward=" + sqlValue(inputPrevWard.getText().toString());
                    } else {
                        SearchWhere += " AND previousward=" + sqlValue(inputPrevWard.getText().toString());
                    }
                }
            }

            // The previous-serial field is hidden in assembly mode, so it is ignored there even if
            // it holds text.
            if (!MyConstants.useAssembly && !inputPrevSerial.getText().toString().trim().isEmpty()) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "previousserial=" + sqlValue(inputPrevSerial.getText().toString());
                } else {
                    SearchWhere += " AND previousserial=" + sqlValue(inputPrevSerial.getText().toString());
                }
            }
            // The card number is a substring match (LIKE '%text%'), unlike the prefix match used
            // for names.
            if (!inputcardNum.getText().toString().trim().isEmpty()) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "vcard LIKE '%" + inputcardNum.getText().toString().trim().replace("'", "''") + "%'";
                } else {
                    SearchWhere += " AND vcard LIKE '%" + inputcardNum.getText().toString().trim().replace("'", "''") + "%'";
                }
            }

            // The range is applied only in age-wise mode and only when both bounds are filled, and
            // both ends are inclusive.
            if (agewise && !inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "age>=" + sqlValue(inputAgeFrom.getText().toString()) + " AND age<=" + sqlValue(inputAgeTo.getText().toString());
                } else {
                    SearchWhere += " AND age>=" + sqlValue(inputAgeFrom.getText().toString()) + " AND age<=" + sqlValue(inputAgeTo.getText().toString());
                }
            }

            if (MyConstants.useGaonFilter && gid > 0) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "gid=" + gid;
                } else {
                    SearchWhere += " AND gid=" + gid;
                }
            }

            // Starts the query from the main thread; the background task adds inWhr to
            // SearchWhere.
            loadListViewData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All setup sits in one try block, so any exception shows as a toast instead of closing
        // the screen.
        try {
            context = this;

            alphabetical = false;
            agewise = false;
            startIndex = 0;

            ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
            Bundle dataBundle = getIntent().getExtras();
            // The "InWhr" extra is either a raw WHERE fragment or one of the mode keywords
            // ALPHABETICAL or AGEWISE. A keyword only sets its flag and leaves no filter text.
            if (dataBundle != null) {
                inWhr = dataBundle.getString("InWhr", "");
                if (inWhr.equals("ALPHABETICAL")) {
                    alphabetical = true;
                    inWhr = "";
                } else if (inWhr.equals("AGEWISE")) {
                    agewise = true;
                    inWhr = "";
                }

                nextLocation = dataBundle.getString("nextForm", "View");
            }
            if (agewise) {
                ageLayout.setVisibility(View.VISIBLE);
                // The age fields are looked up only in age-wise mode; elsewhere they stay null and
                // are never read, because every use is behind the agewise flag.
                inputAgeFrom = (EditText) findViewById(R.id.inputageFrom);
                inputAgeTo = (EditText) findViewById(R.id.inputageTo);
            } else {
                ageLayout.setVisibility(View.GONE);
            }

            gaonFilterLayout = (LinearLayout) findViewById(R.id.gaonFilterLayout);
            if (MyConstants.useGaonFilter) {
                gaonFilterLayout.setVisibility(View.VISIBLE);
                filterGaon = (TextView) findViewById(R.id.filterGaon);
                // Tapping the village label builds a fresh picker dialog. The dialog is shown by
                // onGaonTaskCompleted only after getKaryakarta has loaded its rows.
                filterGaon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Gdialog = new Dialog(context);
                        Gdialog.setContentView(R.layout.karykartadialog);
                        Gdialog.setTitle(getString(R.string.str_chooseGaon));

                        gaonlv = (ListView) Gdialog.findViewById(R.id.lstKaryakarta);
                        gaonlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The row's number text is split on "/" and the second part is
                                // taken as the village id. If there is no "/" or the part is not a
                                // number, gid and the label keep their old values, but a search is
                                // still scheduled below.
                                String[] gidnm = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim().split("/");
                                try {
                                    gid = Integer.parseInt(gidnm[1].toString().trim());
                                    filterGaon.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText());

                                    ListEnd = false;
                                    handler.removeCallbacks(runnable);
                                } catch (Exception ex) {
                                }
                                // The search is re-run 500 ms after a village is picked, just like
                                // a text change.
                                handler.postDelayed(runnable, 500);
                                Gdialog.dismiss();
                            }
                        });
                        loadGaon();
                    }
                });
            } else {
                gaonFilterLayout.setVisibility(View.GONE);
            }

            // The button appears in two modes: in "Survey" it opens the new-voter form, and in
            // "PRINT_REPORT" it is relabelled to print the loaded rows.
            btnNewVoter = (Button) findViewById(R.id.btnNewVoter);
            if (nextLocation.equals("Survey")) {
                btnNewVoter.setVisibility(View.VISIBLE);
            } else if (nextLocation.equals("PRINT_REPORT")) {
                btnNewVoter.setText(R.string.print);
                btnNewVoter.setVisibility(View.VISIBLE);
            } else {
                btnNewVoter.setVisibility(View.GONE);
            }

            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // "partids" defaults to "All", which means no restriction. Any other value is placed
            // as-is inside psid IN (...), so it must already be a comma-separated list of valid
            // SQL values.
            String partids = pref.getString("partids", "All");
            if (!partids.equals("All")) {
                if (inWhr.isEmpty()) {
                    inWhr = "psid IN (" + partids + ")";
                } else {
                    inWhr += " AND psid IN (" + partids + ")";
                }
            }

            txtCntrTotal = (TextView) findViewById(R.id.txttotalVoters);
            txtCntrTotal.setVisibility(View.GONE);
            inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputWard = (EditText) findViewById(R.id.inputWard);
            inputSerial = (EditText) findViewById(R.id.inputSerial);

            inputPrevWard = (EditText) findViewById(R.id.inputPrevWard);
            inputPrevSerial = (EditText) findViewById(R.id.inputPrevSerial);

            inputcardNum = (EditText) findViewById(R.id.inputcardNum);

            // Only the hints change with srHint; the columns queried stay psid and previousward
            // (or baselaid).
            if (MyConstants.srHint.equals("Boothwise")) {
                inputWard.setHint(getString(R.string.boothNo));
                inputPrevWard.setHint(getString(R.string.PrevboothNo));
            } else if (MyConstants.srHint.equals("Prabhag")) {
                inputWard.setHint(getString(R.string.prabhagNo));
                inputPrevWard.setHint(getString(R.string.PrevprabhagNo));
            } else if (MyConstants.srHint.equals("Ward")) {
                inputWard.setHint(getString(R.string.wardNo));
                inputPrevWard.setHint(getString(R.string.PrevwardNo));
            } else {
                inputWard.setHint(getString(R.string.partNo));
                inputPrevWard.setHint(getString(R.string.PrevpartNo));
            }
            if (MyConstants.useAssembly) {
                inputPrevSerial.setVisibility(View.GONE);
                inputPrevWard.setHint(R.string.assembly);
            }

            pDialog = (ProgressBar) findViewById(R.id.progressBar1);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_searchName);
            // The first load runs here with every field empty, so it lists all rows allowed by
            // inWhr.
            if (mRecyclerView != null) {
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                results = new ArrayList();
                loadListViewData();
            }
            inputSerial.setHint(getResources().getString(R.string.serial_no));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    scrollIndx = mLayoutManager.findFirstVisibleItemPosition();
                    // This condition asks for the next page. For example, after the first 2000
                    // rows, once the last visible row reaches position 1000 we have 2000 <= 1000 +
                    // 1000, so startIndex becomes 2000 and the next page loads.
                    if (!flag_loading && (totalItemCount <= (lastVisibleItem + visibleThreshold)) && !ListEnd) {
                        // Close to the end of the loaded list: fetch the next page
                        flag_loading = true;

                        startIndex += 2000;
                        loadListViewData();
                    }
                }
            });

            // Each filter watcher follows the same pattern: reset ListEnd, drop any pending
            // runnable and post it again. Typing "ram" quickly therefore runs a single search 500
            // ms after the last key.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            inputWard.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            inputSerial.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            inputPrevWard.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            inputPrevSerial.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            inputcardNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            if (agewise) {
                inputAgeFrom.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                        // The age watchers schedule a search only when both bounds are filled, so
                        // typing the first bound alone does not re-query.
                        if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception ex) {
                            }
                            handler.postDelayed(runnable, 500);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                inputAgeTo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                        if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception ex) {
                            }
                            handler.postDelayed(runnable, 500);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            btnNewVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In print mode the message is one line per loaded row, "header [value]". It
                    // is sent with a blank VoterInfo (_id 0) serialized by Gson, so PrintActivity
                    // receives both extras.
                    if (nextLocation.equals("PRINT_REPORT")) {
                        String prMsg = "";
                        if (nextLocation.equals("PRINT_REPORT")) {
                            for (int i = 0; i < results.size(); i++) {
                                voterData rowData = (voterData) results.get(i);
                                prMsg = prMsg + rowData.getHeaderText() + " [" + rowData.getValueText() + "]\n";
                            }
                        }
                        Intent newvoter = new Intent(getApplicationContext(), PrintActivity.class);
                        VoterInfo vdata = new VoterInfo();
                        vdata._id = 0;
                        newvoter.putExtra("VINFO", new Gson().toJson(vdata));
                        newvoter.putExtra("MSG", prMsg.trim());
                        startActivity(newvoter);
                    } else {
                        Intent newvoter = new Intent(getApplicationContext(), NewVoterActivity.class);
                        startActivity(newvoter);
                    }
                }
            });
            inputSearch.requestFocus();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the village-list task; gaonlv must be set before this call, or doInBackground loads
     * nothing.
     */
    private void loadGaon() {
        gbackgroundTask = new getKaryakarta(this,"Gaon");
        gbackgroundTask.execute();
    }
    /**
     * Loads picker rows from the database into gaonDataCollection. valuesFor chooses village,
     * caste or occupation data, and this screen only asks for "Gaon".
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private Object _response;
        private SearchActivity activity;
        private boolean completed;
        private String valuesFor = "";

        public getKaryakarta(SearchActivity activity,String valuesfor) {
            this.activity = activity;
            this.valuesFor = valuesfor;
        }

        @Override
        protected void onPreExecute() {
            // A modal progress dialog that cannot be cancelled blocks the screen until
            // onPostExecute dismisses it.
            pDialogBox = new ProgressDialog(context);
            pDialogBox.setMessage("Please wait...");
            pDialogBox.setIndeterminate(false);
            pDialogBox.setCancelable(false);
            pDialogBox.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MyDbHelper db = new MyDbHelper(activity);
                try {
                    // Without a list view to fill, the database is not opened and
                    // gaonDataCollection keeps its previous value.
                    if (gaonlv != null) {
                        db.openDataBase();
                        if (valuesFor.equals("Gaon")){
                            gaonDataCollection = db.getVillageData(true);
                        } else if (valuesFor.equals("Jat")){
                            gaonDataCollection = db.getJatData();
                        } else  if (valuesFor.equals("Occupation")){
                            gaonDataCollection = db.getOccupationData();
                        }
                        db.closeDatabase();
                    }
                } catch (SQLException e) {
                    // A SQLException is rethrown only to be caught by the outer handler, so every
                    // failure ends up printed and the task still completes.
                    throw e;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (activity != null) {
                // onGaonTaskCompleted binds whatever gaonDataCollection holds at this point and
                // then shows the dialog.
                activity.onGaonTaskCompleted(_response);
            }
            if (pDialogBox != null) {
                pDialogBox.dismiss();
            }
        }

        /**
         * Points the task at a new activity instance to report to.
         */
        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }
        private void notifyKarykartaTaskCompleted() {
        }
    }

    /**
     * A value that is an optional minus sign, digits and an optional decimal part is returned
     * unquoted. Anything else is wrapped in single quotes with inner quotes doubled. For example,
     * "-3.5" gives -3.5 and "O'Neil" gives 'O''Neil'. Surrounding spaces are trimmed first.
     */
    private String sqlValue(String value) {
        String v = value.trim();
        if (v.matches("-?\\d+(\\.\\d+)?")) {
            return v;
        }
        return "'" + v.replace("'", "''") + "'";
    }

    /**
     * Applies spelling folds in a fixed order before a name search. For example, "waseem" becomes
     * "vaseem" and then "vasim", and "shaikh" becomes "shekh".
     */
    private String cleanNames(String sSetName) {
        return sSetName.replace("w", "v").replace("x", "ksh").replace("shaik", "shek").replace("oo", "u").replace("ee", "i");
    }

    /**
     * A new task is made for each load, because an AsyncTask can only be executed once; the field
     * keeps only the latest one, for onResume.
     */
    private void loadListViewData() {
        backgroundTask = new SearchVoters(this);
        backgroundTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pDialog != null) {
            pDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a search is still running, the progress bar hidden by onPause comes back and the task
        // is pointed at this activity again.
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (pDialog != null) {
                pDialog.setVisibility(View.VISIBLE);
            }
            backgroundTask.setActivity(this);
        }
        // The click listener is attached again to the existing adapter so row taps keep working
        // after resuming.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {

                @Override
                public void onItemClick(int position, View v) {
                    onVoterClick(position, v);
                }
            });
        }
    }

    // Called when the task is completed
    private void onTaskCompleted(Object response) {

        if (results != null) {
            txtCntrTotal.setText("Total Voters: " + MyConstants.voterCntr);

            mRecyclerView.scrollToPosition(scrollIndx);

            // A new adapter is built over the whole results list after every load, including
            // next-page loads, so the adapter always shows the full merged list.
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);

            // The divider is added only once, because item decorations pile up on the RecyclerView
            // if added on each load.
            if (!dividerAdded) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
                mRecyclerView.addItemDecoration(dividerItemDecoration);
                dividerAdded = true;
            }
            // Clearing the flag here, after the rows are shown, lets the scroll listener ask for
            // the next page again.
            flag_loading = false;
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {

                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position, v);
                    }
                });
            }
        }
    }

    private void onVoterClick(int position, View v) {
        // Both targets get the text of the row's textInfoObject view as the "VINFO" extra; only
        // the activity opened differs by mode.
        if (nextLocation.equals("Survey")) {
            Intent viewIntent = new Intent(getApplicationContext(), VoterDetailsActivity.class);
            viewIntent.putExtra("VINFO", ((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(viewIntent);
        } else {
            Intent voterview = new Intent(getApplicationContext(), ViewVoterActivity.class);
            voterview.putExtra("VINFO", ((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(voterview);
        }
    }

    private void showErrorMessage(Exception exception) {
        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after the village task finishes; it fills the picker from gaonDataCollection and shows
     * the dialog built in the label's click handler.
     */
    private void onGaonTaskCompleted(Object response) {
        if (gaonlv != null) {
            YadiBinder binder = new YadiBinder(this, gaonDataCollection);
            gaonlv.setAdapter(binder);
            Gdialog.show();
        }
    }

    /**
     * Runs one page query off the main thread and stores the outcome in the activity's shared
     * fields; onPostExecute then hands control back to the UI thread.
     */
    private class SearchVoters extends AsyncTask<String, String, String> {
        private Object _response;
        private SearchActivity activity;
        private boolean completed;
        Exception exception = null;

        public SearchVoters(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // The fixed inWhr filter is ANDed onto the typed filter here, or used alone when
                // nothing was typed.
                if (!inWhr.equals("")) {
                    if (SearchWhere.trim().equals("")) {
                        SearchWhere = inWhr;
                    } else {
                        SearchWhere = SearchWhere.trim() + " AND " + inWhr;
                    }
                }

                MyDbHelper db = new MyDbHelper(activity);
                // getAllVoters is asked for the page starting at startIndex, ordered
                // alphabetically when the mode says so.
                ArrayList resultsList = db.getAllVoters(startIndex, SearchWhere, alphabetical);
                // A null result or a short page ends paging; for example, 1500 rows (fewer than
                // 2000) sets ListEnd and the scroll listener stops asking.
                if (resultsList == null) {
                    ListEnd = true;
                } else if (resultsList.size() < 2000) {
                    ListEnd = true;
                }

                // A later page is added to a copy of the current rows, and the field is then
                // pointed at the copy, so the list the current adapter holds is never changed in
                // place.
                if (startIndex > 0) {
                    if (resultsList != null) {
                        ArrayList merged = new ArrayList(results);
                        merged.addAll(resultsList);
                        results = merged;
                    }
                } else {
                    if (resultsList != null) {
                        lastResultCount = resultsList.size();
                        results = resultsList;
                    } else {
                        // A null first page becomes an empty list, so the adapter clears instead
                        // of showing the previous search.
                        results = new ArrayList();
                    }
                }
            } catch (Exception ex) {
                // The exception is kept for onPostExecute, because a Toast must be shown from the
                // UI thread.
                exception = ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            completed = true;
            // An error is shown as a toast, but onTaskCompleted still runs, so the adapter is
            // rebuilt from whatever results holds.
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }
            if (pDialog != null) {
                pDialog.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Points the running task at the activity instance passed in by onResume.
         */
        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }
}
