/*
 * Shows a searchable, paged list of voters whose filter is rebuilt from several input fields. Each
 * edit cancels and reposts a 500 ms delayed runnable, which rebuilds SearchWhere from the fields
 * and starts a SearchVoters task. That task joins SearchWhere with the fixed clause inWhr, reads
 * one page of rows from MyDbHelper.getAllVoters at startIndex, and either replaces or extends
 * results before onTaskCompleted rebinds the list. Scrolling near the end moves startIndex forward
 * by 2000 and loads the next page until a short page sets ListEnd. An optional gaon filter fills a
 * dialog through a getKaryakarta task and stores the chosen id in gid.
 */
package com.cybelio.etech.bjp17;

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
     * The most recently started search task; onResume uses it to show the progress bar again and
     * point the task back at this activity while it is still running.
     */
    private SearchVoters backgroundTask = null;
    /**
     * Task that loads the rows for the gaon picker dialog.
     */
    private getKaryakarta gbackgroundTask = null;
    private ProgressBar pDialog;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    EditText inputSearch, inputWard,inputSerial, inputPrevWard, inputPrevSerial,inputcardNum,inputAgeFrom,inputAgeTo;
    RecyclerView mRecyclerView;
    LinearLayout ageLayout;
    LinearLayout gaonFilterLayout;
    TextView filterGaon;
    Button btnNewVoter;
    /**
     * Holds every row loaded so far for the current filter, cast to voterData when a report is
     * built; replaced when the first page arrives and extended by later pages.
     */
    ArrayList results;
    /**
     * Set by the scroll listener before it asks for another page and cleared in onTaskCompleted,
     * so one scroll burst requests only one page.
     */
    boolean flag_loading = false;
    /**
     * Becomes true once a page returns fewer than 2000 rows or null, which stops further page
     * requests; every filter change sets it back to false.
     */
    boolean ListEnd = false;
    int totalItemCount = 0;
    int lastVisibleItem = 0;
    /**
     * Row offset passed to getAllVoters: 0 for the first page, then 2000, 4000 and so on as the
     * user scrolls.
     */
    int startIndex = 0;
    /**
     * First visible position, recorded while scrolling and used by onTaskCompleted to scroll the
     * list back; a new search resets it to 0.
     */
    int scrollIndx = 0;
    /**
     * Distance from the end at which the next page is requested, e.g. with 2000 rows loaded the
     * request fires once the last visible position reaches 1000 (2000 <= 1000 + 1000).
     */
    private int visibleThreshold = 1000;
    private Handler handler = new Handler();
    /**
     * The user's filter clause only; the runnable rebuilds it from empty on every run.
     */
    String SearchWhere = "";
    /**
     * Records the size of the first page of each search.
     */
    int lastResultCount = 2000;
    /**
     * Fixed clause from the launching intent plus the saved psid list; the sentinel values
     * ALPHABETICAL and AGEWISE are turned into flags and cleared instead of being used as SQL.
     */
    String inWhr = "";
    /**
     * Chooses the button behaviour and the screen a row click opens: "Survey", "PRINT_REPORT", or
     * the default "View".
     */
    String nextLocation="View";
    /**
     * Passed to getAllVoters to choose the row order for this screen.
     */
    boolean alphabetical=false;
    /**
     * When true the age fields are shown, bound and given listeners; when false inputAgeFrom and
     * inputAgeTo stay null and the runnable never reads them.
     */
    boolean agewise=false;
    SharedPreferences pref;
    Dialog Gdialog = null;
    Context context;
    /**
     * Selected gaon id; 0 means no gaon filter is applied.
     */
    int gid =0;
    /**
     * Hidden during setup, but still updated with the total after each load.
     */
    TextView txtCntrTotal  = null;


    // Builds the WHERE clause from the filter fields and reloads the list
    private Runnable runnable = new Runnable() {
        public void run() {
            // Paging is reset so a changed filter always starts again at the first page; the task
            // reads startIndex only when it starts.
            startIndex = 0;
            scrollIndx = 0;
            SearchWhere="";
            if(!inputSearch.getText().toString().trim().isEmpty()) {
                // The text is lowercased before cleanNames because all its replacements are
                // lowercase, e.g. "Shaikh Waseem" becomes "shaikh waseem", then "shaikh vaseem",
                // then "shekh vaseem", and finally "shekh vasim".
                String voterName = cleanNames(((EditText) findViewById(R.id.inputSearch)).getText().toString().toLowerCase().trim());
                // Quotes are doubled so names such as d'souza stay inside the literal; splitting
                // on single spaces means two spaces in a row give an empty word, whose LIKE '%'
                // test matches any non-null name.
                String[] vNames = voterName.replace("'", "''").split(" ");
                // every word must match the start of first, middle or surname
                for (int i = 0; i < vNames.length; i++) {
                        if (SearchWhere.isEmpty()) {
                            SearchWhere = "(ename LIKE '" + vNames[i].trim() + "%' OR emname LIKE '" + vNames[i].trim() + "%' OR esurname LIKE '" + vNames[i].trim() + "%')";
                        } else {
                            SearchWhere = (SearchWhere + " AND (ename LIKE '" + vNames[i].trim() + "%' OR emname LIKE '" + vNames[i].trim() + "%' OR esurname LIKE '" + vNames[i].trim() + "%')");
                        }
                }
            }
            // Each numeric filter goes through sqlNumber, e.g. a serial of " 045 " becomes
            // voterno=45, and each new test is joined to the others with AND.
            if(!inputSerial.getText().toString().trim().isEmpty())
                if (SearchWhere.isEmpty())
                    SearchWhere = "voterno=" + sqlNumber(inputSerial.getText().toString());
                else
                    SearchWhere = SearchWhere + " AND voterno=" + sqlNumber(inputSerial.getText().toString());
            if(!inputWard.getText().toString().trim().isEmpty())
                if (SearchWhere.isEmpty())
                    SearchWhere = "psid=" + sqlNumber(inputWard.getText().toString());
                else
                    SearchWhere = SearchWhere + " AND psid=" + sqlNumber(inputWard.getText().toString());
            // The previous-ward field filters on baselaid when useAssembly is set, and on
            // previousward otherwise.
            if(!inputPrevWard.getText().toString().trim().isEmpty())
                if(MyConstants.useAssembly)
                    if (SearchWhere.isEmpty())
                        SearchWhere = "baselaid=" + sqlNumber(inputPrevWard.getText().toString());
                    else
                        SearchWhere = SearchWhere + " AND baselaid=" + sqlNumber(inputPrevWard.getText().toString());
                else
                    if (SearchWhere.isEmpty())
                        SearchWhere = "previousward=" + sqlNumber(inputPrevWard.getText().toString());
                    else
                        SearchWhere = SearchWhere + " AND previousward=" + sqlNumber(inputPrevWard.getText().toString());

            // The previous-serial field is hidden in assembly mode, so it is only read outside
            // that mode.
            if(!MyConstants.useAssembly)
                if(!inputPrevSerial.getText().toString().trim().isEmpty())
                    if (SearchWhere.isEmpty())
                        SearchWhere = "previousserial=" + sqlNumber(inputPrevSerial.getText().toString());
                    else
                        SearchWhere = SearchWhere + " AND previousserial=" + sqlNumber(inputPrevSerial.getText().toString());

            // Card numbers match as a substring anywhere in vcard, with quotes doubled.
            if(!inputcardNum.getText().toString().trim().isEmpty()) {
                if (SearchWhere.isEmpty())
                    SearchWhere = "vcard LIKE '%" + inputcardNum.getText().toString().trim().replace("'", "''") + "%'";
                else
                    SearchWhere = SearchWhere + " AND vcard LIKE '%" + inputcardNum.getText().toString().trim().replace("'", "''") + "%'";
            }

            if(agewise) {
                // The age range is applied only when both ends are filled, so a half-entered range
                // leaves the result unfiltered by age.
                if (!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                    if (SearchWhere.isEmpty())
                        SearchWhere = "age>=" + sqlNumber(inputAgeFrom.getText().toString()) + " AND age<=" + sqlNumber(inputAgeTo.getText().toString());
                    else
                        SearchWhere = SearchWhere + " AND age>=" + sqlNumber(inputAgeFrom.getText().toString()) + " AND age<=" + sqlNumber(inputAgeTo.getText().toString());
                }
            }
            // gid is applied only when the gaon filter is enabled and an item has been picked.
            if(MyConstants.useGaonFilter)
                if(gid > 0)
                    if (SearchWhere.isEmpty())
                        SearchWhere = "gid=" + gid;
                    else
                        SearchWhere = SearchWhere + " AND gid=" + gid;

            // Starts a search task, which reads SearchWhere and startIndex at that moment.
            loadListViewData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras, binds and configures the views, starts the first load, then
        // attaches the scroll, text and button listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            context = this;
            alphabetical=false;
            agewise=false;
            startIndex = 0;

            ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
            // Without extras the screen keeps its defaults: no fixed clause, the "View" target and
            // neither special mode.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                inWhr = extras.getString("InWhr", "");
                if(inWhr.equals("ALPHABETICAL")) {
                    inWhr = "";
                    alphabetical = true;
                }
                else if(inWhr.equals("AGEWISE")) {
                    inWhr = "";
                    agewise = true;
                }
                nextLocation = extras.getString("nextForm", "View");
            }
            if(agewise) {
                ageLayout.setVisibility(View.VISIBLE);
                inputAgeFrom = (EditText)findViewById(R.id.inputageFrom);
                inputAgeTo = (EditText)findViewById(R.id.inputageTo);
            }
            else
                ageLayout.setVisibility(View.GONE);

            gaonFilterLayout = (LinearLayout)findViewById(R.id.gaonFilterLayout);

            if(MyConstants.useGaonFilter) {
                gaonFilterLayout.setVisibility(View.VISIBLE);
                filterGaon = (TextView) findViewById(R.id.filterGaon);
                // The dialog is built on each tap, but it is only shown by onGaonTaskCompleted
                // after the gaon rows have loaded.
                filterGaon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gdialog = new Dialog(context);
                        Gdialog.setContentView(R.layout.karykartadialog);
                        Gdialog.setTitle(getString(R.string.str_chooseGaon));
                        // gaonlv must be set before loadGaon, because the task skips the query
                        // while it is null.
                        gaonlv = (ListView) Gdialog.findViewById(R.id.lstKaryakarta);
                        gaonlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row's number text is split on "/" and its second part
                                // becomes gid, e.g. "3/17" gives gid 17; if there is no second
                                // part or it is not a number, the exception is swallowed and gid
                                // and the label stay as they were.
                                String[] values = ((TextView)view.findViewById(R.id.tvyadiNo)).getText().toString().trim().split("/");
                                try {
                                    gid = Integer.parseInt(values[1].toString().trim());
                                    filterGaon.setText(((TextView)view.findViewById(R.id.tvYadiName)).getText());
                                    ListEnd = false;
                                    handler.removeCallbacks(runnable);
                                }catch (Exception ex){

                                }
                                // The search is rerun and the dialog closed even when parsing
                                // failed, so the list is simply reloaded with the old gid.
                                handler.postDelayed(runnable, 500);
                                Gdialog.dismiss();
                            }
                        });
                        loadGaon();
                    }
                });
            }
            else
                gaonFilterLayout.setVisibility(View.GONE);

            btnNewVoter = (Button) findViewById(R.id.btnNewVoter);
            // The button is visible only for "Survey", where it opens a new-voter form, and for
            // "PRINT_REPORT", where it is relabelled to print.
            if(nextLocation.equals("Survey"))
                btnNewVoter.setVisibility(View.VISIBLE);
            else
            {
                if(nextLocation.equals("PRINT_REPORT"))
                {
                    btnNewVoter.setText(R.string.print);
                    btnNewVoter.setVisibility(View.VISIBLE);
                }
                else
                    btnNewVoter.setVisibility(View.GONE);
            }
            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A saved part list other than the default "All" limits every query, e.g. "4,7" adds
            // psid IN (4,7) to inWhr with AND.
            String partIds = pref.getString("partids", "All");
            if(!partIds.equals("All")){
                if(inWhr.isEmpty())
                    inWhr = "psid IN (" + partIds +")";
                else
                    inWhr = inWhr + " AND psid IN (" + partIds + ")";
            }

            txtCntrTotal = (TextView) findViewById(R.id.txttotalVoters);
            txtCntrTotal.setVisibility(View.GONE);

            inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputWard = (EditText) findViewById(R.id.inputWard);
            inputSerial = (EditText) findViewById(R.id.inputSerial);
            inputPrevWard = (EditText) findViewById(R.id.inputPrevWard);
            inputPrevSerial = (EditText) findViewById(R.id.inputPrevSerial);
            inputcardNum = (EditText) findViewById(R.id.inputcardNum);


            // The hint for ward and previous ward follows MyConstants.srHint, with part numbers as
            // the fallback.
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
            // Assembly mode overrides the previous-ward hint set just above and hides the
            // previous-serial field.
            if (MyConstants.useAssembly) {
                inputPrevSerial.setVisibility(View.GONE);
                inputPrevWard.setHint(R.string.assembly);
            }

            pDialog = (ProgressBar) findViewById(R.id.progressBar1);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_searchName);
            // The first load runs here with an empty SearchWhere, so the opening list is limited
            // only by inWhr.
            if (mRecyclerView != null) {
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
                mRecyclerView.addItemDecoration(itemDecoration);
                results = new ArrayList();
                loadListViewData();
            }
            inputSerial.setHint(getResources().getString(R.string.serial_no));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // This listener is attached outside the null check above; if no recycler view is
            // found, the call throws and the outer catch shows the exception text.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    scrollIndx = mLayoutManager.findFirstVisibleItemPosition();

                    // load the next page of 2000 voters when close to the end
                    if (!flag_loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !ListEnd) {
                        flag_loading = true;
                        // The offset step equals the page size that onPostExecute uses to detect
                        // the last page.
                        startIndex = startIndex + 2000;
                        loadListViewData();
                    }
                }
            });

            inputSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Each keystroke removes the pending runnable and posts it again after 500 ms, so
                // the query runs only once typing pauses.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);

                }
            });

            inputWard.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);
                }
            });

            inputSerial.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);
                }
            });

            inputPrevWard.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);
                }
            });

            inputPrevSerial.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);
                }
            });

            inputcardNum.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {

                    }
                    handler.postDelayed(runnable, 500);
                }
            });
            if(agewise) {
                inputAgeFrom.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // The age fields start a search only when both contain text, matching the
                        // test the runnable uses.
                        if(!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception ex) {

                            }
                            handler.postDelayed(runnable, 500);
                        }
                    }
                });

                inputAgeTo.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if(!inputAgeFrom.getText().toString().trim().isEmpty() && !inputAgeTo.getText().toString().isEmpty()) {
                            try {
                                ListEnd = false;
                                handler.removeCallbacks(runnable);
                            } catch (Exception ex) {

                            }
                            handler.postDelayed(runnable, 500);
                        }
                    }
                });

            }

            btnNewVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(nextLocation.equals("PRINT_REPORT")) {
                        String reportMessage = "";

                        if (nextLocation.equals("PRINT_REPORT")) {
                            // Builds one report line per loaded row, e.g. a header of "A" and a
                            // value of "B" give "A [B]", separated by newlines.
                            for (int i = 0 ; i < results.size();i++) {
                                voterData obj = (voterData)results.get(i);
                                reportMessage = reportMessage + obj.getHeaderText()+" ["+obj.getValueText()+"]\n";
                            }
                        }

                        Intent intent = new Intent(getApplicationContext(), BalajiBTActivity.class);
                        // An empty VoterInfo with _id 0 is serialised with Gson and sent together
                        // with the report text.
                        VoterInfo mem = new VoterInfo();
                        mem._id = 0;
                        intent.putExtra("VINFO", new Gson().toJson(mem));
                        intent.putExtra("MSG",reportMessage.trim());
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(getApplicationContext(), NewVoterActivity.class);
                        startActivity(intent);
                    }
                }
            });

            inputSearch.requestFocus();
        } catch (Exception ex) {
            Toast toast = Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG);
            toast.show();

        }
    }
    private void loadGaon(){
        // The "Gaon" argument selects which lookup list the task queries.
        gbackgroundTask = new getKaryakarta(SearchActivity.this, "Gaon");
        gbackgroundTask.execute();
    }

    // Renders a filter value as an SQL number, or as a quoted literal when it is not a whole number
    private String sqlNumber(String value) {
        value = value.trim();
        try {
            return String.valueOf(Long.parseLong(value));
        } catch (NumberFormatException ex) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    // Normalises common spelling variants of transliterated names
    private String cleanNames(String vName){
        vName = vName.replace("w", "v");
        vName = vName.replace("x","ksh");
        vName = vName.replace("shaik", "shek");
        vName = vName.replace("oo","u");
        vName = vName.replace("ee","i");
        return vName;
    }

    private void loadListViewData() {
        // Each call starts a new task, and onPreExecute copies the current filter and offset so
        // later edits do not alter a query that is already running.
        backgroundTask = new SearchVoters(SearchActivity.this);
        backgroundTask.execute();
    }

    @Override
    public void onPause() {
        // Only hides the progress bar; a running task carries on and completes later.
        super.onPause();
        if (pDialog != null)
            pDialog.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search still running across a pause gets its progress bar back and is pointed at this
        // activity again.
        if ((backgroundTask != null) && (backgroundTask.getStatus() == AsyncTask.Status.RUNNING)) {
            if (pDialog != null)
                pDialog.setVisibility(View.VISIBLE);
            backgroundTask.setActivity(this);
        }

        // The click listener is attached again because the adapter may have been rebuilt while the
        // screen was away.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    onVoterClick(position, v);
                }
            });
        }
    }

    private void onTaskCompleted(Object response) {
        // A new adapter is built over the whole results list after every page, including appended
        // ones, and the click listener is attached to it.
        if (results != null) {
            txtCntrTotal.setText("Total Voters: " + MyConstants.voterCntr);
            mRecyclerView.scrollToPosition(scrollIndx);
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            // Clearing the flag here lets the scroll listener request the next page.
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

    /**
     * The row's hidden textInfoObject text is forwarded as VINFO; "Survey" opens the details
     * screen and every other target opens the view screen.
     */
    private void onVoterClick(int position, View v) {

        if(nextLocation.equals("Survey")) {
            Intent intent = new Intent(getApplicationContext(), VoterDetailsActivity.class);
            intent.putExtra("VINFO",((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getApplicationContext(), ViewVoterActivity.class);
            intent.putExtra("VINFO",((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(intent);
        }

    }

    private void showErrorMessage(Exception e) {
        // The message comes from the exception itself and is shown as a long toast.
        Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Loads one page of voters in the background and merges it into results on the UI thread.
     */
    private class SearchVoters extends AsyncTask<String, String, String> {
        Exception exception = null;
        private SearchActivity activity;
        private Object _response;
        private boolean completed;
        /**
         * A snapshot taken in onPreExecute, so the page stays consistent with the filter and
         * offset that were current when it started.
         */
        private int pageStart;
        private String pageWhere;
        private ArrayList pageResults;

        public SearchVoters(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog.setVisibility(View.VISIBLE);
            // The fixed clause is appended to the user filter with AND, or used alone when the
            // user filter is empty.
            pageWhere = SearchWhere;
            if (!inWhr.equals("")) {
                if (pageWhere.trim().equals(""))
                    pageWhere = inWhr;
                else
                    pageWhere = pageWhere.trim() + " AND " + inWhr;
            }
            pageStart = startIndex;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Uses a new helper for each page; any exception is kept so it can be shown on the
                // UI thread.
                MyDbHelper helper = new MyDbHelper(activity);
                pageResults = helper.getAllVoters(pageStart, pageWhere, alphabetical);
            } catch (Exception e) {
                this.exception = e;
            }
            // The rows travel through pageResults, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            completed = true;
            if (exception != null)
                activity.showErrorMessage(exception);
            else {
                ArrayList tmpResults = pageResults;

                // a page shorter than 2000 means there is nothing more to load
                if(tmpResults == null)
                    ListEnd = true;
                else if (tmpResults.size() < 2000)
                    ListEnd = true;

                // A later page is appended to what is already loaded, while the first page
                // replaces the list, or clears it when the query returned nothing.
                if (pageStart > 0) {
                    if ((tmpResults != null))
                        results.addAll(tmpResults);
                } else {
                    if ((tmpResults != null)) {
                        lastResultCount = tmpResults.size();
                        // results now refers to the list returned for this page, so later pages
                        // are added to that list.
                        results = tmpResults;
                    }
                    else
                        results.clear();
                }
            }
            // Rebinding happens even after an error, which shows the previous results again.
            if (activity != null)
                activity.onTaskCompleted(_response);
            if (pDialog != null) {
                pDialog.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Re-points the task at an activity after a resume; the completion hook does nothing.
         */
        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed)
                notifyActivityTaskCompleted();
        }

        private void notifyActivityTaskCompleted() {
        }
    }

// Gaons Code ...

    ListView gaonlv;

    List<HashMap<String, String>> gaonDataCollection;

    /**
     * Loads a lookup list into gaonDataCollection according to valuesFor ("Gaon", "Jat" or
     * "Occupation"); this screen only asks for "Gaon".
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private SearchActivity activity;
        private Object _response;
        private boolean completed;
        private String valuesFor = "";
        private Exception exception = null;

        public getKaryakarta(SearchActivity activity, String valuesFor) {
            this.activity = activity;
            this.valuesFor = valuesFor;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancellable progress dialog blocks the screen until the lookup finishes.
            pDialogBox = new ProgressDialog(context);
            pDialogBox.setMessage("Please wait...");
            pDialogBox.setIndeterminate(false);
            pDialogBox.setCancelable(false);
            pDialogBox.show();
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper myDbHelper = new MyDbHelper(activity);
                try {
                    // The database is opened and closed around a single query, and only when the
                    // dialog's list exists; an unknown valuesFor leaves the collection as it was.
                    if (gaonlv != null) {
                        myDbHelper.openDataBase();
                        if(valuesFor.equals("Gaon"))
                            gaonDataCollection = myDbHelper.getVillageData(true);
                        else if(valuesFor.equals("Jat"))
                            gaonDataCollection = myDbHelper.getJatData();
                        else if(valuesFor.equals("Occupation"))
                            gaonDataCollection = myDbHelper.getOccupationData();
                        myDbHelper.closeDatabase();
                    }
                } catch (SQLException ex) {
                    // The rethrown exception reaches the outer catch, where it is printed and
                    // stored for onPostExecute.
                    throw ex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                exception = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            completed = true;
            // On error the message is shown and the gaon dialog is never displayed.
            if (exception != null)
                activity.showErrorMessage(exception);
            else if (activity != null)
                activity.onGaonTaskCompleted(_response);
            // The progress dialog is dismissed after both the error and the success path.
            if (pDialogBox != null)
                pDialogBox.dismiss();
        }

        public void setActivity(SearchActivity activity) {
            this.activity = activity;
            if (completed)
                notifyKarykartaTaskCompleted();
        }

        private void notifyKarykartaTaskCompleted() {
        }
    }

    ProgressDialog pDialogBox;

    /**
     * Binds the loaded rows to the dialog's list and only then shows the dialog built by the gaon
     * filter click.
     */
    private void onGaonTaskCompleted(Object response) {
        if (gaonlv != null) {
            YadiBinder bnd = new YadiBinder(this, gaonDataCollection);
            gaonlv.setAdapter(bnd);
            Gdialog.show();
        }
    }

}
