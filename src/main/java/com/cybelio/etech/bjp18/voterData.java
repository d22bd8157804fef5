/*
 * Holds an id and display strings for one voter row (header, value, details, gender and age text)
 * alongside a VoterInfo record. All values are set once in the package-private constructor and are
 * only read through getters.
 */
package com.cybelio.etech.bjp18;

import com.google.gson.Gson;

public class voterData {
    private String mTextHeader;
    private String mTextValue;
    private String mTextDetails;
    private int mID;
    private String mGenderAge;
    private VoterInfo voterInfo;


    voterData( String textHeader, String textValue, String textDetails, int ID,String genderAge,VoterInfo voterInfo) {
        mTextHeader = textHeader;
        mTextValue = textValue;
        mTextDetails = textDetails;
        mID = ID;
        mGenderAge=genderAge;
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
        // A new Gson serialises the record on each call, so the JSON reflects the record's current
        // fields.
        return new Gson().toJson(this.voterInfo);
    }

    public VoterInfo getVoterInfo() {
        return this.voterInfo;
    }

    public int getID() {
        return mID;
    }

}
