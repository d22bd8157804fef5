/*
 * Holds one change record: query type, table name, where field, parallel lists of field names and
 * values, and several ids. The constructor sets the ids to zero, creates empty lists and stamps
 * updtOn with the creation time.
 */
package com.cybelio.etech.bjp15;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class synchData {
    public int _id;
    public String queryType;
    public int qid=0;
    public int laid;
    public int partid;
    public int pdfid;
    public String tbl;
    public String whrField;
    public List<String> tabValues;
    public List<String> tabFields;
    public String updtOn;
    String sendTabs;
    String sendVals;
    boolean isString;
    String whrValue;
    public synchData(){
        qid=0;
        laid=0;
        partid=0;
        pdfid=0;
        tabFields=new ArrayList<String>();
        tabValues=new ArrayList<>();
        Calendar dd = Calendar.getInstance();
        // updtOn uses the device's default time zone in yyyy-MM-dd HH:mm:ss form; it is set once
        // here and never refreshed.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updtOn=dateFormatter.format(dd.getTime());
        sendTabs="";
        sendVals="";
        isString=false;
    }
}
