/*
 * Edits the SMS gateway URL stored in the database and opens SMSConfigActivity for message
 * templates. The field starts with the value from MyDbHelper.getSMSUrl. Save stores the trimmed
 * text with saveAPI, shows its boolean result in a toast and keeps the screen open.
 */
package com.cybelio.etech.bjp17;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SMSAPIActivity extends AppCompatActivity {

    EditText inputSmsUrl;
    Button btnSaveApi, btnSmsTemplate;
    MyDbHelper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsapi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mydb = new MyDbHelper(this);
        inputSmsUrl = (EditText) findViewById(R.id.inputSmsUrl);
        btnSaveApi = (Button) findViewById(R.id.btnSaveApi);
        btnSmsTemplate = (Button) findViewById(R.id.btnSmsTemplate);
        inputSmsUrl.setText(mydb.getSMSUrl());

        btnSaveApi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before saving, so surrounding spaces never reach the stored URL; an
                // empty field is passed to saveAPI unchanged.
                if (mydb.saveAPI(inputSmsUrl.getText().toString().trim()))
                    Toast.makeText(getApplicationContext(), "SMS API saved to Database", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Could not save SMS API Please try again", Toast.LENGTH_SHORT).show();
            }
        });

        btnSmsTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SMSConfigActivity.class));
            }
        });
    }
}
