/*
 * Decides whether a view holds sensitive input: only a TextView can qualify, and it does if any of
 * six checks passes, for passwords, card numbers, person names, postal addresses, phone numbers or
 * email addresses. Most checks read the declared inputType bits, while the card-number check and
 * the email fallback read the view's text through ViewHierarchy.getTextOfView. Each check runs
 * inside its own crash guard, keyed on the class in isSensitiveField and on the object elsewhere.
 */
package app.fieldcheck

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView
import kotlin.jvm.JvmStatic
import com.facebook.appevents.codeless.internal.ViewHierarchy
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

/**
 * Every check returns false when CrashShieldHandler disables it. A thrown error is reported and also
 * returns false.
 */
object FieldTypeDetector {

    /** A text field's input type is its class and variation together with flags. */
    private const val TEXT_CLASS_AND_VARIATION = InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION

    @JvmStatic
    fun isSensitiveField(view: View?): Boolean {
        if (CrashShieldHandler.isObjectCrashing(FieldTypeDetector::class.java)) return false
        return try {
            if (view is TextView) {
                // Evaluation stops at the first check that returns true.
                isPasswordField(view) || isCardNumber(view) || isPersonNameField(view) ||
                    isPostalAddressField(view) || isPhoneField(view) || isEmailField(view)
            } else false
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, FieldTypeDetector::class.java)
            false
        }
    }

    // 12 到 19 位数字且通过 Luhn 校验
    private fun isCardNumber(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        return try {
            // All whitespace is removed first, so a number typed with spaces is measured and
            // checked by its digits only.
            val raw = ViewHierarchy.getTextOfView(textView).replace("\\s".toRegex(), "")
            if (raw.length < 12 || raw.length > 19) false else {
                var sum = 0
                var doubled = false
                // Walks from the rightmost digit, doubling every second one; a doubled value above
                // 9 becomes its last digit plus one, the same as subtracting 9. Example: 4111 1111
                // 1111 1111 gives 8 from the undoubled ones, 14 from seven doubled ones and 8 from
                // the doubled leading 4, total 30, so it passes.
                for (i in raw.indices.reversed()) {
                    // Any non-digit character left after stripping whitespace makes the whole
                    // check false.
                    var digit = raw[i].takeIf { it.isDigit() }?.digitToInt() ?: return false
                    if (doubled) {
                        digit *= 2
                        if (digit > 9) digit = (digit % 10) + 1
                    }
                    sum += digit
                    doubled = !doubled
                }
                sum % 10 == 0
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }

    private fun isEmailField(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        return try {
            // Masking drops flag bits, so an email-variation text field still matches when flags
            // such as no-suggestions are set; failing that, a non-empty text matching
            // Patterns.EMAIL_ADDRESS also counts.
            if ((textView.inputType and TEXT_CLASS_AND_VARIATION) == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) true
            else {
                val text = ViewHierarchy.getTextOfView(textView)
                !(text == null || text.isEmpty()) && Patterns.EMAIL_ADDRESS.matcher(text).matches()
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }

    private fun isPasswordField(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        return try {
            // Compared without the mask, so this branch matches only an inputType exactly equal to
            // that variation; any other field counts only if its text is shown through a
            // PasswordTransformationMethod.
            if (textView.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) true
            else textView.transformationMethod is PasswordTransformationMethod
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }

    private fun isPersonNameField(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        return try {
            (textView.inputType and TEXT_CLASS_AND_VARIATION) == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }

    private fun isPhoneField(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        // Unlike the masked checks, this needs inputType to equal the phone class exactly, so a
        // phone field with any variation or flag bit set does not match.
        return try {
            textView.inputType == InputType.TYPE_CLASS_PHONE
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }

    private fun isPostalAddressField(textView: TextView): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        return try {
            (textView.inputType and TEXT_CLASS_AND_VARIATION) == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            false
        }
    }
}
