/*
 * Holds one contact's data as a mutable bean: identifiers, an operation string, name parts,
 * gender, events, phone numbers, email addresses, postal addresses, organisations, websites,
 * instant-message handles, notes, groups and position. Callers fill it through setters and read it
 * back through getters, and each accessor reads or writes exactly one field, with no validation,
 * copying or derived values. It is Java-serializable, so every field travels in that form. It is
 * also annotated for Gson, where the @Expose marks decide what reaches JSON only when the Gson
 * instance is built to exclude unannotated fields. Multi-valued parts start as empty collections,
 * single-valued strings as null and ints as 0, so a fresh instance can be read safely before
 * anything is set.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.service;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field type here (int, String, String array, and ArrayList or HashMap of Strings) is itself
 * serializable, so default Java serialization handles the whole object without a custom readObject
 * or writeObject; the fixed serialVersionUID of 1 lets stored instances load as long as the field
 * layout stays compatible.
 */
public class ContactInfo implements Serializable {
	
	/**
	 * generated id
	 */
	private static final long serialVersionUID = 1L;

	private int serverId;
	/**
	 * Exposed the same way as serverId: kept by Java serialization, dropped from expose-only JSON,
	 * and 0 until setDataVersion runs.
	 */
	private int dataVersion;
	/**
	 * The explicit null matches the default a String field would get anyway, so getAccount returns
	 * null until setAccount is called.
	 */
	@Expose
	private String account = null;
	/**
	 * phone contact's unique ID
	 */
	@Expose
	private int localId;
	/**
	 * Any string, including null, is accepted here with no check against a fixed set of values.
	 */
	@Expose
	private String operation;
	/**
	 * Last name
	 */
	@Expose
	private String nameLast;
	/**
	 * First name
	 */
	@Expose
	private String nameFirst;
	/**
	 * Nick name
	 */
	@Expose
	private String nickName;
	/**
	 * display name
	 */
	private String nameDisplay;
	/**
	 * name's prefix
	 */
	private String namePrefix;
	/**
	 * middle name
	 */
	private String nameMiddle;
	/**
	 * name's suffix
	 */
	private String nameSuffix;
	/**
	 * name's phonetic given name
	 */
	private String namePhoneticGiven;
	/**
	 * name's phonetic middle name
	 */
	private String namePhoneticMiddle;
	/**
	 * name's phonetic family name
	 */
	private String namePhoneticFamily;
	/**
	 * user's gender
	 */
	@Expose
	private int gender;
	
	/**
	 * user's birthday
	 */
	@Expose
	private String eventBirthday;
	
	private String eventAnniversary;
	
	private String eventOther;
	
	/**
	 * those phone numbers which type is mobile and belong to home
	 */
    @Expose
	private ArrayList<String> phoneMobileHome = new ArrayList<String>();
	
    /**
     * those phone numbers which type is mobile and belong to work
     */
    private ArrayList<String> phoneMobileWork = new ArrayList<String>();
	
    /**
     * those phone numbers which type is mobile and belong to others
     */
    private ArrayList<String> phoneMobileOther = new ArrayList<String>();
    
    /**
     * this phone type is pager
     */
    @Expose
    private ArrayList<String> phonePager= new ArrayList<String>();
	
    /**
     * this phone type is home
     */
    @Expose
	private ArrayList<String> phoneHome= new ArrayList<String>();
	
    /**
     * this phone type is work
     */
    @Expose
	private ArrayList<String>phoneWork = new ArrayList<String>();
	
    /**
     * this phone type is customized
     */
    @Expose
	private ArrayList<String>phoneCustomized = new ArrayList<String>();
	
    /**
     * this phone type is work Fax
     */
    @Expose
	private ArrayList<String> phoneFaxWork = new ArrayList<String>();
	
    /**
     * this phone type is home Fax
     */
    @Expose
	private ArrayList<String> phoneFaxHome = new ArrayList<String>();
	
    /**
     * this phone type is other Fax
     */
    @Expose
	private ArrayList<String> phoneFaxOther = new ArrayList<String>();
    
    /**
     * this phone type is belong to others
     */
    @Expose
	private ArrayList<String> phoneOthers = new ArrayList<String>();
	
