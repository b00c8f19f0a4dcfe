/*
 * Starts this app's launcher activity when opened through a URI scheme, copying the incoming
 * intent's flags onto it, then finishes itself on resume; it keeps the same view-id cache as
 * MiddleActivity.
 */
package com.galmefen.encyclopedias.linked

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * 通过scheme拉起时，启动本应用的启动页并关闭自身
 */
class UriSchemeProcessActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        var launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        // setFlags replaces any flags already on the launch intent with those of the starting
        // intent.
        launchIntent?.setFlags(getIntent().flags)

        startActivity(launchIntent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the newest intent makes later getIntent calls return it rather than the first
        // one.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after onNewIntent.
        finish()
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
