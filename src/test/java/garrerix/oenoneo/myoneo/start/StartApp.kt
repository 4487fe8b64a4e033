package garrerix.oenoneo.myoneo.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import garrerix.oenoneo.myoneo.testing.AppStart
import garrerix.oenoneo.myoneo.testing.MainLooper
import garrerix.oenoneo.myoneo.testing.StandIns
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (not a test; left out of the test run, run by the profile "start"): the stand-in
 * servers run in this process and the settings point the app at them; Robolectric creates
 * MyOenoApplication from the manifest and the manifest's launcher activity is started. It prints the
 * texts the screen shows and, with native graphics (x86_64), saves a PNG of it under target/start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            val servers = StandIns.start()
            System.setProperty("myoneo.chat.url", servers.chatUrl())
            println("stand-in servers at " + servers.httpUrl() + ", chat at " + servers.chatUrl())
        }
    }

    @Test
    fun start() {
        val activity = AppStart.launch().get()
        MainLooper.runFor(1000)
        println("screen: " + activity.javaClass.name)
        print(activity.window.decorView, "  ")

        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val dir = File(System.getProperty("start.dir", "target/start"))
            dir.mkdirs()
            val png = File(dir, "start.png")
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: " + png.absolutePath)
        }
    }

    /** The shown text views, one a line, indented by depth. */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            val id = try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "-" }
            println(indent + view.javaClass.simpleName + " " + id + ": " + view.text)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }
}
