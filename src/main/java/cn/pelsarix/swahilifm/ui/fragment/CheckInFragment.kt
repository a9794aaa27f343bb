/*
 * Shows the user's daily check-in screen: a calendar that marks this month's check-ins, the
 * running streak, the points balance and a check-in button, plus links to the game, point-record
 * and mission screens. onViewCreated binds every view and then calls initViews, which sets the
 * month label and starts two independent requests, one for the calendar and one for the score. A
 * successful check-in disables the button, repeats both requests so the screen reflects the
 * server, and reports the check-in to MissionManager. All callbacks write to the lateinit views,
 * so none of the requests may start before the views are bound.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.MyCalendar
import cn.pelsarix.swahilifm.util.MissionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.model.UserSession
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.api.response.BaseResponse
import app.api.response.CheckInResponse
import app.api.response.PointResponse
import toast.ToastUtil

class CheckInFragment : BaseFragment(), View.OnClickListener {

    /**
     * Injected lazily, so the client is resolved on first use inside a request rather than when
     * the fragment is constructed.
     */
    val checkInApi: RadioApiClient by inject()
    val userSession: UserSession = get()
    /**
     * Resolved eagerly through Koin at construction time; only checkIn uses it, after the server
     * confirms a check-in.
     */
    val missionManager: MissionManager = get()

    private lateinit var buttonCheckIn: Button
    private lateinit var buttonGame: ConstraintLayout
    private lateinit var buttonRecord: ConstraintLayout
    private lateinit var buttonMission: ConstraintLayout
    private lateinit var textScore: TextView
    private lateinit var textDayContinue: TextView
    private lateinit var textMonth: TextView
    private lateinit var mycalendar: MyCalendar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_check_in, container, false)
    }

    /**
     * The request carries the current month as a "yyyyMM" key, and the response's days are
     * compared against today's "yyyyMMdd" string, so both must use these exact formats for today
     * to be recognised as signed.
     */
    private fun loadMonthCheckIns() {
        val dateFormat = SimpleDateFormat("yyyyMM", Locale.ENGLISH)
        checkInApi.getCheckInStatus(dateFormat.format(Date()), object : ResultCallback<CheckInResponse?> {
            override fun onSuccess(response: CheckInResponse?) {
                if (response != null) {
                    val data = response.data
                    if (data != null) {
                        // Clears earlier marks first, because this method runs again after each
                        // check-in and would otherwise keep stale marks.
                        mycalendar.clearMarks()
                        textDayContinue.text = data.signedDay.toString()
                        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                        val dateString = dateFormat.format(Date())
                        var isSigned = false
                        // With a non-null list, the button is enabled and labelled to match
                        // whether today is among the days, and an empty list leaves it enabled as
                        // "check in". A null list only re-enables the button and leaves its text
                        // unchanged.
                        data.days?.apply {
                            if (this.isNotEmpty()) {
                                this.forEach {
                                    if (dateString == it) isSigned = true
                                    mycalendar.setMark(it, R.drawable.indicator_check_in)
                                }
                            }
                            buttonCheckIn.isEnabled = !isSigned
                            buttonCheckIn.text = buttonCheckIn.context.getString(if (isSigned) R.string.checked else R.string.check_in)
                        } ?: buttonCheckIn.apply { isEnabled = true }
                        // isSigned is still false when days is null or today is missing, so today
                        // gets the unchecked indicator in both cases.
                        if (!isSigned) {
                            mycalendar.setMark(dateString, R.drawable.indicator_uncheck)
                        }
                        // The marks set above are only drawn after this call.
                        mycalendar.refresh()
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
                // Uses the button's context for the toast, which relies on the views having been
                // bound.
                ToastUtil.makeText(buttonCheckIn.context, buttonCheckIn.context.getString(R.string.net_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initViews() {
        val dateFormat = SimpleDateFormat("MMMM", Locale.ENGLISH)
        textMonth.text = dateFormat.format(Date())
        // The calendar and score requests run independently, so their responses may arrive in
        // either order.
        loadMonthCheckIns()
        loadScore()
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by equality against the bound views; the string passed with
        // each fragment is its navigation tag.
        when (view) {
            buttonCheckIn -> {
                checkIn()
            }
            buttonGame -> {
                getMainActivity()?.navigateToFragment(GameFragment.newInstance(), "game")
            }
            buttonRecord -> {
                getMainActivity()?.navigateToFragment(PointRecordFragment.newInstance(), "pointRecord")
            }
            buttonMission -> {
                getMainActivity()?.navigateToFragment(MissionFragment.createInstance(), "getPoints")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonCheckIn = view.findViewById(R.id.button_check_in)
        buttonCheckIn.setOnClickListener(this)
        buttonGame = view.findViewById(R.id.button_game)
        buttonGame.setOnClickListener(this)
        buttonRecord = view.findViewById(R.id.button_record)
        buttonRecord.setOnClickListener(this)
        buttonMission = view.findViewById(R.id.button_mission)
        buttonMission.setOnClickListener(this)
        textScore = view.findViewById(R.id.text_score)
        textDayContinue = view.findViewById(R.id.text_day_continue)
        textMonth = view.findViewById(R.id.text_month)

        mycalendar = view.findViewById(R.id.my_calendar)

        // Runs only after every lateinit view above has been assigned, because the request
        // callbacks write to them.
        initViews()
    }

    private fun checkIn() {
        checkInApi.checkIn(object : ResultCallback<BaseResponse?>{
            override fun onSuccess(response: BaseResponse?) {
                if (response != null) {
                    // A status of 1 counts as a successful check-in; any other status shows the
                    // server's message and changes nothing.
                    if (response.status == 1) {
                        // Disabling the button at once blocks repeat taps until loadMonthCheckIns
                        // sets its final state.
                        buttonCheckIn.isEnabled = false
                        loadMonthCheckIns()
                        loadScore()
                        missionManager.checkIn()
                    } else {
                        // A null context means the fragment is detached, so the toast is skipped.
                        context?.let {
                            ToastUtil.makeText(it, response.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
                context?.let {
                    ToastUtil.makeText(it, getString(R.string.net_error), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun loadScore() {
        checkInApi.queryPoints(object : ResultCallback<PointResponse?> {
            override fun onSuccess(response: PointResponse?) {
                if (response != null) {
                    val points = response.data
                    if (points != null) {
                        // integral holds the points total. A null response, null data or a failed
                        // request leaves the previous text in place.
                        textScore.text = points.integral.toString()
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance() = CheckInFragment()
    }
}
