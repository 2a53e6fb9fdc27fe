// Stand-in for the capture and encode library: its error codes (none is used by the project).
package com.oblatix.mediarecoder;

public interface CaptureAndEncodeErrorConstants {
}
