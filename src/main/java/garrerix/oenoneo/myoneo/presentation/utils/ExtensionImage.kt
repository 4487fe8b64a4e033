/*
 * Loads images into an ImageView with Glide from a base64 string, a URL or a bitmap, with optional
 * fit-center scaling, circle cropping and a placeholder; each request is bound to the view it
 * fills.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import android.graphics.Bitmap
import android.util.Base64
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.circleCropTransform

import java.io.ByteArrayOutputStream

/**
 *  Set image with glide Utils
 */

fun ImageView.setImageBase64(b64: String) {
    // Base64.DEFAULT accepts line breaks; malformed input makes decode throw
    // IllegalArgumentException before Glide is called.
    val decodedString: ByteArray = Base64.decode(b64, Base64.DEFAULT)
    Glide.with(this)
            .load(decodedString)
            .into(this)
}

fun ImageView.setImageUrl(url: String) {
    Glide.with(this)
            .load(url)
            .into(this)
}

fun ImageView.setImageUrlCenterInside(url: String) {
    val requestOptions = RequestOptions()
    requestOptions.fitCenter()

    Glide.with(this)
            .load(url)
            .apply(requestOptions)
            .into(this)
}


fun ImageView.setImageRounded(url: String) {
    Glide.with(this)
            .load(url)
            .apply(circleCropTransform())
            .into(this)
}

fun ImageView.setImageRounded(url: String, placeHolder: Int) {
    val requestOptions = RequestOptions()
    // The same resource shows while loading and when the URL fails.
    requestOptions.placeholder(placeHolder)
    requestOptions.error(placeHolder)
    Glide.with(this)
            .setDefaultRequestOptions(requestOptions)
            .load(url)
            .apply(circleCropTransform())
            .into(this)
}

fun ImageView.setImageRounded(bitmap: Bitmap) {
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument 100 has no effect; the bytes are decoded again by
    // Glide.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

    Glide.with(this).asBitmap().load(stream.toByteArray())
            .apply(circleCropTransform())
            .into(this)
}
