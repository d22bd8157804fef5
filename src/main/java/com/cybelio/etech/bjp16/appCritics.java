/*
 * Asks the server for the app's status each time this receiver gets a broadcast, and stores the
 * answer. onReceive opens the database helper and starts a background task, which calls
 * checkAppValidity to queue a Volley POST and then waits on completedReq. The response listener
 * writes Active or Inactive into the settings table and sets the isMachine, AllowedPrinters and
 * FirstRun preferences along with matching MyConstants fields; the success and error listeners
 * both set completedReq to 1. ctx and mydb are shared with the listeners, so onReceive must assign
 * them before the request is sent.
 */
package com.cybelio.etech.bjp16;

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

public class appCritics  extends BroadcastReceiver {

    Context ctx;
    MyDbHelper mydb = null;
    private String key;
    private String iv;

    /**
     * Cleared only when the response starts with "Inactive"; nothing in this class sets it back to
     * true.
     */
    boolean validApp = true;
    private static getCriticsSynched backgroundTask;

    SharedPreferences pref;


    /**
     * Progress value written by the Volley listeners and polled by the background task.
     */
    int completedReq=0;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx=context;
        mydb = new MyDbHelper(context);



        // Static field, so each broadcast replaces the reference left by the previous one.
        backgroundTask = new getCriticsSynched(ctx);
        backgroundTask.execute();

    }


    private class getCriticsSynched extends AsyncTask<String, String, String> {
        private Context activity;
        private Object _response;
        private boolean completed;

        public getCriticsSynched(Context context) {
            activity = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                    try {

                        // Volley delivers responses on the main thread, so this background thread
                        // can spin without blocking delivery; either listener ends the first wait
                        // by setting completedReq.
                        checkAppValidity();
                        while(completedReq<1)Thread.yield();


                        while(completedReq<2)Thread.yield();

                    } catch (SQLException e) {
                        throw e;
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
        }

        public void setActivity(SynchronizeActivity context) {
            activity = context;

            if (completed) {

                notifyActivityTaskCompleted();

            }
        }

        private void notifyActivityTaskCompleted() {

        }
    }


    private void checkAppValidity(){

        String url = MyConstants.serverUrl+"getstat.php";

        StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String jSon) {
                try {
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    // The prefix decides validity: a body starting with "Inactive" stores Inactive
                    // and clears validApp, and anything else, including an empty body, stores
                    // Active.
                    if(jSon.startsWith("Inactive")){
                        validApp=false;
                        markAppValidity("Inactive");
                    }else{
                        markAppValidity("Active");
                    }
                    // The suffix is checked separately and case-sensitively, so "Inactive" does
                    // not end with "Active" and sets isMachine false, while a body ending in
                    // "Active" sets it true.
                    if(jSon.endsWith("Active")){
                        pref.edit().putBoolean("isMachine", true).apply();
                        MyConstants.forMachine = true;
                    }else{
                        pref.edit().putBoolean("isMachine", false).apply();
                        MyConstants.forMachine = false;
                    }
                    // Exactly three parts means two separators; the trimmed middle part becomes
                    // AllowedPrinters, e.g. "a##ETECH## 2 ##ETECH##b" gives 2, and forMachine is
                    // turned off again while the isMachine preference keeps the value written
                    // above.
                    String [] strArr = jSon.split("##ETECH##");
                    if(strArr.length==3){
                        pref.edit().putInt("AllowedPrinters", Integer.parseInt(strArr[1].trim())).apply();
                        MyConstants.forMachine = false;
                    }

                    // Runs last inside the try, so a failed integer parse above skips clearing the
                    // first-run flag and the device details are sent again on the next check.
                    if(MyConstants.firstRun){
                        pref.edit().putBoolean("FirstRun", false).apply();
                        MyConstants.firstRun = false;
                    }

                } catch (Exception je) {
                }

                // Sits outside the try, so the waiting task is released even when handling the
                // response throws.
                completedReq=1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                completedReq=1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("appid", ctx.getString(R.string.app_id).trim());

                // Device details are sent only on first run; after that the body holds just appid.
                if(MyConstants.firstRun) {
                    parameters.put("imei", MyConstants.imeiNumber);
                    parameters.put("mfg", Build.MANUFACTURER);

                    // machineType comes from a case-sensitive substring test on the manufacturer
                    // name.
                    if(Build.MANUFACTURER.contains("Sunmi")){
                        parameters.put("machineType", "Handula");
                    }else{
                        parameters.put("machineType", "Mobile");
                    }
                }
                return parameters;
            }
        };
        // Uses the shared queue from MySingleton with the application context, which outlives this
        // receiver.
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Stores the status text in the vale column of the tbl_settings row with _id 3 through
     * MyDbHelper; any exception is caught and ignored.
     */
    private void markAppValidity(String statString){
        try{
            HashMap<String, String> updateParams = new HashMap<String, String>();
            updateParams.put("vale", statString);

            mydb.updateRecord(updateParams, "tbl_settings", "_id=3");
        }catch(Exception ex){

        }
    }

}
