/*
 * Hosts sign-in and passes two lifecycle events to its LoginPresenter: results from screens it
 * launched, and destruction, when the presenter's privacy spans are cleared.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.login.LoginPresenter
import cn.pelsarix.swahilifm.R
import org.koin.android.ext.android.get

/**
 * Hosts the sign-in screen run by LoginPresenter.
 */
class SignInActivity : AppCompatActivity() {

    /**
     * lateinit, set in onCreate. onActivityResult and onDestroy rely on onCreate having run first.
     */
    private lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        presenter = LoginPresenter(this, get(), get())
        presenter.initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super with no filtering, so the presenter sees every request code.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, while the views that hold the spans still exist.
        presenter.clearPrivacySpans()
        super.onDestroy()
    }
}
