/*
 * Wraps a Retrofit service for the radio and news backend: each public method builds a JSON
 * request body and hands the resulting call to a callback. Most methods follow one pattern: a
 * small `data` map of endpoint parameters, and an envelope that adds `session`, `os`, `date` from
 * the user session, the device `systemVersion` and `version`, and a `sign` that SignUtil computes
 * from this client's own `date` field and that same data map. The `date` field starts as the
 * device's local day and is replaced when syncServiceTime gets a server time, so requests sent
 * before that reply are signed with the local value. attachSession must run before any request
 * method, because each one reads the lateinit userSession. Replies reach the caller's
 * ResultCallback through ForwardingCallback, except in syncServiceTime and uploadHistory, which
 * use their own callbacks.
 */
package app.api

import app.api.request.HistoryItems
import app.api.request.HistoryRequest
import app.api.response.BaseResponse
import app.api.response.CheckInResponse
import app.api.response.FavoriteResponse
import app.api.response.FavoritesNumberResponse
import app.api.response.NewsCountResponse
import app.api.response.GetColumnProgramResponse
import app.api.response.GetCommentResponse
import app.api.response.GetDetailResponse
import app.api.response.GetFavoriteResponse
import app.api.response.GetHistoryResponse
import app.api.response.GetLiveChannelResponse
import app.api.response.GetNotificationResponse
import app.api.response.MissionListResponse
import app.api.response.GetProgramResponse
import app.api.response.GetScheduleResponse
import app.api.response.GetSearchResponse
import app.api.response.ServiceTimeResponse
import app.api.response.GetThemeResponse
import app.api.response.PointRecordListResponse
import app.api.response.SplashResponse
import app.api.response.GetVideoResponse
import app.api.response.ItemResponse
import app.api.response.PointResponse
import app.api.response.SubmitMissionResponse
import app.model.TimeInfo
import app.model.UserSession
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.network.ApiService
import cn.pelsarix.swahilifm.network.response.GetGameListResponse
import cn.pelsarix.swahilifm.network.response.GetNavigateContentResponse
import cn.pelsarix.swahilifm.network.response.GetNavigateResponse
import cn.pelsarix.swahilifm.network.response.GetNewsResponse
import cn.pelsarix.swahilifm.util.DeviceInfo
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

// RadioApiClient: Retrofit client for all radio/news APIs with signing and callbacks.
class RadioApiClient {
    // API client: builds signed requests and wraps Retrofit calls behind callbacks.
    private val api: ApiService
    /**
     * Serializes outgoing request maps only; GsonConverterFactory.create() builds its own separate
     * Gson instance, which Retrofit uses to decode responses.
     */
    private val gson: Gson = Gson()

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block runs
     * before the `date` initializer further down; nothing in this block reads `date`.
     */
    init {
        // Build OkHttp client with a pass-through interceptor, retries and timeouts.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(PassThroughInterceptor())
            .retryOnConnectionFailure(true)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .build()

        // Create Retrofit with base URL, converter and call adapter factories.
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(System.getProperty("radio.api.url", BASE_URL))
            .build()
        // Retrofit turns the ApiService interface into a proxy; each endpoint method used below
        // returns a Call that is sent only once enqueue is called on it.
        api = retrofit.create(ApiService::class.java)
    }

    /**
     * This is the only request that sends neither "sign" nor "session". It can therefore run
     * before a signing date from the server is known. It still needs userSession attached.
     */
    fun syncServiceTime() {
        // Ask server for current time/date for signing.
        val data = hashMapOf<String, Any>("format" to "yyyyMMdd")
        // The envelope `date` comes from userSession.date, not from the `date` field that this
        // call refreshes, so the server reply changes only the signing key used by later requests.
        val json = hashMapOf<String, Any>(
            "data" to data,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName
        )
        // Gson writes a HashMap in the map's iteration order, which HashMap does not tie to the
        // order in which the keys were listed above.
        val jsonData = gson.toJson(json)
        // OkHttp encodes the string body in the charset named here, UTF-8; every request method
        // below rebuilds this same content type.
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        // The nullable type lets the safe call below skip enqueueing when the service method
        // returns null.
        val call: Call<ServiceTimeResponse>? = api.getServiceTime(requestBody)
        // enqueue returns at once and the reply is handled later on Retrofit's callback executor,
        // so `date` has not been updated yet when this method returns.
        call?.enqueue(object : Callback<ServiceTimeResponse> {
            override fun onResponse(
                call: Call<ServiceTimeResponse?>,
                response: Response<ServiceTimeResponse?>
            ) {
                // Retrofit leaves body() null for a non-2xx response; in that case `date` keeps
                // whatever value it had before.
                var successResponse = response.body()
                if (successResponse != null) {
                    // A body without `data`, or with data but no time, also leaves `date`
                    // unchanged.
                    val timeInfo: TimeInfo? = successResponse.data
                    if (timeInfo != null) {
                        // From here on, every signed request uses the server-supplied time string
                        // as its signing key instead of the device date formatted at construction.
                        date = timeInfo.time
                    }
                }
            }

            // Network and parse failures are dropped, leaving `date` at the local-day default or
            // at the last server value; this method does not retry, so a caller that needs the
            // server date must call it again.
            override fun onFailure(call: Call<ServiceTimeResponse?>, t: Throwable) {
            }
        })
    }

