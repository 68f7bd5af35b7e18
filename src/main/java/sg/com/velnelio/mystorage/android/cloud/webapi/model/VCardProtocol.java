/*
 * Represents one contact card as a flat object that Gson maps to and from JSON whose keys are
 * semicolon-joined labels. Single-valued details such as device info, name parts, gender and
 * birthday are strings; repeatable details such as phones, emails, addresses, websites,
 * instant-messaging handles, social accounts, dates and related people are lists. Callers fill a
 * card either through setters, which store the given reference, or by adding to the list a getter
 * returns. Every list getter replaces a null field with a new empty ArrayList and keeps it, so
 * those additions persist. That lazy creation also changes output: a list left null is omitted by
 * default Gson output and printed as null by toString, while a list whose getter has run appears
 * as an empty array.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardProtocol implements Serializable {
    /**
     * Gson matches these keys exactly, semicolons included, so a JSON object must use "UA;MODEL"
     * and not a nested object to fill this field. A key absent from the JSON leaves the field
     * null.
     */
    @SerializedName("UA;MODEL") @Expose private String UA_MODEL;
    @SerializedName("UA;OS;NAME") @Expose private String UA_OS_NAME;
    @SerializedName("UA;OS;VERSION") @Expose private String UA_OS_VERSION;
    /**
     * Held under the JSON key "Protocol" but read and written through getBackupVersion and
     * setBackupVersion; the field name is used as it stands.
     */
    @SerializedName("Protocol") @Expose private String Protocol_Vesion;

    /**
     * Name parts are independent strings; no method in this class combines them or checks that
     * they agree with one another.
     */
    @SerializedName("FIRST;NAME") @Expose private String FIRST_NAME;
    /**
     * Unlike its private neighbours, LAST_NAME is protected, so subclasses and classes in this
     * package can read and write it directly without going through getLastName.
     */
    @SerializedName("LAST;NAME") @Expose protected String LAST_NAME;
    @SerializedName("FIRST;PHONETIC") @Expose private String FIRST_PHONETIC;
    @SerializedName("MIDDLE;NAME") @Expose private String MIDDLE_NAME;
    @SerializedName("MIDDLE;PHONETIC") @Expose private String MIDDLE_PHONETIC;
    @SerializedName("LAST;PHONETIC") @Expose private String LAST_PHONETIC;
    @SerializedName("PREFIX") @Expose private String PREFIX_NAME;
    @SerializedName("SUFFIX") @Expose private String SUFFIX_NAME;
    @SerializedName("NICKNAME") @Expose private String NICKNAME;

    /**
     * FULL_NAME is stored separately from the name parts above; setting first or last name never
     * updates it, so callers that change parts must also set this if they want the two to match.
     */
    @SerializedName("FULLNAME") @Expose private String FULL_NAME;
    @SerializedName("GENDER") @Expose private String GENDER;
    /**
     * The birthday is kept as the raw string from JSON or the setter; nothing here parses it or
     * checks its format.
     */
    @SerializedName("BDAY") @Expose private String BIRTHDAY;
    /**
     * Company and job title are lists, not single strings; the explicit null matches the default
     * and tells getCompany and getJTitle to create an empty list on first use.
     */
    @SerializedName("ORG;WORK") @Expose private List<String> COMPANY_NAME = null;
    @SerializedName("JOBTITLE") @Expose private List<String> JOBTITLE = null;
    /**
     * Department is a single string under "DEPT", unlike the list-valued company and job title
     * above it.
     */
    @SerializedName("DEPT") @Expose private String Department;


    /**
     * From here on the fields have no access modifier, so code in this package can reach them
     * directly and bypass the lazy creation in the getters. The key is matched exactly as written,
     * so JSON must spell it "TEL;MIBILE" for Gson to fill TEL_MOBILE.
     */
    @SerializedName("TEL;MIBILE") @Expose List<String> TEL_MOBILE = null;
    @SerializedName("TEL;MOBILE;HOME") @Expose List<String> TEL_MOBILE_HOME = null;
    @SerializedName("TEL;MOBILE;WORK") @Expose List<String> TEL_MOBILE_WORK = null;
    /**
     * Read and written through getPrivatePhone and setPrivatePhone.
     */
    @SerializedName("TEL;IPHONE") @Expose List<String> TEL_IPHONE = null;
    /**
     * The untyped landline list is reached through getDefaultPhone, while the work, home and other
     * variants below have their own accessors.
     */
    @SerializedName("TEL;LANDLINE") @Expose List<String> TEL_LANDLINE = null;
    @SerializedName("TEL;LANDLINE;WORK") @Expose List<String> TEL_LANDLINE_WORK = null;
    @SerializedName("TEL;LANDLINE;HOME") @Expose List<String> TEL_LANDLINE_HOME = null;
    @SerializedName("TEL;LANDLINE;OTHER") @Expose List<String> TEL_LANDLINE_OTHER = null;
    /**
     * The plain fax list and its home, work and other variants are four separate keys; a number
     * stored in one never appears in another.
     */
    @SerializedName("TEL;FAX") @Expose List<String> TEL_FAX = null;
    @SerializedName("TEL;FAX;HOME") @Expose List<String> TEL_FAX_HOME = null;
    @SerializedName("TEL;FAX;WORK") @Expose List<String> TEL_FAX_WORK = null;
    @SerializedName("TEL;FAX;OTHER") @Expose List<String> TEL_FAX_OTHER = null;
    @SerializedName("TEL;PAGER") @Expose List<String> TEL_PAGER = null;
    /**
     * The braces in "{CID}" are part of the literal key; Gson does not treat them as a
     * placeholder, so JSON must contain the text exactly. getCustomPhone reaches this list.
     */
    @SerializedName("TEL;{CID}") @Expose List<String> TEL_CID = null;

    /**
     * Each email category is its own list under its own key; an address present in two categories
     * is stored twice.
     */
    @SerializedName("EMAIL;HOME") @Expose List<String> EMAIL_HOME = null;
    @SerializedName("EMAIL;WORK") @Expose List<String> EMAIL_WORK = null;
    @SerializedName("EMAIL;MOBILE") @Expose List<String> EMAIL_MOBILE = null;
    @SerializedName("EMAIL;OTHER") @Expose List<String> EMAIL_OTHER = null;
    @SerializedName("EMAIL;{CID}") @Expose List<String> EMAIL_CID = null;

    /**
     * Each address is a String array, so Gson reads each key as a JSON array of arrays of strings.
     * Arrays do not print their contents through toString, which is why the class's toString
     * passes these four lists through addrToString.
     */
    @SerializedName("ADDR;HOME") @Expose List<String[]> ADDR_HOME = null;
    @SerializedName("ADDR;WORK") @Expose List<String[]> ADDR_WORK = null;
    @SerializedName("ADDR;OTHER") @Expose List<String[]> ADDR_OTHER = null;
    @SerializedName("ADDR;{CID}") @Expose List<String[]> ADDR_CID = null;

    /**
     * URL;HOMEPAGE and URL;HOME are distinct keys backed by different lists, reached through
     * getHomePageWebsite and getHomeWebsite respectively.
     */
    @SerializedName("URL;HOMEPAGE") @Expose List<String> URL_HOMEPAGE = null;
    @SerializedName("URL;HOME") @Expose List<String> URL_HOME = null;
    @SerializedName("URL;WORK") @Expose List<String> URL_WORK = null;
    @SerializedName("URL;OTHER") @Expose List<String> URL_OTHER = null;
    @SerializedName("URL;{CID}") @Expose List<String> URL_CID = null;

    /**
     * The home group of IM handles is reached through getters with no letter prefix, such as getQQ
     * and getSkype; getCustomizedIM returns IM_HOME_CID.
     */
    @SerializedName("IM;HOME;QQ") @Expose List<String> IM_HOME_QQ = null;
    @SerializedName("IM;HOME;SKYPE") @Expose List<String> IM_HOME_SKYPE = null;
    @SerializedName("IM;HOME;MSN") @Expose List<String> IM_HOME_MSN = null;
    @SerializedName("IM;HOME;GTALK") @Expose List<String> IM_HOME_GTALK = null;
    @SerializedName("IM;HOME;FACEBOOK") @Expose List<String> IM_HOME_FACEBOOK = null;
    @SerializedName("IM;HOME;AIM") @Expose List<String> IM_HOME_AIM = null;
    @SerializedName("IM;HOME;YAHOO") @Expose List<String> IM_HOME_YAHOO = null;
    @SerializedName("IM;HOME;ICQ") @Expose List<String> IM_HOME_ICQ = null;
    @SerializedName("IM;HOME;JABBER") @Expose List<String> IM_HOME_JABBER = null;
    @SerializedName("IM;HOME;GADU") @Expose List<String> IM_HOME_GADU = null;
    @SerializedName("IM;HOME;{CID}") @Expose List<String> IM_HOME_CID = null;

    /**
     * The work group is reached through accessors prefixed with W, such as getWQQ; its {CID} list
     * is read with getWCustomized and set with setWCustomizedIM.
     */
    @SerializedName("IM;WORK;QQ") @Expose List<String> IM_WORK_QQ = null;
    @SerializedName("IM;WORK;SKYPE") @Expose List<String> IM_WORK_SKYPE = null;
    @SerializedName("IM;WORK;MSN") @Expose List<String> IM_WORK_MSN = null;
    @SerializedName("IM;WORK;GTALK") @Expose List<String> IM_WORK_GTALK = null;
    @SerializedName("IM;WORK;FACEBOOK") @Expose List<String> IM_WORK_FACEBOOK = null;
    @SerializedName("IM;WORK;AIM") @Expose List<String> IM_WORK_AIM = null;
    @SerializedName("IM;WORK;YAHOO") @Expose List<String> IM_WORK_YAHOO = null;
    @SerializedName("IM;WORK;ICQ") @Expose List<String> IM_WORK_ICQ = null;
    @SerializedName("IM;WORK;JABBER") @Expose List<String> IM_WORK_JABBER = null;
    @SerializedName("IM;WORK;GADU") @Expose List<String> IM_WORK_GADU = null;
    @SerializedName("IM;WORK;{CID}") @Expose List<String> IM_WORK_CID = null;


    /**
     * The other group uses accessors prefixed with O, such as getOQQ; its {CID} list is read with
     * getOCustomized and set with setOCustomizedIM.
     */
    @SerializedName("IM;OTHER;QQ") @Expose List<String> IM_OTHER_QQ = null;
    @SerializedName("IM;OTHER;SKYPE") @Expose List<String> IM_OTHER_SKYPE = null;
    @SerializedName("IM;OTHER;MSN") @Expose List<String> IM_OTHER_MSN = null;
    @SerializedName("IM;OTHER;GTALK") @Expose List<String> IM_OTHER_GTALK = null;
    @SerializedName("IM;OTHER;FACEBOOK") @Expose List<String> IM_OTHER_FACEBOOK = null;
    @SerializedName("IM;OTHER;AIM") @Expose List<String> IM_OTHER_AIM = null;
    @SerializedName("IM;OTHER;YAHOO") @Expose List<String> IM_OTHER_YAHOO = null;
    @SerializedName("IM;OTHER;ICQ") @Expose List<String> IM_OTHER_ICQ = null;
    @SerializedName("IM;OTHER;JABBER") @Expose List<String> IM_OTHER_JABBER = null;
    @SerializedName("IM;OTHER;GADU") @Expose List<String> IM_OTHER_GADU = null;
    @SerializedName("IM;OTHER;{CID}") @Expose List<String> IM_OTHER_CID = null;


    /**
     * The customized group uses accessors prefixed with C, such as getCQQ; its {CID} list sits
     * under the key "IM;{CID};{CID}" and is read through getCCustomized.
     */
    @SerializedName("IM;CUSTOMIZED;QQ") @Expose List<String> IM_CUSTOMIZED_QQ = null;
    @SerializedName("IM;CUSTOMIZED;SKYPE") @Expose List<String> IM_CUSTOMIZED_SKYPE = null;
    @SerializedName("IM;CUSTOMIZED;MSN") @Expose List<String> IM_CUSTOMIZED_MSN = null;
    @SerializedName("IM;CUSTOMIZED;GTALK") @Expose List<String> IM_CUSTOMIZED_GTALK = null;
    @SerializedName("IM;CUSTOMIZED;FACEBOOK") @Expose List<String> IM_CUSTOMIZED_FACEBOOK = null;
    @SerializedName("IM;CUSTOMIZED;AIM") @Expose List<String> IM_CUSTOMIZED_AIM = null;
    @SerializedName("IM;CUSTOMIZED;YAHOO") @Expose List<String> IM_CUSTOMIZED_YAHOO = null;
    @SerializedName("IM;CUSTOMIZED;ICQ") @Expose List<String> IM_CUSTOMIZED_ICQ = null;
    @SerializedName("IM;CUSTOMIZED;JABBER") @Expose List<String> IM_CUSTOMIZED_JABBER = null;
    @SerializedName("IM;CUSTOMIZED;GADU") @Expose List<String> IM_CUSTOMIZED_GADU = null;
    @SerializedName("IM;{CID};{CID}") @Expose List<String> IM_CID_CID = null;

    /**
     * Social account lists are package-private fields filled by Gson or by same-package code
     * directly.
     */
    @SerializedName("SNS;TWITTER") @Expose List<String> SNS_TWITTER = null;
    @SerializedName("SNS;FACEBOOK") @Expose List<String> SNS_FACEBOOK = null;
    @SerializedName("SNS;FLICKR") @Expose List<String> SNS_FLICKR = null;
    @SerializedName("SNS;LINKEDIN") @Expose List<String> SNS_LINKEDIN = null;
    @SerializedName("SNS;MYSPACE") @Expose List<String> SNS_MYSPACE = null;
    @SerializedName("SNS;SINAWB") @Expose List<String> SNS_SINAWB = null;
    @SerializedName("SNS;TENCENTWB") @Expose List<String> SNS_TENCENTWB = null;
    @SerializedName("SNS;{CID}") @Expose List<String> SNS_CID = null;

    /**
     * Dates are kept as raw strings in lists; nothing here parses or orders them.
     */
    @SerializedName("DATE;ANNI") @Expose List<String> DATE_ANNI = null;
    @SerializedName("DATE;OTHER") @Expose List<String> DATE_OTHER = null;
    @SerializedName("DATE;{CID}") @Expose List<String> DATE_CID = null;


    /**
     * Related-person lists, one per relation key, each holding plain strings.
     */
    @SerializedName("SN;MOTHER") @Expose List<String> SN_MOTHER = null;
    @SerializedName("SN;FATHER") @Expose List<String> SN_FATHER = null;
    @SerializedName("SN;PARENT") @Expose List<String> SN_PARENT = null;
    @SerializedName("SN;BROTHER") @Expose List<String> SN_BROTHER = null;
    @SerializedName("SN;SISTER") @Expose List<String> SN_SISTER = null;
    @SerializedName("SN;CHILD") @Expose List<String> SN_CHILD = null;
    @SerializedName("SN;FRIEND") @Expose List<String> SN_FRIEND = null;
    @SerializedName("SN;SPOUSE") @Expose List<String> SN_SPOUSE = null;
    @SerializedName("SN;PARTNER") @Expose List<String> SN_PARTNER = null;
    @SerializedName("SN;ASSISTANT") @Expose List<String> SN_ASSISTANT = null;
    @SerializedName("SN;MANAGER") @Expose List<String> SN_MANAGER = null;
    @SerializedName("SN;OTHER") @Expose List<String> SN_OTHER = null;
    @SerializedName("SN;{CID}") @Expose List<String> SN_CID = null;

    /**
     * NOTE is a single string while GROUP is a list; Account is stored under the key "ACOUNT",
     * matched exactly as written.
     */
    @SerializedName("NOTE") @Expose String NOTE;
    @SerializedName("GROUP") @Expose List<String> GROUP = null;
    @SerializedName("ACOUNT") @Expose String Account;

    /**
     * Gson calls this no-argument constructor when it builds a card from JSON, so every field it
     * finds no key for keeps its null default.
     */
    public VCardProtocol() {
        super();
    }

    /**
     * Returns whatever Gson or setAccount stored under "ACOUNT", or null if neither set it.
     */
    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getNote() {
        return NOTE;
    }

    public void setNote(String NOTE) {
        this.NOTE = NOTE;
    }

    /**
     * Creates and keeps an empty list when the field is null, so the caller can add to the result
     * and see the change on later calls. After this call, default Gson output writes "GROUP":[]
     * where it would otherwise omit the key, and toString prints [] instead of null.
     */
    public List<String> getGroup() {
        if (GROUP == null) GROUP = new ArrayList<String>();
        return GROUP;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here. Passing null
     * makes the next getGroup call create a fresh empty list.
     */
    public void setGroup(List<String> GROUP) {
        this.GROUP = GROUP;
    }

    /**
     * The device getters and setters are plain pass-throughs to the UA fields, with no defaults;
     * an unset value reads as null.
     */
    public String getDeviceModel() {
        return UA_MODEL;
    }

    public void setDeviceModel(String UA_MODEL) {
        this.UA_MODEL = UA_MODEL;
    }

    /**
     * Returns the value held under "UA;OS;NAME".
     */
    public String getOS() {
        return UA_OS_NAME;
    }

    public void setOS(String UA_OS_NAME) {
        this.UA_OS_NAME = UA_OS_NAME;
    }

    public String getOSVersion() {
        return UA_OS_VERSION;
    }

    public void setOSVersion(String UA_OS_VERSION) {
        this.UA_OS_VERSION = UA_OS_VERSION;
    }

    /**
     * Returns the value held under the "Protocol" key.
     */
    public String getBackupVersion() {
        return Protocol_Vesion;
    }

    public void setBackupVersion(String Protocol_Vesion) {
        this.Protocol_Vesion = Protocol_Vesion;
    }

    /**
     * The name-part accessors are plain pass-throughs: a missing part reads as null, not as an
     * empty string.
     */
    public String getFirstName() {
        return FIRST_NAME;
    }

    public void setFirstName(String FIRST_NAME) {
        this.FIRST_NAME = FIRST_NAME;
    }

    public String getFirstNamePhonetic() {
        return FIRST_PHONETIC;
    }

    public void setFirstNamePhonetic(String FIRST_PHONETIC) {
        this.FIRST_PHONETIC = FIRST_PHONETIC;
    }

    public String getMiddleName() {
        return MIDDLE_NAME;
    }

    public void setMiddleName(String MIDDLE_NAME) {
        this.MIDDLE_NAME = MIDDLE_NAME;
    }

    public String getMiddleNamePhonetic() {
        return MIDDLE_PHONETIC;
    }

    public void setMiddleNamePhonetic(String MIDDLE_PHONETIC) {
        this.MIDDLE_PHONETIC = MIDDLE_PHONETIC;
    }

    /**
     * Returns the protected LAST_NAME field, which subclasses may also write directly.
     */
    public String getLastName() {
        return LAST_NAME;
    }

    public void setLastName(String LAST_NAME) {
        this.LAST_NAME = LAST_NAME;
    }

    /**
     * The getter and its setter have different names, but both use the LAST_PHONETIC field under
     * "LAST;PHONETIC".
     */
    public String getLastleNamePhonetic() {
        return LAST_PHONETIC;
    }

    public void setLastNamePhonetic(String LAST_PHONETIC) {
        this.LAST_PHONETIC = LAST_PHONETIC;
    }

    public String getPrefix() {
        return PREFIX_NAME;
    }

    public void setPrefix(String PREFIX_NAME) {
        this.PREFIX_NAME = PREFIX_NAME;
    }

    public String getSuffix() {
        return SUFFIX_NAME;
    }

    public void setSuffix(String SUFFIX_NAME) {
        this.SUFFIX_NAME = SUFFIX_NAME;
    }

    public String getNickName() {
        return NICKNAME;
    }

    public void setNickName(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    /**
     * Returns the separately stored full name; it is not built from the parts, so it can be null
     * while first and last name are set.
     */
    public String getFullName() {
        return FULL_NAME;
    }

    public void setFullName(String FULL_NAME) {
        this.FULL_NAME = FULL_NAME;
    }

    public String getGender() {
        return GENDER;
    }

    public void setGender(String GENDER) {
        this.GENDER = GENDER;
    }

    /**
     * Returns the raw "BDAY" string unchanged.
     */
    public String getBirth() {
        return BIRTHDAY;
    }

    public void setBirth(String BIRTHDAY) {
        this.BIRTHDAY = BIRTHDAY;
    }

    /**
     * Lazily creates the company list. For example, on a fresh card getCompany().add("Acme")
     * leaves COMPANY_NAME holding one entry, which Gson then writes under "ORG;WORK".
     */
    public List<String> getCompany() {
        if (COMPANY_NAME == null) COMPANY_NAME = new  ArrayList<String>();
        return COMPANY_NAME;
    }

    /**
     * Stores the given reference as COMPANY_NAME; a null argument is kept until the next
     * getCompany call replaces it with an empty list.
     */
    public void setCompany(List<String> COMPANY) {
        this.COMPANY_NAME = COMPANY;
    }

    /**
     * Same lazy creation as getCompany, for the "JOBTITLE" list.
     */
    public List<String> getJTitle() {
        if (JOBTITLE == null) JOBTITLE = new ArrayList<String>();
        return JOBTITLE;
    }

    public void setJTitle(List<String> JTITLE) {
        this.JOBTITLE = JTITLE;
    }



    /**
     * Backs the "TEL;MIBILE" key; as with every list getter here, the first call on a null field
     * installs an empty list that later serialization will include.
     */
    public List<String> getMobilePhone() {
        if (TEL_MOBILE == null) TEL_MOBILE = new ArrayList<String>();
        return TEL_MOBILE;
    }

    public void setMobilePhone(List<String> TEL_MOBILE) {
        this.TEL_MOBILE = TEL_MOBILE;
    }

    public List<String> getHomeCellPhone() {
        if (TEL_MOBILE_HOME == null) TEL_MOBILE_HOME = new ArrayList<String>();
        return TEL_MOBILE_HOME;
    }

    public void setHomeCellPhone(List<String> TEL_MOBILE_HOME) {
        this.TEL_MOBILE_HOME = TEL_MOBILE_HOME;
    }

    public List<String> getWorkCellPhone() {
        if (TEL_MOBILE_WORK == null) TEL_MOBILE_WORK = new ArrayList<String>();
        return TEL_MOBILE_WORK;
    }

    public void setWorkCellPhone(List<String> TEL_MOBILE_WORK) {
        this.TEL_MOBILE_WORK = TEL_MOBILE_WORK;
    }

    /**
     * Returns the "TEL;IPHONE" list.
     */
    public List<String> getPrivatePhone() {
        if (TEL_IPHONE == null) TEL_IPHONE = new ArrayList<String>();
        return TEL_IPHONE;
    }

    public void setPrivatePhone(List<String> TEL_IPHONE) {
        this.TEL_IPHONE = TEL_IPHONE;
    }

    /**
     * Returns the "TEL;LANDLINE" list, the landline entry with no home, work or other qualifier.
     */
    public List<String> getDefaultPhone() {
        if (TEL_LANDLINE == null) TEL_LANDLINE = new ArrayList<String>();
        return TEL_LANDLINE;
    }

    public void setDefaultPhone(List<String> TEL_LANDLINE) {
        this.TEL_LANDLINE = TEL_LANDLINE;
    }

    /**
     * Returns the "TEL;LANDLINE;WORK" list, separate from the mobile work list returned by
     * getWorkCellPhone.
     */
    public List<String> getWorkPhone() {
        if (TEL_LANDLINE_WORK == null) TEL_LANDLINE_WORK = new ArrayList<String>();
        return TEL_LANDLINE_WORK;
    }

    public void setWorkPhone(List<String> TEL_LANDLINE_WORK) {
        this.TEL_LANDLINE_WORK = TEL_LANDLINE_WORK;
    }

    public List<String> getHomePhone() {
        if (TEL_LANDLINE_HOME == null) TEL_LANDLINE_HOME = new ArrayList<String>();
        return TEL_LANDLINE_HOME;
    }

    public void setHomePhone(List<String> TEL_LANDLINE_HOME) {
        this.TEL_LANDLINE_HOME = TEL_LANDLINE_HOME;
    }

    public List<String> getOtherPhone() {
        if (TEL_LANDLINE_OTHER == null) TEL_LANDLINE_OTHER = new ArrayList<String>();
        return TEL_LANDLINE_OTHER;
    }

    public void setOtherPhone(List<String> TEL_LANDLINE_OTHER) {
        this.TEL_LANDLINE_OTHER = TEL_LANDLINE_OTHER;
    }

    /**
     * Returns the unqualified "TEL;FAX" list; the home, work and other fax lists below are
     * separate.
     */
    public List<String> getFax() {
        if (TEL_FAX == null) TEL_FAX = new ArrayList<String>();
        return TEL_FAX;
    }

    public void setFax(List<String> TEL_FAX) {
        this.TEL_FAX = TEL_FAX;
    }

    public List<String> getHomeFax() {
        if (TEL_FAX_HOME == null) TEL_FAX_HOME = new ArrayList<String>();
        return TEL_FAX_HOME;
    }

    public void setHomeFax(List<String> TEL_FAX_HOME) {
        this.TEL_FAX_HOME = TEL_FAX_HOME;
    }


    public List<String> getWorkFax() {
        if (TEL_FAX_WORK == null) TEL_FAX_WORK = new ArrayList<String>();
        return TEL_FAX_WORK;
    }

    public void setWorkFax(List<String> TEL_FAX_WORK) {
        this.TEL_FAX_WORK = TEL_FAX_WORK;
    }

    public List<String> getOtherFax() {
        if (TEL_FAX_OTHER == null) TEL_FAX_OTHER = new ArrayList<String>();
        return TEL_FAX_OTHER;
    }

    public void setOtherFax(List<String> TEL_FAX_OTHER) {
        this.TEL_FAX_OTHER = TEL_FAX_OTHER;
    }

    /**
     * Returns the "TEL;PAGER" list, created empty on first call if Gson left it null.
     */
    public List<String> getPager() {
        if (TEL_PAGER == null) TEL_PAGER = new ArrayList<String>();
        return TEL_PAGER;
    }

    public void setPager(List<String> TEL_PAGER) {
        this.TEL_PAGER = TEL_PAGER;
    }

    /**
     * @return 	customized phone type list
     */
    public List<String> getCustomPhone() {
        if (TEL_CID == null) TEL_CID = new ArrayList<String>();
        return TEL_CID;
    }

    /**
     * Replaces the "TEL;{CID}" list with the caller's reference, with no copy.
     */
    public void setCustomPhone(List<String> TEL_CID) {
        this.TEL_CID = TEL_CID;
    }

    /**
     * Email getters follow the same lazy pattern; each returns the stored list itself, so removals
     * through it also change the card.
     */
    public List<String> getHomeEmail() {
        if (EMAIL_HOME == null) EMAIL_HOME = new ArrayList<String>();
        return EMAIL_HOME;
    }

    public void setHomeEmail(List<String> EMAIL_HOME) {
        this.EMAIL_HOME = EMAIL_HOME;
    }

    public List<String> getWorkEmail() {
        if (EMAIL_WORK == null) EMAIL_WORK = new ArrayList<String>();
        return EMAIL_WORK;
    }

    public void setWorkEmail(List<String> EMAIL_WORK) {
        this.EMAIL_WORK = EMAIL_WORK;
    }

    public List<String> getMobileEmail() {
        if (EMAIL_MOBILE == null) EMAIL_MOBILE = new ArrayList<String>();
        return EMAIL_MOBILE;
    }

    public void setMobileEmail(List<String> EMAIL_MOBILE) {
        this.EMAIL_MOBILE = EMAIL_MOBILE;
    }

    public List<String> getOtherEmail() {
        if (EMAIL_OTHER == null) EMAIL_OTHER = new ArrayList<String>();
        return EMAIL_OTHER;
    }

    public void setOtherEmail(List<String> EMAIL_OTHER) {
        this.EMAIL_OTHER = EMAIL_OTHER;
    }

    /**
     * Returns the "EMAIL;{CID}" list.
     */
    public List<String> getCustomizedEmail() {
        if (EMAIL_CID == null) EMAIL_CID = new ArrayList<String>();
        return EMAIL_CID;
    }

    public void setCustomizedEmail(List<String> EMAIL_CID) {
        this.EMAIL_CID = EMAIL_CID;
    }

    /**
     * Returns the stored list of address arrays itself; changing an element inside one of those
     * arrays changes the stored address too, since neither the list nor the arrays are copied.
     */
    public List<String[]> getHomeAddr() {
        if (ADDR_HOME == null) ADDR_HOME = new ArrayList<String[]>();
        return ADDR_HOME;
    }

    /**
     * Stores the caller's list of arrays as is; nothing checks the array lengths or element order.
     */
    public void setHomeAddr(List<String[]> ADDR_HOME) {
        this.ADDR_HOME = ADDR_HOME;
    }

    public List<String[]> getWorkAddr() {
        if (ADDR_WORK == null) ADDR_WORK = new ArrayList<String[]>();
        return ADDR_WORK;
    }

    public void setWorkAddr(List<String[]> ADDR_WORK) {
        this.ADDR_WORK = ADDR_WORK;
    }

    public List<String[]> getOtherAddr() {
        if (ADDR_OTHER == null) ADDR_OTHER = new ArrayList<String[]>();
        return ADDR_OTHER;
    }

    public void setOtherAddr(List<String[]> ADDR_OTHER) {
        this.ADDR_OTHER = ADDR_OTHER;
    }

    /**
     * Returns the "ADDR;{CID}" list of address arrays.
     */
    public List<String[]> getCustomizedAddr() {
        if (ADDR_CID == null) ADDR_CID = new ArrayList<String[]>();
        return ADDR_CID;
    }

    public void setCustomizedAddr(List<String[]> ADDR_CID) {
        this.ADDR_CID = ADDR_CID;
    }

    /**
     * Returns the "URL;HOMEPAGE" list, which is separate from the "URL;HOME" list returned by
     * getHomeWebsite.
     */
    public List<String> getHomePageWebsite() {
        if (URL_HOMEPAGE == null) URL_HOMEPAGE = new ArrayList<String>();
        return URL_HOMEPAGE;
    }

    public void setHomePageWebsite(List<String> URL_HOMEPAGE) {
        this.URL_HOMEPAGE = URL_HOMEPAGE;
    }

    public List<String> getHomeWebsite() {
        if (URL_HOME == null) URL_HOME = new ArrayList<String>();
        return URL_HOME;
    }

    public void setHomeWebsite(List<String> URL_HOME) {
        this.URL_HOME = URL_HOME;
    }

    /**
     * Returns the "URL;WORK" list; callers fill it by adding to the returned list.
     */
    public List<String> getWorkWebsite() {
        if (URL_WORK == null) URL_WORK = new ArrayList<String>();
        return URL_WORK;
    }


    /**
     * Returns the "URL;OTHER" list.
     */
    public List<String> getOtherWebsite() {
        if (URL_OTHER == null) URL_OTHER = new ArrayList<String>();
        return URL_OTHER;
    }

    public void setOtherWebsite(List<String> URL_OTHER) {
        this.URL_OTHER = URL_OTHER;
    }

    /**
     * Returns the "URL;{CID}" list.
     */
    public List<String> getCustomWebsite() {
        if (URL_CID == null) URL_CID = new ArrayList<String>();
        return URL_CID;
    }

    public void setCustomWebsite(List<String> URL_CID) {
        this.URL_CID = URL_CID;
    }

    /**
     * Returns the home-group QQ list under "IM;HOME;QQ".
     */
    public List<String> getQQ() {
        if (IM_HOME_QQ == null) IM_HOME_QQ = new ArrayList<String>();
        return IM_HOME_QQ;
    }

    public void setQQ(List<String> IM_HOME_QQ) {
        this.IM_HOME_QQ = IM_HOME_QQ;
    }

    public List<String> getSkype() {
        if (IM_HOME_SKYPE == null) IM_HOME_SKYPE = new ArrayList<String>();
        return IM_HOME_SKYPE;
    }

    public void setSkype(List<String> IM_HOME_SKYPE) {
        this.IM_HOME_SKYPE = IM_HOME_SKYPE;
    }

    /**
     * Returns the home MSN list under "IM;HOME;MSN".
     */
    public List<String> getWindowLive() {
        if (IM_HOME_MSN == null) IM_HOME_MSN = new ArrayList<String>();
        return IM_HOME_MSN;
    }

    public void setWindowLive(List<String> IM_HOME_MSN) {
        this.IM_HOME_MSN = IM_HOME_MSN;
    }

    public List<String> getGoogleTalk() {
        if (IM_HOME_GTALK == null) IM_HOME_GTALK = new ArrayList<String>();
        return IM_HOME_GTALK;
    }

    public void setGoogleTalk(List<String> IM_HOME_GTALK) {
        this.IM_HOME_GTALK = IM_HOME_GTALK;
    }

    /**
     * Returns the home Facebook IM list, which is separate from the "SNS;FACEBOOK" list.
     */
    public List<String> getFB() {
        if (IM_HOME_FACEBOOK == null) IM_HOME_FACEBOOK = new ArrayList<String>();
        return IM_HOME_FACEBOOK;
    }

    public void setFB(List<String> IM_HOME_FACEBOOK) {
        this.IM_HOME_FACEBOOK = IM_HOME_FACEBOOK;
    }

    public List<String> getAIM() {
        if (IM_HOME_AIM == null) IM_HOME_AIM = new ArrayList<String>();
        return IM_HOME_AIM;
    }

    public void setAIM(List<String> IM_HOME_AIM) {
        this.IM_HOME_AIM = IM_HOME_AIM;
    }

    public List<String> getYahoo() {
        if (IM_HOME_YAHOO == null) IM_HOME_YAHOO = new ArrayList<String>();
        return IM_HOME_YAHOO;
    }

    public void setYahoo(List<String> IM_HOME_YAHOO) {
        this.IM_HOME_YAHOO = IM_HOME_YAHOO;
    }

    public List<String> getICQ() {
        if (IM_HOME_ICQ == null) IM_HOME_ICQ = new ArrayList<String>();
        return IM_HOME_ICQ;
    }

    public void setICQ(List<String> IM_HOME_ICQ) {
        this.IM_HOME_ICQ = IM_HOME_ICQ;
    }

    public List<String> getJabber() {
        if (IM_HOME_JABBER == null) IM_HOME_JABBER = new ArrayList<String>();
        return IM_HOME_JABBER;
    }

    public void setJabber(List<String> IM_HOME_JABBER) {
        this.IM_HOME_JABBER = IM_HOME_JABBER;
    }

    /**
     * Returns the home-group "IM;HOME;{CID}" list.
     */
    public List<String> getCustomizedIM() {
        if (IM_HOME_CID == null) IM_HOME_CID = new ArrayList<String>();
        return IM_HOME_CID;
    }

    /**
     * The three customized-IM setters write the home, work and other {CID} lists respectively,
     * each storing the caller's reference.
     */
    public void setCustomizedIM(List<String> list) {
        this.IM_HOME_CID = list;
    }

    /**
     * Sets IM_WORK_CID, which getWCustomized later returns.
     */
    public void setWCustomizedIM(List<String> list) {
        this.IM_WORK_CID = list;
    }

    /**
     * Sets IM_OTHER_CID, which getOCustomized later returns.
     */
    public void setOCustomizedIM(List<String> list) {
        this.IM_OTHER_CID = list;
    }

    /**
     * Returns the work-group QQ list under "IM;WORK;QQ".
     */
    public List<String> getWQQ() {
        if (IM_WORK_QQ == null) IM_WORK_QQ = new ArrayList<String>();
        return IM_WORK_QQ;
    }

    public void setWQQ(List<String> IM_WORK_QQ) {
        this.IM_WORK_QQ = IM_WORK_QQ;
    }

    public List<String> getWSkype() {
        if (IM_WORK_SKYPE == null) IM_WORK_SKYPE = new ArrayList<String>();
        return IM_WORK_SKYPE;
    }

    public void setWSkype(List<String> IM_WORK_SKYPE) {
        this.IM_WORK_SKYPE = IM_WORK_SKYPE;
    }

    public List<String> getWWindowLive() {
        if (IM_WORK_MSN == null) IM_WORK_MSN = new ArrayList<String>();
        return IM_WORK_MSN;
    }

    public void setWWindowLive(List<String> IM_WORK_MSN) {
        this.IM_WORK_MSN = IM_WORK_MSN;
    }

    public List<String> getWGoogleTalk() {
        if (IM_WORK_GTALK == null) IM_WORK_GTALK = new ArrayList<String>();
        return IM_WORK_GTALK;
    }

    public void setWGoogleTalk(List<String> IM_WORK_GTALK) {
        this.IM_WORK_GTALK = IM_WORK_GTALK;
    }

    /**
     * Returns the work-group Facebook IM list.
     */
    public List<String> getWFB() {
        if (IM_WORK_FACEBOOK == null) IM_WORK_FACEBOOK = new ArrayList<String>();
        return IM_WORK_FACEBOOK;
    }

    /**
     * The parameter name differs from the field, but the assignment targets IM_WORK_FACEBOOK.
     */
    public void setWFB(List<String> IM_WORK_FB) {
        this.IM_WORK_FACEBOOK = IM_WORK_FB;
    }

    public List<String> getWAIM() {
        if (IM_WORK_AIM == null) IM_WORK_AIM = new ArrayList<String>();
        return IM_WORK_AIM;
    }

    public void setWAIM(List<String> IM_WORK_AIM) {
        this.IM_WORK_AIM = IM_WORK_AIM;
    }

    public List<String> getWYahoo() {
        if (IM_WORK_YAHOO == null) IM_WORK_YAHOO = new ArrayList<String>();
        return IM_WORK_YAHOO;
    }

    public void setWYahoo(List<String> IM_WORK_YAHOO) {
        this.IM_WORK_YAHOO = IM_WORK_YAHOO;
    }

    public List<String> getWICQ() {
        if (IM_WORK_ICQ == null) IM_WORK_ICQ = new ArrayList<String>();
        return IM_WORK_ICQ;
    }

    public void setWICQ(List<String> IM_WORK_ICQ) {
        this.IM_WORK_ICQ = IM_WORK_ICQ;
    }

    public List<String> getWJabber() {
        if (IM_WORK_JABBER == null) IM_WORK_JABBER = new ArrayList<String>();
        return IM_WORK_JABBER;
    }

    public void setWJabber(List<String> IM_WORK_JABBER) {
        this.IM_WORK_JABBER = IM_WORK_JABBER;
    }

    /**
     * Returns IM_WORK_CID, the same list that setWCustomizedIM replaces.
     */
    public List<String> getWCustomized() {
        if (IM_WORK_CID == null) IM_WORK_CID = new ArrayList<String>();
        return IM_WORK_CID;
    }

    /**
     * Returns the other-group QQ list under "IM;OTHER;QQ".
     */
    public List<String> getOQQ() {
        if (IM_OTHER_QQ == null) IM_OTHER_QQ = new ArrayList<String>();
        return IM_OTHER_QQ;
    }

    public void setOQQ(List<String> IM_OTHER_QQ) {
        this.IM_OTHER_QQ = IM_OTHER_QQ;
    }

    public List<String> getOSkype() {
        if (IM_OTHER_SKYPE == null) IM_OTHER_SKYPE = new ArrayList<String>();
        return IM_OTHER_SKYPE;
    }

    public void setOSkype(List<String> IM_OTHER_SKYPE) {
        this.IM_OTHER_SKYPE = IM_OTHER_SKYPE;
    }

    public List<String> getOWindowLive() {
        if (IM_OTHER_MSN == null) IM_OTHER_MSN = new ArrayList<String>();
        return IM_OTHER_MSN;
    }

    public void setOWindowLive(List<String> IM_OTHER_MSN) {
        this.IM_OTHER_MSN = IM_OTHER_MSN;
    }

    public List<String> getOGoogleTalk() {
        if (IM_OTHER_GTALK == null) IM_OTHER_GTALK = new ArrayList<String>();
        return IM_OTHER_GTALK;
    }

    public void setOGoogleTalk(List<String> IM_OTHER_GTALK) {
        this.IM_OTHER_GTALK = IM_OTHER_GTALK;
    }

    public List<String> getOFB() {
        if (IM_OTHER_FACEBOOK == null) IM_OTHER_FACEBOOK = new ArrayList<String>();
        return IM_OTHER_FACEBOOK;
    }

    /**
     * The parameter name differs from the field, but the assignment targets IM_OTHER_FACEBOOK.
     */
    public void setOFB(List<String> IM_OTHER_FB) {
        this.IM_OTHER_FACEBOOK = IM_OTHER_FB;
    }

    public List<String> getOAIM() {
        if (IM_OTHER_AIM == null) IM_OTHER_AIM = new ArrayList<String>();
        return IM_OTHER_AIM;
    }

    public void setOAIM(List<String> IM_OTHER_AIM) {
        this.IM_OTHER_AIM = IM_OTHER_AIM;
    }

    public List<String> getOYahoo() {
        if (IM_OTHER_YAHOO == null) IM_OTHER_YAHOO = new ArrayList<String>();
        return IM_OTHER_YAHOO;
    }

    public void setOYahoo(List<String> IM_OTHER_YAHOO) {
        this.IM_OTHER_YAHOO = IM_OTHER_YAHOO;
    }

    public List<String> getOICQ() {
        if (IM_OTHER_ICQ == null) IM_OTHER_ICQ = new ArrayList<String>();
        return IM_OTHER_ICQ;
    }

    public void setOICQ(List<String> IM_OTHER_ICQ) {
        this.IM_OTHER_ICQ = IM_OTHER_ICQ;
    }

    public List<String> getOJabber() {
        if (IM_OTHER_JABBER == null) IM_OTHER_JABBER = new ArrayList<String>();
        return IM_OTHER_JABBER;
    }

    public void setOJabber(List<String> IM_OTHER_JABBER) {
        this.IM_OTHER_JABBER = IM_OTHER_JABBER;
    }

    /**
     * Returns IM_OTHER_CID, the same list that setOCustomizedIM replaces.
     */
    public List<String> getOCustomized() {
        if (IM_OTHER_CID == null) IM_OTHER_CID = new ArrayList<String>();
        return IM_OTHER_CID;
    }

    /**
     * Returns the customized-group QQ list under "IM;CUSTOMIZED;QQ".
     */
    public List<String> getCQQ() {
        if (IM_CUSTOMIZED_QQ == null) IM_CUSTOMIZED_QQ = new ArrayList<String>();
        return IM_CUSTOMIZED_QQ;
    }

    public void setCQQ(List<String> IM_CUSTOMIZED_QQ) {
        this.IM_CUSTOMIZED_QQ = IM_CUSTOMIZED_QQ;
    }

    public List<String> getCSkype() {
        if (IM_CUSTOMIZED_SKYPE == null) IM_CUSTOMIZED_SKYPE = new ArrayList<String>();
        return IM_CUSTOMIZED_SKYPE;
    }

    public void setCSkype(List<String> IM_CUSTOMIZED_SKYPE) {
        this.IM_CUSTOMIZED_SKYPE = IM_CUSTOMIZED_SKYPE;
    }

    public List<String> getCWindowLive() {
        if (IM_CUSTOMIZED_MSN == null) IM_CUSTOMIZED_MSN = new ArrayList<String>();
        return IM_CUSTOMIZED_MSN;
    }

    public void setCWindowLive(List<String> IM_CUSTOMIZED_MSN) {
        this.IM_CUSTOMIZED_MSN = IM_CUSTOMIZED_MSN;
    }

    public List<String> getCGoogleTalk() {
        if (IM_CUSTOMIZED_GTALK == null) IM_CUSTOMIZED_GTALK = new ArrayList<String>();
        return IM_CUSTOMIZED_GTALK;
    }

    public void setCGoogleTalk(List<String> IM_CUSTOMIZED_GTALK) {
        this.IM_CUSTOMIZED_GTALK = IM_CUSTOMIZED_GTALK;
    }
    /**
     * Returns the customized-group AIM list.
     */
    public List<String> getCAIM() {
        if (IM_CUSTOMIZED_AIM == null) IM_CUSTOMIZED_AIM = new ArrayList<String>();
        return IM_CUSTOMIZED_AIM;
    }

    public void setCAIM(List<String> IM_CUSTOMIZED_AIM) {
        this.IM_CUSTOMIZED_AIM = IM_CUSTOMIZED_AIM;
    }


    public List<String> getCYahoo() {
        if (IM_CUSTOMIZED_YAHOO == null) IM_CUSTOMIZED_YAHOO = new ArrayList<String>();
        return IM_CUSTOMIZED_YAHOO;
    }

    public void setCYahoo(List<String> IM_CUSTOMIZED_YAHOO) {
        this.IM_CUSTOMIZED_YAHOO = IM_CUSTOMIZED_YAHOO;
    }


    public List<String> getCICQ() {
        if (IM_CUSTOMIZED_ICQ == null) IM_CUSTOMIZED_ICQ = new ArrayList<String>();
        return IM_CUSTOMIZED_ICQ;
    }

    public void setCICQ(List<String> IM_CUSTOMIZED_ICQ) {
        this.IM_CUSTOMIZED_ICQ = IM_CUSTOMIZED_ICQ;
    }

    public List<String> getCJabber() {
        if (IM_CUSTOMIZED_JABBER == null) IM_CUSTOMIZED_JABBER = new ArrayList<String>();
        return IM_CUSTOMIZED_JABBER;
    }

    public void setCJabber(List<String> IM_CUSTOMIZED_JABBER) {
        this.IM_CUSTOMIZED_JABBER = IM_CUSTOMIZED_JABBER;
    }

    /**
     * Returns IM_CID_CID, held under the key "IM;{CID};{CID}", and creates it empty on first call.
     */
    public List<String> getCCustomized() {
        if (IM_CID_CID == null) IM_CID_CID = new ArrayList<String>();
        return IM_CID_CID;
    }


    /**
     * Returns the "DATE;ANNI" list of raw date strings.
     */
    public List<String> getAniversary() {
        if (DATE_ANNI == null) DATE_ANNI = new ArrayList<String>();
        return DATE_ANNI;
    }

    public void setAniversary(List<String> DATE_ANNI) {
        this.DATE_ANNI = DATE_ANNI;
    }

    /**
     * Builds a printable form of an address list, because concatenating a String array prints only
     * its type and hash, not its contents. For example, a list holding one array {"1 Main St",
     * "City"} gives "[[1 Main St, City]]", and an empty list gives "[]".
     */
    private static String addrToString(List<String[]> list) {
        // Returns the text "null" for a missing list, matching how the concatenation in toString
        // prints the other null list fields.
        if (list == null) return "null";
        List<String> out = new ArrayList<String>();
        // Arrays.toString formats each address; a null element inside the list prints as null
        // without throwing.
        for (String[] addr : list) out.add(Arrays.toString(addr));
        return out.toString();
    }




    /**
     * Prints every field without calling any getter, so it never creates the empty lists that the
     * getters would, and null lists show as null.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and lists are not. An unset string therefore
        // prints as 'null', which looks the same as a stored value of "null", and the four address
        // lists go through addrToString.
        return "VCardProtocol" +
                "{UA_MODEL='" + UA_MODEL + '\'' +
                ", UA_OS_NAME='" + UA_OS_NAME + '\'' +
                ", UA_OS_VERSION='" + UA_OS_VERSION + '\'' +
                ", Protocol_Vesion='" + Protocol_Vesion + '\'' +
                ", FIRST_NAME='" + FIRST_NAME + '\'' +
                ", LAST_NAME='" + LAST_NAME + '\'' +
                ", FIRST_PHONETIC='" + FIRST_PHONETIC + '\'' +
                ", MIDDLE_NAME='" + MIDDLE_NAME + '\'' +
                ", MIDDLE_PHONETIC='" + MIDDLE_PHONETIC + '\'' +
                ", LAST_PHONETIC='" + LAST_PHONETIC + '\'' +
                ", PREFIX_NAME='" + PREFIX_NAME + '\'' +
                ", SUFFIX_NAME='" + SUFFIX_NAME + '\'' +
                ", NICKNAME='" + NICKNAME + '\'' +
                ", FULL_NAME='" + FULL_NAME + '\'' +
                ", GENDER='" + GENDER + '\'' +
                ", BIRTHDAY='" + BIRTHDAY + '\'' +
                ", COMPANY_NAME=" + COMPANY_NAME +
                ", JOBTITLE=" + JOBTITLE +
                ", Department='" + Department + '\'' +
                ", TEL_MOBILE=" + TEL_MOBILE +
                ", TEL_MOBILE_HOME=" + TEL_MOBILE_HOME +
                ", TEL_MOBILE_WORK=" + TEL_MOBILE_WORK +
                ", TEL_IPHONE=" + TEL_IPHONE +
                ", TEL_LANDLINE=" + TEL_LANDLINE +
                ", TEL_LANDLINE_WORK=" + TEL_LANDLINE_WORK +
                ", TEL_LANDLINE_HOME=" + TEL_LANDLINE_HOME +
                ", TEL_LANDLINE_OTHER=" + TEL_LANDLINE_OTHER +
                ", TEL_FAX=" + TEL_FAX +
                ", TEL_FAX_HOME=" + TEL_FAX_HOME +
                ", TEL_FAX_WORK=" + TEL_FAX_WORK +
                ", TEL_FAX_OTHER=" + TEL_FAX_OTHER +
                ", TEL_PAGER=" + TEL_PAGER +
                ", TEL_CID=" + TEL_CID +
                ", EMAIL_HOME=" + EMAIL_HOME +
                ", EMAIL_WORK=" + EMAIL_WORK +
                ", EMAIL_MOBILE=" + EMAIL_MOBILE +
                ", EMAIL_OTHER=" + EMAIL_OTHER +
                ", EMAIL_CID=" + EMAIL_CID +
                ", ADDR_HOME=" + addrToString(ADDR_HOME) +
                ", ADDR_WORK=" + addrToString(ADDR_WORK) +
                ", ADDR_OTHER=" + addrToString(ADDR_OTHER) +
                ", ADDR_CID=" + addrToString(ADDR_CID) +
                ", URL_HOMEPAGE=" + URL_HOMEPAGE +
                ", URL_HOME=" + URL_HOME +
                ", URL_WORK=" + URL_WORK +
                ", URL_OTHER=" + URL_OTHER +
                ", URL_CID=" + URL_CID +
                ", IM_HOME_QQ=" + IM_HOME_QQ +
                ", IM_HOME_SKYPE=" + IM_HOME_SKYPE +
                ", IM_HOME_MSN=" + IM_HOME_MSN +
                ", IM_HOME_GTALK=" + IM_HOME_GTALK +
                ", IM_HOME_FACEBOOK=" + IM_HOME_FACEBOOK +
                ", IM_HOME_AIM=" + IM_HOME_AIM +
                ", IM_HOME_YAHOO=" + IM_HOME_YAHOO +
                ", IM_HOME_ICQ=" + IM_HOME_ICQ +
                ", IM_HOME_JABBER=" + IM_HOME_JABBER +
                ", IM_HOME_GADU=" + IM_HOME_GADU +
                ", IM_HOME_CID=" + IM_HOME_CID +
                ", IM_WORK_QQ=" + IM_WORK_QQ +
                ", IM_WORK_SKYPE=" + IM_WORK_SKYPE +
                ", IM_WORK_MSN=" + IM_WORK_MSN +
                ", IM_WORK_GTALK=" + IM_WORK_GTALK +
                ", IM_WORK_FACEBOOK=" + IM_WORK_FACEBOOK +
                ", IM_WORK_AIM=" + IM_WORK_AIM +
                ", IM_WORK_YAHOO=" + IM_WORK_YAHOO +
                ", IM_WORK_ICQ=" + IM_WORK_ICQ +
                ", IM_WORK_JABBER=" + IM_WORK_JABBER +
                ", IM_WORK_GADU=" + IM_WORK_GADU +
                ", IM_WORK_CID=" + IM_WORK_CID +
                ", IM_OTHER_QQ=" + IM_OTHER_QQ +
                ", IM_OTHER_SKYPE=" + IM_OTHER_SKYPE +
                ", IM_OTHER_MSN=" + IM_OTHER_MSN +
                ", IM_OTHER_GTALK=" + IM_OTHER_GTALK +
                ", IM_OTHER_FACEBOOK=" + IM_OTHER_FACEBOOK +
                ", IM_OTHER_AIM=" + IM_OTHER_AIM +
                ", IM_OTHER_YAHOO=" + IM_OTHER_YAHOO +
                ", IM_OTHER_ICQ=" + IM_OTHER_ICQ +
                ", IM_OTHER_JABBER=" + IM_OTHER_JABBER +
                ", IM_OTHER_GADU=" + IM_OTHER_GADU +
                ", IM_OTHER_CID=" + IM_OTHER_CID +
                ", IM_CUSTOMIZED_QQ=" + IM_CUSTOMIZED_QQ +
                ", IM_CUSTOMIZED_SKYPE=" + IM_CUSTOMIZED_SKYPE +
                ", IM_CUSTOMIZED_MSN=" + IM_CUSTOMIZED_MSN +
                ", IM_CUSTOMIZED_GTALK=" + IM_CUSTOMIZED_GTALK +
                ", IM_CUSTOMIZED_FACEBOOK=" + IM_CUSTOMIZED_FACEBOOK +
                ", IM_CUSTOMIZED_AIM=" + IM_CUSTOMIZED_AIM +
                ", IM_CUSTOMIZED_YAHOO=" + IM_CUSTOMIZED_YAHOO +
                ", IM_CUSTOMIZED_ICQ=" + IM_CUSTOMIZED_ICQ +
                ", IM_CUSTOMIZED_JABBER=" + IM_CUSTOMIZED_JABBER +
                ", IM_CUSTOMIZED_GADU=" + IM_CUSTOMIZED_GADU +
                ", IM_CID_CID=" + IM_CID_CID +
                ", SNS_TWITTER=" + SNS_TWITTER +
                ", SNS_FACEBOOK=" + SNS_FACEBOOK +
                ", SNS_FLICKR=" + SNS_FLICKR +
                ", SNS_LINKEDIN=" + SNS_LINKEDIN +
                ", SNS_MYSPACE=" + SNS_MYSPACE +
                ", SNS_SINAWB=" + SNS_SINAWB +
                ", SNS_TENCENTWB=" + SNS_TENCENTWB +
                ", SNS_CID=" + SNS_CID +
                ", DATE_ANNI=" + DATE_ANNI +
                ", DATE_OTHER=" + DATE_OTHER +
                ", DATE_CID=" + DATE_CID +
                ", SN_MOTHER=" + SN_MOTHER +
                ", SN_FATHER=" + SN_FATHER +
                ", SN_PARENT=" + SN_PARENT +
                ", SN_BROTHER=" + SN_BROTHER +
                ", SN_SISTER=" + SN_SISTER +
                ", SN_CHILD=" + SN_CHILD +
                ", SN_FRIEND=" + SN_FRIEND +
                ", SN_SPOUSE=" + SN_SPOUSE +
                ", SN_PARTNER=" + SN_PARTNER +
                ", SN_ASSISTANT=" + SN_ASSISTANT +
                ", SN_MANAGER=" + SN_MANAGER +
                ", SN_OTHER=" + SN_OTHER +
                ", SN_CID=" + SN_CID +
                ", NOTE='" + NOTE + '\'' +
                ", GROUP=" + GROUP +
                ", Account='" + Account + '\'' +
                '}';
    }
}
