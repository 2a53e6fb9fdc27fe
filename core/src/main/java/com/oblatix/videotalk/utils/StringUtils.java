package com.oblatix.videotalk.utils;

public class StringUtils {
    /**
     * Decodes a fixed-size C char array: the text up to the first 0 byte, or the whole array when
     * there is none.
     */
    public static String bytes2String(byte[] bytes) {
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len);
    }
}
