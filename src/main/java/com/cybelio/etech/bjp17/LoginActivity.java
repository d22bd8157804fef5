/*
 * Registers the user with a remote service and keeps the login in the default SharedPreferences so
 * later launches skip the form. onCreate requests storage and internet permissions, and mySetUp
 * runs once they are already granted or once the permission result arrives; it wires the activate
 * button and, if a stored login exists, restores it into MyConstants.loggedUser and opens
 * HomeActivity. The button validates the form and posts the user as JSON to newUser; a "true"
 * result or a duplicate-entry error both lead to checkLogin, which posts the mobile number to
 * checkUser and stores the raw response on success. Both requests go through the Volley queue from
 * MySingleton, whose listeners run on the main thread.
 */
package com.cybelio.etech.bjp17;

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
    EditText txtMobileNumber, txtFname, txtLname, txtMname, txtWard;
    Button btnActivate;
    Context ctx;
    /**
     * Request code that onRequestPermissionsResult matches before calling mySetUp.
     */
    int PERMISSION_ALL = 1;
    /**
     * INTERNET is a normal permission granted at install, so only the two storage permissions can
     * make hasPermissions return false.
     */
    public static String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET
    };
    /**
     * Shared by both requests; each request method replaces it with a new dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Read by checkLogin's getParams when the request body is built, so it must be set before
     * checkLogin is called.
     */
    String userName;
    /**
     * Assigned in mySetUp; checkLogin writes through it and is only reachable from the button that
     * mySetUp wires, so it is set by then.
     */
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        // Below API 23 hasPermissions always returns true, so mySetUp runs at once.
        if (!hasPermissions(ctx, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }else{
            mySetUp();
        }
    }
    public void mySetUp(){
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
                    // Non-numeric or empty text throws NumberFormatException, which the catch
                    // below reports as an invalid ward.
                    int wardNo =  Integer.parseInt(txtWard.getText().toString().trim());
                    // Wards 1 to 20 are accepted; 0 or 21 throws and reaches the same catch.
                    if(wardNo > 20 || wardNo < 1){
                        throw new Exception("Invalid Ward");
                    }
                    // First and last name are required; the middle name may be empty.
                    if(txtFname.getText().toString().trim().isEmpty() || txtLname.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Please Enter First Name and Last Name and Ward Number", Toast.LENGTH_LONG).show();
                    }else{
                        // Only the trimmed length is checked, so any text of 10 or more characters
                        // passes, e.g. "12345678901".
                        if(txtMobileNumber.getText().toString().trim().length()<10){
                            Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                        }else{
                            user newUser = new user();
                            newUser.mobileNumber= txtMobileNumber.getText().toString().trim();
                            newUser.fname= txtFname.getText().toString().trim();
                            newUser.lname= txtLname.getText().toString().trim();
                            newUser.mname= txtMname.getText().toString().trim();
                            newUser.wardNo = wardNo;
                            newUser.status = "Active";
                            registerUser(newUser);
                        }
                    }
                }catch (Exception e){
                    // Every exception raised in this handler ends here with the ward message, not
                    // only a bad ward number.
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Ward No", Toast.LENGTH_LONG).show();
                }
            }
        });

        pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // The stored value is the whole checkUser response, so it is parsed twice: first as
        // myResults, then its result string as a user.
        String loginResult = pref.getString("usrLogged", "");
        if(!loginResult.isEmpty()){
            Gson gson = new Gson();
            myResults results = gson.fromJson(loginResult, myResults.class);
                try {
                    user currLoggedUser = gson.fromJson(results.result, user.class);
                    // An empty mobileNumber leaves the form open; a null one throws and shows the
                    // error toast.
                    if(!currLoggedUser.mobileNumber.isEmpty()){
                        userName = currLoggedUser.mobileNumber;
                        MyConstants.loggedUser = currLoggedUser;
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        // finish() removes this screen so Back from HomeActivity does not return
                        // to the form.
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error: "+ e.getMessage(), Toast.LENGTH_SHORT).show();

                }
        }
    }
    public boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted; a null context or array counts as
        // granted.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // mySetUp runs whatever the grant results are, so a refusal still shows the form.
        if (requestCode == PERMISSION_ALL) {
            mySetUp();
        }
    }
    private void checkLogin(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = MyConstants.loginUrl + "Android/checkUser";
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    myResults results = gson.fromJson(response, myResults.class);
                    if(results.isException){
                        // A server-side exception clears the stored login, so the next launch
                        // shows the form again.
                        pref.edit().putString("usrLogged", "").commit();
                        Toast.makeText(getApplicationContext(), "Error: "+ results.result, Toast.LENGTH_SHORT).show();
                    }else{
                        user currLoggedUser = gson.fromJson(results.result, user.class);
                        // loggedUser is set before the mobileNumber check, so it holds the parsed
                        // user even when navigation does not happen.
                        MyConstants.loggedUser = currLoggedUser;
                        if(currLoggedUser.mobileNumber!=null){
                            pref.edit().putString("usrLogged", response).commit();
                            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();

                }
                // Reached after success, an error result or a caught exception; on success
                // finish() has already been requested.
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
                Map<String, String> params = new HashMap<>();
                params.put("mobileNumber", userName);
                return params;
            }
        };

        // The first attempt times out after 5000 ms; retries and backoff use Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    private void registerUser(final user newUser){
        final Gson gson = new Gson();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = MyConstants.loginUrl + "Android/newUser";
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    myResults results = gson.fromJson(response, myResults.class);
                    if(results.isException){
                        // A duplicate entry means the number is already registered, so it is
                        // treated like a successful registration and goes on to log in; the
                        // lowercase comparison ignores case.
                        if(results.result.toLowerCase().contains("duplicate entry")){
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // userName must be set before checkLogin, because its getParams reads
                            // the field when the request is sent.
                            userName = newUser.mobileNumber;
                            checkLogin();
                            // Returning here skips the dismissal below, which would otherwise
                            // close the new dialog that checkLogin has just opened.
                            return;
                        }else{
                            Toast.makeText(getApplicationContext(), "Error: "+ results.result, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Any other non-exception result falls through to the dismissal below
                        // without a message.
                        if(results.result.equals("true")){
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            userName = newUser.mobileNumber;
                            checkLogin();
                            return;
                        }
                    }

                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();

                }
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
                Map<String, String> params = new HashMap<>();
                // The whole user object goes as one JSON string in the newUser form field.
                params.put("newUser", gson.toJson(newUser));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
