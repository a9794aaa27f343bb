/*
 * Drives an Android login screen: it binds the screen's views, validates email and password input
 * and signs in through the user HTTP module. It also runs Facebook, Google and Twitter sign-in.
 * Each social path turns the provider's account into an id, a name and an email, then sends them
 * to loginWithSocialAccount for the server sign-in. Both email and social sign-in end the same
 * way: a non-empty token is saved to the session and the screen closes, then the response goes to
 * AuthHelper. The host activity must call initViews before anything else and forward its activity
 * results to onActivityResult.
 */
package app.login

import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.ForgetPasswordActivity
import cn.pelsarix.swahilifm.ui.activity.RegisterActivity
import cn.pelsarix.swahilifm.ui.activity.WebActivity
import cn.pelsarix.swahilifm.util.LinkSpan

import com.china.userplatform.constant.SocialNetworkType
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.widget.LoginButton
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider

import model.LoginResponse
import model.SignInViaSocialNetworkResponse

import app.model.UserSession

import app.userhttp.UserHttpManager
import auth.AuthHelper
import app.api.ResultCallback

/**
 * Every action that needs the activity runs inside activity?.let, so with a null activity those
 * actions do nothing instead of failing.
 */
class LoginPresenter(
    private val activity: AppCompatActivity?,
    private val userSession: UserSession,
    private val userModule: UserHttpManager
) : View.OnClickListener {

    /**
     * These views are assigned only in initViews, so reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var buttonForgetPassword: TextView
    private lateinit var buttonRegister: TextView
    private lateinit var buttonConfirm: AppCompatButton
    private lateinit var buttonFacebook: ImageView
    private lateinit var buttonTwitter: ImageView
    private lateinit var buttonGoogle: ImageView
    private lateinit var facebookButton: LoginButton
    private lateinit var textTipPrivacy: TextView

    /**
     * The same value is passed to startActivityForResult in startGoogleSignIn and compared in
     * onActivityResult, so only results for that request are parsed as Google sign-in.
     */
    private val googleSignInRequestCode = 43434

    private val firebaseAuth = FirebaseAuth.getInstance()
    /**
     * Shared by the Facebook LoginButton registration and onActivityResult; the Facebook callback
     * only fires if the activity result is fed back through this manager.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /// 设置隐私文本
    private fun setupPrivacyText() {
        val spannable = Spannable.Factory.getInstance()
            .newSpannable("If you proceed, you have read and agree to accept our terms of use and privacy policy.")
        val context = textTipPrivacy.context
        // Span offsets index into the sentence above with an exclusive end: 53 to 66 runs from the
        // space before "terms" to the end of "use", and 70 to 85 ends on "policy" just before the
        // period, so any change to the wording requires recomputing both pairs.
        spannable.setSpan(
            LinkSpan(context) { openWebPage("https://policy.example/policy/Term-of-usage.htm") },
            53,
            66,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            LinkSpan(context) { openWebPage("https://policy.example/policy/Privacy-policy.htm") },
            70,
            85,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textTipPrivacy.text = spannable
        // Without LinkMovementMethod the TextView does not route touches to the spans, so neither
        // link would open.
        textTipPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }



    /**
     * Receives the result of the hidden Facebook LoginButton; a successful login hands its access
     * token on to the Firebase exchange in handleFacebookToken.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            handleFacebookToken(result.accessToken)
        }

        // A cancelled Facebook login is ignored, leaving the screen as it was with no message.
        override fun onCancel() {}

        override fun onError(error: FacebookException) {
            Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
        }
    }

    /// 打开网页
    private fun openWebPage(url: String) {
        // The page opens in WebActivity with the address passed under the "url" extra.
        activity?.let { context ->
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /// 更新确认按钮状态
    private fun updateConfirmButtonState() {
        // Only the background changes; the button stays clickable, so attemptEmailLogin still has
        // to check both fields itself.
        val email = inputEmail.text.toString()
        val password = inputPassword.text.toString()
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            buttonConfirm.setBackgroundResource(R.color.timeTextColor)
        } else {
            buttonConfirm.setBackgroundResource(R.drawable.button_game)
        }
    }

    // 初始化视图
    fun initViews() {
        // Finds and wires every view, registers the Facebook callback, builds the privacy text and
        // attaches the input watchers; when activity is null, no view is assigned.
        activity?.let { context ->
            val toolbar: Toolbar = context.findViewById(R.id.toolbar)
            context.setSupportActionBar(toolbar)
            context.supportActionBar?.let { actionBar ->
                actionBar.setDisplayShowTitleEnabled(true)
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)
                // The action bar keeps its home-as-up button but shows an empty title.
                actionBar.setTitle("")
            }
            rootView = context.findViewById(R.id.wholeView)
            titleView = context.findViewById(R.id.text_title)
            inputLayoutEmail = context.findViewById(R.id.input_layout_email)
            inputEmail = context.findViewById(R.id.input_email)
            inputLayoutPassword = context.findViewById(R.id.input_layout_password)
            inputPassword = context.findViewById(R.id.input_password)
            buttonForgetPassword = context.findViewById(R.id.button_forgot_password)
            buttonForgetPassword.setOnClickListener(this)
            buttonConfirm = context.findViewById(R.id.button_confirm)
            buttonConfirm.setOnClickListener(this)
            buttonRegister = context.findViewById(R.id.button_register)
            buttonRegister.setOnClickListener(this)
            buttonFacebook = context.findViewById(R.id.button_facebook)
            buttonFacebook.setOnClickListener(this)
            buttonTwitter = context.findViewById(R.id.button_twitter)
            buttonTwitter.setOnClickListener(this)
            buttonGoogle = context.findViewById(R.id.button_google)
            buttonGoogle.setOnClickListener(this)
            facebookButton = context.findViewById(R.id.facebookButton)
            // Asks Facebook for the profile and email permissions.
            facebookButton.setPermissions("public_profile", "email")
            facebookButton.registerCallback(callbackManager, facebookCallback)
            textTipPrivacy = context.findViewById(R.id.textPrivacyTip)
            setupPrivacyText()

            // 添加 TextWatcher 监听输入框变化
            inputEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Each keystroke in either field re-evaluates the confirm button, so its look
                // follows whichever field is currently empty.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateConfirmButtonState()
                }
                override fun afterTextChanged(s: Editable?) {}
            })

            inputPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateConfirmButtonState()
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    // 处理 Activity 结果
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is offered to the Facebook manager first; it decides itself whether the
        // result belongs to Facebook.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == googleSignInRequestCode) {
            // getSignedInAccountFromIntent yields a Task whose failure surfaces as an ApiException
            // in handleGoogleSignInResult.
            var task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    // 处理 Facebook 令牌
    private fun handleFacebookToken(token: AccessToken) {
        activity?.let { context ->
            var credential = FacebookAuthProvider.getCredential(token.token)
            // Passing the activity makes this an activity-scoped listener, which Play Services
            // removes when the activity stops.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(context) {
                if (it.isSuccessful) {
                    val user = firebaseAuth.currentUser
                    user?.let {
                        // The Firebase uid is used as the account id; a null name or email becomes
                        // the text "null" through toString.
                        loginWithSocialAccount(
                            SocialNetworkType.Facebook,
                            it.uid,
                            it.displayName.toString(),
                            it.email.toString()
                        )
                    }
                } else {
                    // A failed Firebase credential exchange only shows a toast and does not retry.
                    Toast.makeText(context, "Authentication failed.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // 实现 View 的点击事件处理
    override fun onClick(v: View?) {
        // Views are matched by reference against the fields set in initViews.
        if (v == buttonForgetPassword) {
            activity?.let {
                it.startActivity(Intent(activity, ForgetPasswordActivity::class.java))
            }
        } else if (v == buttonRegister) {
            activity?.let {
                it.startActivity(Intent(activity, RegisterActivity::class.java))
            }
            // Register replaces this screen, while forgot-password keeps it on the back stack.
            activity?.finish()
        } else if (v == buttonConfirm) {
            attemptEmailLogin()
        } else if (v == buttonFacebook) {
            // The visible Facebook icon simply clicks the hidden LoginButton, so its registered
            // callback receives the outcome.
            facebookButton.performClick()
        } else if (v == buttonTwitter) {
            startTwitterSignIn()
        } else if (v == buttonGoogle) {
            startGoogleSignIn()
        }
    }

    // 处理 Google 登录结果
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws the ApiException when sign-in failed or was cancelled; the catch
            // below turns it into a toast.
            task.getResult(ApiException::class.java)?.let {
                loginWithSocialAccount(
                    SocialNetworkType.Google,
                    it.id.toString(),
                    it.displayName.toString(),
                    it.email.toString()
                )
            }
        } catch (e: ApiException) {
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    // 尝试使用邮箱登录
    private fun attemptEmailLogin() {
        val email = inputEmail.text.toString()
        // Email is validated first, so a bad email returns before the password is checked and only
        // that field gets an error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputLayoutEmail.error = inputLayoutEmail.context.getString(R.string.email_invalid)
            return
        }
        val password = inputPassword.text.toString()
        if (TextUtils.isEmpty(password)) {
            inputLayoutPassword.error =
                inputLayoutPassword.context.getString(R.string.empty_password)
            return
        }
        activity?.let { context ->
            userModule.signIn(context, email, password, object : ResultCallback<LoginResponse> {
                override fun onSuccess(response: LoginResponse?) {
                    if (response != null) {
                        // Only a non-empty token is saved and closes the screen; AuthHelper still
                        // gets every non-null response, token or not. A null response does nothing
                        // and shows no message.
                        if (!TextUtils.isEmpty(response.token)) {
                            userSession.saveUser(context, response.token, response.userName, "")
                            context.onBackPressed()
                        }
                        AuthHelper.handleLoginResponse(context, response)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    // Any failure is reported as the generic network-error string and does not
                    // show the exception's own message.
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    // 开始 Google 登录
    private fun startGoogleSignIn() {
        activity?.let { context ->
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id)).requestEmail().build()

            var googleSignInClient = GoogleSignIn.getClient(context, gso)
            var signInIntent = googleSignInClient.signInIntent
            context.startActivityForResult(signInIntent, googleSignInRequestCode)
        }
    }

    // 使用社交账号登录
    private fun loginWithSocialAccount(
        signInType: SocialNetworkType,
        uuid: String,
        userName: String,
        email: String
    ) {
        // The toast uses the provider's rawValue, so the message names the provider before the
        // server call completes.
        activity?.let { context ->
            Toast.makeText(
                context,
                "${signInType.rawValue} authorization is successful, please wait.",
                Toast.LENGTH_SHORT
            ).show()
            // Mirrors the email flow: save and close only on a non-empty token, then hand the
            // response to AuthHelper.
            userModule.signInViaSocialNetwork(context, signInType, uuid, userName, email, object :
                ResultCallback<SignInViaSocialNetworkResponse> {
                override fun onSuccess(response: SignInViaSocialNetworkResponse?) {
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.token)) {
                            userSession.saveUser(context, response.token, response.userName, "")
                            context.onBackPressed()
                        }
                        AuthHelper.handleLoginResponse(context, response)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    // 开始 Twitter 登录：先处理尚未完成的登录结果，然后总是发起新的登录流程
    private fun startTwitterSignIn() {
        activity?.let { context ->
            val provider = OAuthProvider.newBuilder("twitter.com")
            // Firebase keeps a pending result when an earlier provider sign-in was interrupted;
            // finishing it here can call loginWithSocialAccount in addition to the new flow
            // started below.
            val pendingResultTask = firebaseAuth.pendingAuthResult
            if (pendingResultTask != null) {
                pendingResultTask.addOnSuccessListener { authResult ->
                    val user = authResult.user
                    user?.let {
                        loginWithSocialAccount(
                            SocialNetworkType.Twitter,
                            it.uid,
                            it.displayName.toString(),
                            it.email.toString()
                        )
                    }
                }.addOnFailureListener { exception -> println(exception.message) }
            }
            // Opens the Twitter sign-in in a Firebase-managed activity; success forwards the
            // Firebase uid, name and email like the Facebook path.
            firebaseAuth.startActivityForSignInWithProvider(context, provider.build())
                .addOnSuccessListener { authResult ->
                    val user = authResult.user
                    user?.let {
                        loginWithSocialAccount(
                            SocialNetworkType.Twitter,
                            it.uid,
                            it.displayName.toString(),
                            it.email.toString()
                        )
                    }
                }.addOnFailureListener { exception ->
                    Toast.makeText(context, exception.message, Toast.LENGTH_SHORT).show()
                }
        }
    }

    // 清除隐私文本中的所有 Span
    fun clearPrivacySpans() {
        // If the text is not a SpannableString, the method returns without clearing anything.
        val text = textTipPrivacy.text as? SpannableString ?: return
        // 兼容所有 Span 类型，包括自定义LinkSpan和ClickableSpan
        text.getSpans(0, text.length, Any::class.java).forEach { span ->
            text.removeSpan(span)
        }
        // Clearing the text also drops the sentence, so the links only come back if
        // setupPrivacyText runs again.
        textTipPrivacy.text = ""
    }

}
