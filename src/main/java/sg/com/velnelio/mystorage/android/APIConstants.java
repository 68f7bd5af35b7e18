package sg.com.velnelio.mystorage.android;

/**
 * Server addresses and client settings. The addresses are settings: they point at the cloud
 * server and the home storage device reachable from this machine.
 */
public class APIConstants {

    /** Base of the cloud API (no trailing "/": paths are appended with their leading "/"). */
    public static final String SERVERS_URL = "http://127.0.0.1:18080";

    /** Media server (DMS) of the device, used when the address does not come with the login. */
    public static final String SERVERS_IP_ADDRESS = "http://127.0.0.1:18080/dms";

    /** true: the DMS address saved at login (pref dms_url) is used instead of SERVERS_IP_ADDRESS. */
    public static final boolean getDmsUrlByLogin = true;

    /** true: the media server is picked by its local-device flag, false: by its title. */
    public static final boolean IS_LOCAL_SERVER = true;

    // Media server and renderer paths, appended to the DMS address
    public static final String SERVERS_URL_DEV = "/servers";
    public static final String RENDERERS_URL_DEV = "/renderers";
    public static final String CLEAR_RENDERER_URL_DEV = "/renderer/clear";
    public static final String CAN_PLAY_URL_DEV = "/renderer/canplay";
    public static final String ADD_TO_RENDERER_URL_DEV = "/renderer/add";
    public static final String PLAY_IN_RENDERER_URL_DEV = "/renderer/play";
    public static final String PAUSE_IN_RENDERER_URL_DEV = "/renderer/pause";
    public static final String STOP_IN_RENDERER_URL_DEV = "/renderer/stop";
    public static final String SEEK_TIME_URL_DEV = "/renderer/seek";
    public static final String SEEK_VOLUME_URL_DEV = "/renderer/volume";
    public static final String SET_PLAYINDEX_URL_DEV = "/renderer/playindex/set";
    public static final String GET_STATE_URL_DEV = "/renderer/state";
    public static final String GET_PLAYINDEX_URL_DEV = "/renderer/playindex";
    public static final String GET_VOLUME_PERCENT_DEV = "/renderer/volume/percent";
    public static final String SEARCH_URL_DEV = "/search";

    // Page sizes of the device lists
    public static final int ONE_DOCUMENT_PAGE_LOAD_COUNT = 30;
    public static final int ONE_PHOTO_PAGE_LOAD_COUNT = 60;
    public static final int ONE_MUSIC_PAGE_LOAD_COUNT = 30;
    public static final int ONE_VIDEO_PAGE_LOAD_COUNT = 30;
    public static final int ONE_SEARCH_RESULT_PAGE_LOAD_COUNT = 30;

    /** Attempts of a request whose answer comes back empty. */
    public static final int HTTP_REQUEST_COUNT = 3;

    /** Retry delay of the device token request, in milliseconds. */
    public static final Integer GET_DEVICE_TOKEN_LOOP_TIME = 60 * 1000;

    // Push notifications
    public static final String MQTT_BROKER_URL = "tcp://127.0.0.1:1883";
    /** Keep-alive interval, in seconds. */
    public static final int MQTT_KEEPALIVED_TIME = 60;
    /** Interval of the keep-alive publish, in milliseconds. */
    public static final long MQTT_PUBLISH_TIME = 30 * 1000;
}
