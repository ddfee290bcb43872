/*
 * Gathers the string constants that the tracking code uses as config keys, parameter keys, event
 * names, error and result values and app ids when it builds analytics actions. The class has no
 * behavior, and neither it nor the nested TrackValues can be instantiated. Each value is a
 * compile-time constant, so callers get the literal inlined and must be recompiled to see a
 * change. TrackUtils shows how some of them combine: KEY_EX, KEY_N and KEY_E carry the url,
 * network type name and event name of an ad action. PACKAGE_SYSTEM_AD is the app id for
 * trackAction, and PACKAGE_MIMO_SDK replaces the app id whenever a config key starts with
 * "mimosdk_".
 */
package com.miui.zeus.utils.track;

public final class TrackKeys {

    /**
     * Private constructor keeps this pure constant holder from being instantiated.
     */
    private TrackKeys() {
    }

    /**
     * KEY_MSG here, TrackValues.KEY_MSG and KEY_MESSAGE all hold "msg", so any of them produces
     * the same parameter key.
     */
    public static final String KEY_EXCEPTION = "exception";
    public static final String KEY_MSG = "msg";

    /**
     * Public static nested holder for event names, error codes, result values and request keys,
     * referenced as TrackKeys.TrackValues without an outer instance; its private constructor
     * blocks instantiation the same way.
     */
    public static class TrackValues {

        private TrackValues() {
        }

        /**
         * EVENT_IMPRESS matches AdEventType.IMPRESS.name(), which is the exact string
         * trackEventInPackage uses as the action name for that event.
         */
        public static final String EVENT_DOWNLOAD = "DOWNLOAD";
        public static final String EVENT_LOAD = "LOAD";
        public static final String EVENT_PLUGIN_UPDATE = "PLUGIN_UPDATE";
        public static final String EVENT_PLUGIN_INIT = "PLUGIN_INIT";
        public static final String EVENT_IMPRESS = "IMPRESS";
        public static final String EVENT_END_PAGE_VIEW = "END_PAGE_VIEW";

        /**
         * The ERROR_ prefix is also used for success and hit outcomes such as
         * ERROR_REQUEST_SUCCESS, ERROR_CACHE_HIT and ERROR_LOAD_SUCCESS, so the prefix alone does
         * not mark a failure.
         */
        public static final String ERROR_REQUEST_FAIL = "request_fail";
        public static final String ERROR_HTTP = "http_error";
        public static final String ERROR_REQUEST_EXCEPTION = "request_exception";
        public static final String ERROR_REQUEST_TIMEOUT = "request_timeout";
        public static final String ERROR_REQUEST_ERROR = "request_error";
        public static final String ERROR_REQUEST_SUCCESS = "request_success";
        public static final String ERROR_INVALID_RESPONSE = "invalid_response";
        public static final String ERROR_CACHE_FAIL = "cache_fail";
        public static final String ERROR_CACHE_HIT = "cache_hit";
        public static final String ERROR_LOAD_SUCCESS = "load_success";
        public static final String ERROR_CREATE_VIEW_FAIL = "create_view_fail";
        public static final String ERROR_DOWNLOAD_FAIL = "download_fail";
        public static final String ERROR_DOWNLOAD_SUCCESS = "download_success";
        public static final String ERROR_DOWNLOAD_TIMEOUT = "download_timeout";
        public static final String ERROR_DOWNLOAD_HIT = "download_hit";

        /**
         * Result values split failure into two cases by whether the target exists (fail_existent
         * versus fail_nonexistent), separate from success and existed.
         */
        public static final String RESULT_SUCCESS = "success";
        public static final String RESULT_EXISTED = "existed";
        public static final String RESULT_FAIL_EXISTENT = "fail_existent";
        public static final String RESULT_FAIL_NONEXISTENT = "fail_nonexistent";

        public static final String IMPRESS_WINDOW_FOCUS = "impress_window_focus";
        public static final String IMPRESS_1P = "impress_1p";
        public static final String IMPRESS_HALF_AREA = "impress_half_area";
        public static final String IMPRESS_CLICK_IGNORE = "impress_click_ignore";
        public static final String IMPRESS_TRUE = "impress_true";


        /**
         * EXCEPTION_SOCKET_TIMEOUT equals the simple class name of
         * java.net.SocketTimeoutException, so it matches getClass().getSimpleName() of such an
         * exception; ERROR_TIMEOUT is a separate value.
         */
        public static final String EXCEPTION_SOCKET_TIMEOUT = "SocketTimeoutException";
        public static final String ERROR_TIMEOUT = "Timeout";

