/*
 * Extension helpers for the soft keyboard and for long Snackbars, plus a requireView for support
 * fragments that throws when the view is absent.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.support.design.widget.Snackbar
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding needs the view's window token, so the view must be attached to a window.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // toggleSoftInput flips the keyboard state, so a keyboard already shown is hidden instead.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}


fun Fragment.showSnackbar(message: String) {
    val view = this.activity.window.decorView

    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
}

fun Activity.showSnackbar(message: String) {
    val view = this.window.decorView

    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
}

// support-fragment 28 has no requireView(); this is the later library's one.
internal fun android.support.v4.app.Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
