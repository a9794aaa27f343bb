/*
 * Shared by FavoriteItemHolder and HistoryItemHolder; as a fun interface it accepts a Kotlin
 * lambda.
 */
package app.listener

import android.view.View

/**
 * One click callback per list: the tapped view (told apart by its tag) and the holder's position.
 */
fun interface ItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
