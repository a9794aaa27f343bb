/*
 * Stateless hashing helper: each call gets its own MessageDigest, so sign can run on any thread.
 */
package app.api

import java.security.MessageDigest

/**
 * Signature of a request's "data" map: the lowercase hex MD5 of the signing date followed by the
 * data entries sorted by key, written as key=value and joined with "&"
 * (e.g. date "20240101", {page=1, id=7} -> md5("20240101id=7&page=1")).
 */
object SignUtil {
    fun sign(date: String, data: Map<String, *>): String {
        // Natural key order makes the result independent of the caller's map order, and a null
        // value is written as "null".
        val text = date + data.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // %02x gives two digits per byte, negative bytes included, so the 16-byte MD5 becomes 32
        // characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
