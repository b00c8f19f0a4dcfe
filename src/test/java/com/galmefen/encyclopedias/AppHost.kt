/*
 * The companion helpers are shared by the other tests. launch and waitForNext walk the launcher
 * path, and tapInDialog and snap idle the main looper before touching views. snapView writes each
 * screen as a PNG plus an indented text tree of its visible views.
 */
package com.galmefen.encyclopedias

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's host on this machine: with the backend stand-in started first (see [AppTest]),
 * Robolectric runs the real MyApp, sends StartPageActivity the launcher intent as a launcher does,
 * lets the splash hand over to MainActivity and writes a PNG and the view tree of each screen that
 * opens to target/screens/.
 * Started by the README's start command (`mvn -q test -Dtest=AppHost`); not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost : AppTest() {

    @Test
    fun start() {
        val splash = launch()
        snap(splash, "1-splash")
        val main = waitForNext(splash)
        snap(main, "2-main")
        // First run, as a user goes through it: agree to the terms, sign in through WeChat.
        tapInDialog(R.id.agreeTv, "3-agreement")
        tapInDialog(R.id.loginImg, "4-login")
        // The list having items means the question load has landed on the main thread.
        TestServer.await { main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        Thread.sleep(500) // the user's figures arrive just after the questions
        // idleFor moves Robolectric's clock two seconds so timed animations finish, whereas the
        // sleep above only gives other threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // count-up animations
        snap(main, "5-home")
        // A dialog opened by the home screen is written only if it is still showing; having none
        // is fine.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { snapView(it.window!!.decorView, "6-home-dialog") }
    }

    companion object {
        /**
         * Relative to the process working directory.
         */
        val out = File("target/screens")

        /** The launcher intent a host sends: ACTION_MAIN, CATEGORY_LAUNCHER, FLAG_ACTIVITY_NEW_TASK. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            // This is the manifest's launcher intent; the !! fails when the app declares no
            // launcher activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // setup() takes the activity through create, start and resume, so it is visible before
            // the caller inspects it.
            return Robolectric.buildActivity(StartPageActivity::class.java, intent).setup().get()
        }

        /** Runs the main looper until [from] starts another activity, then brings that one up. */
        fun waitForNext(from: Activity, timeoutMs: Long = 10_000): Activity {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                // Robolectric records started activities instead of opening them;
                // nextStartedActivity pops the oldest recorded intent, so each start is seen only
                // once.
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(from).nextStartedActivity
                if (next != null) {
                    // asSubclass fails fast if the recorded component is not an Activity.
                    val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                    return Robolectric.buildActivity(cls, next).setup().get()
                }
                // Gives real time to work on other threads before the next idle; the default
                // 10,000 ms allows at most about 200 rounds.
                Thread.sleep(50)
            }
            error("${from.javaClass.simpleName} opened nothing in $timeoutMs ms")
        }

        /** Taps [id] in the dialog on top, after writing its screen as [name]. */
        fun tapInDialog(id: Int, name: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            snapView(dialog.window!!.decorView, name)
            dialog.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun snap(activity: Activity, name: String) {
            shadowOf(Looper.getMainLooper()).idle()
            snapView(activity.window.decorView, name)
        }

        fun snapView(view: View, name: String) {
            out.mkdirs()
            // A view that has not been laid out has zero size and cannot back a bitmap, so only
            // its text tree is written.
            if (view.width > 0 && view.height > 0) {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality argument has no effect.
                File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            File(out, "$name.txt").writeText(buildString { tree(view, 0) })
        }

        private fun StringBuilder.tree(view: View, depth: Int) {
            // Invisible and gone views are skipped along with their children.
            if (view.visibility != View.VISIBLE) return
            append("  ".repeat(depth)).append(view.javaClass.simpleName)
            // Ids without a resource entry name make getResourceEntryName throw; runCatching then
            // leaves the name off.
            if (view.id != View.NO_ID) runCatching { append(" #").append(view.resources.getResourceEntryName(view.id)) }
            if (view is TextView && view.text.isNotEmpty()) append(" \"").append(view.text).append('"')
            append('\n')
            // The tree indents two spaces per depth; for example, a TextView two levels down reads
            // '    TextView #title "Hi"'.
            if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), depth + 1)
        }
    }
}
