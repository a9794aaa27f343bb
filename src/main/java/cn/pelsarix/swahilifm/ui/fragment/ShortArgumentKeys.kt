/*
 * String constants with the same values as titleKey and idKey, so either pair names the same
 * entries.
 */
package cn.pelsarix.swahilifm.ui.fragment

const val shortTitleKey = "title"
const val shortIdKey = "id"