    // Date string used as the signing key; replaced by the server time once known.
    var date: String = SimpleDateFormat(
        "yyyyMMdd",
        Locale.CHINA
    ).format(Date())


    /**
     * Sends the screen width and height in the signed data map; the envelope has no `session`, so
     * login state is not sent with this request.
     */
    fun fetchSplash(width: Int, height: Int, callback: ResultCallback<SplashResponse>) {
        val data = hashMapOf<String, Any>(
            "width" to width,
            "height" to height
        )
        // SignUtil receives only the `date` field and the data map, so envelope fields such as os,
        // version or session are not among the signature inputs.
        val json = hashMapOf<String, Any?>(
            "data" to data,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        // ForwardingCallback wraps the caller's callback; the request goes out asynchronously and
        // this method returns immediately.
        api.getSplashData(requestBody)?.enqueue(ForwardingCallback(callback))
    }


    /**
     * Requests one page of news for a tag; tagId and page stay Int, so Gson writes them as JSON
     * numbers.
     */
    fun fetchTagNews(tagId:Int, page: Int, callback: ResultCallback<GetSearchResponse>) {
        val data = hashMapOf(
            "tagId" to tagId,
            "page" to page
        )
        // Standard envelope used by most methods below: session from userSession, os fixed to 0,
        // the device version strings, and the sign over `data`.
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getTagNews(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Sends only the envelope, with no data map, session or sign, and reads nothing from the
     * `date` field, so its result does not depend on whether syncServiceTime has finished; it
     * still needs attachSession first.
     */
    fun fetchTheme(callback: ResultCallback<GetThemeResponse>) {
        val json = hashMapOf(
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        // Called with a plain dot, unlike several others, which in Kotlin means this ApiService
        // method returns a non-null Call.
        api.getTheme(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * Posts a comment on item `id`; the reply arrives as a BaseResponse through the callback.
     */
    fun postComment(id: Int, title:String, content: String, callback: ResultCallback<BaseResponse>) {
        // Login is checked locally first; when the user is logged out, onError runs synchronously
        // on the caller's thread and no request is built or sent.
        if (!userSession.isLoggedIn){
            callback.onError(Throwable("require login"))
            return
        }
        // id is converted to a string while title and content pass through unchanged, so the
        // server receives "id" as a JSON string.
        val data = hashMapOf(
            "id" to id.toString(),
            "title" to title,
            "content" to content,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.postComment(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Queries the user's points; the only signed parameter is today's date.
     */
    fun queryPoints( callback: ResultCallback<PointResponse>) {
        // The data `date` is the device's current day formatted with an English locale,
        // independent of both userSession.date and the signing `date` field; near midnight it can
        // differ from a server-time `date`.
        val data = hashMapOf(
            "date" to SimpleDateFormat(
                "yyyyMMdd",
                Locale.ENGLISH
            ).format(Date())
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)

        api.queryPoint(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * The `mediaType` parameter is an Int that travels in the payload. It shadows the usual local
     * name, which is why the OkHttp media type below is called jsonMediaType.
     */
    fun reportPlayTime(id: Int, mediaType: Int, time: Int , callback: ResultCallback<BaseResponse>) {
        // All three values stay Int and go out as JSON numbers inside `data`.
        val data = hashMapOf(
            "id" to id,
            "mediaType" to mediaType,
            "time" to time,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val jsonMediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(jsonMediaType)

        // The reply is a plain BaseResponse passed to the caller unchanged through
        // ForwardingCallback.
        api.playTimeCountReport(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * Paged keyword search; keyword and page are signed together, so a change to either changes
     * the signature inputs.
     */
    fun search(keyword: String,page: Int, callback: ResultCallback<GetSearchResponse>){
        val data = hashMapOf(
            "keyword" to keyword,
            "page" to page
        )
        // Named body rather than json, but built the same way as the other envelopes.
        val body = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(body)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.search(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Reports activity for game `id`, whether or not the user is logged in.
     */
    fun reportGameActive(id: Int, callback: ResultCallback<BaseResponse>){
        // The timestamp includes hours, minutes and seconds, unlike the day-only dates elsewhere;
        // `type` is 1 when the session reports a login and 2 otherwise, so an anonymous user still
        // produces a report.
        val data = hashMapOf(
            "date" to SimpleDateFormat(
                "yyyyMMddHHmmss",
                Locale.ENGLISH
            ).format(Date()),
            "type" to if(userSession.isLoggedIn) {1} else {2},
            "id" to id
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.statisticsGameActive(requestBody).enqueue(ForwardingCallback(callback))
    }

    /**
     * Errors are ignored: NoOpCallback discards both success and failure. The body is built by
     * HistoryRequest from userSession rather than through the shared data/sign map here.
     */
    fun uploadHistory(items: List<ContentItem>) {
        // setItems runs inside apply, so the wrapper already holds the list when it is attached to
        // the request on the next line.
        val historyItems = HistoryItems().apply {
            setItems(items)
        }
        // HistoryRequest takes userSession in its constructor, so attachSession must have run;
        // which session fields it copies is decided by that class.
        val req = HistoryRequest(userSession).apply { setHistory(historyItems) }

        // The whole request object is serialized through Gson reflection, so its field names
        // decide the JSON keys.
        val json = gson.toJson(req)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = json.toRequestBody(mediaType)
        // Fire-and-forget: the method returns Unit and gives the caller neither a Call nor a
        // callback.
        api.uploadHistory(requestBody)?.enqueue(NoOpCallback())
    }

    /**
     * Buys an item for `integral`; the reply is typed GetVideoResponse.
     */
    fun buyItem(type: Int, itemId: Int, integral:Int, callback: ResultCallback<GetVideoResponse>) {
        // Every data value is converted to a string, so the numeric fields go out as JSON strings;
        // the timestamp is taken to the second at the moment the request is built.
        val data = hashMapOf(
            "date" to SimpleDateFormat(
                "yyyyMMddHHmmss",
                Locale.ENGLISH
            ).format(Date()),
            "itemId" to itemId.toString(),
            "type" to type.toString(),
            "integral" to integral.toString()
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.buySomething(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * Checks whether item `id` of `type` has been bought; the result is an ItemResponse.
     */
    fun checkBuyStatus(type: Int, id: Int , callback: ResultCallback<ItemResponse>) {
        // id and type are sent as strings here, whereas getDetail and collectionAction send their
        // ids as numbers.
        val data = hashMapOf(
            "id" to id.toString(),
            "type" to type.toString()
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.checkBuyStatus(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * The envelope carries the session but no data map and no sign, so the session is the only
     * user-specific field sent.
     */
    fun checkFavoriteNumber( callback: ResultCallback<FavoritesNumberResponse>) {
        val json = hashMapOf(
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.checkFavoriteNumber(requestBody)?.enqueue(ForwardingCallback(callback))

    }


    /**
     * Check-in for the current signing day; it needs no parameters from the caller.
     */
    fun checkIn(callback: ResultCallback<BaseResponse>) {
        // The data `date` is this client's `date` field, the same value given to SignUtil, so both
        // carry the server time after syncServiceTime and the local day before it.
        val data = hashMapOf("date" to date
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.checkIn(requestBody).enqueue(ForwardingCallback(callback))
    }


    /**
     * Sends a like-style operation on news `id`; the reply is a BaseResponse.
     */
    fun likeNews(id: Int, type: Int, opType: Int , callback: ResultCallback<BaseResponse>){
        // id, type and opType pass through unchanged as JSON numbers, with no check on their
        // values.
        val data = hashMapOf(
            "id" to id,
            "type" to type,
            "opType" to opType,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.likeNews(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Up-votes comment `commentId` on news `newsId`.
     */
    fun dingComment(newsId: Int, commentId: Int, callback: ResultCallback<BaseResponse>) {
        // Same login guard as postComment: onError with a "require login" Throwable is called
        // synchronously, and no network call is made.
        if (!userSession.isLoggedIn){
            callback.onError(Throwable("require login"))
            return
        }
        // Both ids stay Int and go out as JSON numbers.
        val data = hashMapOf(
            "newsId" to newsId,
            "commentId" to commentId,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.dingComment(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Submits progress and status for mission `taskId`; the reply is a SubmitMissionResponse.
     */
    fun doMission(taskId: Int, progress: Int, status: Int, callback: ResultCallback<SubmitMissionResponse>) {
        // Day-only device date plus the task fields, all converted to strings; progress and status
        // are forwarded without any range check.
        val data = hashMapOf(
            "date" to SimpleDateFormat(
                "yyyyMMdd",
                Locale.ENGLISH
            ).format(Date()),
            "taskId" to taskId.toString(),
            "progress" to progress.toString(),
            "status" to status.toString(),
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.doMission(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * Toggles or records a favorite for item `id` of `type`; the reply is a FavoriteResponse.
     */
    fun collectionAction(type: Int,id: Int, callback: ResultCallback<FavoriteResponse>) {
        val data = hashMapOf(
            "id" to id,
            "type" to type,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date,data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.collectionAction(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Fetches the whole history list; it takes no paging parameter.
     */
    fun getAllHistory( callback: ResultCallback<GetHistoryResponse>) {
        // The empty map is still serialized, so the body carries `"data":{}`.
        val data = hashMapOf<String,Any>(
        )
        // No sign is added, so this empty data map is never passed to SignUtil.
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getAllHistory(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * Asks for the check-in status of a caller-chosen day.
     */
    fun getCheckInStatus(date: String, callback: ResultCallback<CheckInResponse>) {
        // The parameter `date` shadows the field, so this value is whatever day the caller passes.
        val data = hashMapOf(
            "date" to date,
        )
        // The sign uses `this.date`, the field; plain `date` in this method would refer to the
        // parameter instead, so the qualifier keeps the signing key the same as in every other
        // method.
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(this.date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getCheckIn(requestBody).enqueue(ForwardingCallback(callback))
    }

    /**
     * Lists favorites page by page, optionally filtered by type.
     */
    fun getCollectionData(type: Int?, page: Int, callback: ResultCallback<GetFavoriteResponse>) {
        // Declared as a map of Any so that an Int `type` can be added after construction.
        val data = hashMapOf<String,Any>(
            "page" to page,
        )
        // When type is null the key is left out entirely, so both the JSON and the signed map lack
        // it; for example, page 2 with a null type sends `"data":{"page":2}`.
        if (type !=null){
            data["type"] = type
        }
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getCollectionData(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * One page of programs for column `id`; id and page are signed as numbers.
     */
    fun getColumnProgram(id:Int, page:Int, callback: ResultCallback<GetColumnProgramResponse>){
        val data = hashMapOf<String,Any>(
            "id" to id,
            "page" to page
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getColumnProgram(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Fetches comments for item `id`; the caller cannot choose the page.
     */
    fun getComments(id: Int, callback: ResultCallback<GetCommentResponse>) {
        // type and page are fixed to "1" as strings, so this method requests only the first page;
        // id is converted to a string as well.
        val data = hashMapOf(
            "id" to id.toString(),
            "type" to "1",
            "page" to "1",
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getComment(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Fetches detail for item `id`, which goes out as a JSON number.
     */
    fun getDetail(id: Int, callback: ResultCallback<GetDetailResponse>) {
        // The nullable value type has no effect here, since id is a non-null Int.
        val data = hashMapOf<String,Any?>(
            "id" to id
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getDetail(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * One page of the game list; the data map holds only the page number.
     */
    fun getGameList(page: Int, callback: ResultCallback<GetGameListResponse>) {
        val data = hashMapOf<String,Any>(
            "page" to page,
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getGameList(requestBody).enqueue(ForwardingCallback(callback))
    }

    /**
     * One page of lane content selected by id and type; all three parameters are signed as
     * numbers.
     */
    fun getLaneDetail(id: Int, type:Int, page:Int, callback: ResultCallback<GetProgramResponse>) {
        val data = hashMapOf<String,Any>(
            "id" to id,
            "type" to type,
            "page" to page
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getLaneDetail(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Gets the like count for news `newsId` of the given type.
     */
    fun getLikeNewsNumber(newsId: Int, type: Int, callback: ResultCallback<NewsCountResponse>) {
        val data = hashMapOf<String,Any?>(
            "newsId" to newsId,
            "type" to type
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getLikeNewsNumber(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * Lists live channels of one type; the reply is a GetLiveChannelResponse.
     */
    fun getLiveChannel(type: Int, callback: ResultCallback<GetLiveChannelResponse>) {
        val data = hashMapOf<String,Any?>(
            "type" to type
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getLiveChannel(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * Fetches today's mission list; the day comes from the device clock at the moment of the call.
     */
    fun getMissions( callback: ResultCallback<MissionListResponse>){
        val data = hashMapOf(
            "date" to SimpleDateFormat(
                "yyyyMMdd",
                Locale.ENGLISH
            ).format(Date())
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getMission(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * One page of point records filtered by type.
     */
    fun getMyPointRecords( type: Int, page: Int, callback: ResultCallback<PointRecordListResponse>){
        // page and type are converted to strings and sit beside the device day, so the signed map
        // has three string values.
        val data = hashMapOf(
            "page" to page.toString(),
            "type" to type.toString(),
            "date" to SimpleDateFormat(
                "yyyyMMdd",
                Locale.ENGLISH
            ).format(Date())
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getMyPointRecord(requestBody).enqueue(ForwardingCallback(callback))

    }

    /**
     * Fetches the content for navigation node `id`.
     */
    fun getNavigateContent(id: Int, callback: ResultCallback<GetNavigateContentResponse>){
        val data = hashMapOf<String,Any?>(
            "id" to id
        )
        // `session` is a fixed literal here rather than userSession.session, so the user's session
        // is not sent even when one exists; date and sign still come from the session and the
        // field.
        val json = hashMapOf(
            "data" to data,
            "session" to "",
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getNavigateContent(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * Fetches navigation entries for a level and parent id, both signed as numbers.
     */
    fun getNavigate(level: Int, id: Int, callback: ResultCallback<GetNavigateResponse>) {
        val data = hashMapOf<String,Any>(
            "level" to level,
            "id" to id
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getNavigate(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * One page of news for category `id`; id and page stay Int.
     */
    fun getNews(id:Int, page: Int, callback: ResultCallback<GetNewsResponse>) {
        val data = hashMapOf(
            "id" to id,
            "page" to page
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getNews(requestBody)?.enqueue(ForwardingCallback(callback))
    }

    /**
     * One page of the user's notifications, sent with the session.
     */
    fun getNotifications(page: Int, callback: ResultCallback<GetNotificationResponse>) {
        val data = hashMapOf<String,Any>(
            "page" to page
        )
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getNotificationData(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * Fetches the schedule of channel `id` for a caller-chosen day.
     */
    fun getSchedule(id: Int, date: String, callback: ResultCallback<GetScheduleResponse>) {
        // `date` here is the parameter, not the field, so the requested day goes into the data
        // map.
        val data = hashMapOf<String,Any>(
            "id" to id,
            "date" to date
        )
        // The sign line uses `this.date`, so the signing key stays the client field while the data
        // carries the caller's day.
        val json = hashMapOf(
            "data" to data,
            "session" to userSession.session,
            "os" to 0,
            "date" to userSession.date,
            "systemVersion" to DeviceInfo.osVersion,
            "version" to DeviceInfo.versionName,
            "sign" to SignUtil.sign(this.date, data)
        )
        val jsonData = gson.toJson(json)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonData.toRequestBody(mediaType)
        api.getSchedule(requestBody)?.enqueue(ForwardingCallback(callback))

    }

    /**
     * An inner class, so it holds a reference to the client; every request passes through it, so a
     * change here affects all endpoints.
     */
    inner class PassThroughInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            // proceed runs the remaining chain and the network call; an IOException thrown there
            // propagates to Retrofit and reaches the callback's onFailure.
            return chain.proceed(chain.request())
        }
    }

    companion object {
        // API base URLs.
        const val TEST_BASE_URL = "https://test.radio-api.example/"
        /**
         * Used as the Retrofit base URL unless the JVM system property radio.api.url is set;
         * Retrofit rejects a base URL whose path does not end with a slash.
         */
        const val BASE_URL = "https://radio-api.example/"
        const val BACKUP_BASE_URL = "https://radio-api.example/"

    }

    /**
     * Reading this before attachSession throws UninitializedPropertyAccessException, and every
     * request method in this class, syncServiceTime included, reads it while building its body.
     */
    lateinit var userSession: UserSession

    /**
     * Can be called again to swap sessions; requests already enqueued keep the values copied into
     * their bodies, while later requests read the new session.
     */
    fun attachSession(session: UserSession) {
        userSession = session
    }
}