    /**
     * email address belong to home
     */
    @Expose
	private String emailHome;
	
    /**
     * email address belong to work
     */
    @Expose
	private String emailWork;
	
    /**
     * email address belong to mobile
     */
    @Expose
	private String emailMobile;
	
    /**
     * email address belong to customized
     */
    @Expose
	private String emailCustomized;
	
    /**
     * email address type belong to others
     */
    @Expose
	private ArrayList<String> emailOthers = new ArrayList<String>();
	
    /**
     * postal home address
     */
    @Expose
	private HashMap<String, String> postalHomeAddress = new HashMap<String, String>();
	
    /**
     * postal work address
     */
    @Expose
	private HashMap<String, String> postalWorkAddress = new HashMap<String, String>();
	
    /**
     * postal other address
     */
    @Expose
	private HashMap<String, String> postalOtherAddress = new HashMap<String, String>();
	
    /**
     * postal customized address
     */
    @Expose
	private HashMap<String, String> postalCustomizedAddress = new HashMap<String, String>();

	// those field correspond work information
	/**
	 * user's company
	 */
    @Expose
	private String orgWorkCompany;
	/**
	 * user's job title
	 */
    private String orgWorkTitle;

    // those field correspond other information
	/**
	 * others company
	 */
    @Expose
    private ArrayList<String> orgOthersCompany = new ArrayList<String>();
	
    /**
     * others company's title
     */
    private ArrayList<String> orgOthersTitle = new ArrayList<String>();
    
    /**
     * customized company
     */
    @Expose
	private String orgCustomizedCompany;
    
    /**
     * customized title
     */
	private String orgCustomizedTitle ;

	// website
    @Expose
	private ArrayList<String> websiteCustomized = new ArrayList<String>();
    @Expose
	private String websiteOther;
    @Expose
	private String websiteBolg;
    @Expose
	private String websiteProfile;
    @Expose
	private String websiteHomepage;
    @Expose
	private String websiteFtp;
    @Expose
	private String websiteHome;
    @Expose
	private String websiteWork;

	// instant message
    @Expose
	private String imWorkMsn;
    /**
     * Each instant-message handle is a single String per service and per group (work, home, other,
     * custom), so a contact holds at most one handle of a given service in each group.
     */
    @Expose
	private String imWorkSkype;
    @Expose
	private String imWorkQQ;
    @Expose
	private String imWorkGoogleTalk;
    @Expose
	private String imWorkYahoo;
    @Expose
	private String imWorkNetMeeting;
    @Expose
	private String imWorkJabber;
    @Expose
	private String imWorkAIM;
    @Expose
	private String imWorkICQ;
    @Expose
	private String imHomeMsn;
    @Expose
	private String imHomeSkype;
    @Expose
	private String imHomeQQ;
    @Expose
	private String imHomeGoogleTalk;
    @Expose
	private String imHomeYahoo;
    @Expose
	private String imHomeNetMeeting;
    @Expose
	private String imHomeJabber;
    @Expose
	private String imHomeAIM;
    @Expose
	private String imHomeICQ;
    @Expose
	private String imOtherMsn;
    @Expose
	private String imOtherSkype;
    @Expose
	private String imOtherQQ;
    @Expose
	private String imOtherGoogleTalk;
    @Expose
	private String imOtherYahoo;
    @Expose
	private String imOtherNetMeeting;
    @Expose
	private String imOtherJabber;
    @Expose
	private String imOtherAIM;
    @Expose
	private String imOtherICQ;
    @Expose
	private String imCustomMsn;
    @Expose
	private String imCustomSkype;
    @Expose
	private String imCustomQQ;
    @Expose
	private String imCustomGoogleTalk;
    @Expose
	private String imCustomYahoo;
    @Expose
	private String imCustomNetMeeting;
    @Expose
	private String imCustomJabber;
    @Expose
	private String imCustomAIM;
    @Expose
	private String imCustomICQ;

	// note
    @Expose
	private String notesList;

	// groups
    @Expose
	private String[] groups;

	// position
    @Expose
	private String position;

