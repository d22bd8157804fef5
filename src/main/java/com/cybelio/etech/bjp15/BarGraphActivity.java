/*
 * Shows one of six voter statistics as a chart, chosen by the integer in the "gid" intent extra.
 * onCreate reads that id and the "ghead" title, then starts the inner AsyncTask. The task shows a
 * progress dialog, runs that id's SQL query through MyDbHelper.getXYValues off the UI thread, and
 * stores the result in the shared cord field along with the isMaleFemale flag. When the task
 * finishes, onTaskCompleted replaces the whole layout with a pie chart for id 1 or a bar chart for
 * any other id, built from cord's labels and values. The dialog is dismissed on pause and shown
 * again on resume while the task is still running.
 */
package com.cybelio.etech.bjp15;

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
     * Written by the background task and read by the chart builders only after onPostExecute, so
     * chart code never runs before the query has stored its result.
     */
    graphCord cord;
    /**
     * Selects both the query in doInBackground and the chart type; it is parsed from the "gid"
     * extra, so a missing extra or non-numeric text makes onCreate throw.
     */
    int gid=0;
    String desc="";
    /**
     * Set by the background task: true for ids 3 and 5, whose rows carry separate male and female
     * counts, so generateBarGraph draws two grouped series.
     */
    boolean isMaleFemale;
    Context ctx;
    private getGraphData backgroundTask = null;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_graph);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx=this;

        this.gid=Integer.parseInt(getIntent().getStringExtra("gid").trim());
        // Used as the chart description and, for single-series charts, as the data set label.
        this.desc=getIntent().getStringExtra("ghead").trim();
        backgroundTask = new getGraphData(BarGraphActivity.this);
        // Returns at once; the chart is built only when onPostExecute calls back into
        // onTaskCompleted.
        backgroundTask.execute();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissed so the dialog window does not outlive the paused activity; onResume shows it
        // again if the query is still running.
        if(pDialog!=null)
            pDialog.dismiss();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // activity resumed, check task again
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            if (pDialog != null) {
                pDialog.show();
            }
            // Repoints the task at this instance so its completion callback reaches the activity
            // now on screen.
            backgroundTask.setActivity(this);
        }
    }
    /**
     * The argument is not read; the chart type depends only on gid, with id 1 giving the colour
     * pie chart and every other id a bar chart.
     */
    private void onTaskCompleted(Object response)
    {
        if(gid==1)
        {
            generatePieChart();
        }
        else {
            generateBarGraph();
        }
    }
    private void generatePieChart()
    {
        ArrayList<Entry> yVals =new ArrayList<Entry>();
        // Each value becomes one slice indexed by position, so slice i lines up with label i.
        for(int i=0; i < cord.maleVals.length;i++){
            yVals.add(new Entry(cord.maleVals[i],i));
        }

        PieDataSet dataSet = new PieDataSet(yVals,this.desc);
        ArrayList<String> labels = new ArrayList<String>();
        for(int i=0; i < cord.xLables.length;i++) {
            labels.add(cord.xLables[i]);
        }
        PieData data = new PieData(labels, dataSet);

        com.github.mikephil.charting.charts.PieChart chart = new com.github.mikephil.charting.charts.PieChart(this);
        // Replaces the whole layout, toolbar included, with the chart view.
        setContentView(chart);
        chart.setData(data);
        chart.setDescription(this.desc);
        // Sized from the value count but filled by label index, so both arrays are expected to
        // have equal length; a label matching none of the four names keeps the default 0, which is
        // transparent.
        int[] colors=new int[cord.maleVals.length];
        for(int i=0; i < cord.xLables.length;i++) {
            // Each label is checked against both its English name and the local name produced by
            // the non-English colour query, and both map to the same colour resource.
            if(cord.xLables[i].equals("Other") | cord.xLables[i].equals("इतर"))
                colors[i]=getResources().getColor(R.color.DarkGray);
            else
            if(cord.xLables[i].equals("Red") | cord.xLables[i].equals("लाल"))
                colors[i]=getResources().getColor(R.color.Red);
            else if(cord.xLables[i].equals("Yellow") | cord.xLables[i].equals("पिवळा"))
                colors[i]=getResources().getColor(R.color.Yellow);
            else if(cord.xLables[i].equals("Green") | cord.xLables[i].equals("हिरवा"))
                colors[i]=getResources().getColor(R.color.Green);
        }

        dataSet.setColors(colors);
        // Animates the slices in over 5000 ms.
        chart.animateY(5000);
    }
    private void generateBarGraph() {
        if(this.isMaleFemale==true)
        {
            ArrayList<BarEntry> dataSet1 = new ArrayList<BarEntry>();
            ArrayList<BarEntry> dataSet2 = new ArrayList<BarEntry>();
            // Male and female entries share index i, so each x label gets one bar from each
            // series; femaleVals is read using maleVals' length.
            for(int i=0; i < cord.maleVals.length;i++) {
                dataSet1.add(new BarEntry(cord.maleVals[i], i));
                dataSet2.add(new BarEntry(cord.femaleVals[i], i));
            }
            BarDataSet barDataSet1 = new BarDataSet(dataSet1, "Male");
            // Fixed blue for the male series and pink for the female series, so the two bars in
            // each group stay distinguishable.
            barDataSet1.setColor(Color.rgb(0, 145, 247));
            BarDataSet barDataSet2 = new BarDataSet(dataSet2, "Female");
            barDataSet2.setColor(Color.rgb(255, 78, 171));
            ArrayList<String> labels = new ArrayList<String>();
            for(int i=0; i < cord.xLables.length;i++) {
                labels.add(cord.xLables[i]);
            }
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(barDataSet1);
            dataSets.add(barDataSet2);

            BarChart chart = new BarChart(this);
            setContentView(chart);
            BarData data = new BarData(labels, dataSets);
            chart.setData(data);
            chart.setDescription(desc);
            chart.animateY(5000);
        }
        else
        {
            ArrayList<BarEntry> yVals =new ArrayList<BarEntry>();
            for(int i=0; i < cord.maleVals.length;i++){
                yVals.add(new BarEntry(cord.maleVals[i],i));
            }
            // A single series labelled with the chart title; its bar colours cycle through the
            // library's COLORFUL_COLORS template.
            BarDataSet dataSet = new BarDataSet(yVals,desc);
            ArrayList<String> labels = new ArrayList<String>();
            for(int i=0; i < cord.xLables.length;i++) {
                labels.add(cord.xLables[i]);
            }
            BarChart chart = new BarChart(this);
            setContentView(chart);
            BarData data = new BarData(labels, dataSet);
            chart.setData(data);
            chart.setDescription(desc);
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            chart.animateY(5000);
        }
    }
    /**
     * Runs the selected query off the UI thread. It writes the outer activity's cord and
     * isMaleFemale fields directly, and uses its own activity reference only to deliver the
     * completion callback.
     */
    public class getGraphData extends AsyncTask<String, String, String> {
        private BarGraphActivity activity;
        private boolean completed;
        private Object _response;

        public getGraphData(BarGraphActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            // Created against the outer activity and stored in its field, so onPause and onResume
            // control this same dialog.
            pDialog = new ProgressDialog(BarGraphActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            MyDbHelper dbh = null;
            try {
                dbh = new MyDbHelper(activity);

                String query="";
                try {
                // Id 0: voter counts per surname, most common first, capped at 500 rows; the
                // language setting picks the English or local surname column.
                if(gid==0) {
                    isMaleFemale=false;
                    query=MyConstants.curLang.equals("en-US")? "select esurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500" : "select vsurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
                    cord=dbh.getXYValues(query,false);
                }
                    else if(gid==1) {
                    isMaleFemale=false;
                    query=MyConstants.curLang.equals("en-US")? "select ifnull(color,'Other') as color,COUNT(voterno) from tbl_voters GROUP BY color" : "select CASE WHEN (ifnull(color,'Other')= 'Green') THEN 'हिरवा' WHEN (ifnull(color,'Other')= 'Red') THEN 'लाल' WHEN (ifnull(color,'Other')= 'Yellow') THEN 'पिवळा' ELSE 'इतर' END"
                            + " as color" + ",COUNT(voterno) from tbl_voters GROUP BY color";
                    cord=dbh.getXYValues(query,false);
                }
                    else if(gid==2) {
                    isMaleFemale=false;
                    query=MyConstants.curLang.equals("en-US")? "select tbl_gaon.egaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_voters.gid": "select tbl_gaon.gaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_voters.gid";
                    cord=dbh.getXYValues(query,false);
                }
                    else if(gid==3) {
                    isMaleFemale=true;
                    query=MyConstants.curLang.equals("en-US")? "select tbl_gaon.egaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon" :
                            "select tbl_gaon.gaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon";
                    cord=dbh.getXYValues(query,true);
                }
                    else if(gid==4) {
                    isMaleFemale=false;
                    query="select tbl_polling._id,COUNT(voterno) as total from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_polling._id";
                    cord=dbh.getXYValues(query,false);
                }
                    else if(gid==5) {
                    isMaleFemale=true;
                    query="select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
                    cord=dbh.getXYValues(query,true);
                }
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The result string is unused; the data reaches the activity through its fields.
            return null;
        }
        @Override
        protected void onPostExecute(String s)
        {
            // Recorded so setActivity can tell whether the work has already finished.
            completed=true;
            // The chart is built before the dialog is dismissed.
            if(activity!=null)
                activity.onTaskCompleted(_response); //notify the activity
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
        public void setActivity(BarGraphActivity activity)
        {
            this.activity = activity;
            if(completed){
                notifyActivityTaskCompleted();
            }
        }
        private void notifyActivityTaskCompleted()
        {
        }

    }
}
