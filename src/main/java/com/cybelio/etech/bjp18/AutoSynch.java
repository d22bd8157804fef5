/*
 * Synchronizes a local SQLite database with a server by running five Volley POST requests in a
 * fixed order on an AsyncTask worker thread. The worker starts each request, then spins until that
 * request's success or error callback raises the shared completedReq counter to the step's number.
 * Later steps therefore read flags, keys and ids that earlier callbacks have set. The steps check
 * app status, check the surveyor, upload pending local rows, check master permission, and then
 * fetch a batch of remote changes. The batch is applied row by row as inserts or updates, and the
 * last handled row id is written to tbl_settings.
 */
package com.cybelio.etech.bjp18;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AutoSynch {

    Context ctx;
    Activity activity;
    MyDbHelper mydb=null;
    SharedPreferences pref;
    /**
     * Static, so it holds only the most recently started task; each synchNow call replaces it.
     */
    private static getSynched backgroundTask;

    /**
     * Read fresh from MyConstants before each encrypted request, and read back inside getParams
     * when Volley builds the request body.
     */
    private String iv,key;
    /**
     * Filled only when the fetched response decrypts to something other than "Error"; each element
     * is one '#'-separated row.
     */
    String[] queries;

    /**
     * Set by request callbacks on the main thread and read by the worker only after the wait for
     * that step has ended.
     */
    boolean validSurveyour=false;
    boolean validMaster=false;
    boolean validApp=true;

    /**
     * Volatile so the polling worker sees writes made by callbacks on another thread. Callbacks
     * set it to 1 through 5 in step order, both on success and on error, so no step can stall the
     * sequence; this class never resets it.
     */
    volatile int completedReq=0;
    /**
     * Set to the requested start id when the batch arrives, then to field 0 of each row applied.
     */
    int  lastQid;
    /**
     * Set from mydb.getMasterGuyID() in the master-check callback and sent as the start id of the
     * fetch; it stays 0 if that callback never sets it.
     */
    int frmID=0;

    public AutoSynch(Context context) {
        ctx=context;
        mydb=new MyDbHelper(ctx);
    }
    /**
     * Raises the shared in-progress flag before the worker starts; onPostExecute lowers it again
     * when the run ends.
     */
    public void synchNow() {
        MyConstants.synchInProgress=true;
        backgroundTask=new getSynched(ctx);
        backgroundTask.execute();
    }

    /**
     * Worker that drives the five-step sequence. Volley delivers callbacks on the main thread, so
     * the worker can spin without blocking them.
     */
    private class getSynched extends AsyncTask<String, String, String> {
        private Context activity;
        private boolean completed;
        private Object _response;
        public getSynched(Context context) {
            this.activity = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                try {

                    // Each step waits until its request's callback has advanced completedReq.
                    checkAppValidity();

                    while(completedReq<1){
                        Thread.yield();
                    }


                    synchData();

                    while(completedReq<2){
                        Thread.yield();
                    }

                    // Without a valid surveyor the upload is skipped, and the counter is moved
                    // straight to 3 so the next wait passes.
                    if(validSurveyour) {
                        sendSynchData();
                    }else{
                        completedReq=3;
                    }

                    while(completedReq<3){
                        Thread.yield();
                    }

                    checkSynchMaster();
                    while(completedReq<4){
                        Thread.yield();
                    }



                    // frmID comes from step 4, so this call must follow the wait for completedReq
                    // to reach 4.
                    getRemoteData(frmID);
                    while(completedReq<5){
                        Thread.yield();
                    }

                    // Each query has 13 '#'-separated fields; fields 3 and 4 hold '*'-separated column names and values.
                    for(int i=0;i<queries.length;i++){
                        try {
                            // Java's split drops trailing empty fields, so a row whose last field
                            // is empty yields fewer than 13 parts. Such a row is skipped without
                            // moving lastQid.
                            String[] part=queries[i].trim().split("\\#");
                            if(part.length==13){
                                HashMap<String,String> items=new HashMap<>();

                                String[] cols=part[3].trim().split("\\*");
                                String[] colValues=part[4].trim().split("\\*");

                                // When the column and value counts differ, nothing is written for
                                // this row, but lastQid still advances to its id.
                                if(cols.length==colValues.length){
                                    for(int j=0;j<cols.length;j++) {
                                       // Blank column names and literal NULL values are left out
                                       // of the map, so those columns are untouched. Example: cols
                                       // "name*age" with values "Ann*NULL" gives {name=Ann}.
                                       if(cols[j].trim().equals("")|| (colValues[j].trim().equals("NULL"))){
                                            continue;
                                       }else{
                                           if(colValues[j].trim().equals("")){
                                               items.put(cols[j].trim(),"");
                                           }else{
                                               items.put(cols[j].trim(),colValues[j].trim());
                                           }

                                       }
                                    }

                                    // Any action text other than "Update" inserts the row.
                                    if(part[12].trim().equals("Update")){
                                        // Without master permission, updates to tbl_voters are
                                        // dropped, but updates to every other table still apply.
                                        if(validMaster) {
                                            if(part[2].trim().equals("tbl_voters")){
                                                // When fields 5, 6 and 7 are all "0", the row is
                                                // keyed by the column named in field 10 and the
                                                // value in field 11. Otherwise it is keyed by the
                                                // three base columns.
                                                if(part[5].trim().equals("0") && part[6].trim().equals("0") && part[7].trim().equals("0")){
                                                    try {
                                                        // The value is left unquoted when it parses as an
                                                        // int. Example: "42" gives name=42, while "AB12"
                                                        // fails to parse and becomes name='AB12' in the
                                                        // catch.
                                                        Integer.parseInt(part[11].trim());
                                                        mydb.updateRecord(items, part[2].trim(), sqlName(part[10].trim()) + "=" + part[11].trim());
                                                    }catch (Exception e){
                                                        mydb.updateRecord(items, part[2].trim(), sqlName(part[10].trim()) + "=" + DatabaseUtils.sqlEscapeString(part[11].trim()));
                                                    }
                                                }else
                                                {
                                                    // Example: fields 5 to 7 of "3", "12" and "X9" give
                                                    // baselaid=3 AND basepartid=12 AND baseserial='X9'.
                                                    mydb.updateRecord(items, part[2].trim(), "baselaid=" + sqlValue(part[5].trim())+" AND "+"basepartid="+sqlValue(part[6].trim())+" AND "+"baseserial="+sqlValue(part[7].trim()));
                                                }
                                            }else {
                                                mydb.updateRecord(items, part[2].trim(), sqlName(part[10].trim()) + "=" + sqlValue(part[11].trim()));
                                            }
                                        }else {
                                            if(!part[2].trim().equals("tbl_voters")) {
                                                mydb.updateRecord(items, part[2].trim(), sqlName(part[10].trim()) + "=" + sqlValue(part[11].trim()));
                                            }
                                        }
                                    }else {
                                        mydb.insertRecord(items,part[2].trim());
                                    }
                                }
                                // A non-numeric field 0 throws here, which ends the loop through
                                // the catch below.
                                lastQid=Integer.parseInt(part[0].trim());
                                items.clear();
                            }
                        }catch (Exception e){
                            break; // the saved id stays before this query, so the next synch asks for it again
                        }
                        // Runs after every row, including skipped ones, so row _id 7 always holds
                        // the id of the latest row handled.
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("vale", String.valueOf(lastQid));
                        mydb.updateRecord(item, "tbl_settings", "_id=" + 7);
                    }

                    MyConstants.synchInProgress = false;
                } catch (SQLException e) {
                    // Rethrown only to reach the outer catch, which treats it like any other
                    // failure.
                    throw e;
                }
            } catch (Exception x) {  x.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String date) {
            // Recorded so that setActivity can tell, when it is called, whether the run has
            // already finished.
            this.completed = true;
            MyConstants.synchInProgress = false;
        }
        /**
         * Swaps the stored context for the given activity. If the task has already finished, it
         * calls notifyActivityTaskCompleted at once.
         */
        public void setActivity(SynchronizeActivity activity) {
            this.activity = activity;
            if (this.completed) {
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Step 1: reports app status, stores it in settings row _id 3 and in the isMachine preference,
     * then sets the counter to 1.
     */
    private void checkAppValidity(){
        String urlPath=MyConstants.serverUrl+"getstat.php";
        RequestQueue queue= MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        StringRequest requestPkts=new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {@Override
                                                                                                                public void onResponse(String response) {
            try{
                // The prefix and suffix checks are independent. Example: the response "Inactive"
                // starts with "Inactive" and also ends with "Active", so validApp becomes false
                // while isMachine becomes true.
                if (response.startsWith("Inactive")) {
                    validApp = false;
                    markAppValidity("Inactive");
                }else{
                    markAppValidity("Active");
                }

                if(response.endsWith("Active")){
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    // commit writes synchronously, so the preference is stored before the counter
                    // releases the worker.
                    pref.edit().putBoolean("isMachine", true).commit();
                    MyConstants.forMachine=true;
                }else{
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    pref.edit().putBoolean("isMachine", false).commit();
                    MyConstants.forMachine=false;
                }

            }catch(Exception e) {}
            // Placed after the catch, so a failure while parsing the response still advances the
            // sequence.
            completedReq=1;
        }
                                                                                                            },new Response.ErrorListener() {@Override
                                                                                                                                            public void onErrorResponse(VolleyError error) {
            completedReq=1;
        }
                                                                                                            }) {@Override
                                                                                                                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", ctx.getString(R.string.app_id).trim());
            return params;
        }};
        queue.add(requestPkts);
    }

    /**
     * Wraps an identifier in double quotes and doubles any inner quote. Example: my"col becomes
     * "my""col".
     */
    private static String sqlName(String name){
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Values that parse as a long are returned unquoted, and all others are escaped and quoted.
     * Example: "12" stays 12, while "A-1" becomes 'A-1'.
     */
    private static String sqlValue(String value){
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return DatabaseUtils.sqlEscapeString(value);
        }
    }

    /**
     * Rebuilds a comma list from parsed longs, skipping blank entries. Example: " 3, ,07,12" gives
     * "3,7,12". A non-numeric entry throws NumberFormatException, and empty input gives an empty
     * string.
     */
    private static String numberList(String csv){
        StringBuilder sb = new StringBuilder();
        for (String s : csv.split(",")) {
            String t = s.trim();
            if (t.isEmpty()) {
                continue;
            }
            long n = Long.parseLong(t);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(n);
        }
        return sb.toString();
    }

    /**
     * Any database failure is swallowed, so the status write never interrupts the callback.
     */
    private void markAppValidity(String value){
        try {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("vale", value);
            mydb.updateRecord(item, "tbl_settings", "_id=" + 3);
        } catch (Exception e) {
        }
    }

    /**
     * Stores "1" or "0" in settings row _id 5, and any database failure is swallowed.
     */
    private void markValidSurveyor(boolean value){
        try {
            HashMap<String, String> item = new HashMap<String, String>();
            if(value){
                item.put("vale", "1");
            }else{
                item.put("vale", "0");
            }
            mydb.updateRecord(item, "tbl_settings", "_id=" + 5);
        } catch (Exception e) {
        }
    }

    /**
     * Step 3: uploads pending local rows and deletes those the server lists as saved.
     */
    private void sendSynchData(){
        final String localData=mydb.getLocalSynch();
        // With nothing pending, no request is sent and the counter is set to 3 directly.
        if(!localData.equals("")) {
            String urlPath = MyConstants.serverUrl + "saveSynch1.php";
            RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();

            iv=MyConstants.getIv();
            key=MyConstants.getKey();


            StringRequest requestPkts = new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        MCrypt mcrypt = new MCrypt();
                        String decrypt = new String(mcrypt.decrypt(response));
                        // Example: the decrypted text "Saved,4,5," is trimmed to "4,5" and deletes
                        // tbl_sync rows with qid IN (4,5). A failure anywhere in this block
                        // deletes nothing.
                        if (decrypt.startsWith("Saved")) {
                            String tobedeleted = decrypt.replace("Saved", "").trim();

                            if(tobedeleted.startsWith(",")){
                                tobedeleted = tobedeleted.substring(1);
                            }

                            if(tobedeleted.endsWith(",")){
                                tobedeleted = tobedeleted.substring(0, tobedeleted.length() - 1);
                            }


                            mydb.deleteRecord("tbl_sync", "qid IN (" + numberList(tobedeleted) + ")");
                        }


                    } catch (Exception e) {
                    }
                    // Set after the catch, so a failed decrypt or delete still releases the
                    // worker.
                    completedReq=3;
                }
            },new Response.ErrorListener() {@Override
                                            public void onErrorResponse(VolleyError error) {
                completedReq=3;
            }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appid", ctx.getString(R.string.app_id).trim());
                    params.put("imei", MyConstants.imeiNumber);
                    params.put("iv",iv);
                    params.put("key",key);
                    params.put("ques",localData);
                    return params;
                }
            };
            queue.add(requestPkts);
        }else{
            completedReq=3;
        }
    }

    /**
     * Step 5: fetches changes starting at frm. On success the batch lands in queries for the
     * worker to apply.
     */
    private void getRemoteData(final int frm){
        String urlPath=MyConstants.serverUrl+"getSynch.php";
        RequestQueue queue=MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();

        iv=MyConstants.getIv();
        key=MyConstants.getKey();

        StringRequest requestPkts=new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {@Override
        public void onResponse(String response) {
            try{
                // Reinterprets the string's Latin-1 characters as UTF-8 bytes, so multi-byte text
                // decoded as Latin-1 is restored before decryption.
                String utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                MCrypt mcrypt=new MCrypt();
                String decrypt=new String(mcrypt.decrypt(utf8));
                if(!decrypt.equals("Error")) {
                    queries = decrypt.split("\\$\\$");
                    // Resetting lastQid to the start id means that if no row applies, the value
                    // saved is still frm.
                    lastQid=frm;
                }
            }catch(Exception e) {}
            completedReq=5;
        }
        },new Response.ErrorListener() {@Override
        public void onErrorResponse(VolleyError error) {
            completedReq=5;

        }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("qid", String.valueOf(frm));
                params.put("iv",iv);
                params.put("key",key);
                return params;
            }
        };

        // Each attempt may take 30 seconds, and Volley's default retry count and backoff
        // multiplier still apply.
        requestPkts.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requestPkts);
    }

    /**
     * Step 2: checks the surveyor, stores the result in settings row _id 5, and saves the text
     * after the prefix as the "partids" preference.
     */
    private void synchData(){
        String urlPath=MyConstants.serverUrl+"checkSurveyor.php";
        RequestQueue queue= MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();

        iv=MyConstants.getIv();
        key=MyConstants.getKey();

        StringRequest requestPkts=new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {@Override
        public void onResponse(String response) {
            try{
                MCrypt mcrypt=new MCrypt();
                String decrypt=new String(mcrypt.decrypt(response));
                if(decrypt.startsWith("User is allowed")){
                    markValidSurveyor(true);
                    String www = decrypt.replace("User is allowed", "").trim();
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    pref.edit().putString("partids", www).commit();
                    validSurveyour = true;
                    completedReq=2;
                } else {
                    markValidSurveyor(false);
                    validSurveyour = false;
                    completedReq=2;
                }
            }catch(Exception e) {}
            // Covers the path where decryption or a preference write throws before either branch
            // sets the counter.
            completedReq=2;
        }
        },new Response.ErrorListener() {@Override
        public void onErrorResponse(VolleyError error) {
            completedReq=2;
        }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("imei",MyConstants.imeiNumber);
                params.put("iv",iv);
                params.put("key",key);
                return params;
            }
        };
        queue.add(requestPkts);
    }

    /**
     * Step 4: sets validMaster and reads the start id for the fetch from the local database.
     */
    private void checkSynchMaster(){
        String urlPath=MyConstants.serverUrl+"checkMaster.php";
        RequestQueue queue= MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();

        iv=MyConstants.getIv();
        key=MyConstants.getKey();


        StringRequest requestPkts=new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {@Override
        public void onResponse(String response) {
            try{
                MCrypt mcrypt=new MCrypt();
                String decrypt=new String(mcrypt.decrypt(response));

                if(decrypt.startsWith("Master is allowed")){
                    // This is the only place validMaster changes, and it is only ever set to true.
                    validMaster=true;
                }
                // Runs whatever the decrypted text says, but only when decryption succeeds. After
                // an error response, frmID keeps its earlier value.
                frmID=mydb.getMasterGuyID();
            }catch(Exception e) {

            }
            completedReq=4;
        }
        },new Response.ErrorListener() {@Override
        public void onErrorResponse(VolleyError error) {
            completedReq=4;
        }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("imei",MyConstants.imeiNumber);
                params.put("iv",iv);
                params.put("key",key);
                return params;
            }
        };
        queue.add(requestPkts);
    }

}
