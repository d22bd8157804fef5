/*
 * On each broadcast, checks the app's status with a server and stores what the reply says.
 * onReceive opens the database helper and starts a background task. That task queues a Volley POST
 * to serverUrl plus "getstat.php", then spins until the reply or error listener sets completedReq.
 * The reply text decides the "Inactive"/"Active" value written to tbl_settings row _id=3, the
 * isMachine preference and MyConstants.forMachine, and an optional AllowedPrinters count; handling
 * the reply also clears the first-run flag. While firstRun is set, the request also carries device
 * identifiers.
 */
package com.cybelio.etech.bjp18;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class appCritics extends BroadcastReceiver {
    private String key;
    private String iv;
    private static getCriticsSynched backgroundTask;
    Context ctx;
    MyDbHelper mydb = null;
    boolean validApp = true;
    /**
     * Set to 1 by either Volley listener on the main thread; the background task waits on it.
     */
    int completedReq = 0;
    SharedPreferences pref;
    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        mydb = new MyDbHelper(ctx);

        // Static, so each broadcast replaces the reference held from the previous one.
        backgroundTask =new getCriticsSynched(ctx);
        backgroundTask.execute();

    }
    private void checkAppValidity() {
        String url= MyConstants.serverUrl + "getstat.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

                    // Prefix and suffix are tested separately and case-sensitively. A reply of
                    // "Active" is marked Active with isMachine true. "Inactive" is marked Inactive
                    // with isMachine false, since it ends in lowercase "active". Any other text is
                    // marked Active with isMachine false.
                    if(response.startsWith("Inactive")){
                        validApp = false;
                        markAppValidity("Inactive");
                    }else {
                        markAppValidity("Active");
                    }
                    if(response.endsWith("Active")){
                        pref.edit().putBoolean("isMachine", true).apply();
                        MyConstants.forMachine=true;
                    }else {
                        pref.edit().putBoolean("isMachine", false).apply();
                        MyConstants.forMachine=false;
                    }
                    // A reply such as "x##ETECH##5##ETECH##y" splits into three parts, which
                    // stores 5 as AllowedPrinters and turns forMachine back off. A non-numeric
                    // middle part throws into the catch below, which also skips clearing firstRun.
                    String splitted[]=response.split("##ETECH##");
                    if(splitted.length == 3) {
                        pref.edit().putInt("AllowedPrinters", Integer.parseInt(splitted[1].trim()))
                                .apply();
                        MyConstants.forMachine = false;
                    }
                    // Cleared only after a reply is handled, so device details go out on every
                    // check until one succeeds.
                    if(MyConstants.firstRun){
                        pref.edit().putBoolean("FirstRun", false)
                                .apply();
                        MyConstants.firstRun = false;
                    }


                } catch (Exception e) {
                }
                // Set after the try block, so even a reply that failed to parse releases the
                // waiting task.
                completedReq = 1;

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error also releases the waiting task and leaves the stored
                // status unchanged.
                completedReq = 1;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the status url
                Map<String, String> params = new HashMap<String, String>();
                // The app id is always sent. imei, manufacturer and a machine type are added only
                // while firstRun is set, with "Handula" chosen when Build.MANUFACTURER contains
                // the checked text.
                params.put("appid", ctx.getString(R.string.app_id).trim());
                if(MyConstants.firstRun){
                    params.put("imei",MyConstants.imeiNumber);
                    params.put("mfg", Build.MANUFACTURER);
                    if(Build.MANUFACTURER.contains("Sunmi")){
                        params.put("machineType","Handula");
                    }else {
                        params.put("machineType","Mobile");
                    }
                }
                return params;
            }

        };
        // Only queues the request and returns; the listeners run later on the main thread.
        MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(strReq);
    }
    private void markAppValidity(String val){
        try{
            HashMap<String, String> insertValues;
            insertValues = new HashMap<String, String>();
            insertValues.put("vale",val);
            // Writes the status into the vale column of the tbl_settings row with _id 3 and
            // ignores any failure; it relies on mydb, which onReceive creates.
            mydb.updateRecord(insertValues, "tbl_settings", "_id=3");
        }catch (Exception e){}
    }

    private class getCriticsSynched extends AsyncTask<String, String, String> {

        private boolean completed;
        private Object _response;
        private Context activity;

        public getCriticsSynched(Context context) {
            activity = (Context) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            try {

                try {
                    // Called from the background thread, where it only queues the request.
                    checkAppValidity();

                    // Busy-waits with Thread.yield until a listener sets completedReq to 1.
                    while(completedReq < 1){
                        Thread.yield();
                    }
                    while(completedReq < 2){
                        Thread.yield();
                    }
                } catch (SQLException e) {
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Set the value of Task as COMPLETED.
            completed = true;

        }

        public void setActivity(SynchronizeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {

        }

    }
}
