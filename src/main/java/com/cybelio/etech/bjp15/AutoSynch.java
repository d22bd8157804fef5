/*
 * Runs one synchronization pass on an AsyncTask thread as five POST requests in a fixed order
 * through the shared Volley queue: app status, surveyor check, upload of local changes, master
 * check, and download of remote queries. Each request's listeners set completedReq to that stage's
 * number, 1 to 5, and doInBackground yields until the counter reaches it before starting the next
 * stage. Stages hand results on through fields: validSurveyour decides whether the upload runs,
 * frmID becomes the requested qid, and queries and lastQid feed the loop that applies the
 * downloaded rows locally.
 */
package com.cybelio.etech.bjp15;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages synchronization related activities, it will download
 * and upload synchronization data from given server url
 * 
 */

public class AutoSynch {

	Context ctx;
	Activity activity;
	private static getSynched backgroundTask;	
	MyDbHelper mydb = null;
	/**
	 * validApp starts true and only the "Inactive" reply clears it; the other two start false and
	 * become true only on an "allowed" reply.
	 */
	boolean validSurveyour = false, validMaster = false , validApp = true;
	SharedPreferences pref;
	private String iv, key;
	String[] queries;
	int lastQid;
	/**
	 * Stage counter written on the Volley callback thread and read by the spinning background
	 * thread, hence volatile; stages move it upward through 1 to 5.
	 */
	volatile int completedReq = 0;
	/**
	 * Filled from mydb.getMasterGuyID() in the master check and sent as the qid of the download;
	 * it stays 0 if that step fails before the read.
	 */
	int frmID = 0;
	
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access resources.
     * @param context
     */
	
	public AutoSynch(Context c) {
		ctx = c;
		mydb = new MyDbHelper(ctx);
	}
	
	/**
	 * The flag is raised before the task starts and cleared at the end of doInBackground and again
	 * in onPostExecute.
	 */
	public void synchNow() {
		MyConstants.synchInProgress = true;
		
		backgroundTask = new getSynched(ctx);
		backgroundTask.execute();
	}
	
