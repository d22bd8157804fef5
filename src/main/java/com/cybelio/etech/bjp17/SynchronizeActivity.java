/*
 * Runs a five-step sync with a server when the screen opens: an app status check, a surveyor
 * check, an upload of the local sync payload, a master check, and a download of remote SQL
 * statements that are then applied to the local database. Each step is a Volley POST. Its success
 * and error callbacks set the shared volatile counter completedReq to that step's number. The
 * background task starts each request and yields in a loop until the counter reaches that number,
 * so the steps run in order. Results pass between steps through fields: validSurveyour gates the
 * upload, frmID from the master check sets where the download starts, and queries and lastQid feed
 * applyRemoteSync.
 */
package com.cybelio.etech.bjp17;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SynchronizeActivity extends AppCompatActivity {
    Context ctx;
    Activity activity;
    MyDbHelper mydb = null;
    /**
     * validApp starts true and is set false only when the status reply begins with "Inactive".
     * validSurveyour and validMaster are set by the surveyor and master callbacks and read later
     * in doInBackground.
     */
    boolean validSurveyour=false,validMaster=false,validApp=true;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    /**
     * Step counter written by the Volley callbacks on the main thread and read by the background
     * task's wait loops. volatile makes each write visible to those loops. It runs from 0 to 5,
     * and each callback writes its own step number.
     */
    volatile int completedReq=0;

    private getSynched backgroundTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx=this;
        activity=this;
        mydb=new MyDbHelper(ctx);
        completedReq=0;
        // Every request that identifies the device sends imeiNumber. When it is blank the sync is
        // not started and only a toast is shown.
        if (MyConstants.imeiNumber.trim().isEmpty()){
            Toast.makeText(getApplicationContext(),"Please restart Application and Allow Read Phone State Permission to use This feature",Toast.LENGTH_SHORT).show();
        }
        else {
            backgroundTask = new getSynched(this);
            backgroundTask.execute();
        }
    }

    /**
     * Runs the step sequence off the main thread. _response stays null unless doInBackground
     * reaches its end without an exception, and onTaskCompleted turns that into the success or the
     * failure dialog.
     */
    private class getSynched extends AsyncTask<String, String, String> {
        private SynchronizeActivity activity;
        private Object _response;
        private boolean completed;

        public getSynched(SynchronizeActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SynchronizeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the steps run. onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                new MyDbHelper(activity);
                try {

                    // The request is only queued here and its callback runs later on the main
                    // thread. The yield loop below holds the task until that callback sets the
                    // counter to 1.
                    checkAppValidity();
                    while (completedReq < 1) {
                        Thread.yield();
                    }
                    synchData();
                    while (completedReq < 2) {
                        Thread.yield();
                    }

                    // When the surveyor is not valid the upload is skipped and the counter is
                    // moved straight to 3, so the next wait loop passes at once.
                    if (validSurveyour) {
                        sendSynchData();
                    } else {
                        completedReq = 3;
                    }
                    while (completedReq < 3) {
                        Thread.yield();
                    }

                    checkSynchMaster();
                    while (completedReq < 4) {
                        Thread.yield();
                    }

                    // frmID is whatever the master-check callback stored. If that callback failed,
                    // frmID keeps its previous value, starting at 0.
                    getRemoteData(frmID);
                    while (completedReq < 5) {
                        Thread.yield();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Getting data from Remote Server Please wait", Toast.LENGTH_LONG).show();
                        }
                    });
                    // If the download failed or the server answered "Error", queries was never
                    // set. Any exception from here on is caught by the outer handler, so _response
                    // stays null and the failure dialog appears.
                    String sqls[] = queries;
                    // Math.max keeps the stored position from moving backwards. For example, if
                    // the download was requested from qid 150 and applyRemoteSync returns 120, 150
                    // is kept and written to tbl_settings row _id=7 as the next start point.
                    lastQid = Math.max(lastQid, mydb.applyRemoteSync(sqls, validMaster));
                    HashMap<String, String> hmp = new HashMap<>();
                    hmp.put("vale", String.valueOf(lastQid));
                    mydb.updateRecord(hmp, "tbl_settings", "_id=7");
                    // A batch of fewer than 1500 statements is reported as the last one. With 1500
                    // or more, the user is told to sync again for the rest.
                    if (queries.length < 1500) {
                        SynchronizeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Database is upto date now", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        SynchronizeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Records syched successfully. You might need to sync again to get remaining updates", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Reached only when no exception was thrown above; a non-null value selects
                    // the success dialog.
                    _response = Boolean.TRUE;
                } catch (SQLException ex) {
                    throw ex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Records completion so that setActivity can notify an activity attached after the
            // task finished.
            completed = true;
            if (null != activity) {
                activity.onTaskCompleted(_response);
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Swaps the activity that onPostExecute reports to, and calls notifyActivityTaskCompleted
         * right away if the task has already completed.
         */
        public void setActivity(SynchronizeActivity the_Activity) {
            activity = the_Activity;
            if (completed) {
                this.notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Step 1 posts the app id. A reply that starts with "Inactive" stores "Inactive" in
     * tbl_settings row _id=3, and any other reply stores "Active". Separately, a reply ending in
     * "Active" sets the isMachine preference and MyConstants.forMachine to true. For example,
     * "Active" gives Active and true, while "Inactive" gives Inactive and false, because its
     * lowercase "active" does not match.
     */
    private void checkAppValidity() {
        String checkServer = MyConstants.serverUrl + "getmstat.php";
        RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, checkServer,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.startsWith("Inactive")) {
                                validApp=false;
                                markAppValidity("Inactive");
                            } else {
                                markAppValidity("Active");
                            }
                            if (response.endsWith("Active")){
                                pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                                pref.edit().putBoolean("isMachine", true).commit();
                                MyConstants.forMachine=true;
                            }
                            else{
                                pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                                pref.edit().putBoolean("isMachine", false).commit();
                                MyConstants.forMachine=false;
                            }

                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Set after the try block so that step 1 completes even when handling the
                        // reply threw.
                        completedReq=1;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
                        completedReq=1;
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                parms.put("appid", getString(R.string.app_id).trim());
                return parms;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Writes the status string to tbl_settings row _id=3. Any exception is ignored, so a failed
     * write never keeps the calling callback from advancing the counter.
     */
    private void markAppValidity(String a) {
        try {
            HashMap<String, String> hmp = new HashMap<>();
            hmp.put("vale", a);
            mydb.updateRecord(hmp, "tbl_settings", "_id=3");
        }
        catch(Exception ex){}
    }

    /**
     * Stores "1" or "0" in tbl_settings row _id=5, ignoring exceptions the same way as
     * markAppValidity.
     */
    private void markValidSurveyor(boolean a) {
        try {
            HashMap<String, String> hmp = new HashMap<>();
            if (a)
                hmp.put("vale", "1");
            else
                hmp.put("vale", "0");
            mydb.updateRecord(hmp, "tbl_settings", "_id=5");
        }
        catch(Exception ex){}
    }

    /**
     * Step 3 uploads the string from getLocalSynch. An empty string means nothing to send, so the
     * counter goes straight to 3 without a request.
     */
    private void sendSynchData() {
        final String sql = mydb.getLocalSynch();
        if (!sql.equals("")) {
            String checkServer = MyConstants.serverUrl + "saveSynch2017.php";
            RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
            // iv and key are fields because getParams reads them later, when Volley builds the
            // request body. The request methods all reuse these fields, which holds only because
            // the steps run one at a time.
            iv = MyConstants.getIv();
            key = MyConstants.getKey();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, checkServer,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MCrypt mcrypt = new MCrypt();
                                String temp = new String(mcrypt.decrypt(response));
                                // The decrypted reply is "Saved" followed by a comma-separated
                                // list of qids. For example, "Saved ,12,15," trims to ",12,15,",
                                // the leading and trailing commas are stripped to give "12,15",
                                // and rows with qid IN (12,15) are deleted from tbl_sync2017. Any
                                // other reply leaves the local rows in place.
                                if (temp.startsWith("Saved")) {
                                    temp = temp.replace("Saved", "").trim();
                                    if (temp.startsWith(","))
                                        temp = temp.substring(1);
                                    if (temp.endsWith(","))
                                        temp = temp.substring(0, temp.length() - 1);
                                    String where = "qid IN (" + temp + ")";
                                    mydb.deleteRecord("tbl_sync2017", where);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Outside the try block so that a failed decrypt or delete still
                            // completes step 3.
                            completedReq = 3;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
                            completedReq = 3;
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parms = new HashMap<>();
                    parms.put("appid", getString(R.string.app_id).trim());
                    parms.put("imei", MyConstants.imeiNumber);
                    parms.put("iv", iv);
                    parms.put("key", key);
                    parms.put("ques", sql);
                    return parms;
                }
            };
            requestQueue.add(stringRequest);
        }
        else
            completedReq=3;
    }

    /**
     * queries holds the statements from the last successful download. lastQid is the qid that
     * download was requested from, and is later raised to applyRemoteSync's result if that is
     * larger.
     */
    String[] queries;
    int lastQid;
    private String iv,key;
    /**
     * Start id for the download, set from mydb.getMasterGuyID() in the master-check callback.
     */
    int frmID=0;
    private void getRemoteData(final int qid) {
        String checkServer = MyConstants.serverUrl+"getSynch2017.php";
        RequestQueue requestQueue= MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        iv=MyConstants.getIv();
        key=MyConstants.getKey();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, checkServer,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Each char below 256 becomes one byte, and those bytes are read again
                            // as UTF-8. A body that Volley decoded as Latin-1 is thereby
                            // re-decoded as UTF-8 before decryption.
                            byte[] encryptedData = response.getBytes("ISO-8859-1");
                            String temp = new String(encryptedData, "UTF-8");
                            MCrypt mcrypt = new MCrypt();
                            temp=new String(mcrypt.decrypt(temp));
                            if (!temp.equals("Error")) {
                                // "$" is a regex anchor, so both are escaped to split on the
                                // literal "$$". For example, "A$$B$$C" gives three statements.
                                queries=temp.split("\\$\\$");
                                // Set only on a usable reply, so a failed download leaves the
                                // previous lastQid.
                                lastQid=qid;
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        completedReq=5;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
                        completedReq=5;
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> parms=new HashMap<>();
                parms.put("appid", getString(R.string.app_id).trim());
                parms.put("qid",String.valueOf(qid));
                parms.put("iv",iv);
                parms.put("key",key);
                return parms;
            }
        };
        // Gives this download a 30-second timeout with Volley's default retry count and backoff.
        // The other requests keep the default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Step 2 checks the surveyor by device id. A decrypted reply starting with "User is allowed"
     * marks the surveyor valid and saves the trimmed remainder as the "partids" preference. For
     * example, "User is allowed 4,7" stores "4,7". Any other reply marks the surveyor invalid,
     * which skips the upload.
     */
    private void synchData() {
        String checkServer = MyConstants.serverUrl+"checkSurveyor.php";
        RequestQueue requestQueue= MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        iv=MyConstants.getIv();
        key=MyConstants.getKey();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, checkServer,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String temp;
                            MCrypt mcrypt = new MCrypt();
                            temp=new String(mcrypt.decrypt(response));
                            if (temp.startsWith("User is allowed")) {
                                markValidSurveyor(true);
                                temp=temp.replace("User is allowed","").trim();
                                pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                                pref.edit().putString("partids", temp).commit();
                                validSurveyour=true;
                                completedReq=2;
                            }
                            else {
                                markValidSurveyor(false);
                                validSurveyour=false;
                                completedReq=2;
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Repeated after the try block so that step 2 completes even when
                        // decryption throws before either branch sets it.
                        completedReq=2;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
                        completedReq=2;
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> parms=new HashMap<>();
                parms.put("appid", getString(R.string.app_id).trim());
                parms.put("imei",MyConstants.imeiNumber);
                parms.put("iv",iv);
                parms.put("key",key);
                return parms;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Step 4 sets validMaster only when the reply starts with "Master is allowed", and never
     * resets it to false. frmID is read from the local database whatever the reply says, unless
     * decryption threw first.
     */
    private void checkSynchMaster() {
        String checkServer = MyConstants.serverUrl+"checkMaster.php";
        RequestQueue requestQueue= MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        iv=MyConstants.getIv();
        key=MyConstants.getKey();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, checkServer,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MCrypt mcrypt = new MCrypt();
                            String temp=new String(mcrypt.decrypt(response));
                            if (temp.startsWith("Master is allowed")) {
                                validMaster=true;
                            }
                            frmID=mydb.getMasterGuyID();
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        completedReq=4;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
                        completedReq=4;
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> parms=new HashMap<>();
                parms.put("appid", getString(R.string.app_id).trim());
                parms.put("imei",MyConstants.imeiNumber);
                parms.put("iv",iv);
                parms.put("key",key);
                return parms;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Shows a success dialog for a non-null result and a failure dialog otherwise. It runs on the
     * main thread from onPostExecute.
     */
    private void onTaskCompleted(Object _response) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        if (_response != null) {
            alert.setTitle("Synch Completed");
            alert.setMessage("Synchronization Completed Successfully");
        } else {
            alert.setTitle("Synch Failed");
            alert.setMessage("Synchronization could not be completed. Please try again");
        }
        alert.setPositiveButton("OK", null);
        alert.show();
    }


}
