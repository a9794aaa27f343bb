/*
 * Hosts the settings screen and hands its work to a SettingsView presenter. onCreate builds the
 * presenter from mainActivity, a UserSession resolved from Koin and a RadioApiClient. Because of
 * this, the presenter exists before onViewCreated binds it to the inflated fragment_setting layout
 * and asks it to update the UI.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.RadioApiClient
import app.detail.SettingsView
import app.model.UserSession
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * A simple [Fragment] subclass.
 * Use the [SettingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    private lateinit var presenter: SettingsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = this.get<UserSession>()
        // The inject delegate is lazy, but passing service to the constructor on the next line
        // resolves it at once.
        val service: RadioApiClient by inject()
        presenter = SettingsView(mainActivity, session, service)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews receives the newly inflated view before updateUi runs.
        presenter.bindViews(view)
        presenter.updateUi()
    }

}
