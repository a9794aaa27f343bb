/*
 * Holds a shared argument key for passing a category into fragments.
 */
package cn.pelsarix.swahilifm.ui.fragment

object ArgKeys {
    const val CATEGORY_KEY = "category"
}
