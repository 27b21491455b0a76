// Stand-in for the Umeng share SDK (a QQ/WeChat sign-in service): the platforms the app asks for.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
