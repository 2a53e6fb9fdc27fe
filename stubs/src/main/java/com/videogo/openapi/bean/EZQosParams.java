// Stand-in for the platform SDK: the talk server a device voice talk goes through.
package com.videogo.openapi.bean;

public class EZQosParams {
    public int iQosTakPort;
    public String szQosTaklIP;
    public int iQosTalkVersion;
    public int qosRepTimeout;
}
