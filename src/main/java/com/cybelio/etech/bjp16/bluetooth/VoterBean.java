/*
 * Carries one voter's record as a mutable bean that adds thirty-one String properties to whatever
 * BaseVoterBean declares, each reached through a plain getter and setter pair. Every value,
 * including age, dob, voted and the extracheck flags, is stored as text, so callers that need
 * numbers, dates or yes/no answers must parse the strings themselves. No field has an initialiser,
 * so each property reads as null until its setter runs. Setters store the given reference without
 * checking or trimming it, and getters return that same reference.
 */
package com.cybelio.etech.bjp16.bluetooth;

public class VoterBean extends BaseVoterBean {
    /**
     * Card identifier kept as free text; nothing here checks its format or uniqueness.
     */
    private String vcardid;
    private String houseNo;
    private String address;
    /**
     * mobno1 and mobno2 are two separate phone slots; neither is validated, so an empty string,
     * null or any other text is accepted as is.
     */
    private String mobno1;
    private String familyid;
    private String boothAddress;
    /**
     * Holds the voted state as a String rather than a boolean, so the meaning of its values is
     * settled by the code that writes and reads it.
     */
    private String voted;
    private String taluka;
    private String mobno2;
    private String neweaddress;
    private String demands;
    private String dob;
    private String castName;
    private String professionName;
    /**
     * age is stored independently of dob; setting one never updates the other, so the two can
     * disagree.
     */
    private String age;
    private String sex;
    private String assemblyname;
    private String society;
    private String flatinfo;
    private String extrainfo1;
    private String extrainfo2;
    /**
     * extracheck1 and extracheck2 are Strings like the rest, not booleans, so comparisons must be
     * made on their text.
     */
    private String extracheck1;
    private String extracheck2;
    private String emailid;
    private String boothid;
    private String gat;
    private String gan;
    /**
     * Nothing here links these three e-prefixed name parts to one another or to any other name
     * field; each is set and read on its own.
     */
    private  String eFirstName;
    private  String eMiddleName;
    private  String eLastName;
    private  String assemblyMapping;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getVcardid() {
        return vcardid;
    }

    public void setVcardid(String vcardid) {
        this.vcardid = vcardid;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobno1() {
        return mobno1;
    }

    public void setMobno1(String mobno1) {
        this.mobno1 = mobno1;
    }


    public String getFamilyid() {
        return familyid;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }


    public String getBoothAddress() {
        return boothAddress;
    }

    public void setBoothAddress(String boothAddress) {
        this.boothAddress = boothAddress;
    }


    public String getVoted() {
        return voted;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getMobno2() {
        return mobno2;
    }

    public void setMobno2(String mobno2) {
        this.mobno2 = mobno2;
    }


    public String getNeweaddress() {
        return neweaddress;
    }

    public void setNeweaddress(String neweaddress) {
        this.neweaddress = neweaddress;
    }


    public String getDemands() {
        return demands;
    }

    public void setDemands(String demands) {
        this.demands = demands;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }


    public String getCastName() {
        return castName;
    }

    public void setCastName(String castName) {
        this.castName = castName;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getAssemblyname() {
        return assemblyname;
    }

    public void setAssemblyname(String assemblyname) {
        this.assemblyname = assemblyname;
    }

    public String getSociety() {
        return society;
    }

    public void setSociety(String society) {
        this.society = society;
    }

    public String getFlatinfo() {
        return flatinfo;
    }

    public void setFlatinfo(String flatinfo) {
        this.flatinfo = flatinfo;
    }

    public String getExtrainfo1() {
        return extrainfo1;
    }

    public void setExtrainfo1(String extrainfo1) {
        this.extrainfo1 = extrainfo1;
    }

    public String getExtrainfo2() {
        return extrainfo2;
    }

    public void setExtrainfo2(String extrainfo2) {
        this.extrainfo2 = extrainfo2;
    }

    public String getExtracheck1() {
        return extracheck1;
    }

    public void setExtracheck1(String extracheck1) {
        this.extracheck1 = extracheck1;
    }

    public String getExtracheck2() {
        return extracheck2;
    }

    public void setExtracheck2(String extracheck2) {
        this.extracheck2 = extracheck2;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getBoothid() {
        return boothid;
    }

    public void setBoothid(String boothid) {
        this.boothid = boothid;
    }

    public String getGat() {
        return gat;
    }

    public void setGat(String gat) {
        this.gat = gat;
    }

    public String getGan() {
        return gan;
    }

    public void setGan(String gan) {
        this.gan = gan;
    }

    /**
     * Accessor names keep the lowercase e right after get and set, as in geteLastName, so any
     * lookup by method name has to use this exact spelling.
     */
    public String geteLastName() {
        return eLastName;
    }

    public void seteLastName(String eLastName) {
        this.eLastName = eLastName;
    }

    public String geteFirstName() {
        return eFirstName;
    }

    public void seteFirstName(String eFirstName) {
        this.eFirstName = eFirstName;
    }

    public String geteMiddleName() {
        return eMiddleName;
    }

    public void seteMiddleName(String eMiddleName) {
        this.eMiddleName = eMiddleName;
    }

    /**
     * assemblyMapping is kept apart from assemblyname; changing one leaves the other as it was.
     */
    public String getAssemblyMapping() {
        return assemblyMapping;
    }

    public void setAssemblyMapping(String assemblyMapping) {
        this.assemblyMapping = assemblyMapping;
    }
}
