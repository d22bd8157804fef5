/*
 * Describes one table change waiting to be synced: an insert, update or delete on a named table.
 * The rows are chosen by a where field and value, and the change carries lists of field names and
 * values. Each record is stamped with the time it was created.
 */
package com.cybelio.etech.bjp17;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class synchData {
    public int _id;
    public int qid = 0;
    public int laid = 0;
    public int partid = 0;
    public int pdfid = 0;
    public String queryType; //I/U/D
    public String tbl;// name of the table, voter,lead, areainfo etc
    public String whrField;// Which field to look values in
    public String whrValue;// Where field should have what value
    public List<String> tabFields;
    public List<String> tabValues;
    public String updtOn;
    String sendTabs;
    String sendVals;
    public boolean isString;

    public synchData(){
        qid = 0;
        laid = 0;
        partid = 0;
        pdfid = 0;
        tabFields = new ArrayList<>();
        tabValues = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stamp uses the device's local time at construction, written as a 19-character
        // "yyyy-MM-dd HH:mm:ss" string.
        updtOn = dateFormat.format(calendar.getTime());
        sendTabs = "";
        sendVals = "";
        isString = false;

    }

}
