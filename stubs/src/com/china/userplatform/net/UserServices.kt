// A stand-in for the account SDK com.china.userplatform (not the real library): the account
// service's calls. Each is a form POST to userapi/<call> with the app id, the encoded request
// bean (util.CryptoUtil) and the company id; the reply is decoded by app.userhttp.ReplyConverterFactory.
package com.china.userplatform.net

import model.AuthResponse
import model.BindThirdAccountResponse
import model.CheckThirdBindResponse
import model.DeleteAccountResponse
import model.LoginResponse
import model.LogoutResponse
import model.ModifyNicknameResponse
import model.ModifyPasswordResponse
import model.ModifyPasswordViaEmailResponse
import model.RetrievePasswordViaEmailResponse
import model.RetrievePasswordViaMobileResponse
import model.SendCodeResponse
import model.SignInViaSocialNetworkResponse
import model.SmsSignInResponse
import model.UnbindThirdResponse
import model.UserInfoResponse
import model.VerifySessionResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit interface for the account calls: each method sends a form-encoded POST to userapi/<call
 * name> with the fields appID, param and companyid, except smsSignIn, which sends no companyid,
 * and Retrofit turns the reply into the model type named in the method's Call; no call here builds
 * param or reads the reply, so callers encode the request bean and decode the result themselves.
 */
interface UserServices {

    @FormUrlEncoded
    @POST("userapi/bindThirdAccount")
    fun bindThirdAccount(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<BindThirdAccountResponse>

    @FormUrlEncoded
    @POST("userapi/checkThirdBind")
    fun checkThirdBind(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<CheckThirdBindResponse>

    @FormUrlEncoded
    @POST("userapi/deleteAccount")
    fun deleteAccount(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<DeleteAccountResponse>

    @FormUrlEncoded
    @POST("userapi/getUserInfo")
    fun getUserInfo(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<UserInfoResponse>

    @FormUrlEncoded
    @POST("userapi/logout")
    fun logout(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<LogoutResponse>

    @FormUrlEncoded
    @POST("userapi/modifyNickname")
    fun modifyNickname(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<ModifyNicknameResponse>

    @FormUrlEncoded
    @POST("userapi/modifyPassword")
    fun modifyPassword(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<ModifyPasswordResponse>

    @FormUrlEncoded
    @POST("userapi/modifyPasswordViaEmailVerifyCode")
    fun modifyPasswordViaEmailVerifyCode(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<ModifyPasswordViaEmailResponse>

    @FormUrlEncoded
    @POST("userapi/retrievePasswordViaEmail")
    fun retrievePasswordViaEmail(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<RetrievePasswordViaEmailResponse>

    @FormUrlEncoded
    @POST("userapi/retrievePasswordViaMobilePhone")
    fun retrievePasswordViaMobilePhone(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<RetrievePasswordViaMobileResponse>

    @FormUrlEncoded
    @POST("userapi/sendPINSms")
    fun sendPINSms(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<SendCodeResponse>

    @FormUrlEncoded
    @POST("userapi/signIn")
    fun signIn(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<LoginResponse>

    @FormUrlEncoded
    @POST("userapi/signInViaSocialNetwork")
    fun signInViaSocialNetwork(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<SignInViaSocialNetworkResponse>

    @FormUrlEncoded
    @POST("userapi/signUp")
    fun signUp(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<AuthResponse>

    @FormUrlEncoded
    @POST("userapi/smsSignIn")
    fun smsSignIn(@Field("appID") appId: String, @Field("param") param: String): Call<SmsSignInResponse>

    @FormUrlEncoded
    @POST("userapi/unbindThird")
    fun unbindThird(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<UnbindThirdResponse>

    @FormUrlEncoded
    @POST("userapi/verifySession")
    fun verifySession(@Field("appID") appId: String, @Field("param") param: String, @Field("companyid") companyId: String): Call<VerifySessionResponse>
}
