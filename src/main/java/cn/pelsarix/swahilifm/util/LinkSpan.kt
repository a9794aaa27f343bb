/*
 * A clickable text span that runs the given callback on tap and draws its text in the app's accent
 * color with no underline; NoCopySpan keeps it out of copies or slices of the text it is attached
 * to.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context
import android.text.NoCopySpan
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.pelsarix.swahilifm.R
import androidx.core.content.ContextCompat

class LinkSpan(private val context: Context, private val callback: () -> Unit) : ClickableSpan(), NoCopySpan {

    override fun onClick(view: View) {
        callback.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass first applies the default link color and underline, so both settings
        // below must come after this call to override them.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(context, R.color.colorAccent)
        ds.isUnderlineText = false
    }
}
