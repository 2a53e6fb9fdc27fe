package com.oblatix.videotalk.videomeeting;

public class VideoMeetingParam {
    public String vcServer;				//中心对讲服务器vc地址
    public int vcPort;                  //中心对讲服务器端口
    public String stsServer;            //证书服务地址
    public int stsPort;                 //证书服务端口

    public int clientId; 				//业务层用户标识ID
    /**
     * Unset String fields stay null, except those with a default of "" below.
     */
    public String password = "";		//会议房间密码
    public int roomId; 					//对讲服务器分配的房间ID
    public String customerId = ""; 		//方便SDK区分来源的自定义ID
    public String debugFilePath = ""; 	//调试文件路径
    public String extensions = "";		//扩展参数
    public int clientType;			    //客户端类型
}
