/*
 * Callback contract for call and room events. It covers notify and error messages, raw typed
 * messages, room creation, join and quit, call outcomes, bad-network reports and client state
 * updates. Room and client events carry the native BavClientJoinInfo, not the ClientJoinInfo bean.
 */
package com.oblatix.sdk.videotalk.common;

import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.EvcNotifyMessage;
import com.oblatix.videotalk.jna.BavClientJoinInfo;

public interface MsgInterface {
    void onNotify(EvcNotifyMessage message);
    void onError(EvcErrorMessage message);
    void onMessage(int type, String msg);
    void onRcvLucidMsg(String xml); //附加信息,xml格式
    void onRoomCreated(int roomId);
    void onJoinRoom(BavClientJoinInfo info);
    void onQuitRoom(int roomId, int reason);
    void onCallEstablished(int roomId, int clientId, int channelNo);
    void onOtherRefused();//对方取消
    void onOtherNoneAnswered();//无应答
    void onOtherHangedUp();//对方挂断
    void onBadNet(int netstatus);
    void onBadNetStatistics(double rate);
    void onClientStat(int clientId, int stat);
    void onClientUpdated(BavClientJoinInfo info);
}
