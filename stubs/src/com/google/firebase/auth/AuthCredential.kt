// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: a provider's
// credential.
package com.google.firebase.auth

/**
 * Firebase's AuthCredential is abstract and keeps its token hidden; this one is built directly and
 * exposes the raw token.
 */
class AuthCredential(val provider: String, val token: String)
