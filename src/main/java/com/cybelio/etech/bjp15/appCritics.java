/*
 * Broadcast receiver that asks the server whether the app is active each time a broadcast arrives,
 * and stores what the reply says. onReceive opens the database helper and starts a background
 * task. That task calls checkAppValidity, which queues a Volley POST, and then yields in a loop
 * until a listener raises completedReq. The response listener records active or inactive status in
 * the settings table, stores machine and printer-count flags in shared preferences and
 * MyConstants, and clears the first-run flag. The ctx and mydb fields set in onReceive must be in
 * place before the request runs, because the listeners and the request parameters read them.
 */
package com.cybelio.etech.bjp15;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class appCritics extends BroadcastReceiver {

	Context ctx;
	private static getCriticsSynched backgroundTask;
	MyDbHelper mydb = null;
	SharedPreferences pref;
	private String iv;
	private String key;
	boolean validApp = true;

	/**
	 * Raised to 1 by either the response listener or the error listener, which lets the background
	 * task's wait loop move on.
	 */
	int completedReq = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		mydb = new MyDbHelper(ctx);
		// A new task is created and started for every broadcast, replacing the static reference.
		backgroundTask = new getCriticsSynched(ctx);
		backgroundTask.execute();
	}

	private class getCriticsSynched extends AsyncTask<String, String, String> {

		private Context activity;
		private Object _response;
		private boolean completed;

		public getCriticsSynched(Context ctx) {
			activity = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				try {
					checkAppValidity();
					// Yields in a loop instead of blocking, because the request runs
					// asynchronously and only the listeners report that it has finished.
					while (completedReq < 1)
						Thread.yield();
					while (completedReq < 2)
						Thread.yield();
				} catch (SQLException e) {
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			completed = true;
		}

		/**
		 * Swaps the stored context and, if onPostExecute has already run, notifies at once.
		 */
		public void setActivity(SynchronizeActivity activity) {
			this.activity = activity;
			if (this.completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
		}

	}

	private void checkAppValidity() {
		String url1 = MyConstants.serverUrl + "getstat.php";
		MySingleton.getInstance(ctx.getApplicationContext())
				.getRequestQueue()
				.add(new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							pref = PreferenceManager
									.getDefaultSharedPreferences(ctx
											.getApplicationContext());
							// A reply starting with "Inactive" clears validApp and stores
							// "Inactive"; any other reply stores "Active".
							if (response.startsWith("Inactive")) {
								validApp = false;
								markAppValidity("Inactive");
							} else {
								markAppValidity("Active");
							}
							if (response.endsWith("Active")) {
								pref.edit().putBoolean("isMachine",
										true).apply();
								MyConstants.forMachine = true;
							} else {
								pref.edit().putBoolean("isMachine",
										false).apply();
								MyConstants.forMachine = false;
							}
							// A reply with exactly three parts separated by "##ETECH##" carries
							// the allowed printer count in the middle, e.g.
							// "a##ETECH##2##ETECH##b" stores 2. It also resets forMachine to
							// false, even if the check above set it to true.
							String[] sResp = response.split("##ETECH##");
							if (sResp.length == 3) {
								pref.edit().putInt("AllowedPrinters",
										Integer.parseInt(sResp[1].trim())).apply();
								MyConstants.forMachine = false;
							}
							if (MyConstants.firstRun) {
								pref.edit().putBoolean("FirstRun",
										false).apply();
								MyConstants.firstRun = false;
							}
						} catch (Exception ex) {

						}
						// Set outside the try, so a reply that fails to parse still ends the wait.
						completedReq = 1;
					}
				},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error also ends the wait and leaves the stored settings
							// unchanged.
							completedReq = 1;
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("appid", ctx.getString(R.string.app_id)
							.trim());
					// Device details are sent only while firstRun is still true; the response
					// handler clears that flag, so later checks send only appid.
					if (MyConstants.firstRun) {
						params.put("imei", MyConstants.imeiNumber);
						params.put("mfg", android.os.Build.MANUFACTURER);
						// A manufacturer name containing one specific maker marks the device with
						// a separate machine type; every other device reports "Mobile".
						if (android.os.Build.MANUFACTURER
								.contains("Sunmi")) {
							params.put("machineType", "Handula");
						} else {
							params.put("machineType", "Mobile");
						}
					}
					return params;
				}
			});
	}

	private void markAppValidity(String status) {
		try {
			HashMap<String, String> vals = new HashMap<>();
			vals.put("vale", status);
			// Writes the status into the "vale" column of the settings row with _id 3; any
			// database error is swallowed.
			mydb.updateRecord(vals, "tbl_settings", "_id=3");
		} catch (Exception ex) {
		}

	}

}
