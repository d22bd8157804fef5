/*
 * Runs a staged synchronisation with the server on a background AsyncTask. Five Volley POST
 * requests go out one after another, and each callback sets the shared counter completedReq to its
 * stage number (1 to 5) on success or failure. doInBackground yields in a loop until that number
 * appears before it starts the next stage. The stages record app status and machine mode, check
 * the surveyor, upload local rows if allowed, check master rights, then download queries from the
 * id returned by getMasterGuyID. The downloaded queries are applied through MyDbHelper, and
 * progress is saved in tbl_settings row _id=7.
 */
package com.cybelio.etech.bjp17;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
    /**
     * Filled from MyConstants just before each request is built and read back in that request's
     * getParams, so they hold the values of the most recent request.
     */
    private String iv;
    private String key;
    MyDbHelper mydb = null;
    /**
     * Set from the checkSurveyor.php answer in stage 2; decides whether stage 3 uploads anything.
     */
    boolean validSurveyour = false;
    /**
     * Only ever set to true, in stage 4; it lets updates reach tbl_voters.
     */
    boolean validMaster = false;
    boolean validApp = true;
    SharedPreferences pref;
    /**
     * Stage counter written by the response callbacks and polled by doInBackground on another
     * thread; volatile so the loop sees each write.
     */
    volatile int completedReq = 0;
    Context ctx;
    /**
     * frmID comes from getMasterGuyID in stage 4 and is sent as qid in stage 5; lastQid tracks the
     * id of the last applied query.
     */
    int frmID = 0,lastQid;
    /**
     * Decrypted stage 5 response split on "$$"; each entry is a '#'-separated record that must
     * have exactly 13 fields to be applied.
     */
    String[] queries;
    Activity activity;

    public AutoSynch(Context contxt) {
        ctx = contxt;
        mydb = new MyDbHelper(ctx);
    }

    /**
     * Replaced on every synchNow call, so it refers to the most recently started task.
     */
    private static getSynched backgroundTask;

    /**
     * The flag is set before the task starts and cleared again at the end of doInBackground and in
     * onPostExecute.
     */
    public void synchNow(){
        MyConstants.synchInProgress = true;
        backgroundTask = new getSynched(ctx);
        backgroundTask.execute();
    }
    /**
     * Stage 1, which sends only the app id. Its two checks are independent: for "Active", the
     * status becomes Active and isMachine true. For "Inactive", the status becomes Inactive, and
     * isMachine false, because "Inactive" ends in lowercase "active".
     */
    private void checkAppValidity() {
        final String app_url = MyConstants.serverUrl + "getstat.php";
        RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        StringRequest asr = new StringRequest(Request.Method.POST, app_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.startsWith("Inactive")) {
                        validApp = false;
                        markAppValidity("Inactive");
                    }else{
                        markAppValidity("Active");
                    }
                    // endsWith is case-sensitive, so only a response whose last six characters are
                    // exactly "Active" turns machine mode on.
                    if(response.endsWith("Active")){
                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putBoolean("isMachine", true).commit();
                        MyConstants.forMachine = true;
                    }else{
                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putBoolean("isMachine", false).commit();
                        MyConstants.forMachine = false;
                    }
                } catch (Exception e) {
                }
                // Set after the try block so that a failure while storing the result still
                // releases the waiting loop.
                completedReq = 1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completedReq = 1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                return params;
            }
        };
        queue.add(asr);
    }
    /**
     * Writes the status text into column vale of tbl_settings row _id=3; any exception is dropped
     * so the synch continues.
     */
    private void markAppValidity(String status){
        try {
            HashMap<String, String> newRow = new HashMap<String, String>();
            newRow.put("vale", status);
            mydb.updateRecord(newRow, "tbl_settings", "_id=3");
        }catch(Exception e){

        }
    }
    /**
     * Stores "1" or "0" in column vale of tbl_settings row _id=5.
     */
    private void markValidSurveyor(boolean valid){
        try {
            HashMap<String, String> newRow = new HashMap<String, String>();
            if(valid)
                newRow.put("vale", "1");
            else
                newRow.put("vale", "0");

            mydb.updateRecord(newRow, "tbl_settings", "_id=5");
        }catch(Exception e){

        }
    }
    /**
     * Stage 3. When getLocalSynch returns an empty string, no request is sent and the stage is
     * marked complete at once.
     */
    private void sendSynchData(){
        final String sitems = mydb.getLocalSynch();
        if(!sitems.equals("")) {
            final String submit_url = MyConstants.serverUrl + "saveSynch1.php";
            RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
            iv = MyConstants.getIv();
            key = MyConstants.getKey();
            StringRequest asr = new StringRequest(Request.Method.POST, submit_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        MCrypt mcrypt = new MCrypt();
                        String resp = new String(mcrypt.decrypt(response));
                        // The server lists the ids it stored after "Saved". For example, "Saved
                        // ,12,15," becomes ",12,15," after replace and trim, then "12,15" once one
                        // leading and one trailing comma are cut.
                        if (resp.startsWith("Saved")) {
                            String qid = resp.replace("Saved", "").trim();
                            if(qid.startsWith(","))
                                qid = qid.substring(1);
                            if(qid.endsWith(","))
                                qid = qid.substring(0,qid.length() - 1);
                            // Only the acknowledged ids are removed from tbl_sync2017, so any row
                            // not listed is sent again on the next synch.
                            mydb.deleteRecord("tbl_sync2017", "qid IN (" + qid + ")");
                        }
                    } catch (Exception e) {

                    }
                    completedReq = 3;

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    completedReq = 3;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appid", ctx.getString(R.string.app_id).trim());
                    params.put("imei", MyConstants.imeiNumber);
                    params.put("iv", iv);
                    params.put("key", key);
                    params.put("ques", sitems);
                    return params;
                }
            };
            queue.add(asr);
        } else
            completedReq = 3;
    }

    /**
     * Stage 5: asks for queries from id frm onward, with a 30-second timeout and Volley's default
     * retry count and backoff.
     */
    private void getRemoteData(final  int frm) {
        final String app_url = MyConstants.serverUrl + "getSynch.php";
        RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest asr = new StringRequest(Request.Method.POST, app_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // StringRequest decodes the body with the charset named in the response
                    // headers, or ISO-8859-1 when none is given. Turning the text back into those
                    // bytes and decoding them as UTF-8 recovers multi-byte characters.
                    String utf8String = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                    MCrypt mcrypt = new MCrypt();
                    String result = new String(mcrypt.decrypt(utf8String));
                    // On "Error", queries and lastQid keep their earlier values.
                    if (!result.equals("Error")) {
                        queries = result.split("\\$\\$");
                        // Starting lastQid at frm means that, if no query applies, the saved
                        // progress stays at the requested starting id.
                        lastQid = frm;
                    }
                } catch (Exception e) {

                }
                completedReq = 5;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completedReq = 5;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("qid", String.valueOf(frm));
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        asr.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(asr);
    }
    /**
     * Stage 2. The text after "User is allowed" is stored as the partids preference, so "User is
     * allowed 3,7" saves "3,7". Any other answer marks the surveyor invalid in row _id=5.
     */
    private void synchData() {
        final String check_url = MyConstants.serverUrl + "checkSurveyor.php";
        RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest asr = new StringRequest(Request.Method.POST, check_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MCrypt mcrypt = new MCrypt();
                    String resp = new String(mcrypt.decrypt(response));
                    if (resp.startsWith("User is allowed")) {
                        markValidSurveyor(true);
                        String Action = resp.replace("User is allowed","").trim();
                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putString("partids", Action).commit();
                        validSurveyour = true;
                    }else{
                        markValidSurveyor(false);
                        validSurveyour = false;
                    }
                } catch (Exception e) {
                }
                completedReq = 2;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completedReq = 2;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("imei", MyConstants.imeiNumber);
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        queue.add(asr);
    }
    /**
     * Stage 4. frmID is read from the database only on a successful response; after a network
     * error it keeps its earlier value, 0 on a new instance.
     */
    private void checkSynchMaster() {
        final String check_url = MyConstants.serverUrl + "checkMaster.php";
        RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest asr = new StringRequest(Request.Method.POST, check_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MCrypt mcrypt = new MCrypt();
                    String resp = new String(mcrypt.decrypt(response));
                    if (resp.startsWith("Master is allowed")) {
                        validMaster = true;
                    }
                    frmID = mydb.getMasterGuyID();
                } catch (Exception e) {
                }
                completedReq = 4;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completedReq = 4;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", ctx.getString(R.string.app_id).trim());
                params.put("imei", MyConstants.imeiNumber);
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        queue.add(asr);
    }

    private class getSynched extends AsyncTask<String,String,String> {
        /**
         * Set in onPostExecute so that setActivity can tell whether the task has already finished.
         */
        private boolean completed;
        private Object _response;
        private Context activity;

        public getSynched(Context activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The stages must run in this order: each request is queued only after the previous
         * callback has raised completedReq, and later stages read the flags and frmID set by
         * earlier ones.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                try {

                    checkAppValidity();
                    // Busy-waits without sleeping; the loop ends only when a callback stores a
                    // value of at least 1.
                    while (completedReq < 1) {
                        Thread.yield();
                    }
                    synchData();
                    while (completedReq < 2) {
                        Thread.yield();
                    }
                    if (validSurveyour) {
                        sendSynchData();
                    }else{
                        // An unverified surveyor uploads nothing, so stage 3 is marked done
                        // directly.
                        completedReq = 3;
                    }
                    while (completedReq < 3) {
                        Thread.yield();
                    }
                    checkSynchMaster();
                    while (completedReq < 4) {
                        Thread.yield();
                    }
                    getRemoteData(frmID);
                    while (completedReq < 5) {
                        Thread.yield();
                    }
                    // Record fields by index: 0 query id, 2 table, 3 and 4 '*'-separated column
                    // names and values, 5 to 7 voter base keys, 10 key column, 11 key value, 12
                    // "Update" or anything else for insert.
                    for (int i = 0; i < queries.length; i++) {
                        try {
                            String que = queries[i].trim();
                            String[] primitive = que.split("\\#");
                            if (primitive.length == 13) {
                                HashMap<String, String> newRow = new HashMap<String, String>();
                                String[] clumnName = primitive[3].trim().split("\\*");
                                String[] clumnValue = primitive[4].trim().split("\\*");
                                // When the name and value counts differ, nothing is written, but
                                // lastQid still moves to this query's id below.
                                if(clumnName.length == clumnValue.length) {
                                    for (int j = 0; j < clumnName.length; j++) {
                                        // A column with an empty name or a literal NULL value is
                                        // left out, so an update keeps its current value and an
                                        // insert gets the table default.
                                        if(clumnName[j].trim().equals("") || clumnValue[j].trim().equals("NULL")){
                                            continue;
                                        }
                                        if(clumnValue[j].trim().equals("")) {
                                            newRow.put(clumnName[j].trim(), "");
                                        }else{
                                            newRow.put(clumnName[j].trim(), clumnValue[j].trim());
                                        }

                                    }

                                    // Masters may update any table. For tbl_voters, the row is
                                    // matched by the key column when all three base keys are "0",
                                    // otherwise by baselaid, basepartid and baseserial.
                                    // Non-masters cannot update tbl_voters, but other tables are
                                    // still updated by key column.
                                    if (primitive[12].trim().equals("Update")) {
                                        if (validMaster) {
                                            if(primitive[2].trim().equals("tbl_voters")){
                                                if (primitive[5].trim().equals("0") && primitive[6].trim().equals("0") && primitive[7].trim().equals("0")) {
                                                    try {
                                                        // numeric keys are compared unquoted, anything else as a quoted string
                                                        Integer.parseInt(primitive[11].trim());
                                                        mydb.updateRecord(newRow, primitive[2].trim(), primitive[10].trim() + "=" + primitive[11].trim());
                                                    } catch (Exception e) {
                                                        mydb.updateRecord(newRow, primitive[2].trim(), primitive[10].trim() + "='" + primitive[11].trim()+"'");
                                                    }
                                                } else {
                                                    mydb.updateRecord(newRow, primitive[2].trim(), "baselaid=" + primitive[5].trim() + " AND basepartid=" + primitive[6].trim() + " AND baseserial=" + primitive[7].trim());
                                                }
                                            }else{
                                                mydb.updateRecord(newRow, primitive[2].trim(), primitive[10].trim() + "=" + primitive[11].trim());
                                            }

                                        } else {
                                            if(!primitive[2].trim().equals("tbl_voters"))
                                                mydb.updateRecord(newRow, primitive[2].trim(), primitive[10].trim() + "=" + primitive[11].trim());
                                        }

                                    } else {
                                        // Any action text other than "Update" inserts the row.
                                        mydb.insertRecord(newRow, primitive[2].trim());
                                    }
                                }
                                // A non-numeric id throws here, which ends the loop through the
                                // catch below.
                                int qid = Integer.parseInt(primitive[0].trim());
                                lastQid = qid;
                                newRow.clear();
                            }
                        } catch (Exception e) {
                            break; // the saved id stays before this query, so the next synch asks for it again
                        }
                            // Progress is written after every query, including skipped ones, so an
                            // interrupted run resumes from the last handled id.
                            HashMap<String, String> newRow = new HashMap<String, String>();
                            newRow.put("vale", String.valueOf(lastQid));
                            mydb.updateRecord(newRow, "tbl_settings", "_id=7");
                    }
                    MyConstants.synchInProgress = false;

                }catch (SQLException sqle){
                    throw sqle;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String msg) {
            completed=true;
            // Clearing the flag here as well covers runs where an exception skipped the reset
            // inside doInBackground.
            MyConstants.synchInProgress = false;
        }
        /**
         * Stores the given activity, and calls notifyActivityTaskCompleted at once if the task has
         * already finished.
         */
        public void setActivity(SynchronizeActivity synchronizeActivity) {
            this.activity=synchronizeActivity;
            if(completed){
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted() {


        }
    }
}
