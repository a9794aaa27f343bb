/*
 * A bottom-anchored dialog that collects one comment: the send button passes the trimmed text to
 * OnCommentListener and then dismisses the dialog.
 */
package comment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import cn.pelsarix.swahilifm.R

/**
 * The comment box: a text field and a send button at the bottom of the screen. Send hands the
 * text to the listener and closes the box.
 */
class CommentDialog(context: Context, private val listener: OnCommentListener) : Dialog(context) {

    interface OnCommentListener {
        fun onComment(content: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comment)
        // Full screen width and content height, anchored to the bottom edge instead of the default
        // centred dialog.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val edit = findViewById<EditText>(R.id.edit_comment)
        findViewById<Button>(R.id.button_send_comment).setOnClickListener {
            // The listener runs before dismiss and receives the text with leading and trailing
            // whitespace removed.
            listener.onComment(edit.text.toString().trim())
            dismiss()
        }
    }
}
