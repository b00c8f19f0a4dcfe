// Stand-in for the ad network's SDK: ads are an outside service that can't be had here. It fetches
// nothing; an ad is a plain full-screen placeholder page that the user closes, a banner a plain
// placeholder strip. AdManager calls it where ads are switched on.
package adsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object StandInAds {
    private val pending = HashMap<Int, () -> Unit>()
    private var lastRequest = 0

    /** Opens the placeholder ad [adId]; [onEnd] runs on the main thread once the user closes it. */
    fun show(context: Context, adId: String, onEnd: () -> Unit) {
        pending[++lastRequest] = onEnd
        val intent = Intent(context, StandInAdActivity::class.java)
            .putExtra("adId", adId)
            .putExtra("request", lastRequest)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Puts a placeholder banner for [adId] into [container]. */
    fun showBanner(container: ViewGroup, adId: String) {
        container.addView(TextView(container.context).apply {
            text = "广告 $adId"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setPadding(0, 40, 0, 40)
        })
    }

    internal fun end(request: Int) {
        pending.remove(request)?.invoke()
    }
}

/** The placeholder ad page: the ad's id and a close button (android.R.id.closeButton). */
class StandInAdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.DKGRAY)
            addView(TextView(context).apply {
                text = "广告 ${intent.getStringExtra("adId")}"
                setTextColor(Color.WHITE)
                textSize = 24f
            })
            addView(Button(context).apply {
                id = android.R.id.closeButton
                text = "关闭广告"
                setOnClickListener { finish() }
            })
        })
    }

    /** Closing the ad (its button or Back) ends it. */
    override fun finish() {
        super.finish()
        StandInAds.end(intent.getIntExtra("request", 0))
    }
}
