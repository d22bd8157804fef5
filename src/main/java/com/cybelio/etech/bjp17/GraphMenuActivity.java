/*
 * Lists six chart types and opens BarGraphActivity for the one tapped. The gid extra is the tapped
 * row's position as a string, and ghead is that row's label, used as the chart heading. Example:
 * tapping Colorwise Voters sends gid "1".
 */
package com.cybelio.etech.bjp17;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class GraphMenuActivity extends AppCompatActivity {
    /**
     * The array order defines each chart's id, so reordering or inserting an entry changes the gid
     * every later chart receives.
     */
    final String[] values = {"Surnamewise Voters", "Colorwise Voters", "Villagewise Voters",
            "Villagewise Male/Female Voters", "Boothwise Voters", "Boothwise Male/Female Voters"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.graphList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, values));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(getApplicationContext(), BarGraphActivity.class);
                myIntent.putExtra("gid", String.valueOf(position));
                myIntent.putExtra("ghead", values[position]);
                startActivity(myIntent);
            }
        });
    }
}
