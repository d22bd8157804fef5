/*
 * Draws one statistics chart of the voter database, chosen by the numeric "gid" intent extra and
 * titled with "ghead". onCreate parses the extras and starts the inner getGraphData task. That
 * task shows a progress dialog, runs the matching SQL through MyDbHelper.getXYValues on a
 * background thread, and stores the labels and counts in cord and the series flag in isMaleFemale.
 * Back on the UI thread, onPostExecute hands off to onTaskCompleted, which draws a pie chart for
 * gid 1 and a bar chart otherwise, replacing the whole layout with the chart view. onPause and
 * onResume hide and re-show the dialog while the task is still running.
 */
package com.cybelio.etech.bjp17;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class BarGraphActivity extends AppCompatActivity {
	/**
	 * Chart selector from the intent: 0 surnames, 1 colors, 2 and 3 villages, 4 and 5 booths. Any
	 * other value runs no query, so nothing is drawn.
	 */
	int gid =0;
	String desc="";
	/**
	 * Written by doInBackground and read only after onPostExecute. It stays null when the query
	 * throws, and then onTaskCompleted draws nothing.
	 */
	graphCord cord;
	/**
	 * True for gid 3 and 5, whose queries return a second count column, so the bar chart shows
	 * male and female series side by side.
	 */
	boolean isMaleFemale ;

	/**
	 * Kept so onResume can check whether loading is still running and rebind the task to this
	 * instance.
	 */
	private getGraphData backgroundTask = null;
	/** The progress dialog. */
private ProgressDialog pDialog;
	Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_graph);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ctx = this;
		// Throws if the extra is missing or not a whole number, before any task is started.
		gid= Integer.parseInt(getIntent().getStringExtra("gid").trim());
		desc =getIntent().getStringExtra("ghead").trim();
		backgroundTask = new getGraphData(BarGraphActivity.this);
		backgroundTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog window from outliving a paused activity; onResume shows
		// it again if loading continues.
		if (pDialog != null)
			pDialog.dismiss();
		}
		
		@Override
		public void onResume() {
		super.onResume();
		// Only a still-running task needs its dialog back and its activity reference rebound; a
		// finished one has already delivered its result.
		if (backgroundTask != null&& backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
		if (pDialog != null)
			pDialog.show();
		backgroundTask.setActivity( BarGraphActivity.this );
		}
		}
		/**
		 * The response argument is not consulted; whether data arrived is judged only by cord
		 * being filled.
		 */
		private void onTaskCompleted(Object response) {
			if (cord == null) {
				return;
			}
			if (gid==1){
				generatePieChart();
			}else{
				generateBarGraph();
			}

		}
		private void generatePieChart(){
			ArrayList<Entry> yvals = new ArrayList<Entry>();
			for (int i = 0; i < cord.maleVals.length; i++) {
				yvals.add(new Entry(cord.maleVals[i], i));
			}
			PieDataSet dataSet = new PieDataSet(yvals, desc);
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < cord.xLables.length; i++) {
				xVals.add(cord.xLables[i]);
			}
			PieData data=new PieData(xVals,dataSet);
			PieChart chart = new PieChart(this);
		setContentView(chart);
			chart.setData(data);
			chart.setDescription(desc);
			// Sized from maleVals but indexed by xLables, so there must be no more labels than
			// values. Each color label, in English or the local language, maps to a resource
			// color; a label matching none keeps the array default of 0.
			int[] colors = new int[cord.maleVals.length];
			for(int k=0; k<cord.xLables.length;k++){
				if (cord.xLables[k].equals("Other") || cord.xLables[k].equals("इतर")){
					colors[k]= getResources().getColor(R.color.DarkGray);
				}else if (cord.xLables[k].equals("Red") || cord.xLables[k].equals("लाल")){
					colors[k]= getResources().getColor(R.color.Red);
				}else if (cord.xLables[k].equals("Yellow") || cord.xLables[k].equals("पिवळा")){
					colors[k]= getResources().getColor(R.color.Yellow);
				}else if (cord.xLables[k].equals("Green") || cord.xLables[k].equals("हिरवा")){
					colors[k]= getResources().getColor(R.color.Green);
				}
			}
			dataSet.setColors(colors);
			chart.animateY(5000);

		}
		private void generateBarGraph(){
			if (isMaleFemale){

				ArrayList<BarEntry> male = new ArrayList<BarEntry>();
				ArrayList<BarEntry> female = new ArrayList<BarEntry>();
				// Both series use index i as the x position, so femaleVals must be at least as
				// long as maleVals, and entry i of each lines up with label i.
				for (int i = 0; i < cord.maleVals.length; i++) {
					male.add(new BarEntry(cord.maleVals[i], i));
					female.add(new BarEntry(cord.femaleVals[i], i));
				}

				BarDataSet maleSet = new BarDataSet(male, "Male");
				maleSet.setColor(Color.rgb(0, 145, 247));

				BarDataSet femaleSet = new BarDataSet(female, "Female");
				femaleSet.setColor(Color.rgb(255, 78, 171));


				ArrayList<String> xVals = new ArrayList<String>();
				for (int i = 0; i < cord.xLables.length; i++) {
					xVals.add(cord.xLables[i]);
				}

				ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
				dataSets.add(maleSet);
				dataSets.add(femaleSet);

				BarData data = new BarData(xVals, dataSets);
				// set data
			BarChart chart = new BarChart(this);
		// Replaces the toolbar layout set in onCreate with the bare chart.
		setContentView(chart);
				chart.setData(data);

				chart.setDescription(desc);
				chart.animateY(5000);
			}else{
				// Single-series case: one bar per label, colored from a library palette.
				ArrayList<BarEntry> yvals = new ArrayList<BarEntry>();
				for (int i = 0; i < cord.maleVals.length; i++) {
					yvals.add(new BarEntry(cord.maleVals[i], i));
				}
				BarDataSet dataSet = new BarDataSet(yvals, desc);

				ArrayList<String> xVals = new ArrayList<String>();
				for (int i = 0; i < cord.xLables.length; i++) {
					xVals.add(cord.xLables[i]);
				}
				BarChart chart = new BarChart(this);
				setContentView(chart);
				chart.setData(new BarData(xVals, dataSet));
				chart.setDescription(desc);
				dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
				chart.animateY(5000);
			}
		}
	/**
	 * Non-static inner class, so it reads gid and writes cord, isMaleFemale and pDialog of the
	 * enclosing activity directly. The activity field is used only for the database helper and the
	 * completion callback.
	 */
	public class getGraphData extends AsyncTask<String,String,String> {
		private boolean completed;
		private BarGraphActivity activity;
		private Object response;

		public getGraphData(BarGraphActivity activity) {
			this.activity = activity;
		}
		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(BarGraphActivity.this);
	        pDialog.setMessage("Please wait...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				MyDbHelper mydb =new MyDbHelper(activity);
				try {
					// Each branch sets isMaleFemale and builds an English query. It swaps in a
					// local-language query when curLang is anything but en-US, then passes true to
					// getXYValues only when two count columns follow the label.
					if (gid==0){ //Surname Wise
						isMaleFemale =false;
						// Surnames ranked by voter count, largest first, capped at 500 rows.
						String Query ="select esurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
						if(MyConstants.curLang.equals("en-US")){
						}else{
							Query ="select vsurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
						}
						cord =  mydb.getXYValues(Query,false);
					}else if(gid==1){ //Color Wise
						isMaleFemale =false;
						// Voters without a color are grouped under 'Other'. The local version maps
						// the three colors, and everything else, to the labels that
						// generatePieChart colors.
						String Query ="select ifnull(color,'Other') as color,COUNT(voterno) from tbl_voters GROUP BY color";
						if(MyConstants.curLang.equals("en-US")){
						}else{
							Query ="select CASE WHEN (ifnull(color,'Other')= 'Green') THEN 'हिरवा' WHEN (ifnull(color,'Other')= 'Red') THEN 'लाल' WHEN (ifnull(color,'Other')= 'Yellow') THEN 'पिवळा' ELSE 'इतर' END as color,COUNT(voterno) from tbl_voters GROUP BY color";
						}
						cord =  mydb.getXYValues(Query,false);
					}else if(gid==2){ //Village Wise Voters
						isMaleFemale =false;
						// The LEFT JOIN keeps villages that have no voters, where COUNT of the
						// joined id yields 0.
						String Query ="select tbl_gaon.egaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_gaon._id";
						if(MyConstants.curLang.equals("en-US")){
						}else{
							Query ="select tbl_gaon.gaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_gaon._id";
						}
						cord =  mydb.getXYValues(Query,false);
					}else if(gid==3){ //Village Wise Male/Female Voters
						isMaleFemale =true;
						// One row per village with two correlated subquery counts, one per sex
						// value, giving the male and female columns.
						String Query ="select tbl_gaon.egaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon";
						if(MyConstants.curLang.equals("en-US")){
						}else{
							Query ="select tbl_gaon.gaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon";
						}
						cord =  mydb.getXYValues(Query,true);
					}else if(gid==4){ //Booth Wise Voters
						isMaleFemale =false;
						String Query ="select tbl_polling._id,COUNT(voterno) as total from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_polling._id";
						if(MyConstants.curLang.equals("en-US")){
						}else{
							Query ="select tbl_polling._id,COUNT(voterno) as total from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_polling._id";
						}
						cord =  mydb.getXYValues(Query,false);
					}else if(gid==5){ //Booth Wise Male/Female Voters
						isMaleFemale =true;
						if(MyConstants.curLang.equals("en-US")){
						}
						// The same two-count shape, per booth; one query serves every language.
						String Query ="select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_polling._id ORDER BY tbl_polling._id";
						cord =  mydb.getXYValues(Query,true);
					}
				} catch (SQLException mSQLException) {
					// Rethrown only to reach the outer catch, which prints the trace and leaves
					// cord unset.
					throw mSQLException;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(final String success) {
	        // Marks completion for setActivity before the callback runs.
	        completed = true;
	        if (activity != null) {
	            activity.onTaskCompleted(response);
	        }
			if (pDialog != null)
				pDialog.dismiss();
		}
		/**
		 * Called from onResume to point later callbacks at the current activity instance.
		 */
		public void setActivity(BarGraphActivity activity) {
	        this.activity = activity;
	        if (completed) {
	            notifyActivityTaskCompleted();
	        }
	    }
	 
	    private void notifyActivityTaskCompleted() {
	    }
		}
	
	
	
}
