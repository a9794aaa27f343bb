/*
 * Turns any AccountResponse subtype into one short user message. The three handle methods show it
 * as a Toast, and applyUserInfo shows it as a Snackbar on the given view. All paths share outcome,
 * so the success test and wording stay in one place.
 */
package auth

import android.content.Context
import android.view.View
import android.widget.Toast
import cn.pelsarix.swahilifm.R
import com.google.android.material.snackbar.Snackbar
import model.AccountResponse
import model.AuthResponse
import model.LoginResponse
import model.ModifyUserInfoResponse

/**
 * Tells the user how an account call ended: a success note for code "0", else the service's
 * message.
 */
object AuthHelper {

    fun handleLoginResponse(context: Context, response: LoginResponse) = toast(context, response)

    fun handleResponse(context: Context, response: AuthResponse) = toast(context, response)

    fun handleResult(context: Context, response: AccountResponse) = toast(context, response)

    fun applyUserInfo(view: View, response: ModifyUserInfoResponse) {
        Snackbar.make(view, outcome(view.context, response), Snackbar.LENGTH_SHORT).show()
    }

    private fun toast(context: Context, response: AccountResponse) {
        Toast.makeText(context, outcome(context, response), Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the exact string "0" counts as success. A null message gives an empty string, so the
     * note shows blank.
     */
    private fun outcome(context: Context, response: AccountResponse): String =
        if (response.code == "0") context.getString(R.string.account_success) else response.message.orEmpty()
}
