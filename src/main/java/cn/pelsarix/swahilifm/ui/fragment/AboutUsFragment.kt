/*
 * Shows an about screen whose three text views act as contact links: tapping one builds an
 * implicit intent to compose an email, open the dialer with a number, or view a web page.
 * onViewCreated looks up the views and registers the fragment as their one click listener, and
 * onClick tells the sources apart by reference. Each intent is started only if some installed
 * activity resolves it, so a tap with no matching app does nothing.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment

class AboutUsFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): AboutUsFragment {
            return AboutUsFragment()
        }
    }

    /**
     * Assigned in onViewCreated; onClick compares against these, so it relies on that having run
     * first.
     */
    private lateinit var textEmail: TextView
    private lateinit var textTel: TextView
    private lateinit var textWeb:TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onClick(v: View?) {
        if(v == textEmail) {
            // ACTION_SENDTO with mailto data limits the choice to apps that handle email.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:feedback@radio.example")
            intent.putExtra(Intent.EXTRA_EMAIL, "feedback@radio.example")
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
            // The chain is null when the fragment has no activity or nothing resolves the intent,
            // and in both cases startActivity, which would throw ActivityNotFoundException, is
            // skipped.
            if(activity?.packageManager?.let { intent.resolveActivity(it) } != null) {
                startActivity(intent)
            }
        } else if(v == textTel) {
            // ACTION_DIAL only fills in the dialer and needs no call permission.
            val intent = Intent(
                Intent.ACTION_DIAL, Uri.parse(
                    "tel:+10000000000"
                )
            )
            if(activity?.packageManager?.let { intent.resolveActivity(it) } != null) {
                startActivity(intent)
            }
        }else if(v == textWeb) {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "http://www.radio.example/"
                )
            )
            if(activity?.packageManager?.let { intent.resolveActivity(it) } != null) {
                startActivity(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textEmail = view.findViewById(R.id.text_email)
        textEmail.setOnClickListener(this)
        textTel = view.findViewById(R.id.text_tel)
        textTel.setOnClickListener(this)
        textWeb = view.findViewById(R.id.text_website)
        textWeb.setOnClickListener(this)
    }
}
