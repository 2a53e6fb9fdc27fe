/*
 * Groups the client event codes 0 to 6 as int constants, from idle through another party's
 * disconnect.
 */
package com.oblatix.videotalk.jna;

public class BavClientEventType {
    public static final int BAV_CLIENT_EVENT_IDLE = 0,
                BAV_CLIENT_EVENT_START_INPUT_DATA = 1,
                BAV_CLIENT_EVENT_CONNECT_FAIL = 2,
                BAV_CLIENT_EVENT_CONNECTION_CLOSE = 3,
                BAV_CLIENT_EVENT_KEEPALIVE_TIMEOUT = 4,
                BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM = 5,
                BAV_CLIENT_EVENT_OTHER_DISCONNECT = 6;
}
