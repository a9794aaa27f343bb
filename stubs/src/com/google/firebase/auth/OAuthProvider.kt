// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: names an OAuth
// provider (e.g. "twitter.com") to sign in with.
package com.google.firebase.auth

class OAuthProvider private constructor(val providerId: String) {

    /**
     * The builder here can only build; the Firebase Auth builder also takes scopes and custom
     * parameters.
     */
    class Builder internal constructor(private val providerId: String) {
        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): Builder = Builder(providerId)
    }
}
