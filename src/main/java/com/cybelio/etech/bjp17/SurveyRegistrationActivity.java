/*
 * Shows the device's registration details and opens SynchronizeActivity when the user taps
 * Register. The labels are filled in onResume rather than onCreate, so values that changed on the
 * synchronization screen appear when the user comes back.
 */
package com.cybelio.etech.bjp17;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class SurveyRegistrationActivity extends AppCompatActivity {
    TextView txtImei, txtAppId, txtSurveyorId, txtPartIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtImei = (TextView) findViewById(R.id.txtImei);
        txtAppId = (TextView) findViewById(R.id.txtAppId);
        txtSurveyorId = (TextView) findViewById(R.id.txtSurveyorId);
        txtPartIds = (TextView) findViewById(R.id.txtPartIds);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SynchronizeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String surveyor;
        try {
            surveyor = String.valueOf(new MyDbHelper(this).getsurveyGuyID());
        } catch (Exception e) {
            // A failed database lookup shows surveyor id "0" instead of closing the screen.
            surveyor = "0";
        }
        txtImei.setText("IMEI: " + MyConstants.imeiNumber);
        txtAppId.setText("App ID: " + getString(R.string.app_id).trim());
        txtSurveyorId.setText("Surveyor ID: " + surveyor);
        // Shows "All" when the partids preference has never been set.
        txtPartIds.setText("Allowed Parts: " + PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).getString("partids", "All"));
    }
}
