/*
 * Lists the server endpoint paths as constants, grouped by area: login, cloud files, contacts,
 * crash reports, files and folders, links and the link hub, sharing, and the user account. Most
 * paths start with "/2/". The nested KEYS interface holds field name strings and VALUES holds the
 * flag strings and -1 defaults. Several constants hold the same string, so two names can reach one
 * endpoint or one field.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public interface SNCAPI {

    public static final String CLIENT_VERSION = "2/client/version";
    public static final String AUTH_TOKEN = "/2/login";

    /**
     * Each upload kind in this group (plain, gallery and take) has its own pre-upload path
     * alongside its upload path.
     */
    public static final String CLOUD_FILE_LIST = "/2/cloud/file/list";
    public static final String CLOUD_FILE_PREUPLOAD = "/2/cloud/file/pre_upload";
    public static final String CLOUD_FILE_UPLOAD = "/2/cloud/file/upload";
    public static final String CLOUD_FILE_COPY = "/2/cloud/file/copy";
    public static final String FILE_GALLERY_PRE_UPLOAD = "/2/cloud/file/pre_gallery_upload";
    public static final String FILE_GALLERY_UPLOAD = "/2/cloud/file/gallery_upload";
    public static final String FILE_TAKE_PRE_UPLOAD = "/2/cloud/file/pre_take_upload";
    public static final String FILE_TAKE_UPLOAD = "/2/cloud/file/take_upload";
    /**
     * These favorite paths sit under /2/file/favorite, apart from the link hub favorite paths
     * further down.
     */
    public static final String CLOUD_REMOVE_FAVORITE = "/2/file/favorite/delete";
    public static final String CLOUD_MARK_FAVORITE = "/2/file/favorite/mark";
    public static final String CLOUD_LIST_FAVORITE = "/2/file/favorite/list";


    /**
     * Deleting a backup goes through the history path, not through /2/contact/backup itself.
     */
    public static final String CONTACT_BACKUP = "/2/contact/backup";
    public static final String CONTACT_RESTORE = "/2/contact/restore";
    public static final String CONTACT_BACKUP_DELETE = "/2/contact/history/delete";
    public static final String CONTACT_HISTORY_INFO = "/2/contact/history/info";
    public static final String CONTACT_LIST_HISTORY = "/2/contact/history/list";

    public static final String EXTEND_COLLECT_CRASH = "/2/crash/collect";

    public static final String FILE_ANONY_DOWNLOAD = "/2/file/annoymous/download";
    public static final String FILE_ANONY_THUMBNAIL = "/2/file/annoymous/thumbnail";

    /**
     * FILE_COPY and CLOUD_FILE_COPY are different paths, /2/file/copy and /2/cloud/file/copy, so
     * pick the one the call needs.
     */
    public static final String FILE_COPY = "/2/file/copy";
    public static final String FILE_DOWNLOAD_VERSION = "/2/file/version/download";
    public static final String FILE_VERSION_REVERT = "/2/file/version/revert";
    public static final String FILE_LIST_VERSION = "/2/file/version/list";
    public static final String FILE_DELETE = "/2/file/delete";

    public static final String FILE_DOWNLOAD = "/2/file/download";
    public static final String FILE_FOLDER_CREATE = "/2/folder/add";
    public static final String FILE_INFO_GET = "/2/file/info";
    public static final String FILE_LIST_IN_FOLDER = "/2/file/list";
    public static final String FILE_MOVE = "/2/file/move";
    /**
     * FILE_PRE_UPLOAD and FILE_CHECK_AVAILABLE below hold the same path.
     */
    public static final String FILE_PRE_UPLOAD = "/2/file/preupload";
    public static final String FILE_RESTORE = "/2/file/restore";
    /**
     * Rename and upload use /2/cloud paths, unlike most of their neighbours under /2/file.
     */
    public static final String FILE_RENAME = "/2/cloud/file/rename";
    public static final String FILE_SEARCH = "/2/file/search";
    /**
     * Trash has its own prefix: delete and empty sit in this block and the trash list sits further
     * down.
     */
    public static final String FILE_TRASH_DELETE = "/2/trash/delete";
    /**
     * FILE_UPLOAD and FILE_LIST_BY_CATEGORY hold the same path, /2/cloud/files.
     */
    public static final String FILE_UPLOAD = "/2/cloud/files";

    public static final String FILE_THUMBNAIL_DOWNLOAD = "/2/thumbnail/download";
    public static final String FILE_TRASH_EMPTY = "/2/trash/empty";
    /**
     * Root folders have their own list, add and delete paths, separate from FILE_FOLDER_CREATE
     * under /2/folder.
     */
    public static final String FILE_ROOT_LIST = "/2/rootfolder/list";
    public static final String FILE_ROOT_FOLDER_CREATE = "/2/rootfolder/add";
    public static final String FILE_ROOT_FOLDER_DELETE = "/2/rootfolder/delete";

    /**
     * Unlike the endpoint paths, this is a relative path to an image resource, with no /2/ prefix.
     */
    public static final String FACEBOOK_SHARE_ICON = "resources/images/ss_fb_logo.png";

    /**
     * GET_LINK_INFO_BY_LINK_CODE and LINK_INFO_GET are separate paths; only the first sits under
     * /2/link/anonymous.
     */
    public static final String GET_LINK_INFO_BY_LINK_CODE = "/2/link/anonymous/info";
    /**
     * Same path as FILE_PRE_UPLOAD; the aligned spacing in this block does not change any value.
     */
    public static final String FILE_CHECK_AVAILABLE          = "/2/file/preupload";

    /**
     * Discoverable marking goes through /2/link, while favourite marking goes through /2/linkhub;
     * MARK_UNDISCOVERABLE_IN_LINK_HUB further down is the matching /2/link/undiscover path.
     */
    public static final String MARK_DISCOVERABLE_IN_LINK_HUB = "/2/link/discover";
    public static final String MARK_FAVOURITE_IN_LINK_HUB    = "/2/linkhub/favorite";
    public static final String CANCEL_FAVOURITE_IN_LINK_HUB  = "/2/linkhub/unfavorite";
    public static final String FILE_NAVIGATION               = "/2/file/navigator";

    public static final String LINK_INFO_GET = "/2/link/info";
    public static final String LINK_LIST_FILE = "/2/link/file/list";
    public static final String LINK_ANONYMOUS_LIST = "/2/link/anonymous/listfile";
    /**
     * Same path as FILE_LIST_ANONYMOUS below.
     */
    public static final String LINK_ANONYMOUS_FILE_IN_SPECIAL_FOLDER = "/2/file/anonymous/list";
    public static final String LINK_CREATE = "/2/link/add";
    public static final String LINK_DELETE = "/2/link/delete";
    public static final String LINK_LIST = "/2/link/list";

    /**
     * Link hub listings cover all links, favourites and discovered links, and each list has a
     * matching total path below.
     */
    public static final String LINK_HUB_LIST = "/2/linkhub/link/list";
    public static final String LINK_FAVOURITE_HUB_LIST = "/2/linkhub/link/myfavorite";
    public static final String LINK_DISCOVERED_HUB_LIST = "/2/linkhub/link/mydiscovered";
    public static final String LINK_HUB_INFO = "/2/linkhub/link/info";
    /**
     * Each total path is its list path with /total appended; for example, LINK_HUB_LIST plus
     * /total gives TOTAL_IN_LINK_HUB.
     */
    public static final String TOTAL_IN_LINK_HUB = "/2/linkhub/link/list/total";
    public static final String TOTAL_MY_LINK_IN_LINK_HUB = "/2/linkhub/link/mydiscovered/total";
    public static final String TOTAL_MY_FAVOURITE_IN_LINK_HUB = "/2/linkhub/link/myfavorite/total";

    public static final String FILE_LIST_ANONYMOUS = "/2/file/anonymous/list";

    public static final String MARK_UNDISCOVERABLE_IN_LINK_HUB = "/2/link/undiscover";

    public static final String LOGIN_OUT = "/2/logout";

    /**
     * The media preview check sits under /2/file/media, while the media list uses /2/mediabox.
     */
    public static final String MEDIA_CHECK = "/2/file/media/play/preview";
    
    public static final String FILE_LIST_MEDIA = "/2/mediabox/list";

    public static final String FILE_LIST_BY_CATEGORY = "/2/cloud/files";

    /**
     * FILE_TRASH_DELETE and FILE_TRASH_EMPTY above share this /2/trash prefix.
     */
    public static final String FILE_LIST_TRASH = "/2/trash/list";
    
    public static final String SEND_MAIL_FOR_LINK = "2/link/email/send";

    /**
     * Share paths create, check, read, modify and delete a share, add or remove members, let a
     * member quit, and list owned shares or shares from others.
     */
    public static final String SHARE_CHECK = "/2/share/check";
    public static final String SHARE_CREATE = "/2/share/add";
    public static final String SHARE_DELETE = "/2/share/delete";
    public static final String SHARE_INFO = "/2/share/info";
    public static final String SHARE_MEMBER_ADD = "/2/share/member/add";
    /**
     * The path segment for removing a member is kick, so search by the constant rather than by the
     * word remove.
     */
    public static final String SHARE_MEMBER_REMOVE = "/2/share/member/kick";
    public static final String SHARE_MODIFY = "/2/share/modify";
    public static final String SHARE_OTHERS_LIST = "/2/share/others/list";
    public static final String SHARE_OWNER_LIST = "/2/share/owner/list";
    public static final String SHARE_QUIT = "/2/share/member/quit";

    /**
     * Profile download and upload use /2/user/profile and its /modify form; the link profile path
     * sits under /2/link/user instead.
     */
    public static final String USER_DOWNLOAD_PROFILE = "/2/user/profile";
    public static final String USER_INFO = "/2/user/info";
    public static final String USER_INFO_MODIFY = "/2/user/info/modify";
    public static final String USER_LINK_PROFILE = "/2/link/user/profile";
    public static final String USER_PASSWORD_MODIFY = "/2/user/password/modify";
    public static final String USER_UPLOAD_PROFILE = "/2/user/profile/modify";
    public static final String WEB_SSO_SERVER_INFO = "/2/msso/server_info";
    public static final String USER_USAGE = "/2/user/usage";
    public static final String USER_CLIENT_INFO = "/2/user/clients";
    /**
     * Force logout is a separate path from LOGIN_OUT.
     */
    public static final String USER_FORCE_LOGOUT = "/2/forcelogout";

    /**
     * Field name strings; where two constants hold the same string, they name one field.
     */
    public interface KEYS {

        public static final String KEY_ADDRESS_BOOKS = "address_books";
        public static final String KEY_AUTO_RENAME = "auto_rename";
        public static final String KEY_CATEGORY_TYPE = "category";
        public static final String KEY_CONTACTS = "contacts";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_CRASH_APP_VERSION = "appVersion";
        public static final String KEY_CRASH_DEVICE_MODEL = "deviceModel";
        public static final String KEY_CRASH_NETWORK_TYPE = "networkType";
        public static final String KEY_CRASH_OS_TYPE = "osType";
        public static final String KEY_CRASH_OS_VERSION = "osVersion";

        /**
         * The constant name says destination but the field string is target_folder_id.
         */
        public static final String KEY_DEST_FOLDER_ID = "target_folder_id";
        public static final String KEY_DEVICE = "device";

        /**
         * KEY_FILE_HASH and KEY_HASH below both hold "hash".
         */
        public static final String KEY_FILE_HASH = "hash";
        public static final String KEY_FILE_ID = "file_id";
        public static final String KEY_FILE_IDS = "file_ids";
        public static final String KEY_FILE_UPLOAD = "file_upload";
        public static final String KEY_FILE_VERSION_ID = "file_version_id";
        public static final String KEY_FIRST_NAME = "first_name";
        public static final String KEY_FOLDER_NAME = "folder_name";

        public static final String KEY_HASH = "hash";
        public static final String KEY_HEIGHT = "height";

        public static final String KEY_ID = "id";
        /**
         * KEY_IS_LINK_HUB holds "discovered", the same word as in the discover paths above.
         */
        public static final String KEY_IS_LINK_HUB = "discovered";

        public static final String KEY_LAST_NAME = "last_name";
        public static final String KEY_LENGTH = "length";
        /**
         * KEY_LINK_CODE and KEY_PUBLIC_SHARE_CODE below both hold "link_key".
         */
        public static final String KEY_LINK_CODE = "link_key";
        public static final String KEY_LINK_ID = "link_id";

        public static final String KEY_MEMBER = "member";

        public static final String KEY_NAME = "name";
        public static final String KEY_NEW_FILE_NAME = "new_file_name";
        public static final String KEY_NEW_PASSWORD = "new_password";

        /**
         * VALUES pairs OFFSET_DEFAULT and LENGTH_DEFAULT with these keys, both set to -1.
         */
        public static final String KEY_OFFSET = "offset";
        public static final String KEY_OLD_PASSWORD = "old_password";
        public static final String KEY_OS_NAME = "os_name";
        public static final String KEY_OS_VERSION = "os_version";

        public static final String KEY_PARENT_FOLDER_ID = "parent_folder_id";
        public static final String KEY_PUBLIC_SHARE_CODE = "link_key";

        public static final String KEY_ROOT_FOLDER_NAME = "root_folder_name";

        public static final String KEY_SHARE_ID = "share_id";
        public static final String KEY_SHARE_MEMBER_ID = "share_member_id";
        public static final String KEY_SHARE_RESPONSE_TYPE = "response_type";
        public static final String KEY_SIZE = "size";
        public static final String KEY_SORT_FIELD = "sort_field";
        public static final String KEY_SORT_TYPE = "sort_type";
        public static final String KEY_STAT_TRASH = "stat_trash";

        public static final String KEY_TAG = "tag";
        public static final String KEY_THUMBNAIL_EXTEND = "extend";
        /**
         * The thumbnail size keys are thumb_length and thumb_width, distinct from the plain length
         * and width keys.
         */
        public static final String KEY_THUMBNAIL_LENGTH = "thumb_length";
        public static final String KEY_THUMBNAIL_WIDTH = "thumb_width";
        public static final String KEY_TITLE = "title";
        public static final String KEY_TOTAL = "total";
        public static final String KEY_TYPE = "type";

        public static final String KEY_USER_TOKEN = "token";

        public static final String KEY_WIDTH = "width";

    }

    /**
     * The flags are the strings "0" and "1" rather than booleans, while both defaults are ints
     * rather than strings.
     */
    public interface VALUES {

        public static final String FLAG_FALSE = "0";
        public static final String FLAG_TRUE = "1";
        public static final int LENGTH_DEFAULT = -1;
        public static final int OFFSET_DEFAULT = -1;

    }
    
}
