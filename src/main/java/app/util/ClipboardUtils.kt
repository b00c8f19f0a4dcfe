/*
 * Copies non-empty text to the system clipboard as a plain-text clip, using the application
 * context.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.jallelin.common.ccc.base.BaseApplication

object ClipboardUtils {

    /**
     * 复制文字到剪贴板
     * @param text 文字内容
     */
    fun copyToClipboard(text: String?) {
        // Null or empty text leaves the clipboard unchanged. A missing clipboard service is also
        // skipped through the safe call below.
        if (text.isNullOrEmpty()) return
        val manager =
            BaseApplication.INSTANCE.getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager?
        val clip = ClipData.newPlainText("Label", text)
        manager?.setPrimaryClip(clip)
    }
}