    /***
     * set the server id 
     * @param serverId
     */
	public void setServerId(int serverId) {
		// Plain assignment with no range check; zero or negative ids are stored as given.
		this.serverId = serverId;
	}
	
	public void setDataVersion(int dataVersion) {
		// Stored as given; this class never compares it with the value it replaces.
		this.dataVersion = dataVersion;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setLocalId(int localId) {
		// Unlike serverId, localId carries @Expose, so expose-only JSON of a contact includes its
		// local id but not its server id.
		this.localId = localId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setDispalyName(String nameDisplay) {
		// Writes nameDisplay, but the setter's spelling differs from getNameDisplay, so JavaBeans
		// introspection sees a write-only property and a read-only property instead of one
		// read-write pair.
		this.nameDisplay = nameDisplay;
	}
	
	public String getNameDisplay() {
		return nameDisplay;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}
	
	public String getNamePrefix() {
		return namePrefix;
	}

	public void setNameMiddle(String nameMiddle) {
		this.nameMiddle = nameMiddle;
	}
	
	public String getNameMiddle() {
		return nameMiddle;
	}

	public void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}
	
	public String getNameSuffix() {
		return nameSuffix;
	}

	public void setNamePhoneticGiven(String namePhoneticGiven) {
		this.namePhoneticGiven = namePhoneticGiven;
	}
	
	public String getNamePhoneticGiven() {
		return namePhoneticGiven;
	}

	public void setNamePhoneticMiddle(String namePhoneticMiddle) {
		this.namePhoneticMiddle = namePhoneticMiddle;
	}
	
	public String getNamePhoneticMiddle() {
		return namePhoneticMiddle;
	}

	public void setNamePhoneticFamily(String namePhoneticFamily) {
		this.namePhoneticFamily = namePhoneticFamily;
	}
	
	public String getPhoneticFamilyNamee() {
		// Reads the same field as getNamePhoneticFamily, so the two getters always return the same
		// value.
		return namePhoneticFamily;
	}

	public void setGender(int gender) {
		// Any int is stored; the meaning of each value is not defined in this class, and a contact
		// whose gender was never set reports 0.
		this.gender = gender;
	}

	public void setEventBirthday(String eventBirthday) {
		// Kept as a raw string; no date format is parsed or checked here.
		this.eventBirthday = eventBirthday;
	}
	
	public void setEventAnniversary(String eventAnniversary) {
		this.eventAnniversary = eventAnniversary;
	}
	
	public void setEventOther(String eventOther){
		this.eventOther = eventOther;
	}

	public String getEventAnniversary() {
		return  eventAnniversary;
	}

	public void setPhoneMobileHome(ArrayList<String> phoneMobileHome) {
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list show up in this contact, and passing null makes getPhoneMobileHome return null
		// instead of the initial empty list.
		this.phoneMobileHome = phoneMobileHome;
	}
	public ArrayList<String> getPhoneMobileWork() {
		// This list has no setter, so callers fill it by adding to the returned list; that works
		// because the getter hands out the live field, which starts empty rather than null.
		return phoneMobileWork;
	}
	public ArrayList<String> getPhoneMobileOther() {
		// Same as phoneMobileWork: no setter exists, so entries are added through the live list
		// returned here.
		return phoneMobileOther;
	}

	public void setEmailWork(String emailWork) {
		this.emailWork = emailWork;
	}
	
	public void setPhoneHome(ArrayList<String> phoneHome) {
		// Replaces the list reference; the previous list, including the initial empty one, is no
		// longer held by this contact.
		this.phoneHome = phoneHome;
	}
	
	public void setPostalHomeAddress(
			HashMap<String, String> postalHomeAddress) {
		// Keeps the caller's map as is; this class reads no keys from it, so the names used for
		// address parts are whatever the caller chose.
		this.postalHomeAddress = postalHomeAddress;
	}
	
	public void setPostalWorkAddress(
			HashMap<String, String> postalWorkAddress) {
		this.postalWorkAddress = postalWorkAddress;
	}

	public void setPhoneWork(ArrayList<String> phoneWork) {
		this.phoneWork = phoneWork;
	}
	
	public void setOrgWorkCompany(String orgWorkCompany) {
		this.orgWorkCompany = orgWorkCompany;
	}
	
	public void setOrgWorkTitle(String orgWorkTitle) {
		// orgWorkTitle has no @Expose while orgWorkCompany does, so expose-only JSON carries the
		// work company without the title.
		this.orgWorkTitle = orgWorkTitle;
	}
	
	public String getOrgWorkTitle() {
		return orgWorkTitle;
	}
	
	public void setOrgCustomizedTitle(String orgCustomizedTitle) {
		// Like orgWorkTitle, this title is not exposed, whereas orgCustomizedCompany is.
		this.orgCustomizedTitle = orgCustomizedTitle;
	}
	
	public String getOrgCustomizedTitle() {
		return orgCustomizedTitle;
	}
	
	public void setOtherJobTitle(ArrayList<String> orgOthersTitle) {
		// Writes orgOthersTitle; the matching getter is getOrgOthersTitle. The list has no
		// @Expose, while orgOthersCompany has one.
		this.orgOthersTitle = orgOthersTitle;
	}
	public ArrayList<String> getOrgOthersTitle() {
		return orgOthersTitle;
	}

	public void setPhoneFaxWork(ArrayList<String> phoneFaxWork) {
		// Stores the caller's list reference; a null argument replaces the initial empty list with
		// null.
		this.phoneFaxWork = phoneFaxWork;
	}
	
	public void setWebsiteBolg(String websiteBolg) {
		// Field and accessors share the websiteBolg spelling, and renaming the field would also
		// change the JSON key Gson writes for it by default.
		this.websiteBolg = websiteBolg;
	}

	public void setImHomeSkype(String imHomeSkype) {
		this.imHomeSkype = imHomeSkype;
	}

	public void setImHomeMsn(String imHomeMsn) {
		this.imHomeMsn = imHomeMsn;
	}

	public void setImHomeQQ(String imHomeQQ) {
		this.imHomeQQ = imHomeQQ;
	}

	public String getEmailMobile() {
		// Reads emailMobile, the same field as getMobileMail, so the two getters always agree.
		return emailMobile;
	}

	public void setEmailMobile(String emailMobile) {
		// Writes the field that setMobileMail also writes; whichever of the two is called last
		// decides the value.
		this.emailMobile = emailMobile;
	}

	public String getImWorkSkype() {
		return imWorkSkype;
	}

	public void setImWorkSkype(String imWorkSkype) {
		this.imWorkSkype = imWorkSkype;
	}

	public String getImWorkMsn() {
		return imWorkMsn;
	}

	public void setImWorkMsn(String imWorkMsn) {
		this.imWorkMsn = imWorkMsn;
	}

	public String getImWorkQQ() {
		return imWorkQQ;
	}

	public void setImWorkQQ(String imWorkQQ) {
		this.imWorkQQ = imWorkQQ;
	}

	public String getImWorkGoogleTalk() {
		return imWorkGoogleTalk;
	}

	public void setImWorkGoogleTalk(String imWorkGoogleTalk) {
		this.imWorkGoogleTalk = imWorkGoogleTalk;
	}

	public String getImWorkYahoo() {
		return imWorkYahoo;
	}

	public void setImWorkYahoo(String imWorkYahoo) {
		this.imWorkYahoo = imWorkYahoo;
	}

	public String getImWorkNetMeeting() {
		return imWorkNetMeeting;
	}

	public void setImWorkNetMeeting(String imWorkNetMeeting) {
		this.imWorkNetMeeting = imWorkNetMeeting;
	}

	public String getImOtherSkype() {
		return imOtherSkype;
	}

	public void setImOtherSkype(String imOtherSkype) {
		this.imOtherSkype = imOtherSkype;
	}

	public String getImOtherMsn() {
		return imOtherMsn;
	}

	public void setImOtherMsn(String imOtherMsn) {
		this.imOtherMsn = imOtherMsn;
	}

	public String getImOtherQQ() {
		return imOtherQQ;
	}

	public void setImOtherQQ(String imOtherQQ) {
		this.imOtherQQ = imOtherQQ;
	}

	public String getImOtherGoogleTalk() {
		return imOtherGoogleTalk;
	}

	public void setImOtherGoogleTalk(String imOtherGoogleTalk) {
		this.imOtherGoogleTalk = imOtherGoogleTalk;
	}

	public String getImOtherYahoo() {
		return imOtherYahoo;
	}

	public void setImOtherYahoo(String imOtherYahoo) {
		this.imOtherYahoo = imOtherYahoo;
	}

	public String getImOtherNetMeeting() {
		return imOtherNetMeeting;
	}

	public void setImOtherNetMeeting(String imOtherNetMeeting) {
		this.imOtherNetMeeting = imOtherNetMeeting;
	}

	public String getImCustomSkype() {
		return imCustomSkype;
	}

	public void setImCustomSkype(String imCustomSkype) {
		this.imCustomSkype = imCustomSkype;
	}

	public String getImCustomMsn() {
		return imCustomMsn;
	}

	public void setImCustomMsn(String imCustomMsn) {
		this.imCustomMsn = imCustomMsn;
	}

	public String getImCustomQQ() {
		return imCustomQQ;
	}

	public void setImCustomQQ(String imCustomQQ) {
		this.imCustomQQ = imCustomQQ;
	}

	public String getImCustomGoogleTalk() {
		return imCustomGoogleTalk;
	}

	public void setImCustomGoogleTalk(String imCustomGoogleTalk) {
		this.imCustomGoogleTalk = imCustomGoogleTalk;
	}

	public String getImCustomYahoo() {
		return imCustomYahoo;
	}

	public void setImCustomYahoo(String imCustomYahoo) {
		this.imCustomYahoo = imCustomYahoo;
	}

	public String getImCustomNetMeeting() {
		return imCustomNetMeeting;
	}

	public void setImCustomNetMeeting(String imCustomNetMeeting) {
		this.imCustomNetMeeting = imCustomNetMeeting;
	}

	public String getImHomeJabber() {
		return imHomeJabber;
	}

	public void setImHomeJabber(String imHomeJabber) {
		this.imHomeJabber = imHomeJabber;
	}

	public String getImHomeAIM() {
		return imHomeAIM;
	}

	public void setImHomeAIM(String imHomeAIM) {
		this.imHomeAIM = imHomeAIM;
	}

	public String getImHomeICQ() {
		return imHomeICQ;
	}

	public void setImHomeICQ(String imHomeICQ) {
		this.imHomeICQ = imHomeICQ;
	}

	public String getImWorkJabber() {
		return imWorkJabber;
	}

	public void setImWorkJabber(String imWorkJabber) {
		this.imWorkJabber = imWorkJabber;
	}

	public String getImWorkAIM() {
		return imWorkAIM;
	}

	public void setImWorkAIM(String imWorkAIM) {
		this.imWorkAIM = imWorkAIM;
	}

	public String getImWorkICQ() {
		return imWorkICQ;
	}

	public void setImWorkICQ(String imWorkICQ) {
		this.imWorkICQ = imWorkICQ;
	}

	public String getImOtherJabber() {
		return imOtherJabber;
	}

	public void setImOtherJabber(String imOtherJabber) {
		this.imOtherJabber = imOtherJabber;
	}

	public String getImOtherAIM() {
		return imOtherAIM;
	}

	public void setImOtherAIM(String imOtherAIM) {
		this.imOtherAIM = imOtherAIM;
	}

	public String getImOtherICQ() {
		return imOtherICQ;
	}

	public void setImOtherICQ(String imOtherICQ) {
		this.imOtherICQ = imOtherICQ;
	}

	public String getImCustomJabber() {
		return imCustomJabber;
	}

	public void setImCustomJabber(String imCustomJabber) {
		this.imCustomJabber = imCustomJabber;
	}

	public String getImCustomAIM() {
		return imCustomAIM;
	}

	public void setImCustomAIM(String imCustomAIM) {
		this.imCustomAIM = imCustomAIM;
	}

	public String getImCustomICQ() {
		return imCustomICQ;
	}

	public void setImCustomICQ(String imCustomICQ) {
		this.imCustomICQ = imCustomICQ;
	}
	public void setNotesList(String notesList) {
		this.notesList = notesList;
	}

	public void setGroups(String[] groups) {
		// Keeps the caller's array, so later writes to its elements change this contact's groups;
		// groups starts as null, and getGroups returns null until an array is set.
		this.groups = groups;
	}

	public void setPosition(String position) {
		// Stored as a plain string; nothing here parses or checks its format.
		this.position = position;
	}

	public int getServerId() {
		return serverId;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public String getAccount() {
		return account;
	}

	public int getLocalId() {
		return localId;
	}

	public String getOperation() {
		return operation;
	}

	public String getNameLast() {
		return nameLast;
	}

	public String getNameFirst() {
		return nameFirst;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public String getEventBirthday() {
		return eventBirthday;
	}

	public ArrayList<String> getPhoneMobileHome() {
		// Returns the live list, so adding to it changes this contact directly.
		return phoneMobileHome;
	}
	
	public ArrayList<String> getPhonePager() {
		// The pager list has no setter; it is filled by adding to the list returned here, which
		// starts empty.
		return phonePager;
	}

	public String getEmailWork() {
		return emailWork;
	}

	public ArrayList<String> getPhoneHome() {
		return phoneHome;
	}

	public HashMap<String, String> getPostalHomeAddress() {
		return postalHomeAddress;
	}

	public HashMap<String, String> getPostalWorkAddress() {
		return postalWorkAddress;
	}

	public ArrayList<String> getPhoneWork() {
		return phoneWork;
	}

	public String getOrgWorkCompany() {
		return orgWorkCompany;
	}

	public String getEventOther() {
		return eventOther;
	}

	public String getNamePhoneticFamily() {
		return namePhoneticFamily;
	}

	public ArrayList<String> getPhoneFaxOther() {
		// No setter exists for this fax list, so entries are added through the live list returned
		// here.
		return phoneFaxOther;
	}

	public ArrayList<String> getPhoneFaxWork() {
		return phoneFaxWork;
	}

	public ArrayList<String> getPhoneFaxHome() {
		// As with the other fax list, the home fax numbers are filled only through this returned
		// live list, because no setter exists.
		return phoneFaxHome;
	}
	
	public String getWebsiteBolg() {
		return websiteBolg;
	}

	public String getImHomeSkype() {
		return imHomeSkype;
	}

	public String getImHomeMsn() {
		return imHomeMsn;
	}

	public String getImHomeQQ() {
		return imHomeQQ;
	}

	public String getNotesList() {
		return notesList;
	}

	public String[] getGroups() {
		// Returns the stored array itself, so writes to its elements change this contact.
		return groups;
	}

	public String getPosition() {
		return position;
	}

	public void setPhoneCustomized(ArrayList<String> phoneCustomized) {
		this.phoneCustomized = phoneCustomized;
	}
	
	public ArrayList<String> getPhoneCustomized() {
		return phoneCustomized;
	}

	/**
	 * set mobile mail
	 * @param mobileMail
	 */
	public void setMobileMail(String mobileMail) {
		// Writes emailMobile, the field setEmailMobile also writes; the last call of either wins.
		this.emailMobile = mobileMail;
	}
	
	/**
	 * get mobile Mail
	 * @return
	 */
	public String getMobileMail() {
		// Returns the same value as getEmailMobile.
		return emailMobile;
	}

	/**
	 * set email's home address
	 * 
	 * @param emailHome
	 */
	public void setEmailHome(String emailHome) {
		// Holds one home address; additional addresses go into emailOthers.
		this.emailHome = emailHome;
	}

	/**
	 * get email's home address 
	 * 
	 * @return
	 */
	public String getEmailHome() {
		return emailHome;
	}

	public void setEmailCustomized(String emailCustomized) {
		this.emailCustomized = emailCustomized;
	}

	public String getEmailCustomized() {
		return emailCustomized;
	}

	public void setEmailOthers(ArrayList<String> emailOthers) {
		// Replaces the list reference; emailHome, emailWork, emailMobile and emailCustomized each
		// hold one address, while this list holds any number of extra ones.
		this.emailOthers = emailOthers;
	}

	public ArrayList<String> getEmailOthers() {
		return emailOthers;
	}

	/**
	 * set the google talk of you
	 * @param imHomeGoogleTalk
	 */
	public void setImHomeGoogleTalk(String imHomeGoogleTalk) {
		this.imHomeGoogleTalk = imHomeGoogleTalk;
	}

	/**
	 * get the google talk of you
	 * @return
	 */
	public String getImHomeGoogleTalk() {
		return imHomeGoogleTalk;
	}

	/**
	 * set the yahoo account of you
	 * @param imHomeYahoo
	 */
	public void setImHomeYahoo(String imHomeYahoo) {
		this.imHomeYahoo = imHomeYahoo;
	}

	/**
	 * get the Yahoo account of you
	 * @return
	 */
	public String getImHomeYahoo() {
		return imHomeYahoo;
	}

	/**
	 * set Instant message net meeting
	 * @param imHomeNetMeeting
	 */
	public void setImHomeNetMeeting(String imHomeNetMeeting) {
		this.imHomeNetMeeting = imHomeNetMeeting;
	}
	
	public String getImHomeNetMeeting() {
		return imHomeNetMeeting;
	}

	public void setOrgOthersCompany(ArrayList<String> orgOtherCompany) {
		// Stores the caller's list reference in orgOthersCompany; this list is exposed to JSON,
		// while the titles list is not.
		this.orgOthersCompany = orgOtherCompany;
	}

	public ArrayList<String> getOrgOthersCompany() {
		return orgOthersCompany;
	}

	public void setOrgCustomizedCompany(String orgCustomizedCompany) {
		this.orgCustomizedCompany = orgCustomizedCompany;
	}

	public String getOrgCustomizedCompany() {
		return orgCustomizedCompany;
	}

	public void setWebsiteFtp(String websiteFtp) {
		this.websiteFtp = websiteFtp;
	}

	public String getWebsiteFtp() {
		return websiteFtp;
	}

	public void setWebsiteHome(String websiteHome) {
		this.websiteHome = websiteHome;
	}

	public String getWebsiteHome() {
		return websiteHome;
	}

	public void setWebsiteHomepage(String websiteHomepage) {
		this.websiteHomepage = websiteHomepage;
	}

	public String getWebsiteHomepage() {
		return websiteHomepage;
	}

	public void setWebsiteWork(String websiteWork) {
		this.websiteWork = websiteWork;
	}

	public String getWebsiteWork() {
		return websiteWork;
	}

	public void setWebsiteOther(String websiteOther) {
		this.websiteOther = websiteOther;
	}

	public String getWebsiteOther() {
		return websiteOther;
	}

	public void setWebsiteCustomized(ArrayList<String> websiteCustomized) {
		// Stores the caller's list reference; the other website fields hold one URL each, while
		// this list holds any number of them.
		this.websiteCustomized = websiteCustomized;
	}

	public ArrayList<String> getWebsiteCustomized() {
		return websiteCustomized;
	}

	public void setWebsiteProfile(String websiteProfile) {
		this.websiteProfile = websiteProfile;
	}

	public String getWebsiteProfile() {
		return websiteProfile;
	}

	public void setPostalOtherAddress(
			HashMap<String, String> postalOtherAddress) {
		// Keeps the caller's map reference, so later changes to it show up in this contact.
		this.postalOtherAddress = postalOtherAddress;
	}

	public HashMap<String, String> getPostalOtherAddress() {
		return postalOtherAddress;
	}

	public void setPostalCustomizedAddress(
			HashMap<String, String> postalCustomizedAddress) {
		// Keeps the caller's map reference; a null argument replaces the initial empty map with
		// null.
		this.postalCustomizedAddress = postalCustomizedAddress;
	}

	public HashMap<String, String> getPostalCustomizedAddress() {
		return postalCustomizedAddress;
	}
	
	public void setPhoneOthers(ArrayList<String> phoneOthers) {
		// Stores the caller's list reference; passing null makes getPhoneOthers return null.
		this.phoneOthers = phoneOthers;
	}
	public ArrayList<String> getPhoneOthers() {
		// Returns the live list, which is empty rather than null unless setPhoneOthers was given
		// null.
		return phoneOthers;
	}
	
}
