/*
 * Reply beans for the account service, filled from JSON by field name. Most calls reply with only
 * code and message; the few that return something add it to AccountResponse.
 */
package model

/**
 * The reply beans of the account service (app.userhttp.UserHttpManager). Every reply has a code,
 * "0" when the call succeeded, and a message saying what went wrong otherwise.
 */
open class AccountResponse {
    var code: String? = null
    var message: String? = null
}

/** Sign-up: data is the new account's session. */
class AuthResponse : AccountResponse() {
    var data: String = ""
}

/** Sign-in: the session (token) and the name to show. */
open class LoginResponse : AccountResponse() {
    /**
     * token and userName start empty, never null, so callers can read them without null checks.
     */
    var token: String = ""
    var userName: String = ""
}

/**
 * Replies in the same shape as a plain sign-in.
 */
class SignInViaSocialNetworkResponse : LoginResponse()

class SmsSignInResponse : AccountResponse()

class UserInfoResponse : AccountResponse() {
    /**
     * Nullable, unlike the String fields: a reply without data leaves it null.
     */
    var data: UserInfo? = null
}

class BindThirdAccountResponse : AccountResponse()

class CheckThirdBindResponse : AccountResponse()

class DeleteAccountResponse : AccountResponse()

class LogoutResponse : AccountResponse()

class ModifyNicknameResponse : AccountResponse()

class ModifyPasswordResponse : AccountResponse()

class ModifyPasswordViaEmailResponse : AccountResponse()

class ModifyUserInfoResponse : AccountResponse()

class RetrievePasswordViaEmailResponse : AccountResponse()

class RetrievePasswordViaMobileResponse : AccountResponse()

class SendCodeResponse : AccountResponse()

class UnbindThirdResponse : AccountResponse()

class VerifySessionResponse : AccountResponse()
