/*
 * Thin wrapper over Toast.makeText that builds a toast without showing it.
 */
package toast

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * The caller shows the returned Toast.
     */
    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast {
        return Toast.makeText(context, text, duration)
    }
}
