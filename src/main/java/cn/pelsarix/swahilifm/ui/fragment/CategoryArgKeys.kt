/*
 * Holds the Bundle key string "category" for a category argument.
 */
package cn.pelsarix.swahilifm.ui.fragment

object CategoryArgKeys {

    const val categoryKey = "category"
}
