/*
 * Drives a password reset by email: the user enters an email, asks for a verification code, then
 * submits the code with a new password typed twice. initViews binds the activity's views, makes
 * this object the click listener of both buttons and adds text watchers that recolor the buttons
 * as the fields change. onClick validates the input and calls sendPinSms or
 * modifyPasswordViaEmailVerifyCode on the UserHttpManager. Their callbacks put errors on the input
 * layouts, start a CodeCountDown that detaches the send listener, or leave the screen through
 * onBackPressed. initViews must run before anything else, because every view field is lateinit.
 */
package app.login

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import cn.pelsarix.swahilifm.R

import com.china.userplatform.constant.PasswordEmailLanguage
import com.china.userplatform.constant.PinType
import com.china.userplatform.constant.PinWay
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.model.UserSession
import app.userhttp.UserHttpManager
import auth.AuthHelper
import model.ModifyPasswordViaEmailResponse
import model.SendCodeResponse
import app.api.ResultCallback

/**
 * When activity is null, initViews and onClick do nothing, and the countdown tick sets the send
 * label to null.
 */
class PasswordRecovery (
    private val activity: AppCompatActivity?,
    private val userSession: UserSession,
    private val userModule  : UserHttpManager,

): View.OnClickListener {

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var textTitle: TextView
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputCode: TextInputEditText
    private lateinit var codeLayout: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var inputPasswordAgain: TextInputEditText
    private lateinit var inputLayoutPasswordAgain: TextInputLayout
    lateinit var buttonSend: AppCompatButton
    private lateinit var buttonConfirm: AppCompatButton


    /**
     * Set from the email field at the start of each click, before validation, so it can hold an
     * empty string.
     */
    var email: String = ""


    /**
     * Call once before any click or text change. With a null activity it returns without binding
     * anything, and any later access to a lateinit view then throws.
     */
    fun initViews() {
        activity?.let { activity ->

            activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
            val actionBar = activity.supportActionBar
            // Shows the up arrow and an empty title, so the action bar shows no text.
            actionBar?.apply {
                setDisplayShowTitleEnabled(true)
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                setTitle("")
            }


            rootLayout = activity.findViewById(R.id.whole_view)
            textTitle = activity.findViewById(R.id.text_title)
            inputLayoutEmail = activity.findViewById(R.id.input_layout_email)
            inputEmail = activity.findViewById(R.id.input_email)
            passwordLayout= activity.findViewById(R.id.input_layout_password)
            inputPassword= activity.findViewById(R.id.input_password)
            inputLayoutPasswordAgain= activity.findViewById(R.id.input_layout_password_again)
            inputPasswordAgain= activity.findViewById(R.id.input_new_password_again)
            inputCode = activity.findViewById(R.id.input_code)
            codeLayout = activity.findViewById(R.id.input_layout_code)
            buttonSend = activity.findViewById(R.id.button_send)
            // Both buttons share this listener, and onClick tells them apart by reference.
            buttonSend.setOnClickListener(this)
            buttonConfirm = activity.findViewById(R.id.button_confirm)
            buttonConfirm.setOnClickListener(this)



            // 监听输入框变化
            inputEmail.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Any edit to any of the four watched fields reruns updateButtonStates, so the
                // button backgrounds follow the current text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateButtonStates()
                } } )


            inputPassword.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateButtonStates()
                } } )

            inputCode.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateButtonStates()
                } } )

            inputPasswordAgain.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    updateButtonStates()
                } } )
        }
    }

    /**
     * Only swaps backgrounds and never enables or disables the buttons, so onClick still gets taps
     * on an incomplete form and does its own checks. Send gets the button_game background once the
     * email is non-empty. Confirm gets it only when all four fields are non-empty: for example,
     * email and code filled with the password empty keeps timeTextColor.
     */
    private fun updateButtonStates() {

        // The local email shadows the property and leaves it unchanged.
        val email = inputEmail.text.toString()
        val password = inputPassword.text.toString()
        val code = inputCode.text.toString()
        val passwordAgain = inputPasswordAgain.text.toString()

        // 控制发送按钮
        if(TextUtils.isEmpty(email)){
            buttonSend.setBackgroundResource(R.color.timeTextColor)
        }else{
            buttonSend.setBackgroundResource(R.drawable.button_game)
        }

        if(TextUtils.isEmpty(email)||TextUtils.isEmpty(password)
            ||TextUtils.isEmpty(code)||TextUtils.isEmpty(passwordAgain)){
            buttonConfirm.setBackgroundResource(R.color.timeTextColor)
        }else{
            buttonConfirm.setBackgroundResource(R.drawable.button_game)
        }



    }

    override fun onClick(v: View?) {

        // Compares against the bound buttons by identity, and any other view is ignored.
        if(v == buttonConfirm){

            // let is inline, so each return below leaves onClick at the first failed check. The
            // checks run in order: email, code, password, then match, and each error goes on its
            // own layout.
            activity?.let { act->

                email=inputEmail.text.toString()
                if (TextUtils.isEmpty(email)) {
                    inputLayoutEmail.error = act.getString(R.string.empty_field)
                    return
                }

                val code=inputCode.text.toString()
                if (TextUtils.isEmpty(code)) {
                    codeLayout.error = act.getString(R.string.empty_field)
                    return
                }

                val password=inputPassword.text.toString()
                val confirmPassword=inputPasswordAgain.text.toString()
                if (TextUtils.isEmpty(password)) {
                    passwordLayout.error = act.getString(R.string.empty_field)
                    return
                }

                // Runs only after the password is known to be non-empty, so an empty confirmation
                // against a filled password fails here with password_not_match.
                if (password != confirmPassword) {
                    inputLayoutPasswordAgain.error = act.getString(R.string.password_not_match)
                    return
                }
                if (TextUtils.isEmpty(email)){
                    return
                }
                // ResetCallback gets this PasswordRecovery so its failure path can reach the
                // private inputLayoutPasswordAgain.
                userModule.modifyPasswordViaEmailVerifyCode(
                    activity,
                    email,
                    code,
                    password,
                    ResetCallback(activity, this)
                )

            }

        }else if(v == buttonSend){
            activity?.let { act->

                email=inputEmail.text.toString()
                if (TextUtils.isEmpty(email)) {
                    inputLayoutEmail.error = act.getString(R.string.empty_field)
                    return
                }


                // Requests a retrieve-password code by email, with English chosen as the mail
                // language.
                userModule.sendPinSms(
                    activity,
                    "",
                    email,
                    PinWay.Email,
                    PinType.RetrievePassword,
                    PasswordEmailLanguage.English,
                    object : ResultCallback<SendCodeResponse> {
                        override fun onSuccess(data: SendCodeResponse?) {
                            data?.let {
                                // Only a response code of "0" changes the title, greys out send
                                // and starts the countdown. AuthHelper.handleResult below runs for
                                // every non-null response, whatever its code.
                                if (it.code == "0") {
                                    textTitle.text = act.getString(R.string.enter_verify_code)
                                    buttonSend.setBackgroundResource(R.color.timeTextColor)
                                    // 120000 ms in 1000 ms steps gives a 120-second countdown with
                                    // one tick per second.
                                    CodeCountDown(120000, 1000).start()
                                }
                                AuthHelper.handleResult(act,it)
                            }
                        }

                        // e?.message.toString() shows the text "null" when the throwable or its
                        // message is null.
                        override fun onFailure(e: Throwable?) {
                            inputLayoutEmail.error = e?.message.toString() }}
                )

            }

        }


    }

    /**
     * Nested rather than inner, so it reaches the screen only through the recovery reference it is
     * given.
     */
    private class ResetCallback(
        private val activity: ComponentActivity,
        private val recovery: PasswordRecovery

    ) : ResultCallback<ModifyPasswordViaEmailResponse> {
        override fun onSuccess(data: ModifyPasswordViaEmailResponse?) {
            data?.let {


                // A code of "0" navigates back and ends the flow, and handleResult still runs
                // afterwards on the same response.
                if (data.code == "0") {

                    activity.onBackPressed()
                }
                AuthHelper.handleResult(activity,data)
            }
        }

        /**
         * A failed request shows its message under the confirm-password field, not the email
         * field.
         */
        override fun onFailure(e: Throwable?) {
            recovery.inputLayoutPasswordAgain.error = e?.message.toString()

        }
    }


    /**
     * Inner so the ticks can reach buttonSend, activity and the outer listener.
     */
    inner class CodeCountDown internal constructor(
        millisInFuture: Long, countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 119500 ms remaining shows 119.
            buttonSend.text = activity?.getString(R.string.label_remain_second, millisUntilFinished / 1000)
            // Clearing the listener on every tick means taps on send do nothing while the
            // countdown runs.
            buttonSend.setOnClickListener(null)
        }

        override fun onFinish() {
            // Reattaches the outer listener, restores the send label and restores the active
            // background, so another code can be requested.
            buttonSend.setOnClickListener(this@PasswordRecovery)
            buttonSend.setText(R.string.send)
            buttonSend.setBackgroundResource(R.drawable.button_game)
        }

    }
}