	private void checkAppValidity() {
		
		String url = MyConstants.serverUrl + "getstat.php";			
		
		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					String serverResp = response;			
					try {					
						
						// Prefix and suffix are tested separately and case-sensitively: "Inactive"
						// marks the app inactive and also sets isMachine false, because it ends in
						// "active", not "Active"; "Active" marks it active with isMachine true.
						if (serverResp.startsWith("Inactive")) {
							validApp = false;
							markAppValidity("Inactive");
						} else {
							markAppValidity("Active");
						}
						if (serverResp.endsWith("Active")) {
							pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());		        
			        		pref.edit().putBoolean("isMachine", true).commit();
			        		MyConstants.forMachine = true;	
						} else {
							pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());		        
			        		pref.edit().putBoolean("isMachine", false).commit();
			        		MyConstants.forMachine = false;
						}
					} catch (Exception e) {
					}
					// Set after both branches and even after an exception, and the error listener
					// sets the same value, so stage 1 ends whichever listener runs.
					completedReq = 1;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					completedReq = 1;
				}
			}) {

			@Override
			protected Map<String, String> getParams() {
			// Posting parameters to the server
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", ctx.getString(R.string.app_id).trim());
				return params;
			}
			};
		MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue().add(strReq);					
	}
	
	/**
	 * Stores the status text in the vale column of settings row 3.
	 */
	private void markAppValidity(String m) {
		try {
			
			HashMap<String, String> content = new HashMap<>();
			content.put("vale", m);
			mydb.updateRecord(content, "tbl_settings", "_id=3");
			completedReq = 1;
		} catch(Exception e) {
		}
	}
	
	private void markValidSurveyor(boolean v) {		
		try {
			
			HashMap<String, String> content = new HashMap<>();
			if (v) {
				content.put("vale", "1");
			} else {
				content.put("vale", "0");
			}
			// Row 5 holds "1" or "0" for the surveyor check.
			mydb.updateRecord(content, "tbl_settings", "_id=5");
		} catch(Exception e) {
		}		
	}
	
	private void sendSynchData() {
        // send synch data to server
		
		final String ques = mydb.getLocalSynch();						
		
		// With nothing queued locally, no request is sent and stage 3 is marked at once so the
		// wait loop can pass.
		if (!ques.equals("")) {
			String url = MyConstants.serverUrl + "saveSynch1.php";			

			RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
			
			// Kept in fields because getParams reads them when Volley builds the request body, not
			// when the request is created.
			iv = MyConstants.getIv();
			key = MyConstants.getKey();
			
			StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					String serverResp = response;			
					try {					
						
						MCrypt mc = new MCrypt();
						String cipher = new String(mc.decrypt(serverResp));
						
						// The server answers with the list of saved qids, which are removed locally
						if (cipher.startsWith("Saved")) {
							// Example: " ,12,15,x," after removing "Saved" and trimming, then
							// stripping the outer commas, gives "12,15,x"; 12 and 15 parse and x
							// is skipped, so rows with qid IN (12,15) are deleted.
							cipher = cipher.replace("Saved", "").trim();
							if (cipher.startsWith(",")) cipher = cipher.substring(1);
							if (cipher.endsWith(",")) cipher = cipher.substring(0, cipher.length()-1);							
							StringBuilder qids = new StringBuilder();
							for (String q : cipher.split(",")) {
								try {
									// Only values that parse as longs reach the IN clause, so it
									// holds nothing but numbers.
									long qid = Long.parseLong(q.trim());
									if (qids.length() > 0) qids.append(",");
									qids.append(qid);
								} catch (NumberFormatException nfe) {
								}
							}
							// When no qid parses, nothing is deleted and the rows are sent again
							// on the next synch.
							if (qids.length() > 0) {
								mydb.deleteRecord("tbl_sync", "qid IN (" + qids.toString() + ")");
							}
														
						}						
					} catch (Exception e) {
					}
					completedReq = 3;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					completedReq = 3;
				}
			}) {

			@Override
			protected Map<String, String> getParams() {
			// Posting parameters to the server
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", ctx.getString(R.string.app_id).trim());
				params.put("imei", MyConstants.imeiNumber);
				params.put("iv", iv);
				params.put("key", key);
				params.put("ques", ques);
				return params;
			}
			};

			queue.add(strReq);							 	
		} else {
			completedReq = 3;
		}
	}
	
	/**
	 * Double-quotes an identifier and doubles inner quotes, e.g. a"b becomes "a""b".
	 */
	private static String sqlColumn(String c) {
		return "\"" + c.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Whole numbers within long range go in unquoted and anything else becomes an escaped string
	 * literal: "42" stays 42, O'Neil becomes 'O''Neil', and "1.5" becomes '1.5'.
	 */
	private static String sqlLiteral(String v) {
		try {
			Long.parseLong(v);
			return v;
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(v);
		}
	}
	
	private void getRemoteData(int frm) {
        // get remote data
		
		String url = MyConstants.serverUrl + "getSynch.php";			

		RequestQueue queue = MySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
		
		iv = MyConstants.getIv();
		key = MyConstants.getKey();
		
		final int frm1 = frm;
		
		StringRequest strReq = new StringRequest(Request.Method.POST,
			url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
				  // Turns the delivered string back into bytes as ISO-8859-1 and decodes them as
				  // UTF-8, so text that was read as Latin-1 comes out as UTF-8.
				  String cipherTxt = new String(response.getBytes("ISO-8859-1"), "UTF-8");
				  MCrypt mc = new MCrypt();
				  String cleartxt = new String(mc.decrypt(cipherTxt));
				  if (!cleartxt.equals("Error")) {
					  // Records are separated by a literal "$$"; on "Error" or a failure, queries
					  // keeps its old value, which is null on a first run, so the apply loop does
					  // nothing.
					  queries = cleartxt.split("\\$\\$");					  
					  // Starts from the requested id, so if no record applies, the same id is
					  // saved back.
					  lastQid = frm1;					  
				  }
				} catch (Exception ex) {
				  
				}
				completedReq = 5;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				completedReq = 5;
			}
		}) {

		@Override
		protected Map<String, String> getParams() {
		// Posting parameters to the server
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", ctx.getString(R.string.app_id).trim());
			params.put("qid", String.valueOf(frm1));
			params.put("iv", iv);
			params.put("key", key);			
			return params;
		}
		};
		
		// Allows 30000 ms per attempt for the download, with the default retry count and backoff.
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
	            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(strReq);											
	}
	
	private void synchData() {
		
		String surveyorUrl = MyConstants.serverUrl + "checkSurveyor.php";		
			
		RequestQueue queue = MySingleton
				.getInstance(ctx.getApplicationContext()).getRequestQueue();
		
		iv = MyConstants.getIv();
		key = MyConstants.getKey();
		
		StringRequest strReq = new StringRequest(Request.Method.POST,
				surveyorUrl, new Response.Listener<String>() {
						
					@Override
					public void onResponse(String response) {
							try {
							
							MCrypt mc = new MCrypt();
							String cipher = new String(mc.decrypt(response));							
							
							if (cipher.startsWith("User is allowed")) {							
								markValidSurveyor(true);
								// Whatever follows the prefix is kept as partids, e.g. "User is
								// allowed 4,7" stores "4,7".
								cipher = cipher.replace("User is allowed", "").trim();
								pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());		        
								pref.edit().putString("partids", cipher).commit();
								
								validSurveyour = true;
								completedReq = 2;
							} else {
								markValidSurveyor(false);
								validSurveyour = false;
								completedReq = 2;
							}
		
						} catch (Exception e) {
							// A decrypt failure still ends stage 2 and leaves validSurveyour
							// unchanged.
							completedReq = 2;
						}
					}
				}, new Response.ErrorListener() {	
					@Override
					public void onErrorResponse(VolleyError error) {
						completedReq = 2;			
					}
				}) {
			
			
			@Override
			protected Map<String, String> getParams() {
			// Posting parameters to the server
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", ctx.getString(R.string.app_id).trim());
				params.put("imei", MyConstants.imeiNumber);
				params.put("iv", iv);
				params.put("key", key);
				return params;
			}
			};	
			
		queue.add(strReq);							
		
	}
	
	private void checkSynchMaster() {
		
		String masterUrl = MyConstants.serverUrl + "checkMaster.php";
			
		RequestQueue queue = MySingleton
				.getInstance(ctx.getApplicationContext()).getRequestQueue();
		
		iv = MyConstants.getIv();
		key = MyConstants.getKey();
		
		StringRequest strReq = new StringRequest(Request.Method.POST,
				masterUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
															
							MCrypt mc = new MCrypt();							
							String cipher = new String(mc.decrypt(response));
													
							if (cipher.startsWith("Master is allowed")) {							
								// Only ever set to true here; any other reply leaves it as it was.
								validMaster = true;																
							}
							frmID = mydb.getMasterGuyID();
	
						} catch (Exception e) {
						}
						completedReq = 4;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						completedReq = 4;			
					}
				}) {
	
			@Override
			protected Map<String, String> getParams() {
			// Posting parameters to the server
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", ctx.getString(R.string.app_id).trim());
				params.put("imei", MyConstants.imeiNumber);
				params.put("iv", iv);
				params.put("key", key);
				return params;
			}
			};	
			
		queue.add(strReq);			
	}
	
	private class getSynched extends AsyncTask<String, String, String> {

		private Context activity;
		private boolean completed;
		private Object _response;

		public getSynched(Context activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
						
		@Override	
		protected String doInBackground(String... arg0) {
			
			try {
					

				try {
						// Check Application Validity					
						checkAppValidity();
						
						// Each wait needs its own stage number, and only the listeners of the
						// matching request raise it.
						while(completedReq < 1) {
							Thread.yield();
						}
						
						// Check for validity of surveyor and call other functions if surveyor validity
						synchData();
						while(completedReq < 2) {
							Thread.yield();
						}
						
			            if (validSurveyour) {
			            	// Send local synchable data
			            	sendSynchData();
						} else {
							// Skips the upload for a surveyor who is not allowed but still marks
							// stage 3 so the next wait ends.
							completedReq = 3;
						}
			            while(completedReq < 3) {
							Thread.yield();
			            } 
			            
			            // Send Request to server to check if the current user is master guy or not
			            
			            checkSynchMaster();
			            while(completedReq < 4) {
							Thread.yield();
			            } 			            
			            
			            // Now go and get the remote data			            
			            getRemoteData(frmID);
			            while(completedReq < 5) {
							Thread.yield();
			            } 
				            
			            for (int i = 0; queries != null && i < queries.length; i++)  {
			            	// Each query has 13 '#'-separated fields; columns and values are '*'-separated
			            	try {
			            		// Fields used: 0 qid, 2 table, 3 columns, 4 values, 5 to 7 base
			            		// ids, 10 key column, 11 key value, 12 operation. Records that do
			            		// not split into exactly 13 fields are skipped without moving
			            		// lastQid.
			            		String[] aboutIt = queries[i].trim().split("\\#");
			            		if (aboutIt.length == 13) {
			            			
			            			HashMap<String, String> toSync = new HashMap<>();
			            			String[] cols = aboutIt[3].trim().split("\\*");
			            			String[] vals = aboutIt[4].trim().split("\\*");
			            			// If the column and value counts differ, nothing is written,
			            			// but lastQid still moves to this record.
			            			if (cols.length == vals.length) {
			            				for(int i1 = 0; i1 < cols.length; i1++) {
			            					// Empty column names and "NULL" values are dropped, so
			            					// that column is left alone on update and left out on
			            					// insert.
			            					if (!cols[i1].trim().equals("") && !vals[i1].trim().equals("NULL")) {
			            						if (vals[i1].trim().equals("")) {
			            							toSync.put(cols[i1].trim(), "");
			            						} else {
			            							toSync.put(cols[i1].trim(), vals[i1].trim());
			            						}
			            					}
			            				}
			            				
			            				// Any operation other than "Update" is treated as an
			            				// insert.
			            				if (aboutIt[12].trim().equals("Update")) {
				            				// Update
				            				if (validMaster) {
				            					if (aboutIt[2].trim().equals("tbl_voters")) {
				            						// When the master updates tbl_voters and all three
				            						// base ids are "0", rows are matched by key column.
				            						// Otherwise they are matched on the base ids, e.g.
				            						// 12, 34 and 5 give baselaid=12 AND basepartid=34
				            						// AND baseserial=5.
				            						if (aboutIt[5].trim().equals("0") && aboutIt[6].trim().equals("0") && aboutIt[7].trim().equals("0")) {
					            						try {
					            							// The parse only picks the form: an int key goes in
					            							// bare, and anything else, such as "3000000000",
					            							// which exceeds int, is escaped as a string in the
					            							// catch.
					            							Integer.parseInt(aboutIt[11].trim());
							            					mydb.updateRecord(toSync, aboutIt[2].trim(), sqlColumn(aboutIt[10].trim()) + "=" + aboutIt[11].trim());
					            						} catch(Exception e) {
					            							mydb.updateRecord(toSync, aboutIt[2].trim(), sqlColumn(aboutIt[10].trim()) + "=" + DatabaseUtils.sqlEscapeString(aboutIt[11].trim()));
					            						}
											    	} else {
											    		mydb.updateRecord(toSync, aboutIt[2].trim(), "baselaid=" + sqlLiteral(aboutIt[5].trim()) + " AND basepartid=" + sqlLiteral(aboutIt[6].trim()) + " AND baseserial=" + sqlLiteral(aboutIt[7].trim()));
											    	}
				            					} else {
				            						mydb.updateRecord(toSync, aboutIt[2].trim(), sqlColumn(aboutIt[10].trim()) + "=" + sqlLiteral(aboutIt[11].trim()));
				            					}
				            				} else {
				            					// A non-master applies updates to every table except
				            					// tbl_voters.
				            					if (!aboutIt[2].trim().equals("tbl_voters")) {
				            						mydb.updateRecord(toSync, aboutIt[2].trim(), sqlColumn(aboutIt[10].trim()) + "=" + sqlLiteral(aboutIt[11].trim()));
				            					}
				            				}
			            				} else {
			            					// Insert
			            					mydb.insertRecord(toSync, aboutIt[2].trim());
			            				}	            				
			            				
			            			}
			            			// Advances even when the write above was skipped, so that
			            			// record is not requested again.
			            			lastQid = Integer.parseInt(aboutIt[0].trim());
			            			toSync.clear();
			            		}	            		
			            	} catch (Exception e) {
			            		break; // the saved id stays before this query, so the next synch asks for it again
			            	}
			            	
			            	// Progress is saved after each record, so if record 3 of 5 throws, the
			            	// break comes first and row 7 keeps record 2's id.
			            	HashMap<String, String> content = new HashMap<>();
			            	content.put("vale", String.valueOf(lastQid));
			            	mydb.updateRecord(content, "tbl_settings", "_id=7");
			            }
			            MyConstants.synchInProgress = false;				
			        } catch (SQLException mSQLException) {			        	
			            // The rethrown exception lands in the outer catch, which skips clearing
			            // the flag above; onPostExecute clears it instead.
			            throw mSQLException;
			        }
			    } catch (Exception ex) {
			        ex.printStackTrace();
			    }
			return null;
		}
		
		protected void onPostExecute(String result) {
			completed = true;
			// Runs on the UI thread after doInBackground returns, including after a caught
			// exception.
			MyConstants.synchInProgress = false;
			
			Context current = activity;
		}

		/**
		 * Lets a SynchronizeActivity attach to the task; if onPostExecute has already set
		 * completed, notification is triggered right away.
		 */
		public void setActivity(SynchronizeActivity activity) {
			this.activity = activity;

			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
		}
	}
	
}
