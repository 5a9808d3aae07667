package com.pingan.paeauth;

/**
 * Tips of the liveness detector. The id doubles as the countdown value: 1 to 30 are the remaining
 * seconds, 101 to 119 the face-position hints, 201 and up the stage and result tips.
 */
public enum UserTip {
    COUNT_DOWN_1(1), COUNT_DOWN_2(2), COUNT_DOWN_3(3), COUNT_DOWN_4(4), COUNT_DOWN_5(5),
    COUNT_DOWN_6(6), COUNT_DOWN_7(7), COUNT_DOWN_8(8), COUNT_DOWN_9(9), COUNT_DOWN_10(10),
    COUNT_DOWN_11(11), COUNT_DOWN_12(12), COUNT_DOWN_13(13), COUNT_DOWN_14(14), COUNT_DOWN_15(15),
    COUNT_DOWN_16(16), COUNT_DOWN_17(17), COUNT_DOWN_18(18), COUNT_DOWN_19(19), COUNT_DOWN_20(20),
    COUNT_DOWN_21(21), COUNT_DOWN_22(22), COUNT_DOWN_23(23), COUNT_DOWN_24(24), COUNT_DOWN_25(25),
    COUNT_DOWN_26(26), COUNT_DOWN_27(27), COUNT_DOWN_28(28), COUNT_DOWN_29(29), COUNT_DOWN_30(30),
    NO_FACE(101, "请将脸部移入框内"),
    HAS_FACE(102, "请保持不动"),
    MUTII_FACE(103, "检测到多张人脸"),
    TOO_NEAR(104, "请离远一点"),
    TOO_LEFT(105, "请向右移动"),
    TOO_RIGHT(106, "请向左移动"),
    TOO_UP(107, "请向下移动"),
    TOO_DOWN(108, "请向上移动"),
    TOO_DARK(109, "光线太暗"),
    TOO_LIGHT(110, "光线太亮"),
    TOO_BLUR(111, "请保持不动"),
    DECTECT_START(201, "开始检测"),
    DECTECT_MOUTH_START(202, "请张嘴"),
    DECTECT_HEAD_START(203, "请摇头"),
    DETECTION_SUCCESS(204, "检测成功"),
    DETECTION_TIMEOUT(205, "检测超时"),
    DETECTION_FAILED_DISCONTINUITYATTACK(206, "检测失败");

    private final int id;
    private final String description;

    UserTip(int id) {
        this(id, String.valueOf(id));
    }

    UserTip(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The tip with this id, or null when none has it.
     */
    public static UserTip getUserTipByID(int id) {
        for (UserTip tip : values()) {
            if (tip.id == id) {
                return tip;
            }
        }
        return null;
    }
}
