package com.miui.zeus.utils.track;

/**
 * Constants are grouped by numeric range: 100s for video and picture playback, 200s for download
 * and install, 300s for app launch, and 400 for reward.
 */
public enum AdEventType {
    UNKNOWN(-1),
    VIEW(1),
    CLICK(2),
    CLOSE(3),
    IMPRESS(4),
    OTHER(5),
    TYPE_DOWNLOAD_SOURCE_MIMO_SDK_NATIVE(73),
    //video start
    VIDEO_CREATE_VIEW(100),
    VIDEO_START(101),
    VIDEO_Q1(102),
    VIDEO_Q2(103),
    VIDEO_Q3(104),
    VIDEO_FINISH(105),
    VIDEO_SHOW_TIME(106),
    // video fail
    VIDEO_FAIL(107),
    VIDEO_TIMER(108),
    VIDEO_PAUSE(109),
    VIDEO_SWITCH_FULL_SCREEN(110),
    //video end
    // pic start
    PIC_START(111),
    PIC_FINISH(112),
    // pic end
    //video reStart
    VIDEO_RESUME(113),
    //video reEnd
    //download start
    APP_DOWNLOAD_SUCCESS(200),
    APP_DOWNLOAD_FAIL(201),
    APP_START_DOWNLOAD(202),
    APP_DOWNLOAD_CANCEL(203),
    //download end
    //install start
    APP_INSTALL_START(204),
    APP_INSTALL_SUCCESS(205),
    APP_INSTALL_FAIL(206),
    APP_DOWNLOAD_START(207),
    //install end
    //pkt start
    APP_LAUNCH_START_PACKAGENAME(300),
    APP_LAUNCH_SUCCESS_PACKAGENAME(301),
    APP_LAUNCH_FAIL_PACKAGENAME(302),
    //pkt end
    //deep link start
    APP_LAUNCH_START_DEEPLINK(303),
    APP_LAUNCH_SUCCESS_DEEPLINK(304),
    APP_LAUNCH_FAIL_DEEPLINK(305),
    //deep link end
    //H5 start
    APP_H5_LAUNCH_START(306),
    APP_H5_LAUNCH_SUCCESS(307),
    APP_H5_LAUNCH_FAIL(308),
    //H5 end
    REWARD_SUCCESS(400);

    private int value;

    AdEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * This is a linear scan, so values must stay unique because the first match wins. Any unlisted
     * value, such as 999, maps to UNKNOWN.
     */
    public static AdEventType fromValue(int value) {
        for (AdEventType type : AdEventType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
