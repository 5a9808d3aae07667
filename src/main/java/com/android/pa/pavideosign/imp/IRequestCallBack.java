/*
 * Defines the integer status codes that the video states compare against Message.what, plus one
 * callback that delivers a request result to the UI. The codes fall in separate ranges: 1–24 for
 * registration and call events, 400–420 for authorization, 901–903 for network state, 999,
 * 1001–1004 for camera recording, 2001–2011 for server request outcomes, and 3000 for volume.
 * Every state's switch matches on these numbers, so each value must stay unique across all groups.
 */
package com.android.pa.pavideosign.imp;

public interface IRequestCallBack {
    /**
     * Registration success. The 1–24 block is numbered consecutively, so any new event must not
     * reuse a value already taken.
     */
    public static final int STATUS_SIP_REG_OK = 1;
    //注册失败
    public static final int STATUS_SIP_REG_FAILED = 2;
    /**
     * Unregistration success; together with 1 and 2 it forms the registration outcomes.
     */
    public static final int STATUS_SIP_UN_REG_OK = 3;
    //振铃
    public static final int STATUS_CALL_RINGING = 4;
    //已连接
    public static final int STATUS_CALL_CONNECTED = 5;
    //呼叫失败
    public static final int STATUS_CALL_FAILED = 6;
    //有外呼
    public static final int STATUS_CALL_INCOMING = 7;
    //呼叫释放
    public static final int STATUS_CALL_IDLE = 8;
    //网络数据异常：音频流
    public static final int STATUS_NET_VOICE = 9;
    //网络数据异常：视频流
    public static final int STATUS_NET_VIDEO = 10;
    //呼叫被拒绝
    public static final int STATUS_CALL_REFUSED = 11;
    //呼叫已占线
    public static final int STATUS_CALL_BUSY = 12;
    //呼叫资源不存在
    public static final int STATUS_CALL_NON_EXIST = 13;
    //坐席全忙
    public static final int STATUS_CALL_AGENT_ALL_BUSY = 14;
    // 网络数据异常：信令
    public static final int STATUS_NET_SIP = 15;
    //耳机插拔:插入耳机
    public static final int STATUS_HEADSET_CONNECTED = 16;
    //耳机插拔:拔出耳机
    public static final int STATUS_HEADSET_NOT_CONNECTED = 17;
    public static final int STATUS_SIP_MSG_RECE = 18;
    //坐席未登录
    public static final int STATUS_CALL_NOT_ONLINE = 19;
    //系统未授权
    public static final int STATUS_PERMISSION_ERROR = 20;
    //RTCP包超时
    public static final int STATUS_CALL_RTCP_OVERTIME = 21;
    //呼叫超时
    public static final int STATUS_CALLING_TIMEOUT = 22;

    public static final int STATUS_CALL_OUT_CAREMAFAILED = 23;

    public static final int STATUS_CALL_IN_CAREMAFAILED = 24;
    
    //音量提示
    public static final int STATUS_MEDIA_VOLUME = 3000;
    
    //状态事件相关
    public static final int STATUS_NET_CONNECTED = 901;		//网络已连接
    public static final int STATUS_NET_DISCONNECTED = 902;	//网络已断开
    public static final int STATUS_NET_POOL = 903;			//网络信号差


    //初始化、注册
    public static final int STATUS_MCP_CLIENT_INIT_S = 2001;
    /**
     * Failure partner of 2001. In this block each _S code is odd and its _F partner is the next
     * even number, through 2009/2010.
     */
    public static final int STATUS_MCP_CLIENT_INIT_F = 2002;
    public static final int STATUS_MCP_RELEASE_EXTENSION_S = 2003;
    public static final int STATUS_MCP_RELEASE_EXTENSION_F = 2004;
    public static final int STATUS_MCP_REGIST_EXTENSION_S = 2005;
    public static final int STATUS_MCP_REGIST_EXTENSION_F = 2006;
    public static final int STATUS_MCP_GET_QUEUE_S = 2007;
    public static final int STATUS_MCP_GET_QUEUE_F = 2008;
    public static final int STATUS_MCP_CALL_DO_S = 2009;
    public static final int STATUS_MCP_CALL_DO_F = 2010;
    /**
     * AuthState treats this code as an error and forwards log text of the form
     * IM_auth_2011_<info>.
     */
    public static final int STATUS_MCP_EXTENSION_EMPTY = 2011;
    
    //授权
    public static final int STATUS_AUTH_FAILED = 400;
    /**
     * AuthState handles 400 and 401 the same way: a failure toast and an error log.
     */
    public static final int STATUS_AUTH_ERROR = 401;
    /**
     * On this code AuthState requests the extension data through RequestUtil.getExtension.
     */
    public static final int STATUS_AUTH_SUCCESS = 420;
    
    //摄像头相关
    public static final int STATUS_RECORDER_CAMERA_NOT_FOUND = 1001;
    public static final int STATUS_RECORDER_CAMERA_START_FAILED = 1002;
    public static final int STATUS_RECORDER_FAILED = 1003;
    public static final int STATUS_RECORDER_SUCCESS = 1004;

    /**
     * A generic function error, outside every range above.
     */
    public static final int STATUS_FUNC_ERROR = 999;

    //UI回调RequestCallBack
    void onRequestFinished(int requestType, Object response);

}
