package com.android.pa.pavideosign.mode;

import android.os.Message;

/**
 * Description：状态的接口定义
 */

public interface IState {

    void enter();//进入状态

    void exit();//退出状态

    String getName();//获取状态名称

    /**
     * Returns true when the message was consumed.
     */
    boolean handleMessage(Message msg);//处理Msg消息
}
