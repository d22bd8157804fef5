/*
 * Read-only row model for a voter list: prebuilt header, value, details and gender-age strings, an
 * id, and the VoterInfo they came from. Fields are set only in the package-private constructor and
 * read through getters.
 */
package com.cybelio.etech.bjp15;

import com.google.gson.Gson;

public class voterData {
    private String mTextHeader;
    private String mTextValue;
    private String mTextDetails;
    private int mID;
    private String mGenderAge;
    private VoterInfo voterInfo;

    voterData(String mTextHeader, String mTextValue, String mTextDetails, int mID,String mGenderAge,VoterInfo voterInfo)
    {
        this.mTextHeader = mTextHeader;
        this.mTextValue = mTextValue;
        this.mTextDetails = mTextDetails;
        this.mID = mID;
        this.mGenderAge=mGenderAge;
        this.voterInfo=voterInfo;
    }

    public String getHeaderText() {
        return mTextHeader;
    }

    public String getValueText() {
        return mTextValue;
    }

    public String getDetailsText() {
        return mTextDetails;
    }
    public String getGenderAgeText() {
        return mGenderAge;
    }

    public String getGsonVoterInfo() {
        // A new Gson is built on each call, and the JSON shows the VoterInfo's fields at the time
        // of the call, not at construction.
        Gson gson=new Gson();
        return gson.toJson(voterInfo);
    }

    public VoterInfo getVoterInfo() {
        return voterInfo;
    }

    public int getID() {
        return mID;
    }
}
