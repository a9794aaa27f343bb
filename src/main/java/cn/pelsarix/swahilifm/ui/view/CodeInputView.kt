/*
 * A four-slot code entry widget: a single EditText takes each typed entry, moves it into an
 * ordered list and then empties itself, so the field never holds more than the latest input.
 * Inflation binds the child views first, and only then are the text and key listeners attached,
 * because both use the EditText. Every change to the list goes through refreshCodes, which redraws
 * the four slots, moves the highlighted indicator and reports to the listener. The listener sees a
 * complete code or an incomplete state after each change.
 */
package cn.pelsarix.swahilifm.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.pelsarix.swahilifm.R

class CodeInputView : RelativeLayout {

    private var code1View: TextView? = null
    private var code2View: TextView? = null
    private var code3View: TextView? = null
    private var code4View: TextView? = null
    private var codeEdit: EditText? = null
    private var indicator1: View? = null
    private var indicator2: View? = null
    private var indicator3: View? = null
    private var indicator4: View? = null
    /**
     * Holds at most four entries in the order they were typed; the slot texts, indicator colours
     * and the returned code are all built from this list.
     */
    private val codes = mutableListOf<String>()
    private var inputMethodManager: InputMethodManager? = null
    private var inputListener: InputListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        inputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Inflating with this as the root attaches the layout as children of this view, so the
        // lookups in bindViews find its ids.
        bindViews(LayoutInflater.from(getContext()).inflate(R.layout.view_code_input, this)
        )
        setupListeners()
    }

    private fun bindViews(view: View) {
        code1View = view.findViewById(R.id.tv_code1)
        code2View = view.findViewById(R.id.tv_code2)
        code3View = view.findViewById(R.id.tv_code3)
        code4View = view.findViewById(R.id.tv_code4)
        codeEdit = view.findViewById(R.id.et_code)
        indicator1 = view.findViewById(R.id.v1)
        indicator2 = view.findViewById(R.id.v2)
        indicator3 = view.findViewById(R.id.v3)
        indicator4 = view.findViewById(R.id.v4)
    }

    private fun setupListeners() {
        codeEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Clearing the field calls this watcher again with empty text, and the isNotEmpty
            // check ends that second call. Input that arrives when four entries are already stored
            // is dropped, and no refresh happens.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    codeEdit?.setText("")
                    if (codes.size < 4) {
                        codes.add(s.toString())
                        refreshCodes()
                    }
                }
            }
        })

        // Delete is consumed only when there is an entry to remove; otherwise false passes the key
        // on to the EditText.
        codeEdit?.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && codes.size > 0) {
                codes.removeAt(codes.size - 1)
                refreshCodes()
                true
            } else {
                false
            }
        }
    }

    /**
     * Slots past the list size get empty text, so deleting an entry also clears its slot.
     */
    private fun refreshCodes() {
        val code1 = if (codes.size >= 1) codes[0] else ""
        val code2 = if (codes.size >= 2) codes[1] else ""
        val code3 = if (codes.size >= 3) codes[2] else ""
        val code4 = if (codes.size >= 4) codes[3] else ""

        code1View?.text = code1
        code2View?.text = code2
        code3View?.text = code3
        code4View?.text = code4

        val textColor = ContextCompat.getColor(context, R.color.subtitleTextLight)
        val accentColor = ContextCompat.getColor(context, R.color.colorAccent)

        indicator1?.setBackgroundColor(textColor)
        indicator2?.setBackgroundColor(textColor)
        indicator3?.setBackgroundColor(textColor)
        indicator4?.setBackgroundColor(textColor)

        // Highlight the slot that receives the next digit
        if (codes.size == 0) {
            indicator1?.setBackgroundColor(accentColor)
        }
        if (codes.size == 1) {
            indicator2?.setBackgroundColor(accentColor)
        }
        if (codes.size == 2) {
            indicator3?.setBackgroundColor(accentColor)
        }
        // Using >= keeps the fourth indicator highlighted once all four are filled.
        if (codes.size >= 3) {
            indicator4?.setBackgroundColor(accentColor)
        }

        // The callback fires on every refresh, so deleting from a full code sends onIncomplete.
        if (codes.size == 4) {
            inputListener?.onSuccess(getPhoneCode())
        } else {
            inputListener?.onIncomplete()
        }
    }

    /**
     * Joins the entries in order: "1", "2", "3", "4" becomes "1234"; an empty list gives "".
     */
    fun getPhoneCode(): String {
        val sb = StringBuilder()
        for (code in codes) {
            sb.append(code)
        }
        return sb.toString()
    }

    fun showKeyboard() {
        if (inputMethodManager != null) {
            // The request runs 200 ms later on the view's message queue rather than at once.
            codeEdit?.postDelayed({
                inputMethodManager?.showSoftInput(codeEdit, 0)
            }, 200)
        }
    }

    fun setOnInputListener(listener: InputListener?) {
        inputListener = listener
    }

    interface InputListener {
        fun onSuccess(code: String?)
        fun onIncomplete()
    }
}
