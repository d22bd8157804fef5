/*
 * Builds a screen listing voter-list report choices in the current language and opens the matching
 * screen when one is tapped. onCreate picks one of three label arrays by MyConstants.curLang,
 * wraps it in StableArrayAdapter for the ListView, and installs a click listener that dispatches
 * only on row position. Seven positions open SearchActivity with a value under the "InWhr" extra,
 * and every other position opens ListwiseYadiActivity with the position as "YadiID". Labels and
 * actions are tied only by index, so the three arrays must keep the same length and order for the
 * screen to stay consistent.
 */
package com.cybelio.etech.bjp17;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class YadiActivity extends AppCompatActivity {
    /**
     * Labels shown in the list; set once in onCreate and read only there, to fill the adapter.
     */
    String[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yadi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        // Depends on setSupportActionBar above having run, since getSupportActionBar returns the
        // toolbar installed there; enabling home-as-up shows the back arrow on it.
        ab.setDisplayHomeAsUpEnabled(true);

        // Exact, case-sensitive comparison: "en-US" gets the English labels, "gu-IN" gets the
        // second array, and any other value, including an unrecognised code, falls through to the
        // third array.
        if(MyConstants.curLang.equals("en-US")) {
            values = new String[]{"Alphabetical List", "Agewise List", "Villagewise List",
                    "Partwise List", "Addresswise List", "Surnamewise List", "NativePlacewise List", "New Addresswise",
                    "Birthdatewise List", "Aniversarywise List", "Occupationwise", "Dead Voters",
                    "Repeated Voters", "List by Colors", "Polling stationwise List", "Castwise List",
                    "Voters Having Phone Numbers", "Voted voters List", "Non Voted voters List",
                    "Key Personwise List", "Photo Synchronization Report","Voters with Homelocation",
                    "New Voters List", "Print Report"};
        }
        else if(MyConstants.curLang.equals("gu-IN")){
            // Each of the three arrays holds 24 entries; the click handler never reads the text,
            // so an entry added or moved here must be mirrored in the other two arrays and in the
            // position checks below.
            values = new String[]{"\u0a86\u0ab2\u0acd\u0aab\u0abe\u0aac\u0ac7\u0a9f\u0abf\u0a95\u0ab2 \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a8f\u0a9c\u0ab2\u0ac0\u0aaf \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a97\u0abe\u0aae\u0ab5\u0abe\u0ab0\u0aa8\u0ac0 \u0ab8\u0ac2\u0a9a\u0abf",
                    "\u0aaa\u0abe\u0ab0\u0acd\u0a9f\u0abf\u0ab5\u0ab2\u0ac0 \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a8f\u0aa1\u0acd\u0ab0\u0ac7\u0ab8\u0abf\u0ab8 \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a89\u0aaa\u0aa8\u0abe\u0aae\u0aa8\u0ac0 \u0ab8\u0ac2\u0a9a\u0abf",
                    "\u0aa8\u0ac7\u0a9f\u0abf\u0ab5 \u0aaa\u0acd\u0ab2\u0ac7\u0ab8 \u0ab5\u0abe\u0aaf \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0aa8\u0acd\u0aaf\u0ac2 \u0a8f\u0aa1\u0ab5\u0ab0\u0acd\u0aa1 \u0ab5\u0ac7\u0ab8\u0acd\u0a9f",
                    "\u0aac\u0ab0\u0acd\u0aa5\u0aa1\u0ac7\u0a9f\u0ac0\u0ab5 \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a8f\u0aa8\u0abf\u0ab5\u0ab0\u0acd\u0ab8\u0ab0\u0ac0 \u0ab5\u0ac7\u0ab8\u0acd\u0a9f \u0aaf\u0abe\u0aa6\u0ac0",
                    "\u0ab5\u0acd\u0aaf\u0ab5\u0ab8\u0abe\u0aaf\u0aa8\u0ac0 \u0aa6\u0abf\u0ab6\u0abe\u0aae\u0abe\u0a82",
                    "\u0aa1\u0ac7\u0aa1 \u0ab5\u0acb\u0a9f\u0ab0\u0acd\u0ab8",
                    "\u0aaa\u0ac1\u0aa8\u0ab0\u0abe\u0ab5\u0ac3\u0aa4\u0acd\u0aa4 \u0aae\u0aa4\u0aa6\u0abe\u0aa4\u0abe\u0a93",
                    "\u0a95\u0ab2\u0ab0\u0acd\u0ab8 \u0aa6\u0acd\u0ab5\u0abe\u0ab0\u0abe \u0ab8\u0ac2\u0a9a\u0abf",
                    "\u0aae\u0aa4\u0aa6\u0abe\u0aa8\u0aa8\u0ac0 \u0ab8\u0ac0\u0a9f\u0aa8\u0ac0 \u0ab8\u0ac2\u0a9a\u0abf",
                    "\u0a95\u0abe\u0ab8\u0acd\u0a9f \u0ab5\u0ac7\u0ab8\u0acd\u0a9f \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0ab5\u0acb\u0a9f\u0ab0\u0acd\u0ab8 \u0aaa\u0abe\u0ab8\u0ac7 \u0aab\u0acb\u0aa8 \u0aa8\u0a82\u0aac\u0ab0\u0acd\u0ab8 \u0a9b\u0ac7",
                    "\u0ab5\u0acb\u0a9f \u0a95\u0ab0\u0abe\u0aaf\u0ac7\u0ab2 \u0aae\u0aa4\u0aa6\u0abe\u0ab0\u0acb\u0aa8\u0ac0 \u0ab8\u0ac2\u0a9a\u0abf",
                    "\u0aa8\u0acb\u0aa8 \u0ab5\u0acb\u0a9f\u0acd\u0aa1 \u0ab5\u0acb\u0a9f\u0ab0\u0acd\u0ab8 \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0a95\u0ac0 \u0aaa\u0ab0\u0acd\u0ab8\u0aa8\u0ac7\u0ab8\u0ab2\u0ac0\u0ab8\u0acd\u0a9f \u0ab2\u0abf\u0ab8\u0acd\u0a9f",
                    "\u0aab\u0acb\u0a9f\u0acb \u0ab8\u0abf\u0a82\u0a95\u0acd\u0ab0\u0acb\u0aa8\u0abe\u0a87\u0a9d\u0ac7\u0ab6\u0aa8 \u0ab0\u0abf\u0aaa\u0acb\u0ab0\u0acd\u0a9f",
                    "\u0ab5\u0acb\u0a9f\u0ab0\u0acd\u0ab8 \u0ab5\u0abf\u0aa5 \u0ab9\u0acb\u0aae\u0ab2\u0acb\u0a95\u0ac7\u0ab6\u0aa8",
                    "\u0aa8\u0acd\u0aaf\u0ac2 \u0ab5\u0acb\u0a9f\u0ab0 \u0ab2\u0ac0\u0ab8\u0acd\u0a9f",
                    "\u0aaa\u0acd\u0ab0\u0abf\u0aa8\u0acd\u0a9f \u0ab0\u0abf\u0aaa\u0acb\u0ab0\u0acd\u0a9f"};
        }else{
            // Default branch for every language value other than the two tested above; it uses the
            // same 24-entry, index-aligned layout.
            values = new String[]{"\u0905\u0932\u094d\u092b\u093e\u092c\u0947\u091f\u0940\u0915\u0932 \u092f\u093e\u0926\u0940",
                    "\u0935\u092f\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0917\u093e\u0935\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092f\u093e\u0926\u0940\u092d\u093e\u0917\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092a\u0924\u094d\u0924\u094d\u092f\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0906\u0921\u0928\u093e\u0935\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092e\u0942\u0933\u0917\u093e\u0935\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0928\u0935\u0940\u0928 \u092a\u0924\u094d\u092f\u093e\u0928\u0941\u0938\u093e\u0930",
                    "\u091c\u0928\u094d\u092e\u0924\u093e\u0930\u0916\u0947\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0932\u0917\u094d\u0928\u093e\u091a\u094d\u092f\u093e \u0935\u093e\u0922\u0926\u093f\u0935\u0938\u093e\u0928\u0941\u0938\u093e\u0930",
                    "\u0935\u094d\u092f\u0935\u0938\u093e\u092f\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092e\u0943\u0924 \u092e\u0924\u0926\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0926\u0941\u092c\u093e\u0930 \u092e\u0924\u0926\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u0930\u0902\u0917\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092e\u0924\u0926\u093e\u0928 \u0915\u0947\u0902\u0926\u094d\u0930\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u091c\u093e\u0924\u0940\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092e\u094b\u092c\u093e\u0908\u0932 \u0928\u0902\u092c\u0930",
                    "\u092e\u0924\u0926\u093e\u0928 \u0915\u0947\u0932\u0947\u0932\u0947 \u092e\u0924\u0926\u093e\u0930",
                    "\u092e\u0924\u0926\u093e\u0928 \u0928 \u0915\u0947\u0932\u0947\u0932\u0947 \u092e\u0924\u0926\u093e\u0930",
                    "\u0915\u093e\u0930\u094d\u092f\u0915\u093e\u0930\u094d\u0924\u094d\u092f\u093e\u0928\u0941\u0938\u093e\u0930 \u092f\u093e\u0926\u0940",
                    "\u092b\u094b\u091f\u094b \u0938\u093f\u0902\u0915\u094d\u0930\u094b\u0928\u093e\u0907\u091c \u0930\u093f\u092a\u094b\u0930\u094d\u091f",
                    "\u0918\u0930\u093e\u091a\u0947 \u0932\u094b\u0915\u0947\u0936\u0928 \u0905\u0938\u0923\u093e\u0930\u0947",
                    "\u0928\u0935\u0940\u0928 \u092e\u0924\u0926\u093e\u0930",
                    "\u092a\u094d\u0930\u093f\u0902\u091f \u0930\u093f\u092a\u094b\u0930\u094d\u091f"};
        }

        // Copied into an ArrayList because the adapter constructor takes a List;
        // Collections.addAll keeps array order, so row index equals array index.
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        // simple_list_item_1 is the platform single-TextView row, so each label is shown as plain
        // text.
        StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        ListView listView = (ListView) findViewById(R.id.yadiLaunch);
        listView.setAdapter(adapter);
        // The listener ignores the label and id and branches only on position, so it behaves the
        // same in every language.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {


                // Positions 0 and 1 send keywords rather than conditions; for example, tapping the
                // English "Agewise List" at index 1 sends "AGEWISE".
                if(position == 0){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "ALPHABETICAL");
                    startActivity(myIntent);
                }else if(position == 1){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "AGEWISE");
                    startActivity(myIntent);
                }
                else if(position == 11){
                    // Positions 11, 16, 17, 18 and 21 pass SQL-style condition text instead of a
                    // keyword; for example, index 16, "Voters Having Phone Numbers" in English,
                    // sends mobile!='' under the same "InWhr" key.
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "isdead='true'");
                    startActivity(myIntent);
                }
                else if(position == 16){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "mobile!=''");
                    startActivity(myIntent);
                }
                else  if(position == 17){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "isvoted='true'");
                    startActivity(myIntent);
                }
                else  if(position == 18){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "isvoted='false'");
                    startActivity(myIntent);
                }
                else if(position == 21){
                    Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                    myIntent.putExtra("InWhr", "homelocation!=''");
                    startActivity(myIntent);
                }
                else {
                    // Launching new Activity on selecting single List Item
                    Intent i = new Intent(getApplicationContext(), ListwiseYadiActivity.class);
                    // sending data to new activity
                    i.putExtra("YadiID", position);
                    // Reached for positions 2–10, 12–15, 19, 20, 22 and 23; the receiver gets the
                    // raw index as "YadiID", so reordering the arrays changes which list it opens.
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Adapter that reports each row's id as the index its label had when the adapter was built,
     * and declares those ids stable.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        /**
         * Label-to-index map filled once by the constructor; it is keyed by text, so two equal
         * labels share one entry and the later index wins.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            // Example: for the English list, "Agewise List" maps to 1 and "Print Report" maps to
            // 23.
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Looks the id up by label rather than returning position; when all labels are
            // distinct the two agree, and a duplicated label would give both rows the index of its
            // last occurrence.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            // Returning true tells the ListView that the ids from getItemId stay tied to their
            // items across data changes.
            return true;
        }

    }
}
