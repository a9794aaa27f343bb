// A stand-in for the account SDK com.china.userplatform (not the real library): how a
// verification code is delivered, with the value sent to the account service.
package com.china.userplatform.constant

enum class PinWay(val raw: String) {
    Email("email")
}
