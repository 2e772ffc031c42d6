// Stand-in for the UMeng social SDK's platform list (not served by any registry): the platforms
// the app signs in with and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    SINA,
    WEIXIN_CIRCLE,
    QZONE
}
