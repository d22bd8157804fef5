/*
 * Registers a user from a form and keeps them logged in through a JSON string stored in the
 * default SharedPreferences. onCreate requests the storage and internet permissions if any are
 * missing; mySetUp, run directly or from the permission result, wires the form and opens
 * HomeActivity at once when a stored login exists. The button validates the ward, names and mobile
 * number, then registerUser posts the user as JSON to the newUser endpoint. On success, or on a
 * "duplicate entry" error, it calls checkLogin, which posts the mobile number to checkUser, stores
 * the raw response under "usrLogged" and opens HomeActivity. Both requests go through the Volley
 * queue from MySingleton.
 */
package com.cybelio.etech.bjp15;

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

import com.android.volley.AuthFailureError;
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
    EditText txtMobileNumber;
    EditText txtFname;
    EditText txtLname;
    EditText txtMname;
    EditText txtWard;
    /**
     * Mobile number sent by checkLogin; it must be set before that method is called.
     */
    String userName;
    Button btnActivate;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Request code that onRequestPermissionsResult matches before running setup.
     */
    int PERMISSION_ALL = 1;

    public static String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET};

    Context ctx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        // When any permission is missing, setup waits until onRequestPermissionsResult is called.
        if (!hasPermissions(ctx, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            mySetUp();
        }
    }

    public void mySetUp() {
        txtFname = (EditText) findViewById(R.id.txt_fName);
        txtMname = (EditText) findViewById(R.id.txt_mName);
        txtLname = (EditText) findViewById(R.id.txt_lName);
        txtMobileNumber = (EditText) findViewById(R.id.txt_Username);
        txtWard = (EditText) findViewById(R.id.txtWard);
        btnActivate = (Button) findViewById(R.id.btn_Login);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A blank or non-numeric ward makes parseInt throw and lands in the same catch
                    // as an out-of-range ward; only 1 to 20 pass, so "0" or "21" is rejected.
                    int tt = Integer.parseInt(txtWard.getText().toString().trim());
                    if (tt > 20 || tt < 1) {
                        throw new Exception("Invalid Ward");
                    } else {
                        // The middle name may be empty; only the first and last names are
                        // required.
                        if (txtFname.getText().toString().trim().isEmpty() || txtLname.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please Enter First Name and Last Name and Ward Number", Toast.LENGTH_LONG).show();
                        } else {
                            // Only a minimum length of 10 characters after trimming is checked, so
                            // longer or non-digit values pass.
                            if (txtMobileNumber.getText().toString().trim().length() < 10) {
                                Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                            } else {
                                user newUser = new user();
                                newUser.mobileNumber = txtMobileNumber.getText().toString().trim();
                                newUser.fname = txtFname.getText().toString().trim();
                                newUser.lname = txtLname.getText().toString().trim();
                                newUser.mname = txtMname.getText().toString().trim();
                                newUser.wardNo = tt;
                                newUser.status = "Active";
                                registerUser(newUser);
                            }
                        }
                    }
                } catch (Exception wex) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Ward No", Toast.LENGTH_LONG).show();
                }
            }
        });
        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // usrLogged holds the whole checkLogin response; its result field is itself JSON and is
        // decoded a second time into user, and an empty string means nothing is stored.
        String myLogged = pref.getString("usrLogged", "");
        if (!myLogged.isEmpty()) {
            Gson mygson = new Gson();
            myResults qRes = mygson.fromJson(myLogged, myResults.class);
            try {
                user usr = mygson.fromJson(qRes.result, user.class);
                // A stored user with an empty mobile number stays on this screen; a null one
                // throws, and the catch shows its message.
                if (!usr.mobileNumber.isEmpty()) {
                    userName = usr.mobileNumber;
                    MyConstants.loggedUser = usr;
                    Intent myI = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(myI);
                    finish();
                }
            } catch (Exception kex) {
                Toast.makeText(getApplicationContext(), "Error: " + kex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so this returns true; it also returns
        // true for a null context or a null array.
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
        // mySetUp runs for this request code whatever values grantResults holds.
        if (requestCode == PERMISSION_ALL) {
            mySetUp();
        }
    }

    /**
     * Posts userName as mobileNumber to checkUser and, on success, stores the raw response for the
     * automatic login in mySetUp.
     */
    private void checkLogin() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String loginUrl = MyConstants.loginUrl + "Android/checkUser";
        RequestQueue queue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson mygson = new Gson();
                    myResults qRes = mygson.fromJson(response, myResults.class);
                    // When isException is false, result is decoded as a user; the response is
                    // stored and HomeActivity opened only when that user has a non-null
                    // mobileNumber.
                    if (!qRes.isException) {
                        user usr = mygson.fromJson(qRes.result, user.class);
                        MyConstants.loggedUser = usr;
                        if (usr.mobileNumber != null) {
                            pref.edit().putString("usrLogged", response).commit();
                            Intent myI = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(myI);
                            finish();
                        }
                    } else {
                        // An error reported by the server clears the stored login, so the next
                        // mySetUp shows the form again.
                        pref.edit().putString("usrLogged", "").commit();
                        Toast.makeText(getApplicationContext(), "Error: " + qRes.result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();

            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobileNumber", userName);
                return params;
            }
        };
        // Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void registerUser(final user newUser) {
        final Gson gson = new Gson();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // regDialog keeps this call's dialog because checkLogin replaces the progressDialog field
        // with its own, so the dismissal at the end closes the registration dialog and not the
        // login one.
        final ProgressDialog regDialog = progressDialog;
        String regUsr = MyConstants.loginUrl + "Android/newUser";
        RequestQueue queue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, regUsr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    myResults qRes = gson.fromJson(response, myResults.class);
                    if (!qRes.isException) {
                        // Success is the literal string "true" in result; any other result without
                        // an exception only dismisses the dialog.
                        if (qRes.result.equals("true")) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            userName = newUser.mobileNumber;
                            checkLogin();
                        }
                    } else {
                        // A server error containing "duplicate entry", matched case-insensitively,
                        // is handled like success and goes on to checkLogin with the same mobile
                        // number.
                        if (qRes.result.toLowerCase().contains("duplicate entry")) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            userName = newUser.mobileNumber;
                            checkLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error: " + qRes.result, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (regDialog != null)
                    regDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error In Network Communication", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The whole user object is sent as one JSON string under the "newUser" parameter.
                params.put("newUser", gson.toJson(newUser));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

}
