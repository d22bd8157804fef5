/*
 * Describes one pending table change for syncing: table name, parallel field and value lists,
 * query type and where-field, plus several numeric ids starting at zero.
 */
package com.cybelio.etech.bjp16;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class synchData {
    public String tbl;
    public List<String> tabFields,tabValues;
    public String queryType,whrField;
    public int qid=0;public int laid=0;public int partid=0;public int pdfid=0;
    public String updtOn;
    public int _id;
    String sendTabs, sendVals, whrValue;
    boolean isString;

    public synchData() {
        qid=0;laid=0;partid=0; pdfid=0;
        tabFields = new ArrayList<>();
        tabValues = new ArrayList<>();
        // updtOn is stamped with the current local time at creation, formatted as year-month-day
        // and 24-hour time to the second.
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updtOn = sdf.format(calender.getTime());
        sendTabs = sendVals = "";isString = false;
    }
}
