/*
 * Holds string constants for tracking messages: short field keys, the tags that name separate
 * streams such as monitor, sampling and feedback, and action values.
 */
package com.xiaomi.ad.tracking;

public class AdConstants {

    //tag
    public static final String systemAdTag = "SystemAd";
    /**
     * Keys are kept to one to four letters, so they take up little room in each message.
     */
    public static final String systemAdSessionKey = "sa";
    public static final String embeddedAdKey = "ea";
    public static final String sdkSessionKey = "ss";
    public static final String embeddedSessionKey = "es";
    public static final String sdkMessageKey = "sm";
    public static final String embeddedMessageKey = "em";
    public static final String adVersionCodeKey = "avc";
    public static final String adVersionNameKey = "avn";
    public static final String mediaVersionCodeKey = "mvc";
    public static final String mediaVersionNameKey = "mvn";
    public static final String messageKey = "msg";
    public static final String tagKey = "tag";
    /**
     * This has the same value as embeddedSessionKey, so both constants name the same field.
     */
    public static final String embeddedSessionAlias = "es";
    public static final String mediationAdKey = "madv";
    public static final String sdkVersionKey = "sdkv";
    public static final String h5SucUrlsKey = "h5SucUrls";
    public static final String h5FailUrlsKey = "h5FailUrls";

    //tags
    public static final String sdkPackageName = "sdk.union.mimo";
    public static final String monitorTag = "mimosdk_monitor";
    // 抽样分析
    public static final String samplingAnalysisTag = "mimosdk_samplinganalysis";
    public static final String feedbackTag = "mimosdk_adfeedback";

    //keys
    public static final String packageNameKey = "pn";
    public static final String exceptionKey = "ex";
    /**
     * "ts" and timeKey's "t" are different keys, even though both hold time values.
     */
    public static final String timestampKey = "ts";
    public static final String actionKey = "action";
    public final static String packageKey = "pkg";
    public static final String appIdKey = "appid";
    public static final String contextKey = "context";

    public static final String nameKey = "n";
    public static final String eventKey = "e";
    public static final String extKey = "ext";

    public static final String variantKey = "vrt";

    public static final String adClickOkKey = "aco";
    public static final String reportCountKey = "rco";

    /**
     * Download actions are upper-case values, while fetchAd and active below are camel-case, so a
     * comparison must use the exact constant.
     */
    public final static String downloadFailAction = "DOWNLOAD_FAIL";
    public final static String downloadSuccessAction = "DOWNLOAD_SUCCESS";
    public final static String timeKey = "t";
    public static final String exceptionTypeKey = "exception";
    /**
     * This has the same value as messageKey ("msg"), so either constant writes into the same
     * field.
     */
    public static final String messageValueKey = "msg";
    //action
    public static final String fetchAdAction = "fetchAd";
    public static final String activeAction = "active";
    public static final String versionKey = "version";
    /**
     * versionKey and moduleKey sit in the action group but are field names, not action values.
     */
    public static final String moduleKey = "module";
}
