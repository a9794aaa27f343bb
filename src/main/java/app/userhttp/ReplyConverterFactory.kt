/*
 * Builds a Retrofit Converter.Factory for replies only. It overrides no request converter, so
 * request bodies fall to other factories.
 */
package app.userhttp

import android.content.Context
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import util.CryptoUtil
import util.UnicodeUtil
import java.lang.reflect.Type

/**
 * Reads the account service's replies: each body is decoded with CryptoUtil, its \u escapes are
 * undone with UnicodeUtil, and the JSON is parsed with Gson into the call's reply bean.
 */
object ReplyConverterFactory {

    fun create(context: Context): Converter.Factory = object : Converter.Factory() {
        // Returns a converter for every type, so factories added after this one never receive
        // replies. body.use closes the body even when decrypting or parsing throws.
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
            body.use { Gson().fromJson<Any?>(UnicodeUtil.decode(CryptoUtil.decrypt(it.string(), context)), type) }
        }
    }
}
