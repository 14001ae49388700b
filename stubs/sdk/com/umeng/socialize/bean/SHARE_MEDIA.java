/*
 * Stand-in for the share SDK's list of platforms a share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE,
    WEIXIN,
    QZONE,
    SINA,
    QQ,
    RENREN
}
