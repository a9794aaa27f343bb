/*
 * Holds the Bundle key string "category" for a category argument.
 */
package cn.pelsarix.swahilifm.ui.fragment

object CategoryLegacyKeys {

    const val categoryKey = "category"
}
