/*
 * Blurs a bitmap on the device with RenderScript: the image is first shrunk by BITMAP_SCALE, then
 * a Gaussian blur intrinsic of radius BLUR_RADIUS runs from one allocation into a second, and the
 * result is copied back into a bitmap. The returned bitmap keeps the reduced size, not the
 * input's.
 */
package garrerix.oenoneo.myoneo.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurBuilder {

    private var BITMAP_SCALE = 0.6f
    private var BLUR_RADIUS = 15f


    fun blur(context: Context, image: Bitmap): Bitmap {
        // A 1000x500 image becomes 600x300; Math.round picks the nearest pixel count.
        val width = Math.round(image.width * BITMAP_SCALE)
        val height = Math.round(image.height * BITMAP_SCALE)

        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        // The native context, script and buffers are freed here, else each blur keeps its own.
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return outputBitmap
    }
}
