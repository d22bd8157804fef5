/*
 * Draws a chart of voter statistics, chosen by the integer "gid" extra and titled by the "ghead"
 * extra. onCreate starts the inner getGraphData task. The task shows a progress dialog, runs one
 * SQL query picked by gid and the current language on a background thread, and stores the rows in
 * the shared cord field along with the isMaleFemale flag. When the task finishes, onTaskCompleted
 * replaces the whole layout with a pie chart for gid 1 or a bar chart for any other value. The bar
 * chart has one series, or a male and a female series when isMaleFemale is set. onPause and
 * onResume hide the progress dialog and show it again while the task runs.
 */
package com.cybelio.etech.bjp18;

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
     * Query result filled in by doInBackground. It stays null if the query throws or gid is
     * outside 0 to 5, and then nothing is drawn.
     */
    graphCord cord;
    private getGraphData backgroundTask;
    /**
     * Set by doInBackground before cord is assigned. It is true only for gid 3 and 5, whose rows
     * carry separate male and female counts that generateBarGraph draws as two bar series.
     */
    boolean isMaleFemale = false;
    /**
     * Created in the task's onPreExecute, so it is null until the task starts; onPause, onResume
     * and onPostExecute check it before use.
     */
    private ProgressDialog pDialog;
    /**
     * Graph selector parsed from the extra: 0 surnames, 1 colors, 2 tbl_gaon totals, 3 tbl_gaon by
     * sex, 4 tbl_polling totals, 5 tbl_polling by sex.
     */
    int gid = 0;
    String desc = "";
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_graph);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;

        // The extra must be present and hold a number; a missing extra or non-numeric text throws
        // here, before the task is created.
        gid = Integer.parseInt(getIntent().getStringExtra("gid").trim());
        desc = getIntent().getStringExtra("ghead").trim();
        backgroundTask = new getGraphData(this);
        // The task is started once per onCreate. It writes cord and isMaleFemale on the background
        // thread, and they are read later on the UI thread through onPostExecute.
        backgroundTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying attached while the activity is paused;
        // onResume shows it again if the task is still running.
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a task that is still running needs the dialog back and a new activity reference,
        // because a finished task has already delivered its result.
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (pDialog != null)
                pDialog.show();

            backgroundTask.setActivity(this);
        }
    }

    /**
     * The response argument is not read; the result comes from the cord field. A null cord, from a
     * failed query or an unknown gid, leaves the activity's original layout in place.
     */
    private void onTaskCompleted(Object response) {
        if (cord == null)
            return;
        // Only gid 1, the color breakdown, is drawn as a pie; gid 0 and gids 2 to 5 go to
        // generateBarGraph.
        if (gid == 1) {
            generatePieChart();
        } else
            generateBarGraph();

    }

    private void generatePieChart() {
        // One slice per row: maleVals gives the slice size, the row index i is the x index, and
        // xLables gives the slice names.
        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < cord.maleVals.length; i++)
            yVals1.add(new Entry(cord.maleVals[i], i));

        PieDataSet dataSet = new PieDataSet(yVals1, desc);

        ArrayList<String> xLables = new ArrayList<>();
        for (int i = 0; i < cord.xLables.length; i++)
            xLables.add(cord.xLables[i]);

        PieData data = new PieData(xLables, dataSet);

        PieChart chart = new PieChart(this);
        // setContentView replaces the whole layout, toolbar included, with the chart alone; both
        // bar branches do the same.
        setContentView(chart);
        chart.setData(data);
        chart.setDescription(desc);

        // The array is sized by the value count but filled by walking the labels, so the two
        // arrays are expected to have the same length. A label that matches none of the names
        // keeps the array default 0.
        int[] colors = new int[cord.maleVals.length];

        for (int i = 0; i < cord.xLables.length; i++) {
            // Each branch accepts both the English color name and the local name produced by the
            // non-English gid 1 query, so both language settings map to the same resource color.
            if (cord.xLables[i].equals("Other") || cord.xLables[i].equals("इतर"))
                colors[i] = getResources().getColor(R.color.DarkGray);
            else if (cord.xLables[i].equals("Red") || cord.xLables[i].equals("लाल"))
                colors[i] = getResources().getColor(R.color.Red);
            else if (cord.xLables[i].equals("Yellow") || cord.xLables[i].equals("पिवळा"))
                colors[i] = getResources().getColor(R.color.Yellow);
            else if (cord.xLables[i].equals("Green") || cord.xLables[i].equals("हिरवा"))
                colors[i] = getResources().getColor(R.color.Green);
        }

        // Colors are applied by position, so colors[i] paints the slice built from maleVals[i].
        dataSet.setColors(colors);
        // animateY takes milliseconds, so the values grow in over 5000 ms, which is five seconds.
        chart.animateY(5000);
    }

    private void generateBarGraph() {
        // isMaleFemale was set by the same query that filled cord, so femaleVals is read only for
        // gid 3 and 5.
        if (isMaleFemale) {
            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            ArrayList<BarEntry> yVals2 = new ArrayList<>();

            // The loop runs over maleVals and reads femaleVals at the same index, so femaleVals
            // must be at least as long. Both series share x index i, so each label gets a male bar
            // and a female bar in the same group.
            for (int i = 0; i < cord.maleVals.length; i++) {
                yVals1.add(new BarEntry(cord.maleVals[i], i));
                yVals2.add(new BarEntry(cord.femaleVals[i], i));
            }

            BarDataSet set1 = new BarDataSet(yVals1, "Male");
            set1.setColor(Color.rgb(0, 145, 247));

            BarDataSet set2 = new BarDataSet(yVals2, "Female");
            set2.setColor(Color.rgb(255, 78, 171));

            ArrayList<String> xLables = new ArrayList<>();
            for (int i = 0; i < cord.xLables.length; i++)
                xLables.add(cord.xLables[i]);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);
            dataSets.add(set2);

            BarChart chart = new BarChart(this);
            setContentView(chart);
            BarData data = new BarData(xLables, dataSets);

            chart.setData(data);
            chart.setDescription(desc);

            chart.animateY(5000);
        } else {
            ArrayList<BarEntry> yVals1 = new ArrayList<>();

            for (int i = 0; i < cord.maleVals.length; i++)
                yVals1.add(new BarEntry(cord.maleVals[i], i));

            // With a single series, the legend label is the graph description rather than a sex.
            BarDataSet set1 = new BarDataSet(yVals1, desc);
            ArrayList<String> xLables = new ArrayList<>();
            for (int i = 0; i < cord.xLables.length; i++)
                xLables.add(cord.xLables[i]);

            BarChart chart = new BarChart(this);
            setContentView(chart);

            BarData data = new BarData(xLables, set1);
            chart.setData(data);
            chart.setDescription(desc);
            // COLORFUL_COLORS is a palette from the charting library that the data set cycles
            // through by index, so neighbouring bars get different colors.
            set1.setColors(ColorTemplate.COLORFUL_COLORS);

            chart.animateY(5000);
        }
    }

    /**
     * Background loader for the chart rows. It keeps its own activity reference, which setActivity
     * replaces when onResume finds the task still running, and a completed flag that onPostExecute
     * sets.
     */
    public class getGraphData extends AsyncTask<String, String, String> {
        private boolean completed;
        private BarGraphActivity activity;
        private Object _response;

        public getGraphData(BarGraphActivity activity) {
            this.activity = activity;
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // The dialog is stored in the outer activity's field so that onPause and onResume can
            // reach it. It cannot be cancelled by the user, so it stays until onPostExecute or
            // onPause dismisses it.
            pDialog = new ProgressDialog(BarGraphActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * Retrieving the data from the local database
         */
        protected String doInBackground(String... args) {
            try {
                MyDbHelper dbHelper = new MyDbHelper(activity);

                try {
                    String sql = "";
                    // Each branch sets isMaleFemale before cord so that both describe the same
                    // query. The en-US setting selects the English label column, and any other
                    // language selects the local one.
                    if (gid == 0) {
                        isMaleFemale = false;
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select esurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";
                        else
                            sql = "select vsurname,COUNT(voterno) from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC LIMIT 0, 500";

                        // gid 0: voters counted per surname, largest count first, capped at 500
                        // rows by LIMIT 0, 500.
                        cord = dbHelper.getXYValues(sql, false);
                    } else if (gid == 1) {
                        isMaleFemale = false;
                        // gid 1: voters counted per color, with a null color reported as Other.
                        // Outside en-US, the CASE turns Green, Red and Yellow into their local
                        // names and any other value into the local word for Other;
                        // generatePieChart matches these names.
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select ifnull(color,'Other') as color,COUNT(voterno) from tbl_voters GROUP BY color";
                        else
                            sql = "select CASE WHEN (ifnull(color,'Other')= 'Green') THEN 'हिरवा' " +
                                    "WHEN (ifnull(color,'Other')= 'Red') THEN 'लाल' " +
                                    "WHEN (ifnull(color,'Other')= 'Yellow') THEN 'पिवळा' ELSE 'इतर' END as color," +
                                    "COUNT(voterno) from tbl_voters GROUP BY color";
                        cord = dbHelper.getXYValues(sql, false);
                    } else if (gid == 2) {
                        isMaleFemale = false;
                        // gid 2: voter count for each tbl_gaon row. The LEFT JOIN keeps rows that
                        // have no voters, and COUNT of the null _id gives them 0.
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select tbl_gaon.egaon,COUNT(tbl_voters._id) from tbl_gaon " +
                                    "LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid " +
                                    "GROUP by tbl_gaon._id";
                        else
                            sql = "select tbl_gaon.gaon,COUNT(tbl_voters._id) from tbl_gaon " +
                                    "LEFT JOIN tbl_voters on tbl_gaon._id=tbl_voters.gid " +
                                    "GROUP by tbl_gaon._id";
                        cord = dbHelper.getXYValues(sql, false);
                    } else if (gid == 3) {
                        isMaleFemale = true;
                        // gid 3: two correlated subqueries count the voters of each tbl_gaon row
                        // for each of the two sex values, giving a label and two counts per row.
                        // The true flag passed to getXYValues is used only with these two-count
                        // queries.
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select tbl_gaon.egaon," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female " +
                                    "from tbl_gaon";
                        else
                            sql = "select tbl_gaon.gaon," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.gid=tbl_gaon._id and sex='स्त्री') as female " +
                                    "from tbl_gaon";
                        cord = dbHelper.getXYValues(sql, true);
                    } else if (gid == 4) {
                        isMaleFemale = false;
                        // gid 4: total voters for each tbl_polling row, labelled by its _id. The
                        // LEFT JOIN with COUNT(voterno) gives 0 for a row with no matching voters.
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select tbl_polling._id," +
                                    "COUNT(voterno) as total " +
                                    "from tbl_polling " +
                                    "LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID " +
                                    "GROUP BY tbl_polling._id";
                        else
                            sql = "select tbl_polling._id," +
                                    "COUNT(voterno) as total " +
                                    "from tbl_polling " +
                                    "LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID " +
                                    "GROUP BY tbl_polling._id";

                        cord = dbHelper.getXYValues(sql, false);
                    } else if (gid == 5) {
                        isMaleFemale = true;
                        // gid 5: the same two subqueries as gid 3, run for each tbl_polling row
                        // and grouped and ordered by the joined boothID.
                        if (MyConstants.curLang.equals("en-US"))
                            sql = "select tbl_polling._id," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female " +
                                    "from tbl_polling " +
                                    "LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID " +
                                    "GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
                        else
                            sql = "select tbl_polling._id," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male," +
                                    "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female " +
                                    "from tbl_polling " +
                                    "LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID " +
                                    "GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";

                        cord = dbHelper.getXYValues(sql, true);
                    }

                } catch (SQLException sqlEx) {
                    // android.database.SQLException is unchecked. Rethrowing it lands in the outer
                    // catch, which only prints the trace, so a failure leaves cord null and
                    // onTaskCompleted draws nothing.
                    throw sqlEx;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The string result is not used; the data reaches the UI through cord.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(final String response) {
            // The flag is set before delivery; setActivity checks it when a new activity is
            // attached after the task has ended.
            completed = true;
            // onTaskCompleted runs before the dismiss, so the chart layout is already in place
            // when the dialog closes.
            if (activity != null)
                activity.onTaskCompleted(_response);

            // dismiss the dialog once done
            if (pDialog != null)
                pDialog.dismiss();

        }

        /**
         * Called from onResume so that the task reports to the current activity instance.
         */
        public void setActivity(BarGraphActivity activity) {
            this.activity = activity;

            if (completed)
                notifyActivityTaskCompleted();
        }

        private void notifyActivityTaskCompleted() {

        }
    }
}
