/*
 * Whole-string format checks for email, phone and password input.
 */
package util

/**
 * Checks of what a user types before it goes to the account service.
 */
object Validator {

    private val email = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

    /**
     * An optional leading + followed by 7 to 15 digits: "+1234567" passes, "123-4567" does not.
     */
    private val phone = Regex("\\+?[0-9]{7,15}")

    fun isEmail(text: String): Boolean = email.matches(text)

    fun isPhone(text: String): Boolean = phone.matches(text)

    /** At least 6 characters. */
    fun isStrongPassword(text: String): Boolean = text.length >= 6
}
