package app

/**
 * Marks a class whose names must be kept by code shrinking: the JSON beans are filled by
 * reflection, so renaming their members would break parsing.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class NotProguard
