/*
 * Parameter holder for a jump target; defaults are empty strings, no auth required and page
 * present.
 */
package com.garrira.android.common.jump;

public class JumpInfo  {
    public boolean needsAuth = false;//当前跳转到的页面是否需要授权整个页面使用
    public String ownerId = "";//当前跳转的页面所在的主体id，与当前登录主体对比
    public String expireTime = "";//消息过期时间
    public boolean pageExists = true; //页面是否存在，true存在，false不存在
    public String uri = "";//跳转的url
    public String originTag = "";//跳转来源
}
