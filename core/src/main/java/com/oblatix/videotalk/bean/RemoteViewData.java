/*
 * Holds a remote client id together with width and height values for its view.
 */
package com.oblatix.videotalk.bean;

public class RemoteViewData {
    public int width;
    public int height;
    public int clientId;
}
