// A stand-in for the account SDK com.china.userplatform (not the real library): the language of
// the service's emails, with the value sent to the account service.
package com.china.userplatform.constant

enum class PasswordEmailLanguage(val rawValue: String) {
    English("en")
}
