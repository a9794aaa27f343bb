/*
 * Client-side wrapper around the account server's user endpoints. Each public method checks its
 * arguments and reports the first failed check to ResultCallback.onError with a localized message.
 * Otherwise it fills a request bean that carries ClientInfo, turns it into JSON with toJson,
 * encrypts it with CryptoUtil and queues it asynchronously. One Retrofit UserServices proxy, built
 * in init over one OkHttpClient, carries every request except modifyUserInfo. That method posts a
 * multipart form through plain OkHttp and decrypts and parses the reply itself. Construction is
 * the only setup, and the only field the methods write is gson, which toJson replaces.
 */
package app.userhttp

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.china.userplatform.R
import com.china.userplatform.constant.PasswordEmailLanguage
import com.china.userplatform.constant.PinType
import com.china.userplatform.constant.PinWay
import com.china.userplatform.constant.SocialNetworkType
import com.china.userplatform.net.UserServices
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import com.google.gson.reflect.TypeToken

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import app.api.ResultCallback

import model.AuthResponse
import model.BindThirdAccountRequest
import model.BindThirdAccountResponse
import model.CheckThirdBindRequest
import model.CheckThirdBindResponse
import model.ClientInfo
import model.DeleteAccountRequest
import model.DeleteAccountResponse
import model.GetUserInfoRequest
import model.LoginResponse
import model.LogoutRequest
import model.LogoutResponse
import model.ModifyNicknameRequest
import model.ModifyNicknameResponse
import model.ModifyPasswordRequest
import model.ModifyPasswordResponse
import model.ModifyPasswordViaEmailRequest
import model.ModifyPasswordViaEmailResponse
import model.ModifyUserInfoRequest
import model.ModifyUserInfoResponse
import model.RetrievePasswordViaEmailRequest
import model.RetrievePasswordViaEmailResponse
import model.RetrievePasswordViaMobileRequest
import model.RetrievePasswordViaMobileResponse
import model.SendCodeResponse
import model.SendPinRequest
import model.SignInRequest
import model.SignInViaSocialNetworkRequest
import model.SignInViaSocialNetworkResponse
import model.SignUpRequest
import model.SmsSignInRequest
import model.SmsSignInResponse
import model.UnbindThirdRequest
import model.UnbindThirdResponse
import model.UserInfo
import model.UserInfoResponse
import model.VerifySessionRequest
import model.VerifySessionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import util.CryptoUtil
import util.DateTypeAdapter
import util.UnicodeUtil
import util.Validator

/**
 * One instance owns one Retrofit proxy and the OkHttpClient behind it, so callers sharing an
 * instance share its timeouts. context is used only in init to build the reply converter. Each
 * request instead takes its own Activity for strings, ClientInfo and encryption.
 */
class UserHttpManager(context: Context, appId: String) {

    /**
     * Created once in init. Every method except modifyUserInfo sends through it, passing appId and
     * the encrypted payload as arguments, and most of them also pass companyId.
     */
    private val userServices: UserServices

    /**
     * Replaced on every toJson call by a Gson that has the Date adapter, so this plain initial
     * instance is in place only until the first request is serialized.
     */
    private var gson = Gson()

    /**
     * Read once, when the manager is constructed. Setting the JVM system property account.api.url
     * beforehand points both the Retrofit base URL and the multipart upload URL at another server.
     * Changing the property later does not affect an existing instance.
     */
    private val baseUrl = System.getProperty("account.api.url", "https://passport.cloudservice.example")

    /**
     * Sent with every request. When it is empty, init only logs an error, and requests still go
     * out carrying the empty value.
     */
    val appId: String

    /**
     * Sent next to appId, as the companyId argument or as the companyid form field.
     */
    val companyId = "YOUR_COMPANY_ID"

    private var enabled: Boolean = true

