/*
 * Registers a user with the server and signs them in, or goes straight to HomeActivity when an
 * earlier login response is stored. onCreate checks storage and network permissions first and runs
 * mySetUp only when they are already held or once the permission request returns. The button
 * validates the ward, names and mobile number, then registerUser posts the user as JSON. A "true"
 * result or a duplicate-entry error leads to checkLogin, which posts the mobile number, sets
 * MyConstants.loggedUser and saves the raw response under "usrLogged" for the next launch.
 */
package com.cybelio.etech.bjp18;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    EditText txtFname;
    EditText txtMname;
    EditText txtLname;
    EditText txtMobileNumber;
    EditText txtWard;
    Button btnActivate;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Mobile number that checkLogin sends; it is set from the stored login in mySetUp, or from the
     * new user before checkLogin runs.
     */
    String userName;
    Context ctx;
    /**
     * Request code for the permission prompt, matched again in onRequestPermissionsResult.
     */
    int PERMISSION_ALL=1;
    /**
     * INTERNET is a normal permission granted at install, so the runtime check only ever fails on
     * the two storage permissions.
     */
    public static String[] PERMISSIONS= {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.INTERNET};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx=this;
        // The views and the click handler are wired only in mySetUp, so until the permission
        // result arrives the screen does not react.
        if(!hasPermissions(ctx,PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }else {
            mySetUp();
        }


     }
    public void mySetUp()
    {
        txtFname = (EditText) findViewById(R.id.txt_fName);
        txtMname = (EditText) findViewById(R.id.txt_mName);
        txtLname = (EditText) findViewById(R.id.txt_lName);
        txtMobileNumber = (EditText) findViewById(R.id.txt_Username);
        txtWard = (EditText) findViewById(R.id.txtWard);
        btnActivate = (Button) findViewById(R.id.btn_Login);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty or non-numeric ward text throws NumberFormatException. That and the
                    // range check below both land in the catch, which shows the ward message; for
                    // "25" it is the range check that throws.
                    int wno = Integer.parseInt(txtWard.getText().toString().trim());
                    if (wno > 20 || wno < 1) {
                        throw new Exception("Invalid Ward");
                    }
                    // The middle name may be empty; the first and last names may not.
                    if (txtFname.getText().toString().trim().isEmpty() || txtLname.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please Enter First Name and Last Name and Ward Number", Toast.LENGTH_LONG).show();
                    } else {
                        // Only the length is checked: "98765" is rejected, while any ten or more
                        // characters pass.
                        if (txtMobileNumber.getText().toString().trim().length() < 10) {
                            Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                        } else {
                            user aUF = new user();
                            aUF.mobileNumber = txtMobileNumber.getText().toString().trim();
                            aUF.fname = txtFname.getText().toString().trim();
                            aUF.lname = txtLname.getText().toString().trim();
                            aUF.mname = txtMname.getText().toString().trim();
                            aUF.wardNo = wno;
                            aUF.status = "Active";
                            registerUser(aUF);

                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Ward No", Toast.LENGTH_LONG).show();
                }
            }

        });

        // The stored value is the whole checkLogin response: a myResults wrapper whose result
        // field is itself user JSON, so it is decoded twice.
        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        String result = pref.getString("usrLogged", "");
        if (!result.isEmpty()) {
            Gson _gson = new Gson();
            myResults tmpMyResult = _gson.fromJson(result, myResults.class);
            try {
                user u = _gson.fromJson(tmpMyResult.result, user.class);
                // An empty mobile number leaves the user on this screen; a null user or null
                // number throws, and the catch shows the error.
                if (!u.mobileNumber.isEmpty()) {
                    userName = u.mobileNumber;
                    MyConstants.loggedUser = u;
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(i);
                    // finish removes the login screen, so Back from home does not return here.
                    finish();
                }
            } catch (Exception E) {
                Toast.makeText(getApplicationContext(), "Error: " + E.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public  boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 permissions are granted at install, so this returns true there; it
        // also returns true for a null context or array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Setup runs for request code 1 without reading grantResults, so it goes ahead even if the
        // user denied the prompt.
        switch (requestCode) {
            case 1: {

                if (requestCode == PERMISSION_ALL) {
                    mySetUp();
                }
            }
        }
    }
    /**
     * Posts userName as form field mobileNumber; Volley delivers the reply on the main thread.
     */
    private void checkLogin() {
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = MyConstants.loginUrl + "Android/checkUser";

        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            myResults tmpMyResult = gson.fromJson(response, myResults.class);
                            // A reply without an exception and with a decoded mobile number saves
                            // the raw response for the auto-login in mySetUp and opens home; a
                            // reply flagged as an exception clears the stored login.
                            if (!tmpMyResult.isException) {
                                MyConstants.loggedUser = gson.fromJson(tmpMyResult.result, user.class);
                                if (MyConstants.loggedUser.mobileNumber != null) {
                                    pref.edit().putString("usrLogged", response).commit();
                                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                    startActivity(i);
                                    finish();
                                }

                            } else {
                                pref.edit().putString("usrLogged", "").commit();
                                Toast.makeText(getApplicationContext(), "Error: " + tmpMyResult.result, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception E) {
                            Toast.makeText(getApplicationContext(), E.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Dismissed on every reply path, including a parse failure caught above.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobileNumber", userName);
                return params;
            }

        };
        // 5000 ms timeout per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Sends the new user as JSON in form field newUser. A "true" result and a server error
     * containing "duplicate entry" both go on to checkLogin with the same mobile number. Any other
     * result without an exception only closes the dialog.
     */
    private void registerUser(final user newUser) {
        final Gson gson = new Gson();
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = MyConstants.loginUrl + "Android/newUser";

        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // checkLogin replaces progressDialog with its own dialog, so the
                        // registration dialog is kept here to be closed below without closing the
                        // login one.
                        ProgressDialog registerDialog = progressDialog;
                        try {

                            myResults tmpMyResult = gson.fromJson(response, myResults.class);
                            if (!tmpMyResult.isException) {
                                // equals compares the whole string, so only an exact "true" counts
                                // as success.
                                if (tmpMyResult.result.equals("true")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    userName = newUser.mobileNumber;
                                    checkLogin();
                                }

                            } else {
                                // An already registered mobile number proceeds straight to login
                                if (tmpMyResult.result.toLowerCase().contains("duplicate entry")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    userName = newUser.mobileNumber;
                                    checkLogin();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error: " + tmpMyResult.result, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception E) {
                            Toast.makeText(getApplicationContext(), E.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Closes the registration dialog on every path, including a parse failure
                        // and a result other than "true".
                        if (registerDialog != null) {
                            registerDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses whichever dialog the field holds when the failure arrives.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("newUser", gson.toJson(newUser));
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }
}
