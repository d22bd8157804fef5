/*
 * Settings screen for list type, language, header printing, photo folder and database replacement.
 * The spinners start at the positions of MyConstants.srHint and curLang. Save writes the chosen
 * values into MyConstants and into the yadiType, langPref and PRINT_HEADER preferences, then
 * restarts HomeActivity. Import and Download both go through askNewDatabase. After confirmation it
 * stores the word Import or the entered URL under _dlUrl, deletes the current database and
 * restarts home.
 */
package com.cybelio.etech.bjp17;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

public class SuvidhaActivity extends AppCompatActivity {
    final String[] yadiTypes = {"Boothwise", "Prabhag", "Ward", "Part"};
    /**
     * The arrays are indexed by spinner position, so langs must stay in the same order as the
     * display names given to spinLang.
     */
    final String[] langs = {"en-US", "mr-IN", "gu-IN"};
    Spinner spinYadiType, spinLang;
    CheckBox chkPrintHeader;
    EditText editDbUrl;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suvidha);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        spinYadiType = (Spinner) findViewById(R.id.spinYadiType);
        spinLang = (Spinner) findViewById(R.id.spinLang);
        chkPrintHeader = (CheckBox) findViewById(R.id.chkPrintHeader);
        editDbUrl = (EditText) findViewById(R.id.editDbUrl);

        spinYadiType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, yadiTypes));
        spinLang.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"English", "मराठी", "ગુજરાતી"}));
        // indexOf returns -1 for an unknown value and Math.max turns that into 0, so an
        // unrecognised srHint selects Boothwise and an unknown curLang selects English.
        spinYadiType.setSelection(Math.max(0, Arrays.asList(yadiTypes).indexOf(MyConstants.srHint)));
        spinLang.setSelection(Math.max(0, Arrays.asList(langs).indexOf(MyConstants.curLang)));
        chkPrintHeader.setChecked(pref.getBoolean("PRINT_HEADER", true));

        findViewById(R.id.btnSaveSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions map back through the same arrays; for example, position 2 on spinLang
                // stores gu-IN.
                MyConstants.srHint = yadiTypes[spinYadiType.getSelectedItemPosition()];
                MyConstants.curLang = langs[spinLang.getSelectedItemPosition()];
                // commit finishes the write before restartHome runs.
                pref.edit().putString("yadiType", MyConstants.srHint)
                        .putString("langPref", MyConstants.curLang)
                        .putBoolean("PRINT_HEADER", chkPrintHeader.isChecked()).commit();
                restartHome();
            }
        });
        findViewById(R.id.btnPhotoFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ChooseFolderActivity.class));
            }
        });
        findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SynchronizeActivity.class));
            }
        });
        findViewById(R.id.btnImportDb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal Import is stored in _dlUrl where a download would store its URL.
                askNewDatabase("Import");
            }
        });
        findViewById(R.id.btnDownloadDb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL is rejected before the confirmation dialog is shown, so the
                // database is left alone.
                if (editDbUrl.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter URL", Toast.LENGTH_LONG).show();
                } else {
                    askNewDatabase(editDbUrl.getText().toString().trim());
                }
            }
        });
    }

    private void askNewDatabase(final String dlUrl) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Current Database will be replaced. Continue?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on Yes; the source is stored first, then the database is deleted.
                pref.edit().putString("_dlUrl", dlUrl).commit();
                new MyDbHelper(SuvidhaActivity.this).deleteDataBase();
                restartHome();
            }
        });
        // A null listener makes No just dismiss the dialog, with nothing changed.
        alertDialog.setNegativeButton("No", null);
        alertDialog.create().show();
    }

    /**
     * CLEAR_TOP brings an existing HomeActivity to the front and removes the activities above it;
     * finish() also closes this screen.
     */
    private void restartHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
