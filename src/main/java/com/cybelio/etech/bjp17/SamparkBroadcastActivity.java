/*
 * Sends an SMS to each selected voter from the list loaded by the inherited recipient screen. The
 * SMSTYPE extra chooses the content: NORMAL, the default, sends the typed message, and SLIP builds
 * a separate text for each voter with samparkFunctions.createMessage. Any type other than NORMAL
 * hides the message box. Send checks the SEND_SMS permission and either sends at once or requests
 * it; onRequestPermissionsResult sends once the permission is granted.
 */
package com.cybelio.etech.bjp17;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cybelio.etech.bjp17.sampark.samparkFunctions;

import java.util.ArrayList;

public class SamparkBroadcastActivity extends BroadcastActivity {

    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    EditText inputMessage;
    String smsType = "NORMAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before btnSend is used, because setupRecipients binds btnSend.
        setupRecipients(R.layout.activity_sampark_broadcast);
        if (getIntent().getStringExtra("SMSTYPE") != null)
            smsType = getIntent().getStringExtra("SMSTYPE");
        inputMessage = (EditText) findViewById(R.id.inputMessage);
        if (!smsType.equals("NORMAL"))
            inputMessage.setVisibility(View.GONE);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends at once when the permission is already granted; otherwise the request's
                // answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
                    sendSMS();
                else
                    ActivityCompat.requestPermissions(SamparkBroadcastActivity.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS) {
            // An empty grantResults array means the request was interrupted, and it is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sendSMS();
            else
                Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSMS() {
        // The adapter is null until Load has produced a list.
        if (myallocationAdapter == null) {
            Toast.makeText(getApplicationContext(), "Please Load Voters", Toast.LENGTH_SHORT).show();
            return;
        }
        String text = inputMessage.getText().toString().trim();
        // Typed text is required only for NORMAL, because SLIP texts are built per voter.
        if (smsType.equals("NORMAL") && text.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_SHORT).show();
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        int sent = 0;
        for (int i = 0; i < myallocationAdapter.getItemCount(); i++) {
            VoterInfo item = myallocationAdapter.getItem(i);
            // Only rows with selectedVoter set get a message; a send that throws shows a toast and
            // the loop continues.
            if (!item.selectedVoter)
                continue;
            String msg = smsType.equals("SLIP") ? samparkFunctions.createMessage(false, item, myDbHelper, ctx) : text;
            try {
                // Parts of 67 characters fit one segment in either alphabet (UCS-2 for Marathi or
                // Gujarati); SmsManager.divideMessage needs the phone's SMS service.
                ArrayList<String> parts = new ArrayList<String>();
                // Example: a 150-character message splits at 0, 67 and 134 into parts of 67, 67
                // and 16 characters.
                for (int s = 0; s < msg.length(); s += 67)
                    parts.add(msg.substring(s, Math.min(msg.length(), s + 67)));
                smsManager.sendMultipartTextMessage(item.mobile.trim(), null, parts, null, null);
                // Counts messages handed to SmsManager; no sent or delivery intents are passed, so
                // delivery is not checked.
                sent++;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Cannot Send SMS To " + item.vname, Toast.LENGTH_SHORT).show();
            }
        }
        Toast.makeText(getApplicationContext(), sent + " SMS Sent", Toast.LENGTH_LONG).show();
    }
}
