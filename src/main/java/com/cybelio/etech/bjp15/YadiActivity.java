/*
 * Shows a menu of voter-list types in the current language and sends each tap to another screen.
 * The label array is chosen from MyConstants.curLang, copied into a list and shown through a
 * private adapter that gives each label a stable id. A tap at one of a few fixed positions opens
 * SearchActivity with an "InWhr" extra holding either a list keyword or a condition string. Any
 * other position opens ListwiseYadiActivity with the position as "YadiID". Because routing is by
 * index, the three label arrays have to keep the same order and length.
 */
package com.cybelio.etech.bjp15;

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
	 * Menu labels for the current language, 24 entries in each branch; the index of each label is
	 * the position the click handler routes on.
	 */
	String[] values;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yadi);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Any language other than "en-US" and "gu-IN" falls through to the last array, so that
		// array is the default.
		if (MyConstants.curLang.equals("en-US")) {
			values = new String[] { "Alphabetical List","Agewise List",
					"Villagewise List", "Partwise List",
					"Addresswise List", "Surnamewise List",
					"NativePlacewise List", "New Addresswise",
					"Birthdatewise List", "Aniversarywise List",
					"Occupationwise", "Dead Voters",
					"Repeated Voters", "List by Colors",
					"Polling stationwise List", "Castwise List",
					"Voters Having Phone Numbers", "Voted voters List",
					"Non Voted voters List", "Key Personwise List",
					"Photo Synchronization Report", "Voters with Homelocation",
					"New Voters List", "Print Report" };
		} else if (MyConstants.curLang.equals("gu-IN")) {
			values = new String[] {
					"આલ્ફાબેટિકલ લિસ્ટ",
					"એજલીય લિસ્ટ",
					"ગામવારની સૂચિ",
					"પાર્ટિવલી લિસ્ટ",
					"એડ્રેસિસ લિસ્ટ",
					"ઉપનામની સૂચિ",
					"નેટિવ પ્લેસ વાય લિસ્ટ",
					"ન્યૂ એડવર્ડ વેસ્ટ",
					"બર્થડેટીવ લિસ્ટ",
					"એનિવર્સરી વેસ્ટ યાદી",
					"વ્યવસાયની દિશામાં",
					"ડેડ વોટર્સ",
					"પુનરાવૃત્ત મતદાતાઓ",
					"કલર્સ દ્વારા સૂચિ",
					"મતદાનની સીટની સૂચિ",
					"કાસ્ટ વેસ્ટ લિસ્ટ",
					"વોટર્સ પાસે ફોન નંબર્સ છે",
					"વોટ કરાયેલ મતદારોની સૂચિ",
					"નોન વોટ્ડ વોટર્સ લિસ્ટ",
					"કી પર્સનેસલીસ્ટ લિસ્ટ",
					"ફોટો સિંક્રોનાઇઝેશન રિપોર્ટ",
					"વોટર્સ વિથ હોમલોકેશન",
					"ન્યૂ વોટર લીસ્ટ",
					"પ્રિન્ટ રિપોર્ટ" };
		} else {
			values = new String[] { "अल्फाबेटीकल यादी","वयानुसार यादी",
					"गावानुसार यादी", "यादीभागानुसार यादी",
					"पत्त्यानुसार यादी", "आडनावानुसार यादी",
					"मूळगावानुसार यादी", "नवीन पत्यानुसार",
					"जन्मतारखेनुसार यादी", "लग्नाच्या वाढदिवसानुसार",
					"व्यवसायानुसार यादी", "मृत मतदार यादी",
					"दुबार मतदार यादी", "रंगानुसार यादी",
					"मतदान केंद्रानुसार यादी", "जातीनुसार यादी",
					"मोबाईल नंबर", "मतदान केलेले मतदार",
					"मतदान न केलेले मतदार", "कार्यकार्त्यानुसार यादी",
					"फोटो सिंक्रोनाइज रिपोर्ट", "घराचे लोकेशन असणारे",
					"नवीन मतदार","प्रिंट रिपोर्ट" };
		}
		// Copied into an ArrayList because the adapter constructor takes a List and walks it by
		// index to build the ids.
		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, values);
		StableArrayAdapter adapter = new StableArrayAdapter(this,
				android.R.layout.simple_list_item_1, list);
		final ListView listView = (ListView) findViewById(R.id.yadiLaunch);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
									final View view, final int position, final long id) {
				// Positions 0 and 1 (alphabetical and age lists) pass a keyword, while the later
				// search positions pass a condition string, so SearchActivity receives two kinds
				// of value under the same key.
				if (position == 0) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					myIntent.putExtra("InWhr", "ALPHABETICAL");
					YadiActivity.this
							.startActivity(myIntent);
				} else if (position == 1) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					myIntent.putExtra("InWhr", "AGEWISE");
					YadiActivity.this
							.startActivity(myIntent);
				}else if (position == 11) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					// Position 11 is the dead-voters entry in every language array.
					myIntent.putExtra("InWhr", "isdead='true'");
					YadiActivity.this
							.startActivity(myIntent);
				}else if (position == 16) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					// Position 16, voters with a phone number, selects rows whose mobile value is
					// not empty.
					myIntent.putExtra("InWhr", "mobile!=''");
					YadiActivity.this
							.startActivity(myIntent);
				}else if (position == 17) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					// Position 17 is the voted list.
					myIntent.putExtra("InWhr", "isvoted='true'");
					YadiActivity.this
							.startActivity(myIntent);
				}else if (position == 18) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					// Position 18 is the not-voted list, the opposite flag of position 17.
					myIntent.putExtra("InWhr", "isvoted='false'");
					YadiActivity.this
							.startActivity(myIntent);
				} else if (position == 21) {
					Intent myIntent = new Intent(getApplicationContext(),
							SearchActivity.class);
					// Position 21 is the list of voters with a home location, meaning a non-empty
					// homelocation value.
					myIntent.putExtra("InWhr", "homelocation!=''");
					YadiActivity.this.startActivity(myIntent);
				}  else {
					// Every other position is passed on as a bare number, for example 2 for the
					// village list or 23 for the print report, so ListwiseYadiActivity must use
					// the same index order.
					Intent myIntent = new Intent(getApplicationContext(),
							ListwiseYadiActivity.class);
					myIntent.putExtra("YadiID", position);
					YadiActivity.this
							.startActivity(myIntent);
				}

			}

		});
	}

	/**
	 * Adapter that reports each label's index in the initial list as its item id and declares
	 * those ids stable.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
								  List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				// Keyed by label text, so if two labels were equal the later index would overwrite
				// the earlier one and both rows would report it.
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			// Looks up the label at the position and returns its stored index; for example,
			// position 3 gives "Partwise List" in English, which maps back to 3.
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

}
