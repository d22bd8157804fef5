package com.cybelio.etech.bjp17;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class NewVoterViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_voter_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        if (b == null)
            return;
        // The list row shows "addr/" in tvyadiNo and the mobile in tvYadiExtra, so the caller's
        // nvMobile carries the address and nvAddress the mobile.
        String addr = b.getString("nvMobile", "");
        if (addr.endsWith("/"))
            addr = addr.substring(0, addr.length() - 1).trim();
        ((TextView) findViewById(R.id.txtNvName)).setText(b.getString("nvName", ""));
        ((TextView) findViewById(R.id.txtNvAddress)).setText(addr);
        ((TextView) findViewById(R.id.txtNvMobile)).setText(b.getString("nvAddress", ""));
    }
}
