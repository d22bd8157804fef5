/*
 * Row data for one voter: header, value, details and gender-age text, an id, and the full
 * VoterInfo, which getGsonVoterInfo serializes to JSON on each call.
 */
package com.cybelio.etech.bjp17;

import com.google.gson.Gson;

public class voterData {
    private String mTextHeader;
    private String mTextValue;
    private String mTextDetails;
    private String mGenderAge;
    private int mID;
    private VoterInfo voterInfo;


    /**
     * empID is stored as the id that getID returns.
     */
    voterData(String header, String tagInfo, String details, int empID, String genderAge, VoterInfo voterInf){
        mTextHeader = header;
        mTextValue = tagInfo;
        mTextDetails = details;
        mID = empID;
        mGenderAge = genderAge;
        voterInfo = voterInf;
    }
    public String getHeaderText(){return mTextHeader;}
    public String getValueText(){return mTextValue;}
    public String getDetailsText(){return mTextDetails;}
    public String getGenderAgeText(){return mGenderAge;}
    public String getGsonVoterInfo(){
        Gson gson = new Gson();
        return gson.toJson(voterInfo);
    }
    public VoterInfo getVoterInfo(){
        return voterInfo;
    }
    public int getID(){return mID;}

}
