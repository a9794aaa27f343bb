/*
 * Thin host: inflates the layout, then hands the screen to PasswordRecovery with two dependencies
 * resolved by Koin.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.login.PasswordRecovery
import cn.pelsarix.swahilifm.R
import org.koin.android.ext.android.get

/**
 * Hosts the password-reset screen run by PasswordRecovery.
 */
class ForgetPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // Comes after setContentView so initViews can find the views. The object is not kept in a
        // field.
        PasswordRecovery(this, get(), get()).initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
