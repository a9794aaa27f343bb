package cn.pelsarix.swahilifm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView whose rows slide left to show their delete action: the row's view tagged
 * "delete", laid out past the row's right edge. A horizontal drag slides the row by up to the
 * hidden width of that view; on release it settles open (past half the width) or closed. Touching
 * another row, or the row leaving the screen, closes an open one. Rows without a delete view, or
 * whose delete view is already in sight, don't slide.
 */
class SlideRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = Scroller(context)
    private var touchedRow: View? = null
    private var openRow: View? = null
    private var settlingRow: View? = null
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var sliding = false

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                sliding = false
                val row = findChildViewUnder(e.x, e.y)
                if (openRow != null && openRow != row) {
                    settle(openRow!!, 0)
                    openRow = null
                }
                touchedRow = row
                menuWidth = row?.let { hiddenMenuWidth(it) } ?: 0
            }
            MotionEvent.ACTION_MOVE -> if (startsSliding(e)) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    /** A drag mostly sideways, past the touch slop, on a row with a hidden delete view. */
    private fun startsSliding(e: MotionEvent): Boolean {
        val dx = e.x - downX
        val dy = e.y - downY
        if (menuWidth > 0 && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
            sliding = true
            lastX = e.x
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return sliding
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Reached without onInterceptTouchEvent when no child took the touch down.
        if (!sliding && e.actionMasked == MotionEvent.ACTION_MOVE) startsSliding(e)
        val row = touchedRow
        if (!sliding || row == null) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val x = (row.scrollX + (lastX - e.x)).toInt().coerceIn(0, menuWidth)
                row.scrollTo(x, 0)
                lastX = e.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val open = row.scrollX > menuWidth / 2
                settle(row, if (open) menuWidth else 0)
                openRow = if (open) row else null
                sliding = false
            }
        }
        return true
    }

    /** How far the row's delete view reaches past the row's right edge: 0 when it is in sight. */
    private fun hiddenMenuWidth(row: View): Int {
        val menu = row.findViewWithTag<View>("delete") ?: return 0
        var right = menu.width
        var view: View = menu
        while (view != row) {
            right += view.left
            view = view.parent as? View ?: return 0
        }
        return maxOf(0, right - row.width)
    }

    private fun settle(row: View, targetX: Int) {
        settlingRow?.let { if (!scroller.isFinished) it.scrollTo(scroller.finalX, 0) }
        scroller.abortAnimation()
        settlingRow = row
        scroller.startScroll(row.scrollX, 0, targetX - row.scrollX, 0)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            settlingRow?.scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onChildDetachedFromWindow(child: View) {
        super.onChildDetachedFromWindow(child)
        // A recycled row must come back closed.
        child.scrollTo(0, 0)
        if (child == openRow) openRow = null
        if (child == settlingRow) {
            scroller.abortAnimation()
            settlingRow = null
        }
    }
}
