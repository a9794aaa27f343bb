/*
 * Account details bean carrying an email and an image path.
 */
package model

/**
 * A user's details as the account service knows them: sent as the userInfo of an avatar upload
 * and answered by getUserInfo.
 */
class UserInfo {
    var email: String = ""
    var imgPath: String = ""
}
