/*
 * Plain holder for a title, url and tag. AccountState uses it as RecommendState's tip.
 */
package com.garrira.android.myaccount.model;

/**
 * 我的页面的UI信息
 */
public class AccountPromo {
    public String title;
    public String url;
    public String tag;
}
