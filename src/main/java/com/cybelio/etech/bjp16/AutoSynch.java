/*
 * Runs one server synchronization pass in the background and applies the server's change records
 * to the local database. The AsyncTask calls five Volley requests in a fixed order: app status,
 * surveyor check, upload of pending local records, master check, then download of change records.
 * Each request's success and error callbacks set completedReq to that step's number (1 to 5), and
 * the background thread sleeps in 50 ms steps until it gets there. The callbacks hand results to
 * the background loop through shared fields (validSurveyour, validMaster, frmID, queries,
 * lastQid). The id of the last applied record is saved in tbl_settings row _id=7 after each
 * record.
 */
package com.cybelio.etech.bjp16;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AutoSynch {
    /**
     * Helper for every local read and write; built once per instance in the constructor.
     */
    MyDbHelper mydb = null;
    Context ctx;
    Activity activity;
    SharedPreferences pref;
    private String key, iv;
    /**
     * Static, so it holds the task most recently started by any instance, not one per instance.
     */
    private static AutoSynch.getSynched backgroundTask;
    /**
     * validSurveyour and validMaster start false and are only set true by a successful server
     * reply in the current pass, so a failed request leaves them false.
     */
    boolean validSurveyour = false, validMaster = false, validApp = true;
    /**
     * Filled by getRemoteData with the downloaded records, split on "$$"; read by the loop in
     * doInBackground.
     */
    String[] queries;
    /**
     * Starts each download at the requested start id and moves forward as records are applied.
     */
    int lastQid;
    /**
     * Volatile because the Volley callbacks write these fields while the background thread polls
     * them. completedReq only grows from 1 to 5 within a pass, and each wait loop checks for its
     * own step with "<".
     */
    volatile int completedReq = 0, frmID = 0;

    public AutoSynch(Context parent) {
        ctx = parent;
        mydb = new MyDbHelper(ctx);
    }

    /**
     * Quotes an SQL identifier and doubles any embedded double quote, so my"col becomes "my""col".
     */
    private static String sqlName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Passes optionally signed integers through unquoted and quotes anything else as an SQL string
     * literal. For example "42" stays 42, "-7" stays -7, and ab'c becomes 'ab''c'.
     */
    private static String sqlValue(String value) {
        if (value.matches("-?\\d+")) {
            return value;
        }
        return DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * The flag is cleared again by the background task, at the end of doInBackground or in
     * onPostExecute.
     */
    public void synchNow() {
        MyConstants.synchInProgress = true;
        backgroundTask = new AutoSynch.getSynched(ctx);
        backgroundTask.execute();
    }

    //Check App Validity Info from Server
    private void checkAppValidity() {
        // First step: asks the server whether this app id is active and whether it runs in machine
        // mode.
        String url = MyConstants.serverUrl + "getstat.php";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Reads the reply in two ways: its start decides the stored active state, and
                    // its end decides machine mode. endsWith is case sensitive, so the reply
                    // "Inactive" does not end with "Active" and turns machine mode off.
                    if (response.startsWith("Inactive")) {
                        validApp = false;
                        markAppValidity("Inactive");
                    } else {
                        markAppValidity("Active");
                    }

                    if (response.endsWith("Active")) {

                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putBoolean("isMachine", true).commit();
                        MyConstants.forMachine = true;
                    } else {
                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putBoolean("isMachine", false).commit();
                        MyConstants.forMachine = false;
                    }
                } catch (Exception e) {
                }
                // Set after the try block, so a reply that fails to parse still releases the
                // background wait.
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
                // Volley calls this when it builds the POST body, so the values are read at send
                // time.
                String appid = ctx.getString(R.string.app_id);
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", appid.trim());
                return params;
            }
        };
        // Adding request to request queue
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjReq);

    }

    /**
     * Stores the status text in the vale column of settings row _id=3; any database error is
     * ignored.
     */
    private void markAppValidity(String msg) {
        try {
            HashMap<String, String> data = new HashMap();
            data.put("vale", msg);
            String where = "_id=3";
            mydb.updateRecord(data, "tbl_settings", where);
        } catch (Exception e) {
        }
    }


    /**
     * Stores the surveyor check as "1" or "0" in settings row _id=5; errors are ignored.
     */
    private void markValidSurveyor(boolean msg) {
        try {
            HashMap<String, String> data = new HashMap();
            if (msg) {
                data.put("vale", "1");
            } else {
                data.put("vale", "0");
            }
            String where = "_id=5";
            mydb.updateRecord(data, "tbl_settings", where);
        } catch (Exception e) {
        }
    }

    /**
     * Third step: uploads the pending local payload and then deletes the rows the server confirms.
     * An empty payload sends nothing and marks the step done at once.
     */
    private void sendSynchData() {
        final String oldata = mydb.getLocalSynch();
        if (!oldata.equals("")) {
            String url = MyConstants.serverUrl + "saveSynch1.php";
            // iv and key are instance fields that getParams reads later, and each request step
            // overwrites them. This is safe only because the steps run one after another.
            iv = MyConstants.getIv();
            key = MyConstants.getKey();
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        MCrypt mCrypt = new MCrypt();
                        String cresp = new String(mCrypt.decrypt(response));
                        // Turns a reply such as "Saved 3,5,7," into "3,5,7". Blank ids are
                        // skipped, and each id goes through sqlValue, which gives the condition
                        // qid IN (3,5,7) for deleting the uploaded rows from tbl_sync.
                        if (cresp.startsWith("Saved")) {
                            cresp = cresp.replace("Saved", "").trim();
                            if (cresp.startsWith(",")) {
                                cresp = cresp.substring(1);
                            }
                            if (cresp.endsWith(",")) {
                                cresp = cresp.substring(0, cresp.length() - 1);
                            }
                            StringBuilder ids = new StringBuilder();
                            for (String id : cresp.split(",")) {
                                String trimmedId = id.trim();
                                if (trimmedId.equals("")) {
                                    continue;
                                }
                                if (ids.length() > 0) {
                                    ids.append(",");
                                }
                                ids.append(sqlValue(trimmedId));
                            }
                            String where = "qid IN (" + ids + ")";
                            mydb.deleteRecord("tbl_sync", where);
                        }
                    } catch (Exception e) {
                    }
                    // Set on every path, including decrypt or delete failures, so the background
                    // loop always moves past step 3.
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
                    String appid = ctx.getString(R.string.app_id);
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appid", appid.trim());
                    params.put("imei", MyConstants.imeiNumber);
                    params.put("iv", iv);
                    params.put("key", key);
                    params.put("ques", oldata);
                    return params;
                }
            };
            // Adding request to request queue
            MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjReq);
        } else {
            completedReq = 3;
        }
    }

    /**
     * Fifth step: downloads the change records that follow startNum, which is the frmID read
     * during the master check.
     */
    private void getRemoteData(final int startNum) {
        String url = MyConstants.serverUrl + "getSynch.php";
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Re-encodes the text as ISO-8859-1 bytes and decodes them as UTF-8. When each
                    // byte was decoded as one char, this gets back the multi-byte UTF-8 characters
                    // before decryption.
                    String fres = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    MCrypt mCrypt = new MCrypt();

                    String cresp = new String(mCrypt.decrypt(fres));
                    if (!cresp.equals("Error")) {
                        // A reply of "Error" leaves queries unchanged. lastQid is reset to
                        // startNum so that, if nothing gets applied, the saved progress id stays
                        // where it was.
                        queries = cresp.split("\\$\\$");
                        lastQid = startNum;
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
                String appid = ctx.getString(R.string.app_id);
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", appid.trim());
                params.put("qid", String.valueOf(startNum));
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        // Waits up to 30000 ms per attempt instead of Volley's default timeout, and keeps the
        // default retry count and backoff.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjReq);
    }


    /**
     * Second step: checks this device's IMEI with the server. On success, the text after "User is
     * allowed" is stored as the partids preference, so "User is allowed 12,14" saves "12,14".
     */
    private void synchData() {
        String url = MyConstants.serverUrl + "checkSurveyor.php";
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MCrypt mCrypt = new MCrypt();
                    String cresp = new String(mCrypt.decrypt(response));
                    if (cresp.startsWith("User is allowed")) {
                        markValidSurveyor(true);
                        cresp = cresp.replace("User is allowed", "").trim();
                        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        pref.edit().putString("partids", cresp).commit();
                        validSurveyour = true;
                        // Every branch sets 2, so the background wait ends whether the check
                        // passes, fails or throws.
                        completedReq = 2;
                    } else {
                        markValidSurveyor(false);
                        validSurveyour = false;
                        completedReq = 2;
                    }
                } catch (Exception e) {
                    completedReq = 2;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completedReq = 2;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String appid = ctx.getString(R.string.app_id);
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", appid.trim());
                params.put("imei", MyConstants.imeiNumber);
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        // Adding request to request queue
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjReq);

    }

    /**
     * Fourth step: checks master status. frmID is read from the local database only when the reply
     * decrypts. If the request fails, frmID keeps its previous value, which is 0 on a new
     * instance.
     */
    private void checkSynchMaster() {
        String url = MyConstants.serverUrl + "checkMaster.php";
        iv = MyConstants.getIv();
        key = MyConstants.getKey();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MCrypt mCrypt = new MCrypt();
                    String cresp = new String(mCrypt.decrypt(response));
                    if (cresp.startsWith("Master is allowed")) {
                        validMaster = true;
                    }
                    // Read after the master check, whatever its result, so the download start
                    // point comes from local data and not from the server reply.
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
                String appid = ctx.getString(R.string.app_id);
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", appid.trim());
                params.put("imei", MyConstants.imeiNumber);
                params.put("iv", iv);
                params.put("key", key);
                return params;
            }
        };
        // Adding request to request queue
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjReq);
    }

    /**
     * Runs the whole pass off the UI thread. It starts each Volley request and waits for its step
     * number before moving to the next one.
     */
    private class getSynched extends AsyncTask<String, String, String> {

        private Context activity;
        private boolean completed;
        private Object _response;

        public getSynched(Context activity2) {
            this.activity = activity2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        /**
         * Step order matters: uploads depend on the surveyor result, and the download start id and
         * the voters-update permission depend on the master check.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                try {
                    checkAppValidity();

                    while (completedReq < 1) Thread.sleep(50);
                    //Now Check if this surveyor has valid imei number or not.
                    synchData();
                    while (completedReq < 2) Thread.sleep(50);
                    //All the data must be send to server
                    if (validSurveyour) {
                        sendSynchData();
                    } else {
                        // Skips the upload for an unrecognized surveyor but still advances the
                        // counter, so the next wait returns at once.
                        completedReq = 3;
                    }
                    while (completedReq < 3) Thread.sleep(50);
                    //Now check if Master Surveyor is valid
                    checkSynchMaster();
                    while (completedReq < 4) Thread.sleep(50);
                    getRemoteData(frmID);
                    while (completedReq < 5) Thread.sleep(50);

                    // Each record has 13 '#' fields: [0] record id, [2] table, [3] '*' field
                    // names, [4] '*' values, [5]-[7] base key values, [10] key column, [11] key
                    // value, [12] "Update" for an update, anything else for an insert. A record
                    // with any other field count is skipped, but the saved id is still written.
                    for (int a = 0; a < queries.length; a++) {
                        try {
                            String thisQuery = queries[a].trim();
                            String[] details = thisQuery.split("\\#");
                            if (details.length == 13) {
                                //Check It is Insert or Update Query
                                HashMap<String, String> newData = new HashMap<String, String>();


                                String[] fields = details[3].trim().split("\\*");
                                String[] values = details[4].trim().split("\\*");
                                // If the counts differ, nothing is written, but lastQid still
                                // moves past this record below.
                                if (fields.length == values.length) {
                                    for (int b = 0; b < fields.length; b++) {
                                        // Leaves out pairs with a blank field name or the literal
                                        // value NULL, so those columns keep their current local
                                        // value on update or their default on insert.
                                        if (!fields[b].trim().equals("") && !values[b].trim().equals("NULL")) {
                                            if (values[b].trim().equals("")) {
                                                newData.put(sqlName(fields[b].trim()), "");
                                            } else {
                                                newData.put(sqlName(fields[b].trim()), values[b].trim());
                                            }
                                        }
                                    }
                                    if (details[12].trim().equals("Update")) {
                                        //It is an Update Query
                                        //If User is Master then make all updates. Otherwise do not update voters table
                                        if (validMaster) {
                                            if (details[2].trim().equals("tbl_voters")) {
                                                // Base keys of 0, 0, 0 mean the row is matched by
                                                // its key column. The value goes in unquoted when it
                                                // parses as an int, and as a quoted string
                                                // otherwise.
                                                if (details[5].trim().equals("0") && details[6].trim().equals("0") && details[7].trim().equals("0")) {
                                                    try {
                                                        Integer x = Integer.parseInt(details[11].trim());
                                                        String wneedsql = "" + sqlName(details[10].trim()) + "=" + x;
                                                        mydb.updateRecord(newData, sqlName(details[2].trim()), wneedsql);
                                                    } catch (Exception e) {
                                                        String wneedsql = "" + sqlName(details[10].trim()) + "=" + DatabaseUtils.sqlEscapeString(details[11].trim());
                                                        mydb.updateRecord(newData, sqlName(details[2].trim()), wneedsql);
                                                    }
                                                } else {
                                                    // Any non-zero base key matches the voter row by the
                                                    // three base columns. For example, base values 4, 17
                                                    // and 230 match baselaid=4 AND basepartid=17 AND
                                                    // baseserial=230.
                                                    String wneedsql = "baselaid=" + sqlValue(details[5].trim()) + " AND basepartid=" + sqlValue(details[6].trim()) + " AND baseserial=" + sqlValue(details[7].trim()) + "";
                                                    mydb.updateRecord(newData, sqlName(details[2].trim()), wneedsql);
                                                }
                                            } else {
                                                String wneedsql = "" + sqlName(details[10].trim()) + "=" + sqlValue(details[11].trim());
                                                mydb.updateRecord(newData, sqlName(details[2].trim()), wneedsql);
                                            }
                                        } else {
                                            //If Table is Not Voters then Update
                                            if (!details[2].trim().equals("tbl_voters")) {
                                                String wneedsql = "" + sqlName(details[10].trim()) + "=" + sqlValue(details[11].trim());
                                                mydb.updateRecord(newData, sqlName(details[2].trim()), wneedsql);
                                            }

                                        }

                                    } else {
                                        //It is an Insert Query
                                        mydb.insertRecord(newData, sqlName(details[2].trim()));

                                    }
                                }
                                // Reached only after the write succeeds. A failing write or a
                                // non-numeric id throws first, so lastQid stays on the previous
                                // record.
                                lastQid = Integer.parseInt(details[0].trim());
                                newData.clear();
                            }
                        } catch (Exception e) {
                            break; // the saved id stays before this query, so the next synch asks for it again
                        }

                        //Remember the last processed query id
                        HashMap<String, String> tmp_data = new HashMap<String, String>();
                        // Written after every record, not once at the end, so an interrupted pass
                        // resumes after the last record applied.
                        tmp_data.put("vale", String.valueOf(lastQid));
                        String where1 = "_id=7";
                        mydb.updateRecord(tmp_data, "tbl_settings", where1);
                    }
                    MyConstants.synchInProgress = false;
                } catch (SQLException mSQLException) {
                    // Rethrown only to reach the outer catch, which prints the trace like any
                    // other exception. In that case synchInProgress is cleared by onPostExecute.
                    throw mSQLException;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Runs on the UI thread after doInBackground returns, including when it ended in an
            // exception, so the in-progress flag is always cleared here.
            completed = true;
            MyConstants.synchInProgress = false;
        }

        /**
         * Attaches a screen to the task. If the task has already finished,
         * notifyActivityTaskCompleted is called at once, so a screen attached late still gets the
         * completion call.
         */
        public void setActivity(SynchronizeActivity activity2) {
            this.activity = activity2;
            if (this.completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }
}
