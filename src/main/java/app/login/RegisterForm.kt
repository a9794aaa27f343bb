/*
 * Runs a sign-up screen: it binds views from the given activity, recolours the confirm button as
 * the three inputs change, checks the input when the button is clicked, then calls signUp on the
 * user HTTP manager. A response with code "0" leads to a lookup of the new account, which saves
 * the session with its email and closes the screen. bindViews must run first, because every view
 * field is lateinit and is assigned only there. If it has not run, or the activity was null, any
 * later access throws UninitializedPropertyAccessException.
 */
package app.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.pelsarix.swahilifm.R

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.userhttp.UserHttpManager
import auth.AuthHelper
import model.AuthResponse
import model.UserInfoResponse
import app.api.ResultCallback

import app.api.RadioApiClient
import app.model.UserSession

/**
 * The activity is nullable, and each step that needs it (binding, sign-up, account lookup) is
 * skipped when it is null.
 */
class RegisterForm(
    private val activity: AppCompatActivity?,
    private val userSession: UserSession,
    private val userModule: UserHttpManager,
    private val networkManager: RadioApiClient
): View.OnClickListener {

    /**
     * This field and the other view fields up to buttonConfirm are set only inside bindViews.
     */
    private lateinit var wholeView: ConstraintLayout
    private lateinit var titleText: TextView
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var inputLayoutPasswordAgain: TextInputLayout
    private lateinit var inputPasswordAgain: TextInputEditText

    /**
     * loadNewAccount calls this with the account email, after saving the session and just before
     * leaving the screen.
     */
    fun onEmailReceived(email: String) {
    }

    private lateinit var buttonConfirm: AppCompatButton

    fun refreshButtonState() {
        val email = inputEmail.text.toString()
        val firstPw = inputPassword.text.toString()
        val secondPw = inputPasswordAgain.text.toString()

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(firstPw) && !TextUtils.isEmpty(secondPw)) {
            buttonConfirm.setBackgroundResource(R.drawable.button_game)
        } else {
            buttonConfirm.setBackgroundResource(R.color.timeTextColor)
        }
    }

    /**
     * The toolbar title is enabled but set to "", so the bar shows up navigation with an empty
     * title.
     */
    fun bindViews() {
        activity?.let { act ->
            val toolbar: Toolbar = act.findViewById(R.id.toolbar)
            act.setSupportActionBar(toolbar)
            act.supportActionBar?.apply {
                setDisplayShowTitleEnabled(true)
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                setTitle("")
            }
            wholeView = act.findViewById(R.id.whole_view)
            titleText = act.findViewById(R.id.text_title)
            inputLayoutEmail = act.findViewById(R.id.input_layout_email)
            inputEmail = act.findViewById(R.id.input_email)
            inputLayoutPassword = act.findViewById(R.id.input_layout_password)
            inputLayoutPasswordAgain = act.findViewById(R.id.input_layout_password_again)
            inputPasswordAgain = act.findViewById(R.id.input_password_again)
            inputPassword = act.findViewById(R.id.input_password)
            buttonConfirm = act.findViewById(R.id.button_confirm)
            // onClick filters by view identity, so registering this object on other views does
            // nothing for them.
            buttonConfirm.setOnClickListener(this)

            // Each of the three watchers calls refreshButtonState on every edit, so the button
            // tracks the current contents of all three fields.
            inputEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    refreshButtonState()
                }
            })
            inputPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    refreshButtonState()
                }
            })
            inputPasswordAgain.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    refreshButtonState()
                }
            })
        }
    }

    /**
     * Looks up the new account by its session, stores the session with the account's email,
     * reports the email and leaves the screen.
     */
    private fun loadNewAccount(session: String) {
        activity?.let { act ->
            userModule.getUserInfo(act, session,
                object : ResultCallback<UserInfoResponse> {

                    override fun onSuccess(result: UserInfoResponse?) {
                        if (result != null) {
                            val userInfo = result.data
                            // A result with null data leaves everything unchanged.
                            userInfo?.let { info ->
                                userSession.saveUser(act, session, info.email, "")
                                onEmailReceived(email = info.email)
                                act.onBackPressed()

                            }
                        } else {
                            // Only a null response shows the network-error snackbar; it is
                            // anchored on wholeView, which bindViews must have set.
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        // The failure's message becomes the snackbar text.
                        Snackbar.make(wholeView, error!!.message!!, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }
            )
        }
    }

    fun submitForm() {
        val email = inputEmail.text.toString()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputLayoutEmail.setError(inputLayoutEmail.context.getString(R.string.email_invalid))
            return
        }
        val password = inputPassword.text.toString()
        val passwordAgain = inputPasswordAgain.text.toString()
        // The empty-password error always goes on the first password layout, even when only the
        // repeat field is empty.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            inputLayoutPassword.setError(inputLayoutPassword.context.getString(R.string.empty_password))
            return
        }
        if (passwordAgain != password) {
            inputLayoutPasswordAgain.setError(inputLayoutPasswordAgain.context.getString(R.string.password_not_match))
            return
        }
        // A request is sent only after all three checks pass and the activity is non-null.
        activity?.let { act ->
            userModule.signUp(act, email, password, "",
                object : ResultCallback<AuthResponse> {
                    override fun onSuccess(response: AuthResponse?) {
                        response?.let {
                            // For code "0", the response's data, the new account's session, is
                            // passed on to look the account up. handleResponse runs for every
                            // non-null response, whatever its code.
                            if(it.code == "0") {
                                loadNewAccount(it.data)
                            }
                            AuthHelper.handleResponse(act, it)
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        // signUp's own checks (e.g. a password too weak) come here with their message.
                        Toast.makeText(act, error?.message ?: act.getString(R.string.net_error), Toast.LENGTH_SHORT).show()

                    }
                }
            )

        }

    }

    /**
     * The click is matched by reference against buttonConfirm, so clicks from any other view are
     * ignored.
     */
    override fun onClick(v: View?) {
        if(v == buttonConfirm) {
            submitForm()
        }
    }

}
