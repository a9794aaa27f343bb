/*
 * Base64 codec for account-service bodies, encoding UTF-8 text without line breaks.
 */
package util

import android.content.Context
import android.util.Base64

/**
 * The wire encoding of the account service's bodies: the UTF-8 text in Base64 (no line breaks).
 * The context is taken for the callers' sake and not needed.
 */
object CryptoUtil {

    fun encrypt(text: String, context: Context): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /**
     * A null input decodes as empty text; DEFAULT decoding also accepts line-wrapped Base64.
     */
    fun decrypt(text: String?, context: Context): String =
        String(Base64.decode(text ?: "", Base64.DEFAULT), Charsets.UTF_8)
}
