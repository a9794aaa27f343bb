/*
 * Top-level string constants naming title, id and picRatio argument entries.
 */
package cn.pelsarix.swahilifm.ui.fragment

const val titleKey = "title"
const val idKey = "id"
const val picRatioKey = "picRatio"
