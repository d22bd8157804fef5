/*
 * Groups a query type, table name, where field and value, parallel field and value lists, four
 * numeric ids and a creation timestamp.
 */
package com.cybelio.etech.bjp18;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class synchData {
    public int _id;
    public int qid=0;
    public int laid=0;
    public int partid=0;
    public int pdfid=0;
    String whrValue;
    public String queryType;
    public String tbl;
    public String whrField;
    public List<String> tabFields=new ArrayList<>();
    public List<String> tabValues=new ArrayList<>();
    public String updtOn;
    String sendTabs="";
    String sendVals="";
    boolean isString=false;

    public synchData(){
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Calendar c = Calendar.getInstance();
        // updtOn is the construction time on a 24-hour clock to the second, in the device's
        // default time zone.
        updtOn=sdf.format(c.getTime());
    }
}
