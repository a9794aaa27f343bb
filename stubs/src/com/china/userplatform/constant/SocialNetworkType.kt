// A stand-in for the account SDK com.china.userplatform (not the real library): the third-party
// account kinds, with the value sent to the account service.
package com.china.userplatform.constant

enum class SocialNetworkType(val rawValue: String) {
    QQ("qq"),
    Wechat("wechat"),
    Weibo("weibo"),
    Facebook("facebook"),
    Google("google"),
    Twitter("twitter")
}
