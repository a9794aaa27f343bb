package cn.pelsarix.swahilifm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A month grid (weeks from Sunday) of the current month. Each day can carry a mark, a drawable set
 * as the background of its cell; marks are keyed by the day as yyyyMMdd. setMark and clearMarks
 * only change the marks: refresh() draws the grid again with them.
 */
class MyCalendar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val marks = HashMap<String, Int>()
    private val dayFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)

    init {
        orientation = VERTICAL
        refresh()
    }

    fun clearMarks() {
        marks.clear()
    }

    fun setMark(day: String, @DrawableRes drawable: Int) {
        marks[day] = drawable
    }

    fun refresh() {
        removeAllViews()
        val weekNames = arrayOf("S", "M", "T", "W", "T", "F", "S")
        val header = newRow()
        weekNames.forEach { header.addView(newCell(it)) }

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        var row = newRow()
        repeat(leading) { row.addView(newCell("")) }
        for (day in 1..days) {
            calendar.set(Calendar.DAY_OF_MONTH, day)
            val cell = newCell(day.toString())
            marks[dayFormat.format(calendar.time)]?.let { cell.setBackgroundResource(it) }
            row.addView(cell)
            if (row.childCount == 7 && day < days) row = newRow()
        }
        while (row.childCount < 7) row.addView(newCell(""))
    }

    private fun newRow(): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return row
    }

    private fun newCell(text: String): TextView {
        val cell = TextView(context)
        cell.text = text
        cell.gravity = Gravity.CENTER
        val size = (36 * resources.displayMetrics.density).toInt()
        cell.layoutParams = LayoutParams(0, size, 1f)
        return cell
    }
}
