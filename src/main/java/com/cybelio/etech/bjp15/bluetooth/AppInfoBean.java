/*
 * Carries a set of election and app configuration values as a plain mutable bean. Each private
 * field has one getter and one setter that read or store it directly, with no validation,
 * conversion or derived values. Until a setter runs, the strings are null, the two ints are 0 and
 * every boolean is false.
 */
package com.cybelio.etech.bjp15.bluetooth;

/**
 * Only the implicit no-argument constructor exists, so a caller creates an empty instance and
 * fills it field by field. No field depends on another, so the order of setter calls does not
 * matter.
 */
public class AppInfoBean {
	private String	appId;
	/**
	 * These ints use 0 as their unset value, so a stored 0 and a value that was never set look the
	 * same to callers.
	 */
	private int		electiontype;
	private int		electionid;
	private String	electionname;
	private String	prabhagno;

	private String	brandname;
	private String	member1name;
	private String	member2name;
	private String	assemblyname;

	/**
	 * This flag is stored separately from member1name and member2name. Nothing here keeps it
	 * consistent with which names are set, so callers must check both.
	 */
	private boolean	bothmembers;

	private String	member1gat;
	private String	member2gat;
	private String	symbol;
	private String	electionIdentifier;
	private boolean	survey;

	/**
	 * The URLs are kept as raw strings with no format check here, so a malformed or null URL only
	 * shows up where a caller uses it.
	 */
	private String	surveyServerUrl;
	private String	dataServerUrl;
	
	private String	messageStart;
	private String	messageEnd;
	
	private String	marketedBy;
	private boolean	photoAllowed;
	private String	contactno;
	private boolean	secureDownload;
	
	private String	partyName;
	private String	activationKey;
	private String	photoServerUrl;
	/**
	 * These two fields carry an is prefix, but their accessors drop it. JavaBeans introspection
	 * therefore exposes them as the properties bluetoothPrint and surnameAvailable, not by their
	 * field names.
	 */
	private boolean	isBluetoothPrint;
	private boolean	isSurnameAvailable;
	
	public String getAppId() {
		return this.appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public int getElectiontype() {
		return this.electiontype;
	}

	public void setElectiontype(int electiontype) {
		this.electiontype = electiontype;
	}

	public int getElectionid() {
		return this.electionid;
	}

	public void setElectionid(int electionid) {
		this.electionid = electionid;
	}

	public String getElectionname() {
		return this.electionname;
	}

	public void setElectionname(String electionname) {
		this.electionname = electionname;
	}

	public String getPrabhagno() {
		return this.prabhagno;
	}

	public void setPrabhagno(String prabhagno) {
		this.prabhagno = prabhagno;
	}

	public String getBrandname() {
		return this.brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getMember1name() {
		return this.member1name;
	}

	public void setMember1name(String member1name) {
		this.member1name = member1name;
	}

	public String getMember2name() {
		return this.member2name;
	}

	public void setMember2name(String member2name) {
		this.member2name = member2name;
	}

	public boolean isBothmembers() {
		return this.bothmembers;
	}

	/**
	 * Each setter call overwrites the stored value and sends no change notification. Anything that
	 * copied a value earlier keeps the old one.
	 */
	public void setBothmembers(boolean bothmembers) {
		this.bothmembers = bothmembers;
	}

	public String getMember1gat() {
		return this.member1gat;
	}

	public void setMember1gat(String member1gat) {
		this.member1gat = member1gat;
	}

	public String getMember2gat() {
		return this.member2gat;
	}

	public void setMember2gat(String member2gat) {
		this.member2gat = member2gat;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getElectionIdentifier() {
		return this.electionIdentifier;
	}

	public void setElectionIdentifier(String electionIdentifier) {
		this.electionIdentifier = electionIdentifier;
	}

	public boolean isSurvey() {
		return survey;
	}

	public void setSurvey(boolean survey) {
		this.survey = survey;
	}

	public String getSurveyServerUrl() {
		return surveyServerUrl;
	}

	public void setSurveyServerUrl(String surveyServerUrl) {
		this.surveyServerUrl = surveyServerUrl;
	}

	public String getDataServerUrl() {
		return dataServerUrl;
	}

	public void setDataServerUrl(String dataServerUrl) {
		this.dataServerUrl = dataServerUrl;
	}

	public String getMessageStart() {
		return messageStart;
	}

	public void setMessageStart(String messageStart) {
		this.messageStart = messageStart;
	}

	public String getMessageEnd() {
		return messageEnd;
	}

	public void setMessageEnd(String messageEnd) {
		this.messageEnd = messageEnd;
	}

	public String getMarketedBy() {
		return marketedBy;
	}

	public void setMarketedBy(String marketedBy) {
		this.marketedBy = marketedBy;
	}

	public String getAssemblyname() {
		return assemblyname;
	}

	public void setAssemblyname(String assemblyname) {
		this.assemblyname = assemblyname;
	}

	public boolean isPhotoAllowed() {
		return photoAllowed;
	}

	public void setPhotoAllowed(boolean photoAllowed) {
		this.photoAllowed = photoAllowed;
	}

	public String getContactno() {
		return contactno;
	}

	public void setContactno(String contactno) {
		this.contactno = contactno;
	}

	public boolean isSecureDownload() {
		return secureDownload;
	}

	public void setSecureDownload(boolean secureDownload) {
		this.secureDownload = secureDownload;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getPhotoServerUrl() {
		return photoServerUrl;
	}

	public void setPhotoServerUrl(String photoServerUrl) {
		this.photoServerUrl = photoServerUrl;
	}
	
	public boolean isBluetoothPrint() {
		return this.isBluetoothPrint;
	}
	
	/**
	 * The parameter shadows the field of the same name, so the this qualifier is required. Without
	 * it, the parameter would be assigned to itself and the field would stay unchanged.
	 */
	public void setBluetoothPrint(boolean isBluetoothPrint) {
		this.isBluetoothPrint = isBluetoothPrint;
	}
	
	public boolean isSurnameAvailable() {
		return this.isSurnameAvailable;
	}
	
	public void setSurnameAvailable(boolean isSurnameAvailable) {
		this.isSurnameAvailable = isSurnameAvailable;
	}

}
