/*
 * Defines the Bundle argument keys that NewsLaneDetailFragment writes and reads.
 */
package cn.pelsarix.swahilifm.ui.fragment

object BundleKeys {

    const val titleKey = "title"

    const val idKey = "id"

    const val picRatioKey = "picRatio"
}
