package app.view.click

/**
 * Visible only in this file. It has the same value as the 500 ms fallbacks in
 * DebouncedClickListener.
 */
private const val defaultInterval: Long = 500L // 默认防抖间隔（毫秒）
