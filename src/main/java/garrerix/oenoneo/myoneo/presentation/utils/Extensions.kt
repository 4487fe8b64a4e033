/*
 * Builds wine and profile screen text from APTextManager keys, and shows a dialog that signs out a
 * banned user; the third-line helper picks a taster count, a tasting date or a match percentage.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.model.ProfilesUserModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager
import com.facebook.login.LoginManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale


fun View.showViewNoProfile(profiles: MutableList<ProfilesUserModel>?) {
    val textView = findViewById<TextView>(R.id.text_charles_notif)
    textView.setAPText("charles_no_profils")
    // Only null or empty lists change visibility; otherwise the view keeps its current visibility.
    if (profiles == null || profiles.isEmpty()) this.visibility = View.VISIBLE
}



fun getTastedTimeString(timeInMillis: Long): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = timeInMillis

    val formatter = SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE)
    return APTextManager.stringForKey("wine_savor_date") + " " + formatter.format(cal.time)
}
fun TextView.getTastedTimeString(strDate: String) {

    val inSDF = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
    val cal = Calendar.getInstance()
    cal.timeInMillis = inSDF.parse(strDate).time

    // Input must be yyyy-MM-dd, else parse throws ParseException; the month name follows the
    // device locale, not French.
    val formatter = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

    text = APTextManager.stringForKey("wine_savor_date") + " " + formatter.format(cal.time)
}


fun TextView.setTextThirdLineListWine(wine: WineModel, hasProfil: Boolean) {
    if (!hasProfil) {
        visibility = View.VISIBLE
        // A count of 1 picks the singular text, any other the plural; with 3, %s becomes 3.
        val text = if (wine.tasterNumber == 1) APTextManager.stringForKey("people_tasting") else APTextManager.stringForKey("people_tasting_plurial")
        this@setTextThirdLineListWine.text = text.replace("%s", wine.tasterNumber.toString())
    } else {
        if (wine.dateDegustation != null) {
            visibility = View.VISIBLE
            // Calls this view's TextView overload, which sets the text itself; a date wins over
            // the match percentage.
            getTastedTimeString(wine.dateDegustation!!)
        } else if (wine.matchPercentage != 0) {
            visibility = View.VISIBLE
            text = APTextManager.stringForKey("wine_correspond") + " " + wine.matchPercentage + "%"
        } else {
            // INVISIBLE still reserves the line's space in the layout.
            visibility = View.INVISIBLE
            text = ""
        }
    }
}

fun Activity.disconnectUser() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(APTextManager.stringForKey("message_ban_user"))

    // Cancelling is disabled, so only OK closes it: it logs out of Facebook, clears the
    // application user, opens the splash screen and finishes this activity.
    builder.setPositiveButton(android.R.string.ok) { _, _ ->
        LoginManager.getInstance().logOut()
        (application as MyOenoApplication).user = null
        val intent = Intent(this, SplashScreenActivity::class.java)
        startActivity(intent)
        finish()
    }

    val dialog = builder.create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
