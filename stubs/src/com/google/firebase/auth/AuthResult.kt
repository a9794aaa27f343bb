// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: the outcome of a
// sign-in.
package com.google.firebase.auth

/**
 * Firebase's AuthResult also offers the additional user info and the credential; this stub offers
 * only the user.
 */
interface AuthResult {
    val user: FirebaseUser?
}
