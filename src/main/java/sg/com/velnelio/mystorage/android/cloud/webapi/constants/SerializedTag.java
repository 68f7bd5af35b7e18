/*
 * Lists the tag strings for contact fields in a serialized contact record. Each tag is a type
 * name, optionally followed by semicolon-separated qualifiers, so TEL;FAX;HOME joins a type, a
 * kind and a place. Most groups (TEL, EMAIL, ADDR, SNS, SN, URL, DATE, and IM at each place but
 * CUSTOMIZED) have a form with the {CID} token in place of a qualifier, and nothing in this
 * interface fills it in. The fields carry no modifiers, but as interface fields they are public,
 * static and final.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public interface SerializedTag {

    /**
     * FULLNAME, PREFIX and SUFFIX stand alone, while the first, middle and last parts pair a
     * position with NAME or PHONETIC.
     */
    String FULL_NAME = "FULLNAME";
    String PREFIX_NAME = "PREFIX";
    String FIRST_NAME = "FIRST;NAME";
    String MIDDLE_NAME = "MIDDLE;NAME";
    String LAST_NAME = "LAST;NAME";
    String SUFFIX_NAME = "SUFFIX";
    String FIRST_PHONETIC = "FIRST;PHONETIC";
    String MIDDLE_PHONETIC = "MIDDLE;PHONETIC";
    String LAST_PHONETIC = "LAST;PHONETIC";

    /**
     * The company tag has two parts, ORG;WORK, while the rest of this block are single words.
     */
    String COMPANY_NAME = "ORG;WORK";
    String DEPT = "DEPT";
    String JOBTITLE = "JOBTITLE";
    String GENDER = "GENDER";
    String GROUP = "GROUP";
    String NICKNAME = "NICKNAME";
    String ACOUNT = "ACOUNT";
    /**
     * The constant is named BIRTHDAY but its tag is BDAY.
     */
    String BIRTHDAY = "BDAY";
    /**
     * Protocol is the only tag here not written in upper case, so any case-sensitive match must
     * use it exactly as written.
     */
    String PROTOCOL = "Protocol";
    String NOTE = "NOTE";

    /**
     * Phone tags are TEL plus a kind and, for many, a HOME, WORK or OTHER place.
     */
    String TEL_CID = "TEL;{CID}";
    String TEL_MOBILE_HOME = "TEL;MOBILE;HOME";
    String TEL_MOBILE_WORK = "TEL;MOBILE;WORK";

    /**
     * Landline and fax each have a bare two-part form beside their HOME, WORK and OTHER forms,
     * while the mobile tags above have only HOME and WORK.
     */
    String TEL_LANDLINE = "TEL;LANDLINE";
    String TEL_LANDLINE_HOME = "TEL;LANDLINE;HOME";
    String TEL_LANDLINE_WORK = "TEL;LANDLINE;WORK";

    String TEL_LANDLINE_OTHER = "TEL;LANDLINE;OTHER";
    String TEL_MIBILE = "TEL;MIBILE";
    String TEL_IPHONE = "TEL;IPHONE";
    String TEL_FAX = "TEL;FAX";
    String TEL_FAX_HOME = "TEL;FAX;HOME";
    String TEL_FAX_WORK = "TEL;FAX;WORK";
    String TEL_FAX_OTHER = "TEL;FAX;OTHER";
    String TEL_PAGER = "TEL;PAGER";

    /**
     * Email has HOME, MOBILE, WORK and OTHER places; address below has HOME, OTHER and WORK but no
     * MOBILE.
     */
    String EMAIL_CID = "EMAIL;{CID}";
    String EMAIL_HOME = "EMAIL;HOME";
    String EMAIL_MOBILE = "EMAIL;MOBILE";
    String EMAIL_WORK = "EMAIL;WORK";
    String EMAIL_OTHER = "EMAIL;OTHER";

    String ADDR_CID = "ADDR;{CID}";
    String ADDR_HOME = "ADDR;HOME";
    String ADDR_OTHER = "ADDR;OTHER";
    String ADDR_WORK = "ADDR;WORK";

    /**
     * SNS tags name a network in the second part, while the SN tags below name a relationship such
     * as MANAGER or SPOUSE.
     */
    String SNS_CID = "SNS;{CID}";
    String SNS_FACEBOOK = "SNS;FACEBOOK";
    String SNS_TWITTER = "SNS;TWITTER";
    String SNS_LINKEDIN = "SNS;LINKEDIN";
    String SNS_FLICKR = "SNS;FLICKR";
    String SNS_MYSPACE = "SNS;MYSPACE";
    String SNS_SINAWB = "SNS;SINAWB";
    String SNS_TENCENTWB = "SNS;TENCENTWB";

    String SN_CID = "SN;{CID}";
    String SN_MANAGER = "SN;MANAGER";
    String SN_ASSISTANT = "SN;ASSISTANT";
    String SN_FATHER = "SN;FATHER";
    String SN_MOTHER = "SN;MOTHER";
    String SN_PARENT = "SN;PARENT";
    String SN_BROTHER = "SN;BROTHER";
    String SN_SISTER = "SN;SISTER";
    String SN_FRIEND = "SN;FRIEND";
    String SN_SPOUSE = "SN;SPOUSE";
    String SN_PARTNER = "SN;PARTNER";
    String SN_CHILD = "SN;CHILD";
    String SN_OTHER = "SN;OTHER";

    /**
     * HOMEPAGE and HOME are different qualifiers, so URL;HOMEPAGE and URL;HOME never match each
     * other.
     */
    String URL_CID = "URL;{CID}";
    String URL_HOMEPAGE = "URL;HOMEPAGE";
    String URL_HOME = "URL;HOME";
    String URL_WORK = "URL;WORK";
    String URL_OTHER = "URL;OTHER";

    /**
     * IM tags have three parts: type, place and service. IM;{CID};{CID} leaves both the place and
     * the service open, and each of the four places lists the same ten services.
     */
    String IM_CID_CID = "IM;{CID};{CID}";
    String IM_HOME_CID = "IM;HOME;{CID}";
    String IM_HOME_ICQ = "IM;HOME;ICQ";
    String IM_HOME_JABBER = "IM;HOME;JABBER";
    String IM_HOME_MSN = "IM;HOME;MSN";
    String IM_HOME_SKYPE = "IM;HOME;SKYPE";
    String IM_HOME_YAHOO = "IM;HOME;YAHOO";
    String IM_HOME_GTALK = "IM;HOME;GTALK";
    String IM_HOME_QQ = "IM;HOME;QQ";
    String IM_HOME_AIM = "IM;HOME;AIM";
    String IM_HOME_GADU = "IM;HOME;GADU";
    String IM_HOME_FACEBOOK = "IM;HOME;FACEBOOK";

    String IM_WORK_CID = "IM;WORK;{CID}";
    String IM_WORK_ICQ = "IM;WORK;ICQ";
    String IM_WORK_JABBER = "IM;WORK;JABBER";
    String IM_WORK_MSN = "IM;WORK;MSN";
    String IM_WORK_SKYPE = "IM;WORK;SKYPE";
    String IM_WORK_YAHOO = "IM;WORK;YAHOO";
    String IM_WORK_GTALK = "IM;WORK;GTALK";
    String IM_WORK_QQ = "IM;WORK;QQ";
    String IM_WORK_AIM = "IM;WORK;AIM";
    String IM_WORK_GADU = "IM;WORK;GADU";
    String IM_WORK_FACEBOOK = "IM;WORK;FACEBOOK";

    String IM_OTHER_CID = "IM;OTHER;{CID}";
    String IM_OTHER_ICQ = "IM;OTHER;ICQ";
    String IM_OTHER_JABBER = "IM;OTHER;JABBER";
    String IM_OTHER_MSN = "IM;OTHER;MSN";
    String IM_OTHER_SKYPE = "IM;OTHER;SKYPE";
    String IM_OTHER_YAHOO = "IM;OTHER;YAHOO";
    String IM_OTHER_GTALK = "IM;OTHER;GTALK";
    String IM_OTHER_QQ = "IM;OTHER;QQ";
    String IM_OTHER_AIM = "IM;OTHER;AIM";
    String IM_OTHER_GADU = "IM;OTHER;GADU";
    String IM_OTHER_FACEBOOK = "IM;OTHER;FACEBOOK";

    /**
     * CUSTOMIZED repeats the same ten services as the other places but has no {CID} service form.
     */
    String IM_CUSTOMIZED_ICQ = "IM;CUSTOMIZED;ICQ";
    String IM_CUSTOMIZED_JABBER = "IM;CUSTOMIZED;JABBER";
    String IM_CUSTOMIZED_MSN = "IM;CUSTOMIZED;MSN";
    String IM_CUSTOMIZED_SKYPE = "IM;CUSTOMIZED;SKYPE";
    String IM_CUSTOMIZED_YAHOO = "IM;CUSTOMIZED;YAHOO";
    String IM_CUSTOMIZED_GTALK = "IM;CUSTOMIZED;GTALK";
    String IM_CUSTOMIZED_QQ = "IM;CUSTOMIZED;QQ";
    String IM_CUSTOMIZED_AIM = "IM;CUSTOMIZED;AIM";
    String IM_CUSTOMIZED_GADU = "IM;CUSTOMIZED;GADU";
    String IM_CUSTOMIZED_FACEBOOK = "IM;CUSTOMIZED;FACEBOOK";


    /**
     * DATE has ANNI and OTHER qualifiers; the birthday uses the separate BDAY tag above.
     */
    String DATE_CID = "DATE;{CID}";
    String DATE_ANNI = "DATE;ANNI";
    String DATE_OTHER = "DATE;OTHER";
    
    /**
     * These three tags share the UA prefix, and the two OS tags also share UA;OS.
     */
    String UA_OS_VERSION  = "UA;OS;VERSION";
    String UA_OS_NAME     = "UA;OS;NAME";
    String UA_MODEL       = "UA;MODEL";
}
