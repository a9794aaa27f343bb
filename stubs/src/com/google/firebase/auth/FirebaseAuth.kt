// A stand-in for Firebase Auth (com.google.firebase.auth), not the real library: no Firebase sign-in
// service is served here, so every sign-in task fails and no user is ever signed in.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    /** Never set: no sign-in succeeds. */
    val currentUser: FirebaseUser? = null

    /** No sign-in flow is ever left running. */
    val pendingAuthResult: Task<AuthResult>? = null

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = unavailable(credential.provider)

    /**
     * Unlike Firebase, which opens the provider's sign-in page, this starts no activity and
     * returns a task that has already failed with a FirebaseException.
     */
    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> =
        unavailable(provider.providerId)

    private fun unavailable(provider: String): Task<AuthResult> =
        Tasks.forException(FirebaseException("Sign-in with $provider is not available."))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
