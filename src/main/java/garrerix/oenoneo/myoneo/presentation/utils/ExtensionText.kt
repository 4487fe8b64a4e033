/*
 * Fills text views from APTextManager keys, sets asset fonts, loads a URL image as a compound
 * drawable and reformats dates between two SimpleDateFormat patterns.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.support.design.widget.TextInputLayout
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * TextView Text AppsPanell injection
 */

fun TextView.setAPText(key: String) {
    text =APTextManager.stringForKey(key)
}

fun Button.setAPText(key: String) {
    text =APTextManager.stringForKey(key)
}
/**
 * TextView Custom Font
 */

fun TextView.setTypo(context: Context, name: String) {
    // The asset must sit under fonts/ with an upper-case .TTF extension, e.g. name "Bold" reads
    // fonts/Bold.TTF.
    typeface = Typeface.createFromAsset(context.assets, "fonts/$name.TTF")

}

/**
 * Custom ui modification
 */

fun EditText.setHintAPText(key: String) {
    hint = APTextManager.stringForKey(key)
}
fun TextInputLayout.setHintAPText(key: String) {
    hint = APTextManager.stringForKey(key)
}

fun TextView.setLeftDrawableImage(url: String) {
    Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>(100, 100) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The drawable goes into the second slot, which is the top position, above the
                    // text.
                    setCompoundDrawablesWithIntrinsicBounds(null, BitmapDrawable(resources, resource), null, null)
                }
            })
}


/**
 * Date manager
 */

@Throws(ParseException::class)
fun Context.getFormatTime(date: String, inFormat: String, outFormat: String): String {

    val inSDF = SimpleDateFormat(inFormat, Locale.getDefault())
    val cal = Calendar.getInstance()
    // parse throws ParseException when the start of date does not match inFormat; both formats use
    // the device locale.
    cal.timeInMillis = inSDF.parse(date).time

    val formatter = SimpleDateFormat(outFormat, Locale.getDefault())
    // The Calendar keeps the same instant, so only the text pattern changes.
    return formatter.format(cal.time)
}
