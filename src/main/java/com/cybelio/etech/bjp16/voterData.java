/*
 * Holds the display strings for one voter row, namely header, value, details and gender-age,
 * together with its id and full VoterInfo, exposed through read-only getters.
 */
package com.cybelio.etech.bjp16;

public class voterData {
    private String mTextHeader, mTextValue, mTextDetails, mGenderAge;
    private int mID;
    private VoterInfo voterInfo;
    voterData(String header, String value, String details, int id, String genderAge, VoterInfo vinfo) {
        mTextHeader = header;
        mTextValue = value;
        mTextDetails = details;
        mID = id;
        mGenderAge = genderAge;
        voterInfo = vinfo;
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

    /**
     * A new Gson is built on each call; a null voterInfo gives the text null.
     */
    public String getGsonVoterInfo() {
        return (new com.google.gson.Gson().toJson(voterInfo));
    }

    public VoterInfo getVoterInfo() {
        return voterInfo;
    }

    public int getID() {
        return mID;
    }

}
