/*
 * Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (the share SDK is not served): the
 * share targets. The code names none directly; these are the WeChat/QQ/Weibo ones a share (and the
 * WeChat mini-program share) goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA
}
