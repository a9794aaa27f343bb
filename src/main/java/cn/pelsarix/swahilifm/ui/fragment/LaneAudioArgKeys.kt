/*
 * Holds the argument keys that LaneAudioDetailFragment.create writes and onCreate reads back.
 */
package cn.pelsarix.swahilifm.ui.fragment

object LaneAudioArgKeys {

  const val ID_ARG = "id"
  const val TITLE_ARG = "title"
}
