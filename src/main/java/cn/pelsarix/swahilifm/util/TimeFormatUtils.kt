/*
 * Turns a count of seconds into a zero-padded minutes:seconds string, so 65 gives "01:05" and 605
 * gives "10:05".
 */
package cn.pelsarix.swahilifm.util

/**
 * 格式化时间
 */
object TimeFormatUtils {

    /**
     * 格式化分秒 (mm:ss)
     */
    fun formatClock(time: Int): String {
        var clockStr = ""
        val second = time % 60
        val minute = time / 60

        var secondStr = "$second"
        if (second < 10) {
            secondStr = "0".plus(secondStr)
        }

        clockStr = "$minute"
        if (minute < 10) {
            clockStr = "0".plus(clockStr)
        }

        return "$clockStr:$secondStr"
    }
}
