/*
 * Checks that a tags string of name_id pairs joined by commas yields the first tag's name and id,
 * whether it holds one tag or several: "Habari_1,Siasa_5" gives Habari and 1.
 */
package cn.pelsarix.swahilifm.util

import app.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class MediaContentUtilsTest {

    /** The tag label of a row opens TagNewsFragment with these (FeedAdapter, BigPicLaneAdapter, ContentAdapter). */
    @Test
    fun anItemWithSeveralTagsOpensItsFirstTagByNameAndId() {
        for (tags in listOf("Habari_1,Siasa_5", "Habari_1")) {
            assertEquals("Habari", MediaContentUtils.extractFirstTag(tags))
            assertEquals("1", MediaContentUtils.extractSecondTag(tags))
        }
    }
}
