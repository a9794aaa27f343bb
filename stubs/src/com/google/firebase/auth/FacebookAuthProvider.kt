// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: wraps a Facebook
// access token as a credential.
package com.google.firebase.auth

object FacebookAuthProvider {

    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}
