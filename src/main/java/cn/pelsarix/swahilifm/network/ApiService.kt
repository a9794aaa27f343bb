/*
 * Declares the HTTP contract the app uses with its backend through Retrofit. Each method maps to
 * one POST path relative to the Retrofit base URL and sends its whole request as a prebuilt okhttp
 * RequestBody, so the caller builds and encodes every field. Each method returns a Retrofit Call
 * that does nothing until it is executed or enqueued, and each Call runs only once. Replies are
 * parsed into the named response type by whichever converter the Retrofit instance is built with.
 * The paths fall into backend areas: app start, details, live programs, comments, history,
 * favorites, push messages, navigation, tasks, sign-in, themes, points and games.
 */
package cn.pelsarix.swahilifm.network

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
import cn.pelsarix.swahilifm.network.response.GetGameListResponse
import cn.pelsarix.swahilifm.network.response.GetNavigateContentResponse
import cn.pelsarix.swahilifm.network.response.GetNavigateResponse
import cn.pelsarix.swahilifm.network.response.GetNewsResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The methods above playTimeCountReport declare a nullable Call, so Kotlin callers must null-check
 * it or use ?. before enqueueing. From playTimeCountReport on, the Call type is non-null.
 */
interface ApiService {
    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL's own path rather
     * than resolving them from the host root.
     */
    @POST("app/start")
    fun getSplashData(@Body body: RequestBody): Call<SplashResponse>?

    @POST("app/getDate")
    fun getServiceTime(@Body body: RequestBody): Call<ServiceTimeResponse>?

    @POST("detail/detailInfo")
    fun getDetail(@Body body: RequestBody): Call<GetDetailResponse>?

    @POST("detail/detailList")
    fun getLaneDetail(@Body body: RequestBody): Call<GetProgramResponse>?

    @POST("liveProgram/liveProgramList")
    fun getLiveChannel(@Body body: RequestBody): Call<GetLiveChannelResponse>?

    @POST("liveProgram/liveSectionList")
    fun getColumnProgram(@Body body: RequestBody): Call<GetColumnProgramResponse>?

    @POST("liveProgram/liveProgram")
    fun getSchedule(@Body body: RequestBody): Call<GetScheduleResponse>?

    @POST("comment/commentList")
    fun getComment(@Body body: RequestBody): Call<GetCommentResponse>?

    @POST("comment/addComment")
    fun postComment(@Body body: RequestBody): Call<BaseResponse>?

    @POST("detail/praise")
    fun likeNews(@Body body: RequestBody): Call<BaseResponse>?

    @POST("comment/addDing")
    fun dingComment(@Body body: RequestBody): Call<BaseResponse>?

    @POST("detail/praiseNum")
    fun getLikeNewsNumber(@Body body: RequestBody): Call<NewsCountResponse>?

    @POST("detail/search")
    fun search(@Body body: RequestBody): Call<GetSearchResponse>?


    @POST("history/historyList")
    fun getAllHistory(@Body body: RequestBody): Call<GetHistoryResponse>?

    @POST("history/updateHistory")
    fun uploadHistory(@Body body: RequestBody): Call<BaseResponse>?

    @POST("favorite/favorite")
    fun collectionAction(@Body body: RequestBody): Call<FavoriteResponse>?

    @POST("favorite/favoriteList")
    fun getCollectionData(@Body body: RequestBody): Call<GetFavoriteResponse>?

    @POST("favorite/favoriteNum")
    fun checkFavoriteNumber(@Body body: RequestBody): Call<FavoritesNumberResponse>?

    @POST("pushMsg/msgList")
    fun getNotificationData(@Body body: RequestBody): Call<GetNotificationResponse>?


    @POST("navi/naviList")
    fun getNavigate(@Body body: RequestBody): Call<GetNavigateResponse>?

    @POST("navi/naviLaneList")
    fun getNavigateContent(@Body body: RequestBody): Call<GetNavigateContentResponse>?

    @POST("navi/naviDetailList")
    fun getNews(@Body body: RequestBody): Call<GetNewsResponse>?

    @POST("detail/searchTag")
    fun getTagNews(@Body body: RequestBody): Call<GetSearchResponse>?

    @POST("detail/synTime")
    fun playTimeCountReport(@Body body: RequestBody): Call<BaseResponse>

    /**
     * Both task calls share the task/ prefix, and each reply has its own response type rather than
     * the generic BaseResponse.
     */
    @POST("task/taskList")
    fun getMission(@Body body: RequestBody): Call<MissionListResponse>


    /**
     * A submit reply comes back as SubmitMissionResponse, so any outcome fields the server returns
     * are read from that type.
     */
    @POST("task/submitTask")
    fun doMission(@Body body: RequestBody): Call<SubmitMissionResponse>


    /**
     * The sign-in call is answered only with the generic BaseResponse; the sign-in history is read
     * separately through getCheckIn as a CheckInResponse.
     */
    @POST("app/singIn")
    fun checkIn(@Body body: RequestBody): Call<BaseResponse>

    @POST("app/singHistory")
    fun getCheckIn(@Body body: RequestBody): Call<CheckInResponse>



    @POST("app/getTheme")
    fun getTheme(@Body body: RequestBody): Call<GetThemeResponse>


    /**
     * This call sits under the integral/ prefix but parses its reply as an ItemResponse.
     */
    @POST("integral/checkDetail")
    fun checkBuyStatus(@Body body: RequestBody): Call<ItemResponse>



    /**
     * These three integral/ calls cover the point record list, the current balance and spending.
     * The spending call parses its reply as a GetVideoResponse.
     */
    @POST("integral/integralList")
    fun getMyPointRecord(@Body body: RequestBody): Call<PointRecordListResponse>

    @POST("integral/integral")
    fun queryPoint(@Body body: RequestBody): Call<PointResponse>

    @POST("integral/integralConsume")
    fun buySomething(@Body body: RequestBody): Call<GetVideoResponse>

    /**
     * The game/list reply arrives as GetGameListResponse, whose data holds BannerItem entries. The
     * game/active call reports a game's use and gets only BaseResponse back.
     */
    @POST("game/list")
    fun getGameList(@Body body: RequestBody): Call<GetGameListResponse>

    @POST("game/active")
    fun statisticsGameActive(@Body body: RequestBody): Call<BaseResponse>

}