    // Passes every request on unchanged
    inner class PassthroughInterceptor : okhttp3.Interceptor {
        /**
         * Returns the chain's response untouched, so this interceptor changes neither request nor
         * response. Any logic added here reaches only the Retrofit calls.
         */
        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            return chain.proceed(chain.request())
        }

    }

    /**
     * userServices is a val, so it must be assigned here before any method can run. The converter
     * needs context, which is not kept as a property.
     */
    init {

        var builder = OkHttpClient.Builder()
        // Read and connect timeouts are 5 seconds each. A slower server ends in onFailure with a
        // timeout exception, which is passed to callback.onError.
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.addInterceptor(PassthroughInterceptor())

        // ReplyConverterFactory decides how reply bytes become the typed response objects.
        // RxJava2CallAdapterFactory matters only for service methods returning Rx types, while the
        // calls made in this class are Call objects run with enqueue.
        val retrofit = Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ReplyConverterFactory.create(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()

        // retrofit.create returns a proxy whose methods map to the HTTP calls declared on
        // UserServices.
        userServices = retrofit.create(UserServices::class.java)

        this.appId = appId

        // An empty or null appId is not rejected, and construction continues.
        if (TextUtils.isEmpty(appId)) {
            Log.e("UserHttpManager", "Empty AppId")
        }
    }

    /**
     * Builds a bean from session, from, userID, phone and verifyCode. Only session is checked for
     * emptiness; phone and verifyCode are copied in as given, even when empty.
     */
    fun bindThirdAccount(
            activity: Activity,
            session: String,
            phone: String,
            verifyCode: String,
            from: SocialNetworkType,
            userID: String,
            callback: ResultCallback<BindThirdAccountResponse>
    ) {

        // Validation failures call onError synchronously on the caller's thread, before this
        // method returns, and no request is sent.
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }
        val bean = BindThirdAccountRequest()
        bean.setClientInfo(ClientInfo(activity))
        bean.setSession(session)
        bean.setFrom(from.rawValue)
        bean.setUserId(userID)
        bean.setPhone(phone)
        bean.setVerifyCode(verifyCode)
        try {
            // The server receives only the CryptoUtil ciphertext of the JSON. An exception from
            // serialization or encryption lands in the catch below instead of escaping to the
            // caller.
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            // The call is declared nullable. If the service yields null, the safe call skips
            // enqueue and the callback is never invoked.
            val bindThirdAccountBack: Call<BindThirdAccountResponse>? = userServices.bindThirdAccount(appId, postString,companyId)
            // enqueue returns at once. On Android, Retrofit delivers onFailure and onResponse on
            // the main thread by default, and no other callback executor is set on this builder.
            bindThirdAccountBack?.enqueue(object : Callback<BindThirdAccountResponse> {
                // Network errors, timeouts and reply conversion failures end up here.
                override fun onFailure(call: Call<BindThirdAccountResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<BindThirdAccountResponse>, response: Response<BindThirdAccountResponse>) {
                    // Any HTTP reply counts as success here. For a non-2xx status, Retrofit leaves
                    // body() null, so onSuccess can receive null.
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            // Catches failures raised while serializing, encrypting or creating the call, reports
            // them to the callback and prints the stack trace.
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Asks which social accounts are bound to the session's user. The set of network types queried
     * is fixed in code, not passed in.
     */
    fun checkThirdBind(
            activity: Activity,
            session: String,
            callback: ResultCallback<CheckThirdBindResponse>
    ) {

        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        var bean = CheckThirdBindRequest()
        bean.setClientInfo(ClientInfo(activity))
        bean.setSession(session)
        // The three raw values are joined with commas and no spaces: with raw values A, B and C
        // the field becomes "A,B,C". Querying another network type means appending it here.
        val types = SocialNetworkType.QQ.rawValue + "," + SocialNetworkType.Wechat.rawValue + "," + SocialNetworkType.Weibo.rawValue
        bean.setTypes(types)
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val checkThirdBindBack: Call<CheckThirdBindResponse>? = userServices.checkThirdBind(appId, postString,companyId)
            checkThirdBindBack?.enqueue(object : Callback<CheckThirdBindResponse> {
                override fun onFailure(call: Call<CheckThirdBindResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<CheckThirdBindResponse>, response: Response<CheckThirdBindResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Apart from the session check, this method adds nothing to the common build, encrypt and
     * enqueue path.
     */
    fun deleteAccount(
            activity: Activity,
            session: String,
            callback: ResultCallback<DeleteAccountResponse>
    ) {

        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        var bean = DeleteAccountRequest()
        bean.setSession(session)
        bean.setClientInfo(ClientInfo(activity))
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val deleteAccountBack: Call<DeleteAccountResponse>? = userServices.deleteAccount(appId, postString,companyId)
            deleteAccountBack?.enqueue(object : Callback<DeleteAccountResponse> {
                override fun onFailure(call: Call<DeleteAccountResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<DeleteAccountResponse>, response: Response<DeleteAccountResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Public, and used by every request method. It builds a fresh Gson with DateTypeAdapter
     * registered for java.util.Date and DateFormat.LONG as the date style, stores it in gson and
     * serializes bean with it. A null bean serializes to the text null.
     */
    fun toJson(bean: Any?): String {
        gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeAdapter()).setDateFormat(DateFormat.LONG).create()

        return gson.toJson(bean)
    }

    /**
     * Fetches the profile for session through the same pipeline as the others; the bean is filled
     * inside apply.
     */
    fun getUserInfo(activity: Activity, session: String, callback: ResultCallback<UserInfoResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        var bean = GetUserInfoRequest().apply {
            setSession(session)
            setClientInfo(ClientInfo(activity))
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val userInfoBack: Call<UserInfoResponse>? = userServices.getUserInfo(appId, postString,companyId)
            userInfoBack?.enqueue(object : Callback<UserInfoResponse> {
                override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Only contacts the server. Nothing local is cleared here, so discarding a stored session is
     * up to the code behind the callback.
     */
    fun logout(activity: Activity, session: String, callback: ResultCallback<LogoutResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }
        var bean = LogoutRequest().apply {
            setSession(session)
            setClientInfo(ClientInfo(activity))
        }
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val logoutBack: Call<LogoutResponse>? = userServices.logout(appId, postString,companyId)
            logoutBack?.enqueue(object : Callback<LogoutResponse> {
                override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<LogoutResponse>, response: Response<LogoutResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Both session and nickname must be non-empty. The session check runs first, so when both are
     * empty the caller sees only the session message.
     */
    fun modifyNickname(activity: Activity, session: String, nickname: String, callback: ResultCallback<ModifyNicknameResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        if (TextUtils.isEmpty(nickname)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_nickname)))
            return
        }

        var bean = ModifyNicknameRequest().apply {
            setSession(session)
            // These two lines go together: the nickname is escaped by UnicodeUtil.encode, and the
            // encoding field is set to unicode next to it. The parsed reply in modifyUserInfo is
            // unescaped with UnicodeUtil.decode in the same way.
            setNickname(UnicodeUtil.encode(nickname))
            setEncoding("unicode")
            setClientInfo(ClientInfo(activity))
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val modifyNicknameBack: Call<ModifyNicknameResponse>? = userServices.modifyNickname(appId, postString,companyId)
            modifyNicknameBack?.enqueue(object : Callback<ModifyNicknameResponse> {
                override fun onFailure(call: Call<ModifyNicknameResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<ModifyNicknameResponse>, response: Response<ModifyNicknameResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * oldPassword may be empty, but newPassword may not. There is no strength check here, unlike
     * in signUp.
     */
    fun modifyPassword(activity: Activity, session: String, oldPassword: String, newPassword: String, callback: ResultCallback<ModifyPasswordResponse>) {

        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }
        if (TextUtils.isEmpty(newPassword)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }

        var bean = ModifyPasswordRequest().apply {
            setClientInfo(ClientInfo(activity))
            // With an empty oldPassword, setOldPassword is skipped and the bean keeps its default
            // for that field. So a call with oldPassword "" sends no old password value of its
            // own.
            if (!TextUtils.isEmpty(oldPassword)) {
                setOldPassword(oldPassword)
            }
            setNewPassword(newPassword)
            setSession(session)
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val modifyPasswordBack: Call<ModifyPasswordResponse>? = userServices.modifyPassword(appId, postString,companyId)
            modifyPasswordBack?.enqueue(object : Callback<ModifyPasswordResponse> {
                override fun onFailure(call: Call<ModifyPasswordResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<ModifyPasswordResponse>, response: Response<ModifyPasswordResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Checks run in this order: email present, email format, code present, new password present.
     * Only the first failure is reported.
     */
    fun modifyPasswordViaEmailVerifyCode(activity: Activity, email: String, verifyCode: String, newPassword: String, callback: ResultCallback<ModifyPasswordViaEmailResponse>) {

        if (TextUtils.isEmpty(email)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        if (!Validator.isEmail(email)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_invalid_email)))
            return
        }

        // An empty code reports the invalid auth code message, not an empty value message.
        if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_invalid_auth_code)))
            return
        }

        if (TextUtils.isEmpty(newPassword)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }
        var bean = ModifyPasswordViaEmailRequest().apply {
            setEmail(email)
            setNewPassword(newPassword)
            setVerifyCode(verifyCode)
            setClientInfo(ClientInfo(activity))
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val modifyPasswordViaEmailVerifyCodeBack: Call<ModifyPasswordViaEmailResponse>? = userServices.modifyPasswordViaEmailVerifyCode(appId, postString,companyId)
            modifyPasswordViaEmailVerifyCodeBack?.enqueue(object : Callback<ModifyPasswordViaEmailResponse> {
                override fun onFailure(call: Call<ModifyPasswordViaEmailResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<ModifyPasswordViaEmailResponse>, response: Response<ModifyPasswordViaEmailResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Updates profile fields and uploads an image in one multipart request. file is required, so
     * an update without an image fails here with "No Image" before anything is sent.
     */
    fun modifyUserInfo(activity: Activity, session: String, userInfo: UserInfo, file: File?, callback: ResultCallback<ModifyUserInfoResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        if (file == null) {
            callback.onError(Throwable("No Image"))
            return
        }

        val bean = ModifyUserInfoRequest().apply {
            setSession(session)
            setUserInfo(userInfo)
            setClientInfo(ClientInfo(activity))
        }

        try {
            // The encrypted JSON travels as the param form field, not as a Retrofit argument. The
            // form also carries appID and companyid under exactly those field names.
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("headiconURL", file.name, file.asRequestBody("image/*".toMediaType()))
                    .addFormDataPart("param", postString)
                    .addFormDataPart("appID", appId)
                    .addFormDataPart("companyid", companyId)
                    .build()
            // Unlike the Retrofit calls, the endpoint path is written out here, so a change to the
            // server path has to be made here as well.
            val request = Request.Builder()
                    .url("$baseUrl/userapi/appModefyUserInfoServlet")
                    .post(requestBody)
                    .build()

            // This request runs on a newly constructed OkHttpClient rather than the builder set up in
            // init. So neither the two 5-second settings nor PassthroughInterceptor are attached
            // to it.
            val call = OkHttpClient().newCall(request)
            // OkHttp calls onResponse and onFailure on one of its worker threads, not the main
            // thread. Callers of this method must switch threads before touching views.
            call.enqueue(object : okhttp3.Callback {
                // Any HTTP status, including error statuses, lands here, and the body is decrypted
                // whatever the status.
                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    try {
                        val body = response.body
                        // string() reads the whole reply into memory, and a response body can be
                        // consumed only once.
                        val str = CryptoUtil.decrypt(body?.string(), activity)
                        // Decryption comes first, then UnicodeUtil escapes are undone, and JSON
                        // parsing comes last. Swapping these steps would hand ciphertext or
                        // escaped text to Gson.
                        val jsonString = UnicodeUtil.decode(str)
                        // The anonymous TypeToken subclass captures ModifyUserInfoResponse as the
                        // target type for Gson.
                        val type = object : TypeToken<ModifyUserInfoResponse>() {

                        }.type
                        // A plain Gson is used here, not the one toJson builds, so DateTypeAdapter
                        // does not apply when parsing this reply.
                        val result = Gson().fromJson<ModifyUserInfoResponse>(jsonString, type)
                        // Gson returns null for empty input, which is reported as "Parse Error".
                        // Malformed JSON throws instead and goes through the catch below.
                        if (result != null) {
                            callback.onSuccess(result)
                        } else {
                            callback.onError(Throwable("Parse Error"))
                        }
                    } catch (e: Exception) {
                        callback.onError(e)
                        e.printStackTrace()
                    }
                }

                // Only IOExceptions at the connection level arrive here; HTTP error statuses go to
                // onResponse.
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    callback.onError(e)
                }

            })

        } catch (e: Exception) {
            // Covers failures while encrypting or building the form, before the call is queued.
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Sends email and the raw language value. Only email's emptiness is checked, not its format,
     * unlike in modifyPasswordViaEmailVerifyCode.
     */
    fun retrievePasswordViaEmail(activity: Activity, language: PasswordEmailLanguage, email: String, callback: ResultCallback<RetrievePasswordViaEmailResponse>) {

        if (TextUtils.isEmpty(email)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        var bean = RetrievePasswordViaEmailRequest().apply {
            setEmail(email)
            setLanguage(language.rawValue)
            setClientInfo(ClientInfo(activity))
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val retrievePasswordViaEmailBack: Call<RetrievePasswordViaEmailResponse>? = userServices.retrievePasswordViaEmail(appId, postString,companyId)
            retrievePasswordViaEmailBack?.enqueue(object : Callback<RetrievePasswordViaEmailResponse> {
                override fun onFailure(call: Call<RetrievePasswordViaEmailResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<RetrievePasswordViaEmailResponse>, response: Response<RetrievePasswordViaEmailResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Sends phone, pin and new password together in one request. phone is checked only for
     * emptiness, with no Validator format check.
     */
    fun retrievePasswordViaMobilePhone(activity: Activity, phone: String, newPassword: String, pin: String, callback: ResultCallback<RetrievePasswordViaMobileResponse>) {

        if (TextUtils.isEmpty(phone)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        if (TextUtils.isEmpty(newPassword)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }
        // An empty pin reports the generic empty value message.
        if (TextUtils.isEmpty(pin)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_value)))
            return
        }

        var bean = RetrievePasswordViaMobileRequest().apply {
            setNewPassword(newPassword)
            setPin(pin)
            setPhone(phone)
            setClientInfo(ClientInfo(activity))
        }

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val retrievePasswordViaMobilePhoneBack: Call<RetrievePasswordViaMobileResponse>? = userServices.retrievePasswordViaMobilePhone(appId, postString,companyId)
            retrievePasswordViaMobilePhoneBack?.enqueue(object : Callback<RetrievePasswordViaMobileResponse> {
                override fun onFailure(call: Call<RetrievePasswordViaMobileResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<RetrievePasswordViaMobileResponse>, response: Response<RetrievePasswordViaMobileResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    fun sendPinSms(activity: Activity, phone: String, email: String, way: PinWay, pinType: PinType, language: PasswordEmailLanguage, callback: ResultCallback<SendCodeResponse>) {
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }
        val bean = SendPinRequest()
        bean.setClientInfo(ClientInfo(activity))
        bean.setPinType(pinType.raw)
        bean.setEmail(email)
        bean.setWay(way.raw)
        bean.setLanguage(language.rawValue)
        bean.setPhone(phone)
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val back: Call<SendCodeResponse>? = userServices.sendPINSms(appId, postString,companyId)
            back?.enqueue(object : Callback<SendCodeResponse> {
                override fun onFailure(call: Call<SendCodeResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<SendCodeResponse>, response: Response<SendCodeResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    fun signIn(activity: Activity, username: String, password: String, callback: ResultCallback<LoginResponse>) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_password)))
            return
        }
        var bean = SignInRequest()
        // Phone is tested first, so a username that matches both validators is sent as a phone.
        // One that matches neither fails with the invalid phone message, even if it was meant as
        // an email.
        if (Validator.isPhone(username)) bean.setPhone(username)
        else if (Validator.isEmail(username)) bean.setEmail(username)
        else {
            callback.onError(Throwable(activity.getString(R.string.prompt_invalid_phone_number)))
            return
        }
        bean.setPassword(password)
        bean.setClientInfo(ClientInfo(activity))

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val signInBack: Call<LoginResponse>? = userServices.signIn(appId, postString,companyId)
            signInBack?.enqueue(object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * uuid, nickname and avatar must all be non-empty, checked in that order. The nickname is sent
     * as is, without the UnicodeUtil escaping used in modifyNickname.
     */
    fun signInViaSocialNetwork(activity: Activity, from: SocialNetworkType, uuid: String, nickname: String, avatar: String, callback: ResultCallback<SignInViaSocialNetworkResponse>) {
        if (TextUtils.isEmpty(uuid)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_uid)))
            return
        }
        if (TextUtils.isEmpty(nickname)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_nickname)))
            return
        }
        if (TextUtils.isEmpty(avatar)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_avatar)))
            return
        }
        val bean = SignInViaSocialNetworkRequest()
        bean.setFrom(from.rawValue)
        bean.setUuid(uuid)
        bean.setNickname(nickname)
        bean.setAvatar(avatar)
        bean.setClientInfo(ClientInfo(activity))

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val signInViaSocialNetworkBack: Call<SignInViaSocialNetworkResponse>? = userServices.signInViaSocialNetwork(appId, postString,companyId)
            signInViaSocialNetworkBack?.enqueue(object : Callback<SignInViaSocialNetworkResponse> {
                override fun onFailure(call: Call<SignInViaSocialNetworkResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<SignInViaSocialNetworkResponse>, response: Response<SignInViaSocialNetworkResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Checks username, then password, then password strength, and only after that the kind of
     * username. So a weak password is reported even when the username is not a valid phone or
     * email.
     */
    fun signUp(activity: Activity, username: String, password: String, pin: String, callback: ResultCallback<AuthResponse>) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_username)))
            return
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_password)))
            return
        }
        if (!Validator.isStrongPassword(password)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_password_too_weak)))
            return
        }
        val bean = SignUpRequest()

        when {
            Validator.isPhone(username) -> {
                bean.setPhone(username)
                // The pin is required only on the phone branch. On the email branch the pin
                // argument is not read.
                if (TextUtils.isEmpty(pin)) {
                    callback.onError(Throwable(activity.getString(R.string.please_input_authcode)))
                    return
                }
                bean.setPin(pin)
                bean.setUserType("")
            }
            Validator.isEmail(username) -> {
                bean.setEmail(username)
                //邮箱注册区分用户类型：自有邮箱域名填1，其他邮箱填2
                if (username.contains("mail.mailservice.example")) {
                    bean.setUserType("1")
                } else {
                    bean.setUserType("2")
                }
            }
            else -> {
                callback.onError(Throwable(activity.getString(R.string.prompt_invalid_phone_number)))
                return
            }
        }
        bean.setPassword(password)
        bean.setClientInfo(ClientInfo(activity))

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val back: Call<AuthResponse>? = userServices.signUp(appId, postString,companyId)
            back?.enqueue(object : Callback<AuthResponse> {
                override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * Checks phoneNum and verifyCode only for emptiness; phoneNum is not passed through Validator,
     * unlike the username in signIn.
     */
    fun smsSignIn(activity: Activity, phoneNum: String, verifyCode: String, callback: ResultCallback<SmsSignInResponse>) {
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }
        if (TextUtils.isEmpty(verifyCode)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_value)))
            return
        }
        val bean = SmsSignInRequest()
        bean.setPhone(phoneNum)
        bean.setVerifyCode(verifyCode)
        bean.setClientInfo(ClientInfo(activity))

        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val smsSignInBack: Call<SmsSignInResponse>? = userServices.smsSignIn(appId, postString)
            smsSignInBack?.enqueue(object : Callback<SmsSignInResponse> {
                override fun onFailure(call: Call<SmsSignInResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<SmsSignInResponse>, response: Response<SmsSignInResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only session is checked. The bean carries session, ClientInfo and the raw value of from.
     */
    fun unbindThird(activity: Activity, session: String, phone: String, from: SocialNetworkType, callback: ResultCallback<UnbindThirdResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }
        val bean = UnbindThirdRequest()
        bean.setSession(session)
        bean.setClientInfo(ClientInfo(activity))
        bean.setFrom(from.rawValue)
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val unbindThirdBack: Call<UnbindThirdResponse>? = userServices.unbindThird(appId, postString,companyId)
            unbindThirdBack?.enqueue(object : Callback<UnbindThirdResponse> {
                override fun onFailure(call: Call<UnbindThirdResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<UnbindThirdResponse>, response: Response<UnbindThirdResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    /**
     * An empty session fails locally without a request. Otherwise the server's reply reaches
     * onSuccess like every other Retrofit call.
     */
    fun verifySession(activity: Activity, session: String, callback: ResultCallback<VerifySessionResponse>) {
        if (TextUtils.isEmpty(session)) {
            callback.onError(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val bean = VerifySessionRequest()
        bean.setSession(session)
        bean.setClientInfo(ClientInfo(activity))
        try {
            val postString = CryptoUtil.encrypt(toJson(bean), activity)
            val verifySessionBack: Call<VerifySessionResponse>? = userServices.verifySession(appId, postString,companyId)
            verifySessionBack?.enqueue(object : Callback<VerifySessionResponse> {
                override fun onFailure(call: Call<VerifySessionResponse>, t: Throwable) {
                    callback.onError(t)
                }

                override fun onResponse(call: Call<VerifySessionResponse>, response: Response<VerifySessionResponse>) {
                    callback.onSuccess(response.body())
                }

            })
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
