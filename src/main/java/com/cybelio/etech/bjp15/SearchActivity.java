/*
 * A search screen for voter records held in a local database. Edits to any filter field are
 * debounced through a Handler: 500 ms after the last change, a Runnable rebuilds the SQL condition
 * SearchWhere and starts a SearchVoters task. That task adds the fixed condition inWhr, reads one
 * page of up to 2000 rows, and either replaces or extends the shared results list before the
 * RecyclerView adapter is rebuilt. Scrolling near the end requests the next page until a short
 * page sets ListEnd. The nextForm extra decides what row clicks and the extra button open, and an
 * optional village dialog is filled by the getKaryakarta task.
 */
package com.cybelio.etech.bjp15;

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
     * inputAgeFrom and inputAgeTo are only looked up when agewise is set, so they stay null
     * otherwise; every use below is inside an agewise check.
     */
    EditText inputSearch, inputWard, inputSerial, inputPrevWard, inputPrevSerial, inputcardNum, inputAgeFrom, inputAgeTo;
    RecyclerView mRecyclerView;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Rows shown in the list, cast to voterData when printing. A first page replaces it, later
     * pages are appended to it, and each new adapter is built over it.
     */
    ArrayList results;
    private ProgressBar pDialog;
    /**
     * Set when a scroll-triggered page load starts and cleared in onTaskCompleted, so further
     * scroll events do not start another page load until the list has been rebuilt.
     */
    boolean flag_loading = false;
    /**
     * Set once a load returns no rows or fewer than 2000, which stops scroll paging; every filter
     * change clears it again.
     */
    boolean ListEnd = false;
    int totalItemCount = 0;
    int lastVisibleItem = 0;
    /**
     * Offset of the page being requested: 0 for a new search, then 2000, 4000 and so on as the
     * user scrolls.
     */
    int startIndex = 0;
    int scrollIndx = 0;
    LinearLayout ageLayout,gaonFilterLayout;
    SharedPreferences pref;
    /**
     * Static, so a running task outlives a recreated activity; onResume hands the new instance to
     * it through setActivity.
     */
    private  static SearchVoters backgroundTask;
    private static  getKaryakarta gbackgroundTask;
    /**
     * Number of rows still below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 1000;
    private Handler handler = new Handler();
    Button btnNewVoter;
    /**
     * Condition built by the runnable from the input fields only; the task joins inWhr onto it
     * itself.
     */
    String SearchWhere = "";
    int lastResultCount = 2000;
    /**
     * Fixed condition taken from the launching intent and the partids preference, ANDed onto every
     * query.
     */
    String inWhr = "";
    /**
     * Set from the nextForm extra; Survey, PRINT_REPORT or the default View decide the extra
     * button and where a row click leads.
     */
    String nextLocation = "View";
    boolean alphabetical = false, agewise = false;
    Context context;
    TextView filterGaon;
    ListView gaonlv;
    ProgressDialog pDialogBox;
    List<HashMap<String, String>> gaonDataCollection;
    Dialog   Gdialog=null;
    /**
     * Village id picked in the dialog; 0 means no village filter, because the runnable only adds
     * gid when it is above 0.
     */
    int gid=0;
    TextView txtCntrTotal=null;
    /**
     * Reads the launch mode, shows the optional filter rows, adds the partids condition, starts
     * the first load and attaches listeners that feed edits into the debounced runnable. Any
     * exception during this setup is shown as a toast rather than closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        try {
            context = this;
            alphabetical = false;
            agewise = false;
            startIndex = 0;
            ageLayout=(LinearLayout)findViewById(R.id.ageLayout);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                inWhr = extras.getString("InWhr", "");
                // ALPHABETICAL and AGEWISE are mode markers, not SQL, so they are removed from
                // inWhr and only set a flag; alphabetical is later passed to getAllVoters.
                if (inWhr.equals("ALPHABETICAL")) {
                    inWhr = "";
                    alphabetical = true;
                } else if (inWhr.equals("AGEWISE")) {
                    inWhr = "";
                    agewise = true;
                }
                nextLocation = extras.getString("nextForm", "View");
            }
            if (agewise) {
                ageLayout.setVisibility(View.VISIBLE);
                inputAgeFrom = (EditText) findViewById(R.id.inputageFrom);
                inputAgeTo = (EditText) findViewById(R.id.inputageTo);
            }
            else{
                ageLayout.setVisibility(View.GONE);
            }
            gaonFilterLayout=(LinearLayout)findViewById(R.id.gaonFilterLayout);
            if(MyConstants.useGaonFilter) {
                gaonFilterLayout.setVisibility(View.VISIBLE);
                filterGaon = (TextView) findViewById(R.id.filterGaon);
                filterGaon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each tap. Its list is filled and the dialog
                        // shown only after the task started by loadGaon finishes, in
                        // onGaonTaskCompleted.
                        Gdialog = new Dialog(context);
                        Gdialog.setContentView(R.layout.karykartadialog);
                        Gdialog.setTitle(getString(R.string.str_chooseGaon));
                        gaonlv = (ListView) Gdialog.findViewById(R.id.lstKaryakarta);
                        gaonlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextView tv = (TextView) view.findViewById(R.id.tvyadiNo);
                                // The row's number text is split on '/', and the trimmed part
                                // after the first slash becomes the village id; e.g. '12 / 45'
                                // gives gid 45. With no slash or a non-number, the exception is
                                // swallowed, gid and the label keep their old values, and the
                                // search below is still posted.
                                String[] gaon = tv.getText().toString().trim().split("/");
                                try {
                                    gid = Integer.parseInt(gaon[1].toString().trim());
                                    filterGaon.setText(((TextView)view.findViewById(R.id.tvYadiName)).getText());
                                    ListEnd = false;
                                    // Removing the pending runnable before posting it again means
                                    // a burst of changes runs the query once, 500 ms after the
                                    // last one.
                                    handler.removeCallbacks(runnable);
                                }
                                catch (Exception ex){}
                                handler.postDelayed(runnable, 500);
                                Gdialog.dismiss();
                            }
                        });
                        loadGaon();
                    }
                });
            }
            else{
                gaonFilterLayout.setVisibility(View.GONE);
            }
            btnNewVoter=(Button)findViewById(R.id.btnNewVoter);
            // Survey mode shows the button as a way to add a new voter; PRINT_REPORT relabels it
            // as print; every other mode hides it.
            if(nextLocation.equals("Survey")){
                btnNewVoter.setVisibility(View.VISIBLE);


            }
            else if(nextLocation.equals("PRINT_REPORT")){
                btnNewVoter.setText(R.string.print);
                btnNewVoter.setVisibility(View.VISIBLE);
            }
            else
                btnNewVoter.setVisibility(View.GONE);
            //sharedpreferences
            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            //load partids filter
            String partids = pref.getString("partids", "All");
            // A stored list other than All limits every query to those parts; e.g. partids '3,5'
            // with an empty inWhr gives 'psid IN (3,5)', and otherwise the clause is appended with
            // AND.
            if (!partids.equals("All")) {
                if (inWhr.isEmpty())
                    inWhr = "psid IN (" + partids + ")";
                else
                    inWhr += " AND psid IN (" + partids + ")";
            }
            txtCntrTotal=(TextView)findViewById(R.id.txttotalVoters);
            // The total counter starts hidden; onTaskCompleted sets its text, but nothing here
            // makes it visible.
            txtCntrTotal.setVisibility(View.GONE);
            inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputWard = (EditText) findViewById(R.id.inputWard);
            inputSerial = (EditText) findViewById(R.id.inputSerial);
            inputPrevWard = (EditText) findViewById(R.id.inputPrevWard);
            inputPrevSerial = (EditText) findViewById(R.id.inputPrevSerial);
            inputcardNum = (EditText) findViewById(R.id.inputcardNum);

            // Both ward fields are relabelled for the configured numbering scheme; any srHint
            // other than Boothwise, Prabhag or Ward falls back to part numbers.
            if (MyConstants.srHint.equals("Boothwise")) {
                inputWard.setHint(getString(R.string.boothNo));
                inputPrevWard.setHint(getString(R.string.PrevboothNo));
            } else {
                if (MyConstants.srHint.equals("Prabhag")) {
                    inputWard.setHint(getString(R.string.prabhagNo));
                    inputPrevWard.setHint(getString(R.string.PrevprabhagNo));

                } else {
                    if (MyConstants.srHint.equals("Ward")) {
                        inputWard.setHint(getString(R.string.wardNo));
                        inputPrevWard.setHint(getString(R.string.PrevwardNo));
                    } else {
                        inputWard.setHint(getString(R.string.partNo));
                        inputPrevWard.setHint(getString(R.string.PrevpartNo));
                    }
                }
            }
            // In assembly mode the previous-ward field is reused for the assembly id, which the
            // runnable matches against baselaid, and the previous-serial field is hidden and
            // skipped by the runnable.
            if (MyConstants.useAssembly) {
                inputPrevSerial.setVisibility(View.GONE);
                inputPrevWard.setHint(R.string.assembly);

            }
            pDialog = (ProgressBar) findViewById(R.id.progressBar1);

            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_searchName);
            if (mRecyclerView != null) {
                // use a linear layout manager
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                final DividerItemDecoration divider = new DividerItemDecoration(this,
                        LinearLayoutManager.VERTICAL);
                mRecyclerView.addItemDecoration(divider);
                results = new ArrayList();
                // The first load runs with an empty SearchWhere and startIndex 0, so the list
                // opens with the first page that matches inWhr alone.
                loadListViewData();
            }
            inputSerial.setHint(getResources().getString(R.string.serial_no));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Example: after the first page totalItemCount is 2000, so once the last
                    // visible row reaches position 1000, 2000 <= 1000 + 1000 holds and the page at
                    // offset 2000 is requested.
                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    // Remembered so onTaskCompleted can scroll back to it after the adapter is
                    // rebuilt with the appended page.
                    scrollIndx = mLayoutManager.findFirstVisibleItemPosition();

                    // load the next page of 2000 records when nearing the end of the list
                    if ((!flag_loading) && (totalItemCount <= (lastVisibleItem + visibleThreshold)) && (!ListEnd)) {
                        flag_loading = true;
                        // startIndex must be advanced before the task starts, because onPreExecute
                        // copies it into taskStart.
                        startIndex = startIndex + 2000;
                        loadListViewData();
                    }
                }
            });

            // Every text field uses the same debounce: clear ListEnd so paging can resume for the
            // new filter, drop any pending runnable, and post it again 500 ms later.
            inputSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter your list from your input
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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter your list from your input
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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


                public void onTextChanged(CharSequence s, int start, int before, int count) {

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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter your list from your input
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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter your list from your input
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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        ListEnd = false;
                        handler.removeCallbacks(runnable);
                    } catch (Exception ex) {
                    }
                    handler.postDelayed(runnable, 500);


                }
            });

            if (agewise) {
                inputAgeFrom.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }


                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The age range is only applied once both bounds are filled, so typing a
                        // single bound does not re-run the search.
                        if ((!((EditText) findViewById(R.id.inputageFrom)).getText().toString().trim().isEmpty()) &&
                                (!((EditText) findViewById(R.id.inputageTo)).getText().toString().isEmpty())) {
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

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }


                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if ((!((EditText) findViewById(R.id.inputageFrom)).getText().toString().trim().isEmpty()) &&
                                (!((EditText) findViewById(R.id.inputageTo)).getText().toString().isEmpty())) {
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
                public void onClick(View view) {
                    // Each loaded row becomes a line 'header [value]', and the joined text goes to
                    // PrintActivity along with a new VoterInfo whose _id is 0, serialized with
                    // Gson.
                    if(nextLocation.equals("PRINT_REPORT")){
                        String  stringMsg="";
                        if(nextLocation.equals("PRINT_REPORT")){
                            for (int i = 0; i < results.size(); i++)
                            {
                                voterData ovoter = (voterData) results.get(i);
                                stringMsg += ovoter.getHeaderText() + " [" + ovoter.getValueText() + "]\n";
                            }
                        }
                        Intent iPrint = new Intent(getApplicationContext(), PrintActivity.class);
                        VoterInfo info = new VoterInfo();
                        info._id=0;
                        iPrint.putExtra("VINFO", new Gson().toJson(info));
                        iPrint.putExtra("MSG",stringMsg.trim());
                            startActivity(iPrint);
                    }
                    else {
                        Intent i = new Intent(getApplicationContext(), NewVoterActivity.class);
                        startActivity(i);
                    }
                }
            });

            // Focus starts in the name field, the first condition the runnable reads.
            inputSearch.requestFocus();
        }
        catch (Exception ex) {
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Starts the Gaon form of the lookup task; the dialog created in the click listener is shown
     * when it finishes.
     */
    private void loadGaon() {
        gbackgroundTask= new getKaryakarta(this, "Gaon");
        gbackgroundTask.execute();}

    // builds the SQL filter from the search fields and reloads the list
    private Runnable runnable = new Runnable() {
        // Builds SearchWhere again on every run by ANDing one condition for each filled field in a
        // fixed order: name words, serial, ward, previous ward or assembly, previous serial, card,
        // age, then village. It then reloads from offset 0.
        public void run() {
            int j = 0;
            // With startIndex back at 0, onPostExecute replaces results instead of appending, and
            // scrollIndx 0 puts the new list at its top.
            startIndex = 0;
            scrollIndx = 0;
            SearchWhere = "";
            String str = "";


            if (!(((EditText) findViewById(R.id.inputSearch)).getText().toString().trim().isEmpty())) {
                // The name is lowercased and respelled by cleanNames before matching, so 'Meena'
                // searches for 'mina'. Each space-separated word must prefix-match the first,
                // middle or surname column; e.g. 'ram patil' gives two OR groups joined by AND.
                // Two spaces in a row produce an empty word whose pattern is just '%'.
                str = cleanNames(((EditText) findViewById(R.id.inputSearch)).getText().toString().toLowerCase().trim());
                // Quotes are doubled before splitting, so a name like d'souza stays inside its SQL
                // string literal as d''souza.
                String[] words = str.replace("'", "''").split(" ");
                for (j = 0; j < words.length; j++) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "(ename LIKE '" + words[j].trim() + "%' OR emname LIKE '" + words[j].trim() + "%' OR esurname LIKE '" + words[j].trim() + "%')";
                    } else {
                        SearchWhere += " AND (ename LIKE '" + words[j].trim() + "%' OR emname LIKE '" + words[j].trim() + "%' OR esurname LIKE '" + words[j].trim() + "%')";

                    }
                }
            }
            // Serial, ward, previous-ward and previous-serial values go through sqlValue, so a
            // numeric entry is compared as a number and anything else as a quoted string.
            if (!(((EditText) findViewById(R.id.inputSerial)).getText().toString().trim().isEmpty())) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "voterno=" + sqlValue(((EditText) findViewById(R.id.inputSerial)).getText().toString());
                } else
                    SearchWhere += " AND voterno=" + sqlValue(((EditText) findViewById(R.id.inputSerial)).getText().toString());

            }
            if (!(((EditText) findViewById(R.id.inputWard)).getText().toString().trim().isEmpty())) {
                if (SearchWhere.isEmpty()) {
                    SearchWhere = "psid=" + sqlValue(((EditText) findViewById(R.id.inputWard)).getText().toString());
                } else
                    SearchWhere += " AND psid=" + sqlValue(((EditText) findViewById(R.id.inputWard)).getText().toString());
            }
            if (!(((EditText) findViewById(R.id.inputPrevWard)).getText().toString().trim().isEmpty())) {
                if (MyConstants.useAssembly) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "baselaid=" + sqlValue(((EditText) findViewById(R.id.inputPrevWard)).getText().toString());
                    } else
                        SearchWhere += " AND baselaid=" + sqlValue(((EditText) findViewById(R.id.inputPrevWard)).getText().toString());
                }
                else {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "previousward=" + sqlValue(((EditText) findViewById(R.id.inputPrevWard)).getText().toString());
                    } else
                        SearchWhere += " AND previousward=" + sqlValue(((EditText) findViewById(R.id.inputPrevWard)).getText().toString());
                }
            }
            if (!MyConstants.useAssembly) {
                if (!(((EditText) findViewById(R.id.inputPrevSerial)).getText().toString().trim().isEmpty())) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "previousserial=" + sqlValue(((EditText) findViewById(R.id.inputPrevSerial)).getText().toString());
                    } else
                        SearchWhere += " AND previousserial=" + sqlValue(((EditText) findViewById(R.id.inputPrevSerial)).getText().toString());
                }
            }
            if (!(((EditText) findViewById(R.id.inputcardNum)).getText().toString().trim().isEmpty())) {
                if (SearchWhere.isEmpty()) {
                    // The card number can match anywhere in vcard; e.g. '123' matches any card
                    // value that contains 123.
                    SearchWhere = "vcard LIKE '%" + ((EditText) findViewById(R.id.inputcardNum)).getText().toString().trim().replace("'", "''") + "%'";
                } else
                    SearchWhere += " AND vcard LIKE '%" + ((EditText) findViewById(R.id.inputcardNum)).getText().toString().trim().replace("'", "''") + "%'";

            }
            if (agewise) {
                if ((!((EditText) findViewById(R.id.inputageFrom)).getText().toString().trim().isEmpty()) &&
                        (!((EditText) findViewById(R.id.inputageTo)).getText().toString().isEmpty())) {
                    if (SearchWhere.isEmpty()) {
                        // Both bounds are inclusive: From 18 and To 25 give 'age>=18 AND age<=25'.
                        SearchWhere = "age>=" + sqlValue(((EditText) findViewById(R.id.inputageFrom)).getText().toString()) +
                                " AND age<=" + sqlValue(((EditText) findViewById(R.id.inputageTo)).getText().toString());

                    } else
                        SearchWhere += " AND age>=" + sqlValue(((EditText) findViewById(R.id.inputageFrom)).getText().toString()) +
                                " AND age<=" + sqlValue(((EditText) findViewById(R.id.inputageTo)).getText().toString());

                }
            }
            // The village condition is added only when the filter is enabled and a village has
            // been picked; gid 0 leaves it out.
            if (MyConstants.useGaonFilter) {
                if(gid>0) {
                    if (SearchWhere.isEmpty()) {
                        SearchWhere = "gid=" + gid;
                    } else
                        SearchWhere += " AND gid=" + gid;
                }
            }
            // A new task is started even if an earlier one is still running; the static
            // backgroundTask then refers to the newest one.
            loadListViewData();


        }
    };

    // numbers are written as they are, anything else as a quoted SQL literal
    private String sqlValue(String value) {
        // Trimmed first, so ' 12 ' is returned as 12. Examples: '12' and '-3.5' pass the pattern,
        // while '.5' and '12a' do not; '12a' gives '12a' quoted, and o'k gives 'o''k'.
        String v = value.trim();
        if (v.matches("-?\\d+(\\.\\d+)?")) {
            return v;
        }
        return "'" + v.replace("'", "''") + "'";
    }

    /**
     * The replacements run in this order, so each one sees the output of the ones before it: 'x'
     * becomes 'ksh' before 'shaik' is checked, and 'oo' and 'ee' shrink to 'u' and 'i'. Example:
     * 'shaikh' becomes 'shekh', and 'woo' becomes 'voo', then 'vu'. The caller lowercases first,
     * so only lowercase text arrives here.
     */
    private String cleanNames(String str) {
        str = str.replace("w", "v");
        str = str.replace("x", "ksh");
        str = str.replace("shaik", "shek");
        str = str.replace("oo", "u");
        str = str.replace("ee", "i");
        return str;
    }

    /**
     * A new task object is built each time because an AsyncTask can run only once; the filter and
     * offset it uses are read from SearchWhere and startIndex when it starts.
     */
    private void loadListViewData() {

        backgroundTask= new SearchVoters(this);
        backgroundTask.execute();
    }


    /**
     * Hides the progress bar while the screen is away; onResume shows it again if the task is
     * still running.
     */
    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        if(pDialog!=null)
            pDialog.setVisibility(View.INVISIBLE);


    }
    /**
     * Reattaches a still-running search task to this instance so its result reaches the current
     * screen, and registers row clicks on the current adapter again.
     */
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first

        if(backgroundTask!=null) {
            if (backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (pDialog != null)
                    pDialog.setVisibility(View.VISIBLE);
                backgroundTask.setActivity(this);

            }
        }
        if(mAdapter!=null) {
            mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    onVoterClick(position, v);
                }

            });
        }


    }




    /**
     * Loads one page of voters off the main thread. onPreExecute copies SearchWhere and startIndex
     * so edits made while it runs do not change its query, doInBackground adds inWhr and calls
     * getAllVoters, and onPostExecute merges the page into results and rebuilds the list.
     */
    private class SearchVoters extends AsyncTask<String, String, String> {
        private SearchActivity activity;
        private boolean completed;
        Exception exception=null;
        private Object _response;
        /**
         * Copies taken on the main thread in onPreExecute and read by the background thread.
         */
        private String taskWhere = "";
        private int taskStart = 0;
        /**
         * Page returned by getAllVoters, passed from doInBackground to onPostExecute; it stays
         * null if the query threw.
         */
        private ArrayList loaded = null;

        public SearchVoters(SearchActivity a) {
            this.activity = a;
        }



        @Override
        protected void onPreExecute() {
            taskWhere = SearchWhere;
            taskStart = startIndex;
            pDialog.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        /**
         * Joins the copied filter with inWhr; e.g. taskWhere 'voterno=12' and inWhr 'psid IN
         * (3,5)' give 'voterno=12 AND psid IN (3,5)', while an empty taskWhere leaves inWhr alone.
         * Exceptions are stored in exception for onPostExecute instead of being thrown.
         */
        @Override
        protected String doInBackground(String... params) {
            MyDbHelper helper = null;

            try {
                String where = taskWhere;
                if (!inWhr.equals("")) {
                    if (where.trim().equals("")) {
                        where = inWhr;
                    } else
                        where = where.trim() + " AND " + inWhr;
                }


                helper = new MyDbHelper(this.activity);


                loaded = helper.getAllVoters(taskStart, where, alphabetical);



            }
            catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String votersid) {
            completed = true;

            // On failure only a toast is shown; results and ListEnd keep their previous state, yet
            // the list is still rebuilt below.
            if (exception != null) {
                activity.showErrorMessage(exception);
            } else {
                ArrayList allVoters = loaded;
                // Fewer than 2000 rows means this was the last page; e.g. a page of 850 rows stops
                // scroll paging.
                if(allVoters==null)
                    ListEnd = true;
                else if(allVoters.size()<2000)
                    ListEnd = true;

                // Pages after the first are appended; a first page replaces results outright, and
                // a null first page empties the list.
                if(taskStart>0)
                {
                    if(allVoters!=null) {
                        results.addAll(allVoters);
                    }
                }
                else {
                    if (allVoters!=null)
                    {
                        lastResultCount = allVoters.size();

                        results = allVoters;

                    }
                    else {
                        results.clear();
                    }
                }
            }
            // onTaskCompleted runs after errors too, which is also where flag_loading is cleared.
            if (activity != null) {
                activity.onTaskCompleted(this._response);
            }
            if(pDialog!=null)
                pDialog.setVisibility(View.INVISIBLE);

        }

        /**
         * Points later callbacks at the given activity; onResume calls this while the task runs so
         * onPostExecute reports to the current instance.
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

    /**
     * Builds a new adapter over the whole results list each time, so appended pages appear through
     * a fresh adapter rather than a change notice. It also clears flag_loading so scrolling can
     * request the next page, and sets the counter text from MyConstants.voterCntr.
     */
    private void onTaskCompleted(Object response) {
        if (results != null)
        {
            txtCntrTotal.setText("Total Voters: "+MyConstants.voterCntr);
            mRecyclerView.scrollToPosition(scrollIndx);

            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            flag_loading=false;
            if(mAdapter!=null) {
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
     * Passes the text of the row's textInfoObject view as the VINFO extra; Survey mode opens
     * VoterDetailsActivity, and every other mode opens ViewVoterActivity.
     */
    private void onVoterClick( int position, View v) {
        if((nextLocation.equals("Survey")) ){

            Intent showVoter = new Intent(getApplicationContext(), VoterDetailsActivity.class);
            showVoter.putExtra("VINFO",((TextView)v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(showVoter);

        } else {
            Intent showVoter = new Intent(getApplicationContext(), ViewVoterActivity.class);
            showVoter.putExtra("VINFO",((TextView)v.findViewById(R.id.textInfoObject)).getText().toString());
            startActivity(showVoter);
        }
    }

    private void showErrorMessage(Exception exception) {
        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }
     /**
      * Loads one lookup list for the choice dialog in the background while a non-cancelable
      * progress dialog covers the screen. valuesFor picks the query, Gaon, Jat or Occupation, and
      * any other value leaves gaonDataCollection unchanged. This activity only starts the Gaon
      * form.
      */
     private class getKaryakarta extends AsyncTask<String, String, String> {
        private SearchActivity activity;
        private boolean completed;
        private Object _response;
        private String valuesFor="";
        private Exception exception=null;
        public getKaryakarta(SearchActivity a,String vfor) {
            this.activity = a;
            this.valuesFor=vfor;
        }

        @Override
        protected void onPreExecute() {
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
                MyDbHelper dbHelper= new MyDbHelper(this.activity);
                try {
                    // The query runs only when the dialog list exists; loadGaon is called only
                    // after gaonlv has been set in the click listener.
                    if (gaonlv != null) {
                        dbHelper.openDataBase();
                        if(valuesFor.equals("Gaon"))
                            gaonDataCollection = dbHelper.getVillageData(true);
                        else if(valuesFor.equals("Jat"))
                            gaonDataCollection = dbHelper.getJatData();
                        else if(valuesFor.equals("Occupation"))
                            gaonDataCollection = dbHelper.getOccupationData();
                        dbHelper.closeDatabase();
                    }
                } catch (SQLException sqle) {
                    // Rethrown to the outer catch, which stores it for onPostExecute.
                    throw sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                exception = ex;

            }



            return null;
        }

        @Override
        protected void onPostExecute(String firstName) {
            completed = true;

            // An error only shows a toast, so the village dialog is never shown for that tap; the
            // progress dialog is dismissed either way.
            if (exception != null) {
                activity.showErrorMessage(exception);
            } else if (activity != null) {
                activity.onGaonTaskCompleted(this._response);
            }
            if (pDialogBox != null) {
                pDialogBox.dismiss();
            }
        }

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
     * Binds the loaded rows to the dialog list with YadiBinder and only then shows the dialog
     * created in the village click listener.
     */
    private void onGaonTaskCompleted(Object response) {
        if(gaonlv!=null) {
            YadiBinder adapter = new YadiBinder(this, gaonDataCollection);
            gaonlv.setAdapter(adapter);
            Gdialog.show();
        }
    }



}
