/*
 * Shows a searchable, paged list of voters read from the local database. Each edit to a filter
 * field restarts a 500 ms delay on the main-thread handler, after which the shared runnable
 * rebuilds the SQL condition in SearchWhere and starts a SearchVoters background task. That task
 * joins SearchWhere with inWhr, which holds the fixed condition from the launch extras and the
 * "partids" preference, and reads one 2000-row page from MyDbHelper.getAllVoters at offset
 * startIndex. Scrolling near the bottom advances startIndex and loads the next page, until a short
 * page sets ListEnd. An optional village filter fills a dialog through a getKaryakarta task and
 * stores the chosen id in gid, and tapping a row opens a detail or survey screen.
 */
package com.cybelio.etech.bjp16;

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
    /**
     * The two age fields are looked up only when agewise is set, so they stay null otherwise; the
     * code that reads them is guarded by agewise.
     */
    EditText inputSearch, inputSerial, inputWard,inputPrevWard,inputPrevSerial,inputcardNum,inputAgeFrom,inputAgeTo;
    SharedPreferences pref;
    RecyclerView mRecyclerView;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    Button btnNewVoter;
    /**
     * flag_loading stops the scroll listener from starting another page while one is in flight and
     * is cleared in onTaskCompleted; ListEnd is set when a page comes back null or with fewer than
     * 2000 rows, and every filter edit resets it.
     */
    boolean flag_loading = false;
    boolean ListEnd = false;
    int totalItemCount = 0;
    int lastVisibleItem = 0;
    /**
     * startIndex is the row offset handed to getAllVoters, stepped by 2000 per page and reset to 0
     * by the runnable for a new search; scrollIndx keeps the first visible position so it can be
     * restored after a page loads.
     */
    int startIndex = 0;
    int scrollIndx = 0;

    /**
     * The next page is requested once the number of loaded rows is at most the last visible
     * position plus this value; for example, with 2000 rows loaded and row 1000 visible, 2000 <=
     * 1000 + 1000 starts loading.
     */
    private int visibleThreshold = 1000 ;

    private ProgressBar pDialog;
    /**
     * Runnables posted here run on the main thread, where the runnable can read the EditText
     * fields and start the AsyncTask.
     */
    private Handler handler = new Handler(); //use UI Thread
    /**
     * Holds the voterData rows given to the adapter: a first page replaces it, later pages extend
     * it, and the print button reads it.
     */
    ArrayList results;

    LinearLayout  gaonFilterLayout,ageLayout;
    TextView filterGaon;
    ListView gaonlv;
    List<HashMap<String,String>> gaonDataCollection;
    ProgressDialog pDialogBox;
    Context context;
    /**
     * Runs the search after the delay: every text watcher removes any pending post of this
     * runnable and posts it again 500 ms later, so a burst of keystrokes runs one query. It resets
     * paging, then adds one condition per non-empty field, joined with AND.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startIndex = 0;
            scrollIndx = 0;
            SearchWhere = "";
            String[] mList;
            if (!inputSearch.getText().toString().trim().isEmpty())
            {
                // single quotes are doubled so names like D'Souza stay inside the SQL literal
                mList = cleanNames(((EditText)findViewById(R.id.inputSearch)).getText().toString().toLowerCase().trim()).replace("'", "''").split(" ");
                // Each space-separated word must match the start of the first, middle or surname
                // column, e.g. "ram patil" gives (ename LIKE 'ram%' OR ...) AND (ename LIKE
                // 'patil%' OR ...); an empty word from doubled spaces becomes LIKE '%'.
                for (int ii = 0; ii < mList.length; ii++) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "(ename LIKE '" + mList[ii].trim() + "%' OR emname LIKE '" + mList[ii].trim() + "%' OR esurname LIKE '" + mList[ii].trim() +  "%')";
                    } else {
                        SearchWhere = SearchWhere + " AND (ename LIKE '" + mList[ii].trim() + "%' OR emname LIKE '" + mList[ii].trim() + "%' OR esurname LIKE '" + mList[ii].trim() +  "%')";
                    }
                }
            }
            if (!inputSerial.getText().toString().trim().isEmpty())
            {
                if (SearchWhere.isEmpty())
                {
                    // Numeric filters go through sqlNumber, so a plain number goes in bare and any
                    // other text becomes a quoted literal.
                    SearchWhere = "voterno=" +sqlNumber(inputSerial.getText().toString().trim());
                } else {
                    SearchWhere += " AND voterno="+ sqlNumber(inputSerial.getText().toString().trim());
                }
            }
            if (!inputWard.getText().toString().trim().isEmpty())
            {
                if (SearchWhere.isEmpty())
                {
                    SearchWhere = "psid=" + sqlNumber(inputWard.getText().toString().trim());
                } else {
                    SearchWhere += " AND psid=" + sqlNumber(inputWard.getText().toString().trim());
                }
            }
            if (!inputPrevWard.getText().toString().trim().isEmpty())
            {
                // With useAssembly set, the previous-ward box filters on baselaid instead of
                // previousward, which matches the "assembly" hint that onCreate puts on that
                // field.
                if (MyConstants.useAssembly) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "baselaid=" + sqlNumber(inputPrevWard.getText().toString().trim());
                    } else {
                        SearchWhere += " AND baselaid=" + sqlNumber(inputPrevWard.getText().toString().trim());
                    }
                }else {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "previousward=" + sqlNumber(inputPrevWard.getText().toString().trim());
                    } else {
                        SearchWhere += " AND previousward=" + sqlNumber(inputPrevWard.getText().toString().trim());
                    }
                }
            }
            // The previous-serial filter is skipped under useAssembly, where onCreate hides that
            // field.
            if (!MyConstants.useAssembly) {
                if (!inputPrevSerial.getText().toString().trim().isEmpty()) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "previousserial=" + sqlNumber(inputPrevSerial.getText().toString().trim());
                    } else {
                        SearchWhere += " AND previousserial=" + sqlNumber(inputPrevSerial.getText().toString().trim());
                    }

                }
            }
            if (!inputcardNum.getText().toString().trim().isEmpty())
            {
                if (SearchWhere.isEmpty())
                {
                    // The card number may match anywhere inside vcard; single quotes are doubled
                    // as in the name filter.
                    SearchWhere = "vcard LIKE '%" + inputcardNum.getText().toString().trim().replace("'", "''") +"%'";
                } else {
                    SearchWhere += " AND vcard LIKE '%"+ inputcardNum.getText().toString().trim().replace("'", "''") +"%'";
                }
            }
            if (agewise) { //For Agewise condition
                // Both bounds must be filled; with only one of them, no age condition is added and
                // the range is inclusive at both ends.
                if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "age>=" + sqlNumber(inputAgeFrom.getText().toString().trim()) +" AND age<=" + sqlNumber(inputAgeTo.getText().toString());
                    } else {
                        SearchWhere += " AND age>=" + sqlNumber(inputAgeFrom.getText().toString().trim()) +" AND age<=" + sqlNumber(inputAgeTo.getText().toString());
                    }
                }
            }

            // gid stays 0 until a village is picked, so only a positive id adds the village
            // condition.
            if (MyConstants.useGaonFilter && gid > 0)
            {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "gid=" + gid;
                } else {
                    SearchWhere += " AND gid=" + gid;
                }
            }
            // startIndex was reset above, so the task's onPostExecute replaces results rather than
            // appending.
            loadListViewData();
        }
    };
    /**
     * User filters built by the runnable; doInBackground joins them with inWhr.
     */
    String SearchWhere = "";
    /**
     * Row count of the most recent first page, written in onPostExecute.
     */
    int lastResultCount = 2000;
    /**
     * Fixed condition from the "InWhr" extra plus the part restriction; the special values
     * ALPHABETICAL and AGEWISE are turned into flags and cleared from it.
     */
    String inWhr = "";
    /**
     * Taken from the "nextForm" extra: "Survey" and "PRINT_REPORT" change the button and the
     * row-click target, and any other value uses the view screen.
     */
    String nextLocation = "View";
    boolean alphabetical =false;
    boolean agewise =false;


    /**
     * A new dialog is built on every village-filter click; gid keeps the last chosen village id.
     */
    Dialog Gdialog = null;
    int gid=0;
    TextView txtCntrTotal =null;
    boolean dividerAdded = false;

    /**
     * Reads the launch options, sets up the filter fields, applies the part restriction, loads the
     * first page and then attaches the scroll, text and button listeners; any exception during
     * setup is shown as a toast instead of closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            context = this;
            alphabetical =false;
            agewise =false;
            startIndex=0;
            ageLayout = (LinearLayout)findViewById(R.id.ageLayout);
            // A missing extras bundle leaves inWhr empty and nextLocation at "View".
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                inWhr = extras.getString("InWhr", "");
                if (inWhr.equals("ALPHABETICAL")) {
                    inWhr = "";
                    alphabetical = true;
                }else if (inWhr.equals("AGEWISE")){
                    inWhr = "";
                    agewise = true;

                }
                nextLocation = extras.getString("nextForm", "View");
            }
            // The age fields are looked up only in this mode, and the age watchers further down
            // are attached under the same check.
            if (agewise){
                ageLayout.setVisibility(View.VISIBLE);
                inputAgeFrom = (EditText)findViewById(R.id.inputageFrom);
                inputAgeTo = (EditText)findViewById(R.id.inputageTo);
            }else{
                ageLayout.setVisibility(View.GONE);
            }
            /******** CODE FOR GAON FILTER STARTS HERE ****************/
            gaonFilterLayout = (LinearLayout)findViewById(R.id.gaonFilterLayout);
            if (MyConstants.useGaonFilter){
                gaonFilterLayout.setVisibility(View.VISIBLE);
                filterGaon = (TextView)findViewById(R.id.filterGaon);
                filterGaon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // gaonlv is assigned here, before loadGaon, because the background task
                        // only queries when gaonlv is non-null.
                        Gdialog = new Dialog(context);
                        Gdialog.setContentView(R.layout.karykartadialog);
                        Gdialog.setTitle(getString(R.string.str_chooseGaon));
                        gaonlv = (ListView) Gdialog.findViewById(R.id.lstKaryakarta);
                        gaonlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextView txt = (TextView) view.findViewById(R.id.tvyadiNo);
                                String str = txt.getText().toString().trim();
                                // The row text is split on "/" and the part after the slash is
                                // parsed as the village id; if that fails, gid keeps its old
                                // value, but the search is still posted again below.
                                String ids[] = str.split("/");
                                try {
                                    gid = Integer.parseInt(ids[1].toString().trim());
                                    TextView txtVillageName = (TextView) view.findViewById(R.id.tvYadiName);
                                    filterGaon.setText(txtVillageName.getText());
                                    ListEnd = false;
                                    handler.removeCallbacks(runnable);
                                } catch (Exception ignored) {
                                }
                                // The village change goes through the same 500 ms delayed search
                                // as the text fields.
                                handler.postDelayed(runnable, 500);
                                Gdialog.dismiss();
                            }
                        });
                        // The dialog is filled and shown by onGaonTaskCompleted once the
                        // background query finishes.
                        loadGaon();
                    }
                });
            }else{
                gaonFilterLayout.setVisibility(View.GONE);
            }
            /******** CODE FOR GAON FILTER ENDS HERE ****************/

            btnNewVoter = (Button)findViewById(R.id.btnNewVoter);
            // The button starts a new-voter form in survey mode, prints in report mode, and is
            // hidden otherwise.
            if (nextLocation.equals("Survey")){
                btnNewVoter.setVisibility(View.VISIBLE);
            }else if (nextLocation.equals("PRINT_REPORT")) {
                btnNewVoter.setText(R.string.print);
                btnNewVoter.setVisibility(View.VISIBLE);
            }else
            {
                btnNewVoter.setVisibility(View.GONE);
            }
            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The default "All" means no part restriction; any other value is placed inside an IN
            // list, e.g. "3,7" gives psid IN (3,7), and it applies to every search because it
            // lives in inWhr.
            String partIds = pref.getString("partids","All");
            if (!partIds.equals("All"))
            {
                if (inWhr.isEmpty())
                {
                    inWhr = "psid IN ("+partIds+")";
                }else
                {
                    inWhr += " AND psid IN ("+partIds+")";
                }
            }
            txtCntrTotal = (TextView)findViewById(R.id.txttotalVoters);
            // The total is written after every load, but the view stays hidden.
            txtCntrTotal.setVisibility(View.GONE);

            inputSearch = (EditText)findViewById(R.id.inputSearch);
            inputWard  = (EditText)findViewById(R.id.inputWard);
            inputSerial = (EditText)findViewById(R.id.inputSerial);

            inputPrevWard = (EditText)findViewById(R.id.inputPrevWard);
            inputPrevSerial = (EditText)findViewById(R.id.inputPrevSerial);
            inputcardNum = (EditText)findViewById(R.id.inputcardNum);

            // srHint changes only the labels; the queries still use psid and previousward, or
            // baselaid under useAssembly.
            if (MyConstants.srHint.equals("Boothwise")) {
                inputWard.setHint(getString(R.string.boothNo));
                inputPrevWard.setHint(getString(R.string.PrevboothNo));
            }else if (MyConstants.srHint.equals("Prabhag")) {
                inputWard.setHint(getString(R.string.prabhagNo));
                inputPrevWard.setHint(getString(R.string.PrevprabhagNo));
            }else if (MyConstants.srHint.equals("Ward")) {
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
            // results is created before the first load so that the task can append to it or clear
            // it without a null check.
            if (mRecyclerView != null) {
                // LinearLayoutManager is used here, this will layout the elements in a similar fashion
                // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
                // elements are laid out.
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                results = new ArrayList<>();
                loadListViewData();
            }
            inputSerial.setHint(getResources().getString(R.string.serial_no));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Checks the distance to the end of the list on every scroll and starts the next page
            // when the threshold is reached.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager
                            .findLastVisibleItemPosition();
                    scrollIndx = mLayoutManager.findFirstVisibleItemPosition();

                    // All three checks are needed: flag_loading prevents overlapping loads, the
                    // threshold test limits loading to the list's end, and ListEnd stops requests
                    // after the last short page.
                    if (!flag_loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold) && !ListEnd) {
                        flag_loading = true;
                        // startIndex must be advanced before the task starts, because
                        // doInBackground reads it; the non-zero value also makes onPostExecute
                        // append rather than replace.
                        startIndex = startIndex + 2000;

                        loadListViewData();
                    }
                }
            });
            // This watcher and the five after it share one pattern: clear ListEnd, cancel any
            // pending search, and post it again 500 ms later.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        // Removing the pending callback before posting again is what limits a
                        // burst of edits to one query.
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            inputWard.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });


            inputSerial.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            inputPrevWard.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            inputPrevSerial.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            inputcardNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    }catch(Exception e)
                    {

                    }
                    handler.postDelayed(runnable, 500);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });
            // Unlike the other fields, the age watchers post a search only when both bounds are
            // filled, so typing one bound alone does not query.
            if (agewise) { //For Agewise condition
                inputAgeFrom.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                        if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {

                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception e) {

                            }
                            handler.postDelayed(runnable, 500);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });

                inputAgeTo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {

                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception e) {

                            }
                            handler.postDelayed(runnable, 500);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });
            }
            // In print mode, sends the loaded rows as text to PrintActivity; otherwise opens the
            // new-voter form.
            btnNewVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextLocation.equals("PRINT_REPORT")) {
                        String outTxt = "";
                        if (nextLocation.equals("PRINT_REPORT")) {
                            outTxt = "";
                            // Each row becomes "header [value]" on its own line, and only rows
                            // already loaded into results are included.
                            for (int ii = 0; ii < results.size(); ii++) {
                                voterData mobj = (voterData) results.get(ii);
                                outTxt += mobj.getHeaderText() + " [" + mobj.getValueText() + "]" + "\n";
                            }
                        }
                        Intent in = new Intent(getApplicationContext(), PrintActivity.class);
                        // A VoterInfo with _id 0 is sent as JSON under "VINFO" together with the
                        // text under "MSG".
                        VoterInfo vinfo = new VoterInfo();
                        vinfo._id=0;
                        Gson gson = new Gson();
                        in.putExtra("VINFO", gson.toJson(vinfo));
                        in.putExtra("MSG",outTxt.trim());
                        startActivity(in);
                    }else {
                        Intent in = new Intent(getApplicationContext(), NewVoterActivity.class);
                        startActivity(in);
                    }
                }
            });
            inputSearch.requestFocus();
        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts the village list query; the result lands in gaonDataCollection and is shown through
     * onGaonTaskCompleted.
     */
    private void loadGaon() {
        gbackgroundTask = new getKaryakarta(this,"Gaon");
        gbackgroundTask.execute();
    }


    /**
     * Returns the value as a bare integer literal when it parses as a long, so " 007" becomes 7;
     * otherwise it wraps the value in single quotes with inner quotes doubled, so 12A becomes
     * '12A'.
     */
    private String sqlNumber(String value)
    {
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    /**
     * Rewrites spelling variants in the lowercase query in a fixed order: w to v, x to ksh, shaik
     * to shek, oo to u and ee to i; for example, "sheela" becomes "shila" and "shaikh" becomes
     * "shekh".
     */
    private String cleanNames(String sName)
    {
        sName = sName.replace("w", "v");
        sName = sName.replace("x", "ksh");
        sName = sName.replace("shaik", "shek");
        sName = sName.replace("oo", "u");
        sName = sName.replace("ee", "i");
        return sName;
    }
    /**
     * Each call creates a new task, and that task reads startIndex, SearchWhere and inWhr when it
     * runs.
     */
    private void loadListViewData() {

        backgroundTask = new SearchVoters(this);
        backgroundTask.execute();
    }

    /**
     * The progress bar is hidden on pause, and onResume shows it again if the task is still
     * running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pDialog != null)
            pDialog.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress bar again and hands this activity back to a search that is still running,
     * then re-attaches the row click listener to the current adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (pDialog != null) pDialog.setVisibility(View.VISIBLE);
            backgroundTask.setActivity(this);
        }

        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    onVoterClick(position,v);
                }
            });
        }
    }

    /**
     * Builds a new adapter over the whole results list after every page, so the view restarts from
     * the top; scrollToPosition puts it back at the saved first visible row.
     */
    private void onTaskCompleted(Object response) {
        if (results != null) {
            txtCntrTotal.setText("Total Voters: " + MyConstants.voterCntr);
            mRecyclerView.scrollToPosition(scrollIndx);
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            // The divider is added only once; without the flag, each load would stack another
            // decoration.
            if (!dividerAdded) {
                DividerItemDecoration itemDecoration =
                        new DividerItemDecoration(this, 1);
                mRecyclerView.addItemDecoration(itemDecoration);
                dividerAdded = true;
            }

            // Clearing flag_loading here lets the scroll listener request the next page.
            flag_loading = false;
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position,v);
                    }
                });
            }
        }

    }
    /**
     * Each row's hidden textInfoObject view holds the text sent as "VINFO"; survey mode opens the
     * details screen and any other mode opens the view screen.
     */
    private void onVoterClick(int position,View v) {
        if (nextLocation.equals("Survey")) {
            Intent in = new Intent(getApplicationContext(), VoterDetailsActivity.class);
            in.putExtra("VINFO",((TextView)v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(in);
        }else
        {
            Intent in = new Intent(getApplicationContext(), ViewVoterActivity.class);
            in.putExtra("VINFO",((TextView)v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(in);
        }
    }
    private SearchVoters backgroundTask;
    /**
     * Runs one page query off the main thread; onPreExecute and onPostExecute run on the main
     * thread and update results and the progress bar.
     */
    private class SearchVoters extends AsyncTask<String, String, String> {
        Exception exception = null;
        private SearchActivity activity;
        private boolean completed;
        private Object response;
        public SearchVoters(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }
        protected String doInBackground(String... urls) {
            try {
                // The user filters and the fixed condition are joined with AND, and either one may
                // be empty; with both empty, the query runs without a condition.
                String where = SearchWhere;
                if (!inWhr.equals("")) {
                    if (where.trim().equals(""))
                    {
                        where = inWhr;
                    }else
                    {
                        where = where.trim() + " AND " +inWhr;
                    }
                }
                // Requests one page starting at startIndex; the alphabetical flag comes from the
                // ALPHABETICAL launch option.
                ArrayList presults = new MyDbHelper( activity).getAllVoters(startIndex, where, alphabetical);
                // A null or short page marks the end, so scrolling stops requesting further pages.
                if (presults == null) {
                    ListEnd = true;
                } else if (presults.size() < 2000) {
                    ListEnd = true;
                }
                response = presults;


            }catch (Exception e)
            {
                exception = e;
            }
            return null;
        }

        /**
         * Merges the page into results; an exception is shown as a toast and leaves results
         * unchanged.
         */
        protected void onPostExecute(String result) {
            completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            } else {
                ArrayList presults = (ArrayList) response;
                // A page at offset 0 replaces the list, and a null first page clears it; later
                // offsets append, and a null later page adds nothing.
                if (startIndex > 0) {
                    if (presults != null)
                        results.addAll(presults);
                } else {
                    if (presults != null) {
                        lastResultCount = presults.size();
                        results = presults;
                    } else {
                        results.clear();
                    }
                }
            }
            if (activity != null) {
                activity.onTaskCompleted(response);
            }

            if (pDialog != null)
            {
                pDialog.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * Rebinds the task to the given activity so that completion is reported to it.
         */
        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted(){

        }

    }


    /**
     * Shows the exception message as a long toast.
     */
    private void showErrorMessage(Exception e)
    {
        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
    }


    /*******************GET GAON DATA FUNCTION WILL WORK HERE FROM THIS PLACE***************/

    private static getKaryakarta gbackgroundTask;

    /**
     * Loads a lookup list for "Gaon", "Jat" or "Occupation" into gaonDataCollection; this screen
     * starts it only with "Gaon".
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private SearchActivity activity;
        private boolean completed;
        private Object response;
        private String valuesFor="";
        private Exception exception = null;
        public getKaryakarta(SearchActivity activity,String valuesFor) {
            this.activity = activity;
            this.valuesFor = valuesFor;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog blocks the screen while the village list loads.
            pDialogBox = new ProgressDialog(context);
            pDialogBox.setMessage("Please wait...");
            pDialogBox.setIndeterminate(false);
            pDialogBox.setCancelable(false);
            pDialogBox.show();
            super.onPreExecute();

        }
        protected String doInBackground(String... urls) {
                try
                {
                    MyDbHelper myDbHelper = new MyDbHelper( activity);
                    try{
                        // The database is opened and queried only once the dialog's list view
                        // exists; otherwise gaonDataCollection keeps its previous value.
                        if (gaonlv != null) {
                            myDbHelper.openDataBase();
                            if (valuesFor.equals("Gaon")){
                                gaonDataCollection = myDbHelper.getVillageData(true);
                            }else if (valuesFor.equals("Jat")){
                                gaonDataCollection = myDbHelper.getJatData();
                            }else if (valuesFor.equals("Occupation")){
                                gaonDataCollection = myDbHelper.getOccupationData();
                            }

                            myDbHelper.closeDatabase();
                        }
                    }catch(SQLException sqle)
                    {
                        // The SQL error is rethrown so that the outer catch records it in
                        // exception for onPostExecute.
                        throw sqle;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    exception = e;
                }

            return null;
        }

        /**
         * Shows the error or passes control to onGaonTaskCompleted, and dismisses the progress
         * dialog in both cases.
         */
        protected void onPostExecute(String result) {
            completed = true;

            if (exception != null) {
                activity.showErrorMessage(exception);
            } else if (activity != null) {
                activity.onGaonTaskCompleted(response);
            }
            if (pDialogBox != null)
            {
                pDialogBox.dismiss();

            }
        }

        private void notifyKarykartaTaskCompleted(){


        }

        /**
         * Rebinds the task to the given activity so that later callbacks go to it.
         */
        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }
    }
    /**
     * Binds gaonDataCollection to the dialog's list and only then shows the dialog that was built
     * in the click handler.
     */
    private void onGaonTaskCompleted(Object response) {
        if (gaonlv != null) {
            YadiBinder ybinder = new YadiBinder(this, gaonDataCollection);
            gaonlv.setAdapter(ybinder);
            Gdialog.show();
        }
    }

}
