/*
 * Carries one voter's record as public fields with no behavior: ids, serials and references as
 * ints, personal and address details as Strings.
 */
package com.cybelio.etech.bjp17;

public class VoterInfo {
    public int _id, oid, voterno, fid, psid, aid, gid, jid, baselaid, basepartid, baseserial, groupId,previousserial,previousward;
    public String vname, age, rid, sex, photo, blood, adhar, newaddr, homelocation, nativePlace, birthdate, aniversary, isdead, isvoted, status, color, mobile, houseno, housetype, vcard, partbname;
    public int kid;
    public int spid;
    public String psname;
    /**
     * Starts false; unlike the other fields it is package-private.
     */
    boolean selectedVoter = false;
}