        public static final String ERROR_AD_INFO_EMPTY = "adInfoEmpty";
        public static final String ERROR_TEMPLATE_URL_EMPTY = "templateUrlEmpty";
        public static final String ERROR_TEMPLATE_ACHIEVE = "templateAchieveFail";
        public static final String ERROR_RESOURCE_ACHIEVE = "resourceAchieveFail";
        public static final String ERROR_AD_VIEW_NULL = "adViewNull";
        public static final String ERROR_URL_EMPTY = "url_empty";
        public static final String ERROR_READ_LOCAL = "read_local_fail";
        public static final String ERROR_AD_INFO_NULL = "adInfo_null";
        public static final String ERROR_RESOURCE_KEY_NULL = "recourse_key_null";

        public static final String ERROR_MOVE_PLUGIN = "movePluginFailed";
        public static final String ERROR_VERIFY_SIGNATURE = "verifySignatureFailed";
        public static final String ERROR_LOW_VERSION_DOWNLOAD = "lowVersionPluginDownload";
        public static final String ERROR_NO_LAUNCH_IN_PLUGIN = "noLaunchInPlugin";
        public static final String ERROR_MD5_MISMATCH = "MD5_mismatched";
        public static final String ERROR_HTTP_CONNECTION_ESTABLISH = "HttpConnectionEstablishFailed";
        public static final String ERROR_NO_PLUGIN_NAME = "noPluginName";
        public static final String ERROR_CRASH_MAX_TIME = "crashMoreThenMaxTime";
        public static final String ERROR_NO_NETWORK = "noNetwork";
        public static final String ERROR_NO_REMOTE_PLUGIN = "noRemotePlugin";

        /**
         * TRACK_PACKAGE holds the same string as the outer PACKAGE_SYSTEM_AD, the app id that
         * TrackUtils.trackAction tracks under.
         */
        public static final String CONFIG_SDK_DIAGNOSIS_LOG = "systemadsolution_sdkdiagnosislog";
        public static final String TRACK_PACKAGE = "com.miui.systemAdSolution";
        /**
         * Holds the same string as ERROR_CREATE_VIEW_FAIL above, so records built from either
         * constant are identical.
         */
        public static final String ERROR_CREATE_VIEW_FAILED = "create_view_fail";
        public static final String ERROR_ENGINE_CREATE_VIEW_FAILED = "chameleonEngineCreateViewFailed";

        public static final String ERROR_HTTP_UNAUTHORIZED = "httpUnauthorized";
        public static final String ERROR_RESPONSE = "responseError";
        public static final String ERROR_DOWNLOAD_FAILED = "downloadFailed";
        public static final String ERROR_PLUGIN_ALREADY_EXIST = "pluginAlreadyExist";

        /**
         * The request keys in chameleon engine
         */
        public static final String VALUE_E = "e";
        /**
         * VALUE_E holds the same string as the outer KEY_E and KEY_E_SHORT.
         */
        public static final String VALUE_R = "r";
        public static final String KEY_BIZ = "biz";
        public static final String KEY_TRACE_ID = "traceId";
        public static final String KEY_TAG_ID = "tagId";
        public static final String KEY_VER = "ver";
        public static final String KEY_PVER = "pver";
        public static final String KEY_LAT = "lat";
        public static final String KEY_AD_ID = "adId";
        public static final String KEY_AS = "as";
        public static final String KEY_DLAT = "dlat";
        public static final String KEY_TEMPLATE = "template";
        public static final String KEY_RESOURCE = "resource";
        public static final String KEY_AT = "at";
        public static final String KEY_AKEY = "aKey";

        /**
         * KEY_N, KEY_PN and KEY_URL repeat outer constants of the same name with equal values, so
         * TrackValues.KEY_N and TrackKeys.KEY_N are interchangeable.
         */
        public static final String KEY_N = "n";
        public static final String KEY_PN = "pn";
        public static final String KEY_FS = "fs";
        public static final String KEY_URL = "url";
        public static final String KEY_MSG = "msg";
        // up request id
        public static final String KEY_UP_ID = "upId";

        public static final String KEY_MIMO = "mimo";

        /**
         * Two action names for request tracking, one general and one for SDK requests.
         */
        public static final String ACTION_REQUEST = "REQUEST";
        public static final String ACTION_SDK_REQUEST = "SDK_REQUEST";
    }

