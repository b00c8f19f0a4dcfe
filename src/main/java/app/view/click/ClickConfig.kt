package app.view.click

/**
 * The interval DebouncedClickListener falls back to when repeatTime or lastRepeatTime is null.
 */
internal const val defaultInterval: Long = 500L // 默认防抖间隔（毫秒）
