/*
 * Thin host that inflates the layout and passes the screen to RegisterForm with three dependencies
 * resolved by Koin.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.login.RegisterForm
import cn.pelsarix.swahilifm.R
import org.koin.android.ext.android.get

/**
 * Hosts the registration screen run by RegisterForm.
 */
class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Called after setContentView so bindViews finds the views. The form is not kept in a
        // field.
        RegisterForm(this, get(), get(), get()).bindViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