    public static final String ACTION_FETCH_AD = "fetchAd";
    public static final String KEY_ACTIVE = "active";
    /**
     * Version keys come in code and name pairs, for the app (avc, avn) and for the module (mvc,
     * mvn).
     */
    public static final String KEY_APP_VERSION_CODE = "avc";
    public static final String KEY_APP_VERSION_NAME = "avn";
    public static final String KEY_MODULE_VERSION_CODE = "mvc";
    public static final String KEY_MODULE_VERSION_NAME = "mvn";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_TAG = "tag";
    public static final String KEY_ES = "es";
    public static final String KEY_MADV = "madv";
    public static final String KEY_SDK_VERSION = "sdkv";
    public static final String KEY_H5_SUCCESS_URLS = "h5SucUrls";
    public static final String KEY_H5_FAIL_URLS = "h5FailUrls";
    public static final String KEY_URL = "url";

    /**
     * Keys come in last and current pairs for the plugin version, the SDK version and the plugin
     * and SDK *_jav entries, so both values can be sent in one record.
     */
    public static final String KEY_LAST_PLUGIN_VERSION = "last_plv";
    public static final String KEY_CUR_PLUGIN_VERSION = "cur_plv";
    public static final String KEY_LAST_SDK_VERSION = "last_sv";
    public static final String KEY_CUR_SDK_VERSION = "cur_sv";
    public static final String KEY_SDN = "sdn";
    public static final String KEY_PLN = "pln";
    public static final String KEY_CUR_PLUGIN_JAVA = "cur_plugin_jav";
    public static final String KEY_CUR_SDK_JAVA = "cur_sdk_jav";
    public static final String KEY_LAST_PLUGIN_JAVA = "last_plugin_jav";
    public static final String KEY_LAST_SDK_JAVA = "last_sdk_jav";

    /**
     * The package name to track chameleon engine.
     */
    public static final String PACKAGE_SYSTEM_AD = "com.miui.systemAdSolution";
    public static final String KEY_ANDROID_VERSION = "android_version";

    /**
     * The config keys of chameleon engine.
     */
    public static final String CONFIG_PLUGIN_MONITOR = "chameleon_pluginmonitor";
    /**
     * This key, CONFIG_PLUGIN_MONITOR and CONFIG_OVERSEA_USAGE_MONITOR do not start with
     * "mimosdk_", so TrackUtils.sendAction keeps the caller's app id when one of them is the
     * config key.
     */
    public static final String CONFIG_SDK_MONITOR = "chameleon_sdkmonitor";
    public static final String CONFIG_OVERSEA_USAGE_MONITOR = "overseaecom_usagemonitor";
    /**
     * Track package corresponding to {@link #CONFIG_PLUGIN_MONITOR} or {@link #CONFIG_SDK_MONITOR}
     */
    public static final String PACKAGE_CHAMELEON_PLUGIN = "com.miui.zeus.chameleon.plugin";
    /**
     * The keys in engine track.
     */
    public static final String KEY_N = "n";
    // event
    public static final String KEY_E = "e";
    public static final String KEY_T = "t";
    /**
     * trackEventInPackage stores the tracked url under this key, beside KEY_N with the network
     * type name and KEY_E with the event name.
     */
    public static final String KEY_EX = "ex";
    public static final String KEY_IMEI = "imei";

    /**
     * Keys for the view's size and for the coordinates where a touch went down and came up.
     */
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_DOWN_X = "downX";
    public static final String KEY_DOWN_Y = "downY";
    public static final String KEY_AREA = "aarea";
    public static final String KEY_UP_X = "upX";
    public static final String KEY_UP_Y = "upY";

    /**
     * The track mimo sdk system ad monitor config key.
     */
    public static final String PACKAGE_MIMO_SDK = "sdk.union.mimo";
    /**
     * All three table names start with "mimosdk_", so resolveAppId swaps in PACKAGE_MIMO_SDK: with
     * config key "mimosdk_adfeedback" and app id "com.example", the action is tracked under
     * "sdk.union.mimo".
     */
    public static final String TABLE_MIMO_MONITOR = "mimosdk_monitor";
    public static final String TABLE_MIMO_SAMPLING = "mimosdk_samplinganalysis";
    public static final String TABLE_MIMO_FEEDBACK = "mimosdk_adfeedback";

    public static final String KEY_PN = "pn";
    public static final String KEY_TS = "ts";
    public static final String KEY_ACTION = "action";

    public static final String KEY_PKG = "pkg";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_CONTEXT = "context";

    /**
     * The keys in track value map of sdk.
     */
    public static final String KEY_E_SHORT = "e";
    /**
     * KEY_E_SHORT and KEY_T_SHORT hold the same strings as KEY_E and KEY_T, so either works as the
     * "e" key from which trackParams reads its action name.
     */
    public static final String KEY_T_SHORT = "t";
}
