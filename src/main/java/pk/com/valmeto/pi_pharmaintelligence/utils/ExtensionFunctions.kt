/*
 * Small helpers shared across the app: a debug log under the tag "PI", ordered text substitution,
 * and shortcuts for toasts, the status bar, the soft keyboard and view state. NetworkUtils runs
 * replaceChars over response text with charsToReplace, and each View helper acts only on the view
 * it is called on.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

fun log(message: String) {
    Log.d("PI", message)
}

/**
 * Replaces each key of map found in text with its value, in the map's order.
 */
fun replaceChars(text: String, map: Map<String, String>): String =
    map.entries.fold(text) { result, (key, value) -> result.replace(key, value) }

fun String?.checkEmptyReturnNA(): String = if (isNullOrEmpty()) "N/A" else this

/**
 * matches() needs the whole string to fit the pattern, so an address with a trailing space is
 * invalid.
 */
fun String.isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Lets the window draw behind a transparent status bar; call before setContentView.
 */
fun Activity.transparentStatusBar() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.statusBarColor = Color.TRANSPARENT
}

fun Activity.dismissKeyboard() {
    // With nothing focused, the decor view still carries the window token that
    // hideSoftInputFromWindow needs.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Only Exception is caught, so an Error such as OutOfMemoryError still propagates.
 */
inline fun tryCatch(block: () -> Unit, onError: (Exception) -> Unit) {
    try {
        block()
    } catch (ex: Exception) {
        onError(ex)
    }
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

fun View.playAnimation(animRes: Int) {
    startAnimation(AnimationUtils.loadAnimation(context, animRes))
}

/**
 * Takes no tap for delay ms, so a second tap does not fire the same action at once.
 */
fun View.setDelayClick(delay: Long = 1000) {
    isClickable = false
    // The runnable goes to the view's handler, so the view becomes clickable again on the main
    // thread after delay ms, 1000 by default.
    postDelayed({ isClickable = true }, delay)
}

/**
 * Sets the background resource (0 clears it) and keeps the view's padding.
 */
fun View.setViewBackgroundWithoutResettingPadding(resId: Int) {
    // setBackgroundResource can replace the padding with the new drawable's own, so the four
    // values are read first and set back afterwards.
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    setBackgroundResource(resId)
    setPadding(left, top, right, bottom)
}

fun EditText.clear() {
    setText("")
}
