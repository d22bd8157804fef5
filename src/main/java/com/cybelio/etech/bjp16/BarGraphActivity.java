/*
 * Shows one chart of voter counts from the local database, chosen by the integer "gid" and titled
 * by the "ghead" text in the launching intent. onCreate reads both extras and starts getGraphData.
 * Its doInBackground picks a SQL query by gid and language and stores the rows in the shared cord
 * field and the isMaleFemale flag. onPostExecute then calls onTaskCompleted on the UI thread,
 * which replaces the content view with a pie chart for gid 1 or a bar chart otherwise. The
 * progress dialog pDialog is shared by the task and the activity's onPause and onResume.
 */
package com.cybelio.etech.bjp16;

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
     * Chart selector read from the intent: values 0 to 5 each have a query, and 1 alone is drawn
     * as a pie.
     */
    int gid=0;
    String desc="";
    /**
     * Written by the background task and read on the UI thread only from onTaskCompleted, which
     * AsyncTask reaches after doInBackground has returned.
     */
    graphCord cord;
    Context ctx;
    /**
     * Set by the task to true only for gid 3 and 5, whose queries return a second series;
     * generateBarGraph then draws paired male and female bars.
     */
    boolean isMaleFemale;
    private ProgressDialog pDialog;

    private getGraphData backgroundTask=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_graph);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx=BarGraphActivity.this;
        // The "gid" extra must be present and hold a decimal integer, or trim or Integer.parseInt
        // throws before the task starts.
        gid = Integer.parseInt(getIntent().getStringExtra("gid").trim());
        desc = getIntent().getStringExtra("ghead").trim();
        // The task keeps its own reference to this activity so onPostExecute can call back into
        // onTaskCompleted.
        backgroundTask=new getGraphData(this);
        backgroundTask.execute();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Hides the dialog while the activity is not visible; onResume shows it again if the task
        // is still running.
        if (pDialog!=null)pDialog.dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Only a still-running task is reattached; a finished task has already delivered its
        // result through onPostExecute.
        if(backgroundTask!=null && backgroundTask.getStatus()== AsyncTask.Status.RUNNING) {
            if (pDialog!=null)pDialog.show();
            backgroundTask.setActivity(this);
        }
    }
    /**
     * The response argument is not read: the chart type comes from gid alone and the data from
     * cord.
     */
    private void onTaskCompleted(Object response) {
        if (gid==1){
            generatePieChart();
        }else {
            generateBarGraph();
        }
    }
    private void generatePieChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        // Each count becomes one slice whose index i pairs it with xLables[i] in the label list
        // built below.
        for (int i = 0; i < cord.maleVals.length; i++) {
            entries.add(new Entry(cord.maleVals[i], i));
        }
        PieDataSet set = new PieDataSet(entries, desc);
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < cord.xLables.length; i++) {
            labels.add(cord.xLables[i]);
        }
        PieData data = new PieData(labels,set);
        PieChart chart1 = new PieChart(this);
        // The chart is created in code and replaces the whole layout, toolbar included.
        setContentView(chart1);
        chart1.setData(data);
        chart1.setDescription(desc);
        final int[] MY_COLORS = new int[cord.maleVals.length];
        // Slice colours follow the label text in English or the local form, so a row labelled Red
        // in either language gets R.color.Red; a label matching none of the four leaves its entry
        // at 0, which is fully transparent.
        for (int i = 0; i < cord.xLables.length; i++) {
            if (cord.xLables[i].equals("Other")||cord.xLables[i].equals("इतर")){
                MY_COLORS[i]=getResources().getColor(R.color.DarkGray);
            }else if (cord.xLables[i].equals("Red")||cord.xLables[i].equals("लाल")){
                MY_COLORS[i]=getResources().getColor(R.color.Red);
            }else if (cord.xLables[i].equals("Yellow")||cord.xLables[i].equals("पिवळा")){
                MY_COLORS[i]=getResources().getColor(R.color.Yellow);
            }else if (cord.xLables[i].equals("Green")||cord.xLables[i].equals("हिरवा")){
                MY_COLORS[i]=getResources().getColor(R.color.Green);
            }
        }
        set.setColors(MY_COLORS);
        // Animates the chart in along the Y axis over 5000 milliseconds.
        chart1.animateY(5000);
        return;

    }
    private void generateBarGraph() {
        // Both series share the index i, so femaleVals must be at least as long as maleVals.
        if (isMaleFemale){
            ArrayList<BarEntry> valspos = new ArrayList<>();
            ArrayList<BarEntry> valsneg = new ArrayList<>();
            for (int i = 0; i < cord.maleVals.length; i++) {
                valspos.add(new BarEntry(cord.maleVals[i], i));
                valsneg.add(new BarEntry(cord.femaleVals[i], i));
            }
            // Male and Female become the legend labels, and the fixed RGB values give blue and
            // pink bars.
            BarDataSet setComp1 = new BarDataSet(valspos, "Male");
            setComp1.setColor(Color.rgb(0, 145, 247));
            BarDataSet setComp2 = new BarDataSet(valsneg, "Female");
            setComp2.setColor(Color.rgb(255, 78, 171));
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < cord.xLables.length; i++) {
                labels.add(cord.xLables[i]);
            }
            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(setComp1);
            dataSets.add(setComp2);
            BarChart chart = new BarChart(this);
            setContentView(chart);
            // With two data sets, the chart draws both bars side by side at each x label.
            BarData data = new BarData(labels, dataSets);
            chart.setData(data);
            chart.setDescription(desc);
            chart.animateY(5000);
        }else {
            ArrayList<BarEntry> vals = new ArrayList<>();
            for (int i = 0; i < cord.maleVals.length; i++) {
                vals.add(new BarEntry(cord.maleVals[i], i));
            }
            // Single-series case: the heading text also serves as the legend label, and
            // COLORFUL_COLORS is cycled across the bars.
            BarDataSet dataset = new BarDataSet(vals, desc);
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < cord.xLables.length; i++) {
                labels.add(cord.xLables[i]);
            }
            BarChart chart = new BarChart(this);
            setContentView(chart);
            BarData data = new BarData(labels, dataset);
            chart.setData(data);
            chart.setDescription(desc);
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            chart.animateY(5000);
        }
    }
    /**
     * Runs the query off the UI thread; as an inner class it writes the activity's cord,
     * isMaleFemale and pDialog fields directly.
     */
    public class getGraphData extends AsyncTask<String, String, String> {

        private BarGraphActivity activity;
        private boolean completed;
        private Object response;

        public getGraphData(BarGraphActivity  activity) {
            this.activity = activity;

        }

        // Before the tasks execution
        protected void onPreExecute() {
            // Display the progress dialog on async task start
            pDialog = new ProgressDialog(BarGraphActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
        // The tasks that execute in background
        @Override
        protected String doInBackground(String... params) {
            MyDbHelper dbHelper = null;
            try {
                dbHelper = new MyDbHelper(activity);

                try {
                    String query="";
                    // Each branch sets isMaleFemale before loading cord and passes true to
                    // getXYValues only for the two-series queries.
                    if (gid==0){
                        isMaleFemale=false;
                        // Any curLang other than en-US selects the local-language name columns.
                        if(MyConstants.curLang.equals("en-US"))
                            query= "select esurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
                        else
                            query= "select vsurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
                        // Surnames ranked by voter count, at most 500 rows because of LIMIT 0,
                        // 500.
                        cord= dbHelper.getXYValues(query,false);
                    }else if (gid==1){
                        isMaleFemale=false;
                        if(MyConstants.curLang.equals("en-US"))
                            query= "select ifnull(color,'Other') as color,COUNT(voterno) from tbl_voters GROUP BY color";
                        else
                            query= "select CASE WHEN (ifnull(color,'Other')= 'Green') THEN 'हिरवा'" +
                                    " WHEN (ifnull(color,'Other')= 'Red') THEN 'लाल' WHEN (ifnull(color,'Other')= 'Yellow') THEN 'पिवळा' ELSE 'इतर' END as color,COUNT(voterno) from tbl_voters GROUP BY color";
                        // Null colours count as Other; the local query maps every colour outside
                        // Green, Red and Yellow to the local word that generatePieChart paints
                        // dark gray.
                        cord= dbHelper.getXYValues(query,false);
                    }else if (gid==2){
                        isMaleFemale=false;
                        if (MyConstants.curLang.equals("en-US"))
                            query="select tbl_gaon.egaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_gaon._id";
                        else
                            query="select tbl_gaon.gaon,COUNT(tbl_voters._id) from tbl_gaon LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid GROUP by tbl_gaon._id";
                        // The LEFT JOIN keeps tbl_gaon rows with no voters, which count 0 because
                        // COUNT skips null ids.
                        cord= dbHelper.getXYValues(query,false);
                    }else if (gid==3){
                        isMaleFemale=true;
                        if (MyConstants.curLang.equals("en-US"))
                            query="select tbl_gaon.egaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon";
                        else
                            query="select tbl_gaon.gaon,(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female from tbl_gaon";
                        // Each tbl_gaon row gets two correlated subquery counts, one per sex
                        // value, giving the male and female series.
                        cord= dbHelper.getXYValues(query,true);
                    }else if (gid==4){
                        isMaleFemale=false;
                        if (MyConstants.curLang.equals("en-US")) {}
                        // Booths are labelled by their tbl_polling _id in both languages.
                        query="select tbl_polling._id,COUNT(voterno) as total from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_polling._id";
                        cord= dbHelper.getXYValues(query,false);

                    }else if (gid==5){
                        isMaleFemale=true;
                        if (MyConstants.curLang.equals("en-US")) {}
                        query="select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female from tbl_polling" +
                                    " LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
                        // Like gid 3 but counted per polling booth, with rows ordered by booth id.
                        cord= dbHelper.getXYValues(query,true);
                    }

                } catch (SQLException sqle) {
                    // Rethrowing sends the SQLException to the outer catch, which handles it like
                    // any other failure.
                    throw sqle;
                }
            } catch (Exception e) {
                // Errors are only printed, so onPostExecute still runs afterwards.
                e.printStackTrace();
            }

            // The String result is unused; the output travels through cord.
            return null;
        }

        // After the completion of background task
        @Override
        protected void onPostExecute(String res) {
            // completed lets setActivity tell whether the task has already finished.
            completed=true;
            if (activity!=null)
                activity.onTaskCompleted(response);
            // Dismiss the progress dialog
            if (pDialog != null)
                pDialog.dismiss();
        }
        public void setActivity(BarGraphActivity activity) {
            // Called from onResume so the task calls back into the current activity instance.
            this.activity = activity;
            if(completed)
                notifyActivityTaskCompleted();
        }

        private void notifyActivityTaskCompleted() {

        }

    }
}
