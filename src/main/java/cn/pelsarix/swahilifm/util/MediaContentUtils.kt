/*
 * Collects stateless string helpers for content display: share text, clock and date formatting,
 * tag splitting, ordinals, count abbreviation, title lookup and pulling URLs out of HTML. Each
 * HTML extractor works in two passes. A case-insensitive pattern first finds a whole opening tag,
 * and a second pattern run over that match captures each attribute value up to a quote, a ">" or
 * whitespace. The date helpers build a new SimpleDateFormat on each call, so calls share no state
 * and can be made in any order.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context
import android.text.TextUtils
import cn.pelsarix.swahilifm.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

object MediaContentUtils {

    /** 分享消息拼接 */
    fun buildShareText(
        title: String, id: String, type: String, shareType : String
    ): String {
        // The link carries shareType as programtype, id as programId and type as type, and it is
        // placed after the title on a new line.
        val shareUrl : String =
            "https://share.example/share/shareInfo" + "?programtype=" + shareType + "&programId=" + id + "&type=" + type
        return title + "\n" + shareUrl
    }

    /**
     * Minutes stay unpadded while seconds always get two digits, so 125 gives "2:05" and 600 gives
     * "10:00".
     */
    fun formatDuration(time: Int): String {
        var m1 = ""
        val second = time % 60
        val minute = time / 60
        var second1 = second.toString() + ""
        if (second < 10) {
            second1 = "0$second1"
        }
        m1 = "$minute"
        return "$m1:$second1"
    }

    fun formatPublishTime(time: String): String {
        val appStart = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        try {
            // If parsing throws, the exception is printed and the original string is returned
            // unchanged, which is also the result when parse yields null.
            val date = appStart.parse(time)
            if (date != null) {
                val realFm = SimpleDateFormat("HH:mm, MMM dd", Locale.ENGLISH)
                return realFm.format(date)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return time
    }

    fun formatDayDate(day: String): String {
        // Empty input and a null parse result both give an empty string, while a parse exception
        // gives the input back unchanged.
        if (TextUtils.isEmpty(day)) return ""
        try {
            val strSdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val date = strSdf.parse(day)

            val dateSdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            if (date != null) return dateSdf.format(date)
        } catch (e: Exception) {
            return day
        }

        return ""
    }

    /**
     * 取第一个标签中"_"前的部分
     */
    fun extractFirstTag(tags: String): String {
        if (TextUtils.isEmpty(tags)) return ""

        // With commas only the first tag counts: "a_b,c" gives "a" and "a,b" gives "a", while
        // input with neither a comma nor "_" is returned whole.
        if (tags.contains(",")) {
            val tagsArr = tags.split(",")
            if (tagsArr[0].contains("_")) {
                return tags.split("_")[0]
            }
            return tagsArr[0]
        }
        if (tags.contains("_")) return tags.split("_")[0]
        return tags
    }

    /**
     * 取第一个标签中"_"后的部分
     */
    fun extractSecondTag(tags: String): String {
        if (TextUtils.isEmpty(tags)) return ""

        if (tags.contains(",")) {
            val tagsArr = tags.split(",")
            // Because the first tag contains "_", splitting it yields at least two parts, so index
            // 1 exists; "a_b,c" gives "b", and a first tag without "_" is returned whole.
            if (tagsArr[0].contains("_")) {
                val arr = tagsArr[0].split("_")
                if (arr.isNotEmpty()) return arr[1]
            }
            return tagsArr[0]
        }
        if (tags.contains("_")) {
            val arr = tags.split("_")
            if (arr.isNotEmpty()) return arr[1]
        }
        return tags
    }

    /**
     * 提取html文本中的audio标签的_url链接
     */
    fun extractAudioUrls(htmlStr: String): List<String> {
        val result = arrayListOf<String>()

        // Each matched tag is searched again for _url values; for _url="x.mp3" group 1 is x.mp3,
        // ending at the closing quote.
        val regExpHtml = "<audio.*_url\\s*=\\s*(.*?)[^>]*?>"
        val matcherHtml = Pattern
            .compile(regExpHtml, Pattern.CASE_INSENSITIVE)
            .matcher(htmlStr)
        while (matcherHtml.find()) {
            val href = matcherHtml.group()
            val regExpUrl = "_url\\s*=\\s*\"?(.*?)(\"|>|\\s+)"
            val matcherUrl = Pattern.compile(regExpUrl).matcher(href)
            while (matcherUrl.find()) {
                result.add(matcherUrl.group(1))
            }
        }

        return result
    }

    /**
     * 提取html文本中的img标签的src链接
     */
    fun extractImageUrls(content: String): List<String> {
        val vector = java.util.ArrayList<String>()
        val regExpHtml = "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>"
        val pImage = Pattern.compile(regExpHtml, Pattern.CASE_INSENSITIVE)
        // Newlines are removed first so that a tag spread over several lines still matches as one,
        // and captured values containing "loading" are dropped.
        val mImage = pImage.matcher(content.replace("\n", ""))
        while (mImage.find()) {
            val regExpUrl = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)"
            val pUrl = Pattern.compile(regExpUrl)
            val mHref = pUrl.matcher(mImage.group())
            while (mHref.find()) {
                if (!(mHref.group(1)).contains("loading")) {
                    vector.add(mHref.group(1))
                }
            }
        }
        return vector
    }

    /**
     * 加自然序数
     */
    fun addOrdinalSuffix(n: String): String{
        // toInt throws NumberFormatException for non-numeric text; 112 gives "112th" through the
        // 11..13 check, 22 gives "22nd" and 101 gives "101st".
        val value = n.toInt()
        // 11、12、13 用 th
        if (value % 100 in 11..13) return n + "th"
        return n + when (value % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    fun extractLastPathSegment(url: String): String {
        if (TextUtils.isEmpty(url)) return ""

        // split always returns at least one element, so the last one is taken, and a URL ending in
        // "/" gives an empty segment.
        val paths = url.split("/")
        if (paths.isNotEmpty()) {
            return paths[paths.size - 1]
        }

        return ""
    }

    fun getLocalizedTitle(context: Context, title: String) : String {
        // The key "detail" maps to an empty title, and any unknown key is returned as given.
        return when (title) {
            "search" -> context.getString(R.string.search)
            "detail" -> ""
            "living" -> context.getString(R.string.living)
            "game" -> context.getString(R.string.game)
            "me" -> context.getString(R.string.userCenter)
            "setting" -> context.getString(R.string.settings)
            "history" -> context.getString(R.string.history)
            "collection" -> context.getString(R.string.collection)
            "notification" -> context.getString(R.string.notifications)
            "aboutUs" -> context.getString(R.string.about_us)
            "pointRecord" -> context.getString(R.string.my_point)
            "getPoints" -> context.getString(R.string.get_point)
            "checkIn" -> context.getString(R.string.check_in)
            else -> title
        }
    }

    fun extractVideoPosters(htmlStr: String): List<String> {
        val result = arrayListOf<String>()

        // Uses the same two-pass extraction as for audio, here capturing the poster values of
        // video tags.
        val regExpHtml = "<video.*poster\\s*=\\s*(.*?)[^>]*?>"
        val matcherHtml = Pattern
            .compile(regExpHtml, Pattern.CASE_INSENSITIVE)
            .matcher(htmlStr)
        while (matcherHtml.find()) {
            val href = matcherHtml.group()
            val regExpUrl = "poster\\s*=\\s*\"?(.*?)(\"|>|\\s+)"
            val matcherUrl = Pattern.compile(regExpUrl).matcher(href)
            while (matcherUrl.find()) {
                result.add(matcherUrl.group(1))
            }
        }

        return result
    }

    fun extractVideoUrls(htmlStr: String): List<String> {
        val result = arrayListOf<String>()

        // Captures the _url values of video tags.
        val regExpHtml = "<video.*_url\\s*=\\s*(.*?)[^>]*?>"
        val matcherHtml = Pattern
            .compile(regExpHtml, Pattern.CASE_INSENSITIVE)
            .matcher(htmlStr)
        while (matcherHtml.find()) {
            val href = matcherHtml.group()
            val regExpUrl = "_url\\s*=\\s*\"?(.*?)(\"|>|\\s+)"
            val matcherUrl = Pattern.compile(regExpUrl).matcher(href)
            while (matcherUrl.find()) {
                result.add(matcherUrl.group(1))
            }
        }

        return result
    }

    fun extractVideoSrcUrls(htmlStr: String): List<String> {
        val result = arrayListOf<String>()

        // Captures the src values of video tags in the same way.
        val regExpHtml = "<video.*src\\s*=\\s*(.*?)[^>]*?>"
        val matcherHtml = Pattern
            .compile(regExpHtml, Pattern.CASE_INSENSITIVE)
            .matcher(htmlStr)
        while (matcherHtml.find()) {
            val href = matcherHtml.group()
            val regExpUrl = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)"
            val matcherUrl = Pattern.compile(regExpUrl).matcher(href)
            while (matcherUrl.find()) {
                result.add(matcherUrl.group(1))
            }
        }

        return result
    }

    /**
     * String.format uses the default locale, so the decimal mark may be a comma. 1500 gives
     * "1.5K", 2500000 gives "2.5M", and exactly 1000000 gives "1.0M".
     */
    fun formatCount(num: Int): String {
        return when {
            num < 1000 -> num.toString()
            // The million branch is tested before the thousand branch, so only values from 1000 up
            // to 999999 reach the K format.
            num >= 1000000 -> String.format("%.1fM", (num / 1000000.toDouble()))
            else -> String.format("%.1fK", (num / 1000.toDouble()))

        }
    }
}
