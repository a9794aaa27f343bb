// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: a signed-in user.
package com.google.firebase.auth

/**
 * An interface here, while Firebase Auth's FirebaseUser is an abstract class.
 */
interface FirebaseUser {
    val uid: String
    val displayName: String?
    val email: String?
}
