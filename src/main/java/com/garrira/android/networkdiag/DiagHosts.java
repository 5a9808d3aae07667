/*
 * Host name lists for diagnostics: general public sites, the app's own service hosts, and
 * allHosts, which repeats both lists in order. allHosts is written out separately, so a change to
 * either list must be copied into it.
 */
package com.garrira.android.networkdiag;

/**
 * Host常量配置
 */
public class DiagHosts {
    public static final String[] generalHosts = {
            "www.baidu.com",
            "www.taobao.com",
            "short.weixin.qq.com",
            "www.tencent.com"
    };

    public static final String[] appHosts = {
            "ma.service.example",
            "m.service.example",
            "ms.service.example",
            "mcat.service.example"
    };

    public static final String[] allHosts = {
            "www.baidu.com",
            "www.taobao.com",
            "short.weixin.qq.com",
            "www.tencent.com",
            "ma.service.example",
            "m.service.example",
            "ms.service.example",
            "mcat.service.example"
    };

}
