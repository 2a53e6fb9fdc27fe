package com.oblatix.videotalk.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Process-wide native log callback (ez_talk_setLogCallback). pData is a NUL-terminated C string
 * that is valid only during the call. JNA keeps only a weak link to the object, so the caller must
 * hold it.
 */
public interface VideoTalkLogCallback extends Callback {
    void onLog(Pointer pData);
}
