// A stand-in for the account SDK com.china.userplatform (not the real library): what a
// verification code is for, with the value sent to the account service.
package com.china.userplatform.constant

enum class PinType(val raw: String) {
    RetrievePassword("retrievePassword")
}
