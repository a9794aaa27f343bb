/*
 * Shows the user's avatar and name above a menu of entries, and lets a signed-in user replace the
 * avatar with a photo that is cropped, saved locally and uploaded. The avatar flow runs from
 * onClick through the camera or gallery picker and back into handleActivityResult. From there it
 * goes to startCrop, back into handleActivityResult again, then handleCropResult, ImagePathTask,
 * uploadAvatar and finally AvatarUploadCallback. The header is redrawn by updateUserInfo on
 * resume, after a local avatar is saved and on a "signOut" bus event. The view fields are bound in
 * onViewCreated and must be set before updateUserInfo or onClick runs.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import app.model.UserSession

import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.api.ResultCallback

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.activity.SignInActivity
import cn.pelsarix.swahilifm.util.ImageLoader
import cn.pelsarix.swahilifm.util.ImagePathTask

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.soundcloud.android.crop.Crop

import androidx.core.content.ContextCompat

import model.ModifyUserInfoResponse
import model.UserInfo

import java.io.File
import java.io.IOException

import app.userhttp.UserHttpManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

import picker.ImagePickType

import pl.aprilapps.easyphotopicker.EasyImage

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import org.greenrobot.eventbus.EventBus

import kotlin.jvm.JvmStatic

/**
 * Me page fragment.
 */
