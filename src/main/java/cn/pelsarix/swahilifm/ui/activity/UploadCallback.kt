/*
 * Completes an avatar upload started by MeActivity. Each result is handled on the UI thread
 * because it may arrive on another thread. The callback closes the progress dialog and then either
 * applies the returned user info to the screen or shows the error.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.app.ProgressDialog
import app.api.ResultCallback
import com.google.android.material.snackbar.Snackbar
import model.ModifyUserInfoResponse
import auth.AuthHelper

class UploadCallback(
        val activity: MeActivity,
        val dialog: ProgressDialog) : ResultCallback<ModifyUserInfoResponse> {
    override fun onSuccess(response: ModifyUserInfoResponse?) {
        activity.runOnUiThread {
            dialog.dismiss()
            if (response != null) {
                AuthHelper.applyUserInfo(activity.wholeView, response)
            }
        }
    }

    override fun onError(e: Throwable?) {
        activity.runOnUiThread {
            dialog.dismiss()
            // A null error or message gives an empty snackbar text.
            Snackbar.make(activity.wholeView, e?.message.orEmpty(), Snackbar.LENGTH_SHORT).show()
        }
    }
}
