/*
 * Replaces the local database with one fetched from the URL stored under the _dlUrl preference,
 * then returns to HomeActivity. onCreate starts the downloadDb task at once. The task shows a
 * progress dialog that cannot be cancelled, streams the file into the cache as a zip, unpacks it
 * into the databases folder and checks the result with MyDbHelper.checkDataBase. onPostExecute
 * clears _dlUrl and restarts home whether the download worked or not.
 */
package com.cybelio.etech.bjp17;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DbDownload extends AppCompatActivity {
    ProgressDialog progressDialog;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_download);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the key is unset the empty string reaches new URL, which throws in the background
        // task, and the run ends as a failed download.
        new downloadDb().execute(pref.getString("_dlUrl", ""));
    }

    private class downloadDb extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DbDownload.this);
            progressDialog.setMessage("Downloading Database...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The zip is a temporary file in the cache folder, deleted on both the failure path
            // and the success path.
            File zip = new File(getCacheDir(), "sqdb.zip");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
                // The try-with-resources closes both streams before the finally disconnects the
                // connection.
                try (InputStream input = con.getInputStream();
                     OutputStream output = new FileOutputStream(zip)) {
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    con.disconnect();
                }
                // Unpacks into the folder that holds sqdb.db3, with a trailing slash added, so the
                // entries land beside the file the app opens.
                new UnzipUtil(zip.getPath(), getDatabasePath("sqdb.db3").getParent() + "/").unzip();
            } catch (Exception e) {
                e.printStackTrace();
                zip.delete();
                return false;
            }
            zip.delete();
            // The task result is whatever checkDataBase reports after unpacking, not just whether
            // the copy and unzip threw.
            return new MyDbHelper(DbDownload.this).checkDataBase();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), result ? "Database Downloaded" : "Error while Database Download",
                    Toast.LENGTH_LONG).show();
            // commit finishes writing the cleared key before the home screen is started.
            pref.edit().putString("_dlUrl", "").commit();
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // CLEAR_TOP brings an existing HomeActivity to the front and removes the activities
            // above it; finish() then closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
