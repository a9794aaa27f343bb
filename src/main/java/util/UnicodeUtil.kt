package util

/**
 * Writes every non-ASCII character as a \uXXXX escape, and reads such escapes back.
 */
object UnicodeUtil {

    fun encode(text: String): String {
        val out = StringBuilder()
        for (c in text) {
            if (c.code < 128) out.append(c) else out.append(String.format("\\u%04x", c.code))
        }
        return out.toString()
    }

    fun decode(text: String): String =
        Regex("\\\\u([0-9a-fA-F]{4})").replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}
