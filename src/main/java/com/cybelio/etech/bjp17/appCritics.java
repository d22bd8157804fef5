/*
 * Broadcast receiver that checks the app's activation status with the server and stores the
 * outcome. onReceive starts an AsyncTask whose background step queues a Volley POST and then
 * busy-waits until one of the request's listeners sets completedReq to 1. The success listener
 * parses the reply into shared preferences, MyConstants flags and a settings row through
 * markAppValidity. The error listener only releases the wait.
 */
package com.cybelio.etech.bjp17;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class appCritics extends BroadcastReceiver{

    Context ctx;
    SharedPreferences pref;
    private static getCriticsSynched backgroundTask;
    MyDbHelper mydb = null;

    boolean validApp = true;
    /**
     * Written by the Volley listeners and read in the background loop, so volatile lets the loop
     * see the change; it starts at 0 and is never reset on this instance.
     */
    volatile int completedReq=0;
    private String iv;
    private String key;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        mydb = new MyDbHelper(ctx);
        backgroundTask = new appCritics.getCriticsSynched(ctx);
        backgroundTask.execute();
    }

    private class getCriticsSynched extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;

        private Context activity;
        public getCriticsSynched(Context activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {

                    checkAppValidity();

                    // Yields rather than sleeps while waiting; both the success and error paths
                    // set the flag, so any delivered outcome ends the wait.
                    while (completedReq < 1)
                        Thread.yield();
                }  catch (SQLException sqlEx) {
                    throw sqlEx;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            completed = true;
        }

        private void notifyActivityTaskCompleted() {

        }

        public void setActivity(SynchronizeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }

        }

    }

    private void checkAppValidity(){
        final String url = MyConstants.serverUrl + "getstat.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    // Case-sensitive prefix check; a bare "Inactive" reply does not end with
                    // "Active", so it also stores isMachine false below.
                    if (response.startsWith("Inactive")) {
                        validApp = false;
                        markAppValidity("Inactive");
                    } else {
                        markAppValidity("Active");
                    }

                    if(response.endsWith("Active")) {
                        pref.edit().putBoolean("isMachine", true).apply();
                        MyConstants.forMachine = true;
                    } else {
                        pref.edit().putBoolean("isMachine", false).apply();
                        MyConstants.forMachine = false;
                    }

                    // Example: "Active##ETECH##2##ETECH##x" splits into three parts and stores
                    // AllowedPrinters 2. This runs after the isMachine step, so it leaves
                    // forMachine false even though isMachine was just stored true. A non-numeric
                    // middle part throws and skips the first-run update.
                    String[] values = response.split("##ETECH##");
                    if(values.length == 3){
                        pref.edit().putInt("AllowedPrinters", Integer.parseInt(values[1].trim())).apply();
                        MyConstants.forMachine = false;
                    }

                    // Cleared only after a reply is parsed this far, so a failed request sends the
                    // first-run details again next time.
                    if(MyConstants.firstRun){
                        pref.edit().putBoolean("FirstRun", false).apply();
                        MyConstants.firstRun = false;
                    }
                }catch (Exception ex){

                }
                // Outside the try, so the background wait ends even when parsing throws.
                completedReq = 1;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completedReq = 1;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Parameters are built when the request is sent, before any reply, so on a first
                // run the device details below go out in the same request whose success then
                // clears firstRun.
                params.put("appid", ctx.getString(R.string.app_id).trim());

                if(MyConstants.firstRun){
                    params.put("imei", MyConstants.imeiNumber);
                    params.put("mfg", android.os.Build.MANUFACTURER);
                    // A case-sensitive substring test on the manufacturer string selects
                    // "Handula"; all other devices report "Mobile".
                    if(android.os.Build.MANUFACTURER.contains("Sunmi")){
                        params.put("machineType", "Handula");
                    }else {
                        params.put("machineType", "Mobile");
                    }
                }

                return params;
            }
        };

        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    private void markAppValidity(String Status){
        try{
            HashMap<String, String> values = new HashMap<>();
            values.put("vale", Status);
            // Passes the status under key "vale" for the tbl_settings row with _id 3; any database
            // error is swallowed, so the listener's remaining steps still run.
            mydb.updateRecord(values,"tbl_settings","_id=3");
        }catch (Exception ex){

        }
    }
}
