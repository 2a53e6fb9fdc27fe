/*
 * Plain holder of peer-to-peer talk settings; its string fields start as empty strings rather than
 * null.
 */
package com.oblatix.videotalk.p2ptalk;

public class P2PTalkParam {
    public int clientId; //业务层用户标识ID，取值0表示本端， 非0表示对端
    public String password = ""; //对讲连接密码
    public int roomId; //对讲服务器分配的房间ID
    public String customerId = "";
    public String secretKey = "";
    public String debugFilePath = "";
    public String extensions = "";
}
