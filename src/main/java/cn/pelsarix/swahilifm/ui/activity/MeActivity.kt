/*
 * Shows the signed-in user's avatar and name and lets them replace the avatar. Tapping the avatar
 * picks a photo from the camera or gallery through EasyImage, and onActivityResult passes the
 * picked file to startCrop. The crop's result comes back through onActivityResult to onCropResult,
 * which resolves the cropped file path with ImagePathTask and uploads it with UserHttpManager.
 * UploadCallback then closes the progress dialog and applies the returned user info. onResume
 * redraws the header from UserSession every time, so a sign-in done in SignInActivity shows on
 * return.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseActivity
import cn.pelsarix.swahilifm.util.ImagePathTask
import com.bumptech.glide.Glide
import com.soundcloud.android.crop.Crop
import picker.ImagePickType
import model.UserInfo
import java.io.File
import java.io.IOException
import app.model.UserSession
import org.koin.android.ext.android.get
import pl.aprilapps.easyphotopicker.EasyImage
import app.userhttp.UserHttpManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class MeActivity : BaseActivity(), View.OnClickListener {

    private val userSession: UserSession = get()
    private val uploadService: UserHttpManager = get()

    /**
     * Not private because UploadCallback uses it as the root view for applying user info and
     * showing error snackbars.
     */
    lateinit var wholeView: LinearLayout
    private lateinit var buttonSignIn: ConstraintLayout
    private lateinit var imageAvatar: ImageView
    private lateinit var textUsername: TextView
    private lateinit var textSignature: TextView

    /**
     * One result method serves two flows. The crop result is recognized by Crop.REQUEST_CROP, and
     * every result is also offered to EasyImage, which reacts only to its own picker results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            onCropResult(resultCode, data)
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : EasyImage.Callbacks {
            // Only the first picked file is cropped; an empty list leaves the avatar unchanged.
            override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource, type: Int) {
                if (imageFiles.isNotEmpty()) {
                    val uri = Uri.fromFile(imageFiles[0])
                    startCrop(uri)
                }
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {

            }

            // A cancelled camera capture can leave its unused photo file behind, so that file is
            // deleted here.
            override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    EasyImage.lastlyTakenButCanceledPhoto(this@MeActivity)?.delete()
                }
            }
        })
    }

    /**
     * The sign-in button always opens SignInActivity, while the avatar picker is offered only to a
     * logged-in user.
     */
    override fun onClick(view: View?) {
        if (view == buttonSignIn) {
            startActivity(Intent(this, SignInActivity::class.java))
        } else if (view == imageAvatar) {
            if (userSession.isLoggedIn) {
                AlertDialog.Builder(this).run {
                    setTitle(R.string.set_avatar)
                    setItems(arrayOf(getString(R.string.camera), getString(R.string.photo)), { dialog, position ->
                        when (position) {
                            0 -> {
                                // When permissionHelper reports missing permissions, the camera is
                                // not opened. The request is made instead, and the user must
                                // choose Camera again after granting.
                                if (!permissionHelper.hasPermissions()) {
                                    permissionHelper.request()
                                    return@setItems
                                }
                                EasyImage.openCamera(this@MeActivity, ImagePickType.camera())
                            }
                            // The gallery branch opens without a permission check here.
                            1 -> EasyImage.openGallery(this@MeActivity, ImagePickType.gallery())
                        }
                    })
                    show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me)

        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume rather than once in onCreate, so a sign-in finished on another
        // screen appears immediately.
        if (userSession.isLoggedIn) {
            val radius: Int = imageAvatar.context.resources.getDimensionPixelSize(R.dimen.avatarCornerRadius)
            // The application context from AppController ties the image load to the app rather
            // than to this activity. CenterCrop fills the view first, and then the corners are
            // rounded by the avatarCornerRadius dimension in pixels.
            Glide.with(AppController.instance)
                    .load(userSession.avatar)
                    .transform(CenterCrop(), RoundedCorners(radius))
                    .into(imageAvatar)

            textUsername.text = userSession.username
        } else {
            textUsername.text = getString(R.string.click_to_sign_in)

            Glide.with(AppController.instance)
                    .load(R.mipmap.head)
                    .into(imageAvatar)
        }
    }

    private fun startCrop(uri: Uri) {
        // The crop always writes to one fixed file, "cropped" in the cache directory, which is
        // recreated empty each time so an earlier crop is replaced. A failure to create it is only
        // logged.
        val file = File(cacheDir, "cropped")
        if (file.exists()) {
            file.delete()
        }

        try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val destinationUri = Uri.fromFile(file)
        // withMaxSize caps the output at 1024 by 1024 pixels, and the result returns to
        // onActivityResult under Crop.REQUEST_CROP.
        Crop.of(uri, destinationUri).withMaxSize(1024, 1024).start(this)
    }

    private fun onCropResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Crop.getOutput reads the saved image URI from the result intent. Its path goes to
            // ImagePathTask, which calls back with the resolved image path.
            Crop.getOutput(data).also {
                ImagePathTask { _, imgPath ->
                    if (!TextUtils.isEmpty(imgPath)) {
                        val request = UserInfo().apply {
                            this.imgPath = imgPath
                        }

                        // The dialog stays up until UploadCallback dismisses it on success or
                        // error.
                        val dialog = ProgressDialog.show(this, "", getString(R.string.uploading))
                        dialog.show()
                        val picture = File(imgPath)
                        if (picture.exists()) {
                            // The same path is sent inside the UserInfo request and as the
                            // uploaded file, together with the session from UserSession.
                            uploadService.modifyUserInfo(this, userSession.session,
                                request, picture, UploadCallback(this, dialog))
                        }
                    }
                }.execute(it.path)
            }
        }
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        imageAvatar = findViewById(R.id.image_avatar)
        imageAvatar.setOnClickListener(this)
        textUsername = findViewById(R.id.text_username)
        textSignature = findViewById(R.id.text_signature)
        wholeView = findViewById(R.id.whole_view)

        // The toolbar becomes the action bar, so its home arrow arrives in onOptionsItemSelected
        // as android.R.id.home, which closes the screen.
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = "Me"
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)
        }

        buttonSignIn = findViewById(R.id.button_user)
        buttonSignIn.setOnClickListener(this)
    }
}
