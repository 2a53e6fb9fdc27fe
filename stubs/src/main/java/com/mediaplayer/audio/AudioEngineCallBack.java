// Stand-in for the capture and encode library, its audio engine: the callbacks it hands captured PCM to.
package com.mediaplayer.audio;

public interface AudioEngineCallBack {

    /** Type 3: PCM for the level. */
    interface CaptureDataCallBack {
        void onCaptureDataCallBack(byte[] data, int size);
    }

    /** Type 2: PCM to send. */
    interface RecordDataCallBack {
        void onRecordDataCallBack(byte[] data, int size);
    }
}
