/*
 * Covers the Me tab. Changing the avatar by camera goes through the permission request, capture,
 * crop and upload. On a device with nothing to handle them, the about screen's phone and website
 * links start nothing. Robolectric shadows record requested permissions and started activities.
 * The test answers each one with receiveResult, after writing the file that the camera or crop
 * screen would have left. The upload is then checked in the StandInServer's account data and in
 * UserSession.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.AppTestRunner
import app.launchToMain
import app.model.UserSession
import app.openMeTab
import app.signInUser
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import com.soundcloud.android.crop.CropImageActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class MeTest {

    @Test
    fun aCameraPhotoAfterItsPermissionIsCroppedTo1024UploadedAndShown() {
        val server = startStandIn()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Signs in with signInUser's defaults. The checks below expect the name "Reader" and
            // account "30001".
            server.signInUser(app)
            val main = launchToMain()
            main.openMeTab()
            assertEquals("Reader", main.findViewById<TextView>(R.id.text_username).text.toString())

            // Without the permission, picking the camera only asks for CAMERA. Robolectric records
            // that request as a started activity with ACTION_REQUEST_PERMISSIONS.
            pickCamera(main)
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivityForResult.intent.action)

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // With the permission granted, the same pick starts the capture.
            pickCamera(main)
            val camera = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            // The photo goes in the cache's "EasyImage" folder, named by the last segment of the
            // output Uri, and gets a 2000×1500 JPEG as the camera's result.
            val photo = File(File(app.cacheDir, "EasyImage"), camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
            photo.writeBytes(jpeg(2000, 1500))
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)

            val crop = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
            // Resolving non-null shows the crop activity is declared for the app.
            assertNotNull(main.packageManager.resolveActivity(crop, 0))
            assertEquals(Uri.fromFile(photo), crop.data)
            assertEquals(listOf(1024, 1024), listOf(crop.getIntExtra("max_x", 0), crop.getIntExtra("max_y", 0)))
            // What the crop screen leaves: the picture at most 1024 wide, in the output file it was given.
            val cropped = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The crop screen is given a 1024×768 JPEG, within the 1024 limit.
            File(cropped.path!!).writeBytes(jpeg(1024, 768))
            shadowOf(main).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped))

            waitUntil("the upload") { ShadowToast.getTextOfLatestToast() == "Done" }
            // The server's stored avatar equals the cropped file byte for byte, so the upload sent
            // it unchanged.
            assertArrayEquals(File(cropped.path!!).readBytes(), server.account.accounts.getValue("30001").avatarImage)
            assertEquals(cropped.path, KoinContextHandler.get().get<UserSession>().localAvatar)
        } finally {
            server.stop()
        }
    }

    @Test
    fun onADeviceWithoutDialerOrBrowserTheAboutScreensPhoneAndWebsiteOpenNothing() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            main.openMeTab()
            main.findViewById<View>(R.id.button_about_us).performClick()
            waitUntil("the about screen") { main.supportFragmentManager.findFragmentByTag("aboutUs")?.view?.isShown == true }
            // As a device does: starting an activity that nothing resolves throws.
            shadowOf(main.application).checkActivities(true)
            main.findViewById<View>(R.id.text_tel).performClick()
            main.findViewById<View>(R.id.text_website).performClick()
            // Neither tap started an activity, and neither threw into the test.
            assertNull(shadowOf(main).nextStartedActivity)
        } finally {
            server.stop()
        }
    }

    /** Taps the avatar and picks the camera in the dialog it opens. */
    private fun pickCamera(main: Activity) {
        main.findViewById<View>(R.id.image_avatar).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 0 of the dialog's list is the camera entry.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
    }

    /**
     * A blank RGB image of the given size, encoded as JPEG in memory.
     */
    private fun jpeg(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
}
