/*
 * Declares static JNI entry points into native libraries loaded once in the static initializer;
 * every method takes a long handle as its first argument.
 */
package com.oblatix.videotalk;

import android.view.Surface;

public final class NativeAPI {
    static {
        // Libraries load in this order, and a failure stops the remaining loads but is only
        // printed, so the class still loads and a call into an unlinked method throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("FormatConversion");
            System.loadLibrary("jnidispatch");
            System.loadLibrary("NPQos");
            System.loadLibrary("PlayCtrl");
            System.loadLibrary("ezwatch");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static native void inputData(long nHandle, byte[] input, int offset, int count, int streamType, long timestamp);
    public static native void inputDataEx(long nHandle, byte[] input, int offset, int count, int streamType, long timestamp, int audioLevel);

    public static native int sendTransferData(long nHandle, byte[] input, int count);
    public static native int setDisplay(long nHandle,Surface surface,int clientId,int streamType);

    public static native int getAudioLevel(long nHandle,byte[] pucData,int nDataLen);
}