class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved through Koin's get(). It supplies the login state, the remote and local avatar, the
     * username and the grey-theme flag that every branch below reads.
     */
    private val userSession: UserSession = get()
    /**
     * These lateinit views are assigned only in onViewCreated, and reading one earlier throws.
     * wholeView also serves as the Snackbar anchor in AvatarUploadCallback.
     */
    private lateinit var wholeView: LinearLayout
    private lateinit var buttonSignIn: ConstraintLayout
    private lateinit var imageAvatar: ImageView
    private lateinit var textUsername: TextView
    private lateinit var buttonHistory: LinearLayout
    private lateinit var buttonCollection: LinearLayout
    private lateinit var buttonNotification: LinearLayout
    private lateinit var buttonSetting: LinearLayout
    private lateinit var buttonAboutUs: LinearLayout
    /**
     * The icon fields are used only to apply the grey tint in onViewCreated.
     */
    private lateinit var iconHistory: AppCompatImageView
    private lateinit var iconCollection: AppCompatImageView
    private lateinit var iconNotification: AppCompatImageView
    private lateinit var iconSetting: AppCompatImageView
    private lateinit var iconAbout: AppCompatImageView

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * This is a plain public method, not an override, so it runs only when the host activity
     * forwards its results here. It handles two kinds of result: the crop screen, and the camera
     * or gallery picks that EasyImage passes to the callbacks below.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the crop screen started in startCrop.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCropResult(resultCode, data)
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity,
                object : EasyImage.Callbacks {

                    // Only the first picked file is cropped, and an empty list does nothing.
                    override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource, type: Int) {
                        if (imageFiles.isNotEmpty()) {
                            val uri = Uri.fromFile(imageFiles[0])
                            startCrop(uri)
                        }
                    }

                    // After a cancelled camera shot, the photo file EasyImage had already created
                    // is deleted so it does not stay behind. Nothing happens if the fragment is
                    // detached.
                    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                        if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                            this@MeFragment.activity?.let {
                                val photoFile = EasyImage.lastlyTakenButCanceledPhoto(it)
                                photoFile?.delete()
                            }
                        }
                    }

                    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                    }
                })
    }

    /**
     * The crop target has a fixed name in the external cache dir, so each crop replaces the
     * previous file. Deleting and recreating it gives Crop an empty file to write into. An
     * IOException is only printed, and the crop starts anyway.
     */
    private fun startCrop(uri: Uri) {
        val destination = File(activity?.externalCacheDir, "cropped.jpg")
        if (destination.exists()) destination.delete()
        try {
            destination.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The output is capped at 1024×1024. The crop is started with the activity, so its result
        // arrives in the activity's onActivityResult under Crop.REQUEST_CROP and must be forwarded
        // to handleActivityResult.
        Crop.of(uri, Uri.fromFile(destination))
                .withMaxSize(1024, 1024)
                .start(activity)
    }

    /**
     * The output Uri was built with Uri.fromFile, so its path is a file-system path. That path
     * goes to ImagePathTask, which runs asynchronously, and its callback passes a flag and a path
     * on to uploadAvatar.
     */
    private fun handleCropResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val uri = Crop.getOutput(data)
            val path = uri.path
            ImagePathTask { result, path ->
                uploadAvatar(result, path)
            }.execute(path)
        }
    }

    /**
     * The HTTP client for profile changes, also resolved from Koin.
     */
    private val uploadService: UserHttpManager = get()

    /**
     * An empty path returns before any dialog is shown.
     */
    private fun uploadAvatar(result: Boolean, imgPath: String) {
        if (TextUtils.isEmpty(imgPath)) return
        val uploadRequest = UserInfo()
        uploadRequest.imgPath = imgPath
        val progress = ProgressDialog.show(activity, "", getString(R.string.uploading))
        progress.show()
        val file = File(imgPath)
        // The path is stored as the local avatar before the upload and the header is redrawn at
        // once. updateUserInfo then shows the new picture through its localAvatar branch, whatever
        // the server answers.
        userSession.saveLocalAvatar(context, imgPath)
        updateUserInfo()
        // The upload runs only if the file exists and the fragment is still attached.
        if (file.exists()) {
            activity?.let { activity ->
                uploadService.modifyUserInfo(activity, userSession.session,
                        uploadRequest, file, AvatarUploadCallback(activity, progress, this))
            }
        }
    }


    /**
     * This callback holds the activity, the progress dialog and the fragment so it can report the
     * upload outcome. Each callback posts its work with runOnUiThread, so the dialog and views are
     * touched on the UI thread.
     */
    private class AvatarUploadCallback(private val activity: FragmentActivity,
                                       private val dialog: ProgressDialog,
                                       private val fragment: MeFragment)
        : ResultCallback<ModifyUserInfoResponse> {

        override fun onError(e: Throwable?) {
            activity.runOnUiThread {
                dialog.dismiss()
                // A null error message is shown as an empty Snackbar.
                Snackbar.make(fragment.wholeView, e?.message.orEmpty(), Snackbar.LENGTH_SHORT).show()
            }
        }

        override fun onSuccess(response: ModifyUserInfoResponse?) {
            activity.runOnUiThread {
                showUploadResult(dialog, response, activity)
            }
        }

        companion object {
            /**
             * The dialog is dismissed in every case. A code of "0" shows the success toast, and
             * any other code, such as "1", shows the failure toast. A null response shows no
             * toast.
             */
            private fun showUploadResult(dialog: ProgressDialog, response: ModifyUserInfoResponse?, activity: FragmentActivity) {
                dialog.dismiss()
                response?.let {
                    val message = if (it.code == "0") R.string.success else R.string.failure
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * There are three cases. When signed out, the prompt text and the bundled avatar are shown.
     * When signed in with an avatar URL containing "default", the bundled avatar and the username
     * are shown. Otherwise the avatar image is loaded with Glide, and the username is shown.
     */
    private fun updateUserInfo() {
        val isSignedIn = userSession.isLoggedIn

        if (isSignedIn) {
            if (userSession.avatar.contains("default")) {
                ImageLoader.loadResImage(R.mipmap.avatar_login, imageAvatar)
                textUsername.text = userSession.username
            } else {
                // The corner radius is converted to pixels from a dimen resource and applied only
                // to the local image.
                val radius = imageAvatar.context.resources.getDimensionPixelSize(R.dimen.avatarCornerRadius)
                // Prefer the locally saved avatar when there is one.
                if (TextUtils.isEmpty(userSession.localAvatar)) {
                    // Glide's disk cache is off here, but the memory cache is still used.
                    Glide.with(AppController.instance)
                            .load(userSession.avatar)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.mipmap.avatar_login)
                            .dontAnimate()
                            .into(imageAvatar)
                } else {
                    // Both caches are skipped so that a changed file at a known path is read again
                    // instead of being served from cache.
                    Glide.with(AppController.instance)
                            .load(userSession.localAvatar)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .transform(CenterCrop(), RoundedCorners(radius))
                            .placeholder(R.mipmap.avatar_login)
                            .dontAnimate()
                            .into(imageAvatar)
                }
                textUsername.text = userSession.username
            }
        } else {
            textUsername.text = getString(R.string.click_to_sign_in)
            ImageLoader.loadResImage(R.mipmap.avatar_login, imageAvatar)
        }
    }

    /**
     * Redrawing on every resume picks up a sign-in done in SignInActivity once the user returns.
     */
    override fun onResume() {
        super.onResume()
        updateUserInfo()
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the two calls paired. EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    /**
     * Each click is matched by identity against the bound views, so a view not bound here is
     * ignored.
     */
    override fun onClick(view: View?) {
        if (view == buttonSignIn) {
            // Tapping the user row opens sign-in only when logged out, and does nothing otherwise.
            if (!userSession.isLoggedIn) {
                startActivity(Intent(activity, SignInActivity::class.java))
            }
        } else if (view == imageAvatar) {
            if (userSession.isLoggedIn) {
                this.activity?.let { activity ->
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.set_avatar)
                    // Index 0 is the camera and index 1 is the gallery, matching the order of the
                    // item array.
                    builder.setItems(arrayOf(getString(R.string.camera), getString(R.string.photo))) { _, which ->
                        when (which) {
                            0 -> {
                                // The permission check runs only when the host is MainActivity. If
                                // permissions are missing, they are requested and the camera is
                                // not opened, so the user must pick the camera again after
                                // granting. Other hosts open the camera directly.
                                if (activity is MainActivity) {
                                    if (!activity.permissionHelper.hasPermissions()) {
                                        activity.permissionHelper.bind(activity)
                                        activity.permissionHelper.request()
                                        return@setItems
                                    }
                                }
                                EasyImage.openCamera(activity, ImagePickType.camera())
                            }
                            1 -> {
                                EasyImage.openGallery(activity, ImagePickType.gallery())
                            }
                        }
                    }
                    builder.show()
                }

            }
        } else if (view == buttonCollection) {
            // Favorites need a signed-in user. History, notifications, settings and about open
            // without one.
            if (!userSession.isLoggedIn) {
                Toast.makeText(buttonCollection.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
            } else {
                // The safe call skips navigation when mainActivity is null. The second argument is
                // the tag passed with the fragment.
                mainActivity?.navigateToFragment(FavoriteFragment.newInstance(), "collection")
            }
        } else if (view == buttonHistory) {
            mainActivity?.navigateToFragment(HistoryFragment.create(), "history")
        } else if (view == buttonNotification) {
            mainActivity?.navigateToFragment(NotificationFragment.newInstance(), "notification")
        } else if (view == buttonSetting) {
            mainActivity?.navigateToFragment(SettingFragment.newInstance(), "setting")
        } else if (view == buttonAboutUs) {
            mainActivity?.navigateToFragment(AboutUsFragment.newInstance(), "aboutUs")
        }
    }

    /**
     * This receives every String posted to the default bus while the fragment is started,
     * delivered on the main thread. Only "signOut" triggers a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        if ("signOut" == event) {
            updateUserInfo()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageAvatar = view.findViewById(R.id.image_avatar)
        imageAvatar.setOnClickListener(this)
        textUsername = view.findViewById(R.id.text_username)
        wholeView = view.findViewById(R.id.whole_view)
        buttonHistory = view.findViewById(R.id.button_history)
        buttonHistory.setOnClickListener(this)
        buttonCollection = view.findViewById(R.id.button_collection)
        buttonCollection.setOnClickListener(this)
        buttonNotification = view.findViewById(R.id.button_notifications)
        buttonNotification.setOnClickListener(this)
        buttonSetting = view.findViewById(R.id.button_setting)
        buttonSetting.setOnClickListener(this)
        buttonSignIn = view.findViewById(R.id.button_user)
        buttonSignIn.setOnClickListener(this)
        buttonAboutUs = view.findViewById(R.id.button_about_us)
        buttonAboutUs.setOnClickListener(this)
        iconHistory = view.findViewById(R.id.icon_history)
        iconCollection = view.findViewById(R.id.icon_collection)
        iconNotification = view.findViewById(R.id.icon_notification)
        iconSetting = view.findViewById(R.id.icon_setting)
        iconAbout = view.findViewById(R.id.icon_about)

        // The theme flag is read once, when the view is created. The tint is applied only for the
        // grey theme and is never removed here.
        val isGreyTheme = userSession.isGreyTheme
        if (isGreyTheme) {
            iconHistory.setColorFilter(ContextCompat.getColor(iconAbout.context, R.color.colorPrimaryGrey))
            iconCollection.setColorFilter(ContextCompat.getColor(iconAbout.context, R.color.colorPrimaryGrey))
            iconSetting.setColorFilter(ContextCompat.getColor(iconAbout.context, R.color.colorPrimaryGrey))
            iconNotification.setColorFilter(ContextCompat.getColor(iconAbout.context, R.color.colorPrimaryGrey))
            iconAbout.setColorFilter(ContextCompat.getColor(iconAbout.context, R.color.colorPrimaryGrey))
        }
    }

    /**
     * This is a no-argument factory, so a new instance carries no arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(): MeFragment = MeFragment()
    }
}
