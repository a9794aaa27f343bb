/*
 * Request beans for the account service, each filled through setters and serialized by field name.
 * AccountRequest holds the client info that every call carries, and SessionRequest adds the
 * session for calls made as a signed-in user. The concrete classes each add the fields of one call
 * and inherit the rest, so a bean's JSON carries its superclass fields too. The fields are private
 * with no getters: nothing here reads them except the serializer.
 */
package model

/**
 * The request beans of the account service (app.userhttp.UserHttpManager). Each is turned into
 * JSON with its field names, encoded and sent as the "param" of a call.
 */
open class AccountRequest {
    /**
     * Each setter here stores its argument as is; a field that is never set stays null in the
     * bean.
     */
    private var clientInfo: ClientInfo? = null
    fun setClientInfo(clientInfo: ClientInfo) { this.clientInfo = clientInfo }
}

/** A request made for a signed-in user, named by the session. */
open class SessionRequest : AccountRequest() {
    /**
     * Present only in SessionRequest and its subclasses; the beans built directly on
     * AccountRequest carry no session.
     */
    private var session: String? = null
    fun setSession(session: String) { this.session = session }
}

class BindThirdAccountRequest : SessionRequest() {
    /**
     * from, phone and verifyCode sit beside the inherited session, so this bean carries both a
     * session and a phone with its code.
     */
    private var from: String? = null
    private var userId: String? = null
    private var phone: String? = null
    private var verifyCode: String? = null
    fun setFrom(from: String) { this.from = from }
    fun setUserId(userId: String) { this.userId = userId }
    fun setPhone(phone: String) { this.phone = phone }
    fun setVerifyCode(verifyCode: String) { this.verifyCode = verifyCode }
}

class CheckThirdBindRequest : SessionRequest() {
    private var types: String? = null
    fun setTypes(types: String) { this.types = types }
}

/**
 * DeleteAccount, GetUserInfo, Logout and VerifySession add no fields: their JSON holds only
 * clientInfo and session.
 */
class DeleteAccountRequest : SessionRequest()

class GetUserInfoRequest : SessionRequest()

class LogoutRequest : SessionRequest()

class VerifySessionRequest : SessionRequest()

class ModifyNicknameRequest : SessionRequest() {
    private var nickname: String? = null
    private var encoding: String? = null
    fun setNickname(nickname: String) { this.nickname = nickname }
    fun setEncoding(encoding: String) { this.encoding = encoding }
}

class ModifyPasswordRequest : SessionRequest() {
    private var oldPassword: String? = null
    private var newPassword: String? = null
    fun setOldPassword(oldPassword: String) { this.oldPassword = oldPassword }
    fun setNewPassword(newPassword: String) { this.newPassword = newPassword }
}

class ModifyUserInfoRequest : SessionRequest() {
    /**
     * Nests a whole UserInfo, so its email and imgPath are sent as a nested object under userInfo.
     */
    private var userInfo: UserInfo? = null
    fun setUserInfo(userInfo: UserInfo) { this.userInfo = userInfo }
}

class UnbindThirdRequest : SessionRequest() {
    private var from: String? = null
    fun setFrom(from: String) { this.from = from }
}

/**
 * From here on, the beans extend AccountRequest directly and carry no session field.
 */
class ModifyPasswordViaEmailRequest : AccountRequest() {
    private var email: String? = null
    private var newPassword: String? = null
    private var verifyCode: String? = null
    fun setEmail(email: String) { this.email = email }
    fun setNewPassword(newPassword: String) { this.newPassword = newPassword }
    fun setVerifyCode(verifyCode: String) { this.verifyCode = verifyCode }
}

class RetrievePasswordViaEmailRequest : AccountRequest() {
    private var email: String? = null
    private var language: String? = null
    fun setEmail(email: String) { this.email = email }
    fun setLanguage(language: String) { this.language = language }
}

class RetrievePasswordViaMobileRequest : AccountRequest() {
    private var phone: String? = null
    private var newPassword: String? = null
    private var pin: String? = null
    fun setPhone(phone: String) { this.phone = phone }
    fun setNewPassword(newPassword: String) { this.newPassword = newPassword }
    fun setPin(pin: String) { this.pin = pin }
}

/**
 * phone and email are separate fields, so one bean can carry either; the one left unset stays
 * null.
 */
class SendPinRequest : AccountRequest() {
    private var phone: String? = null
    private var email: String? = null
    private var way: String? = null
    private var pinType: String? = null
    private var language: String? = null
    fun setPhone(phone: String) { this.phone = phone }
    fun setEmail(email: String) { this.email = email }
    fun setWay(way: String) { this.way = way }
    fun setPinType(pinType: String) { this.pinType = pinType }
    fun setLanguage(language: String) { this.language = language }
}

/**
 * Same phone-or-email shape as SendPinRequest, plus a password.
 */
class SignInRequest : AccountRequest() {
    private var phone: String? = null
    private var email: String? = null
    private var password: String? = null
    fun setPhone(phone: String) { this.phone = phone }
    fun setEmail(email: String) { this.email = email }
    fun setPassword(password: String) { this.password = password }
}

class SignInViaSocialNetworkRequest : AccountRequest() {
    private var from: String? = null
    private var uuid: String? = null
    private var nickname: String? = null
    private var avatar: String? = null
    fun setFrom(from: String) { this.from = from }
    fun setUuid(uuid: String) { this.uuid = uuid }
    fun setNickname(nickname: String) { this.nickname = nickname }
    fun setAvatar(avatar: String) { this.avatar = avatar }
}

/**
 * Adds pin and userType to the sign-in fields.
 */
class SignUpRequest : AccountRequest() {
    private var phone: String? = null
    private var email: String? = null
    private var pin: String? = null
    private var userType: String? = null
    private var password: String? = null
    fun setPhone(phone: String) { this.phone = phone }
    fun setEmail(email: String) { this.email = email }
    fun setPin(pin: String) { this.pin = pin }
    fun setUserType(userType: String) { this.userType = userType }
    fun setPassword(password: String) { this.password = password }
}

/**
 * Carries a phone and a verifyCode but no password.
 */
class SmsSignInRequest : AccountRequest() {
    private var phone: String? = null
    private var verifyCode: String? = null
    fun setPhone(phone: String) { this.phone = phone }
    fun setVerifyCode(verifyCode: String) { this.verifyCode = verifyCode }
}
