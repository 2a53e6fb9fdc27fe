/*
 * Groups the int-coded enums used to build a talk request; each constant carries the code that
 * OblatixVideoCall copies into the engine's TalkParam.
 */
package com.oblatix.sdk.videotalk;

/**
 * 定义Video talk Core模块需要用到的常量
 */
public final class EvcParamValueEnum {

    public enum EvcOperationEnum {
        CALL(0),
        ANSWER(1),
        REFUSE(2),
        NONE_ANSWER(2);

        public int code;
        EvcOperationEnum(int code) {
            this.code = code;
        }

        /**
         * Returns the first constant in declaration order whose code matches, so 2 yields REFUSE
         * and never NONE_ANSWER, and any unmatched code, for example 7, falls back to CALL.
         */
        public static EvcOperationEnum getOperationByCode(int code) {
            for (EvcOperationEnum operationEnum : EvcOperationEnum.values()) {
                if (operationEnum.code == code) {
                    return operationEnum;
                }
            }
            return CALL;
        }
    }


    public enum EvcClientType {
        OTHER(0),
        CHILD_WATCH(1),
        ANDROID_PHONE(3),
        MEETING_DEVICE(0x6F),
        MEETING_APP(0x73)
        ;

        public int code;
        EvcClientType(int code) {
            this.code = code;
        }
    }

    public enum EvcStreamType {
        VIDEO_TALK(0),
        AUDIO_TALK(1),
        MEETING_TALK(2)

        ;

        public int code;
        EvcStreamType(int code) {
            this.code = code;
        }
    }

    public enum EvcAuthType {
        DEVICE_TOKEN(5),
        ROOM_PASSWORD(0x16)
        ;

        public int code;

        EvcAuthType(int code) {
            this.code = code;
        }
    }
}
