/*
 * Reads app and device facts through the application held in BaseApplication.INSTANCE, so callers
 * pass no Context. Every getter asks the platform afresh; the only state is the UUID stored
 * through PrefsStore by getUniqueId, which getDeviceId falls back on when ANDROID_ID is empty.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.jallelin.common.ccc.base.BaseApplication
import java.io.File
import java.net.NetworkInterface
import java.util.UUID

/**
 * App and device facts sent to the server (request headers, device report, login body). Every
 * text getter returns a non-null value ("" when the fact cannot be read), since the device report
 * goes out through a Retrofit field map, which rejects null values.
 */
object AppInfoHelper {
    val instance get() = this

    private const val UNIQUE_ID_KEY = "app_unique_id"

    /**
     * A getter, not a stored field, so each use reads BaseApplication.INSTANCE again.
     */
    private val context: Context get() = BaseApplication.INSTANCE

    /**
     * A random UUID made on first use and kept in PrefsStore, so it stays the same until the app
     * data is cleared or the app is reinstalled.
     */
    @Synchronized
    fun getUniqueId(): String {
        val saved = PrefsStore.getString(UNIQUE_ID_KEY, null)
        // An empty saved string counts as missing and is replaced, so the id is never "";
        // @Synchronized keeps two first callers from storing different UUIDs.
        if (!saved.isNullOrEmpty()) return saved
        val created = UUID.randomUUID().toString()
        PrefsStore.putString(UNIQUE_ID_KEY, created)
        return created
    }

    fun getPackageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getVersionName(): String = getPackageInfo()?.versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(): Long {
        val info = getPackageInfo() ?: return 0L
        // longVersionCode exists only from Android P (API 28); older systems give the int
        // versionCode, widened to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    /**
     * The IMEI cannot be read by apps, so the device is named by its ANDROID_ID, or by the unique
     * id when that is missing.
     */
    fun getDeviceId(): String = getAndroidId().ifEmpty { getUniqueId() }

    /**
     * The lint check on reading ANDROID_ID is suppressed; a null from the settings provider
     * becomes "", which sends getDeviceId to the unique id.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * MAC of wlan0, or "" where the system hides it (Android 11 and later for apps).
     */
    fun getMacAddress(): String = try {
        // Each address byte becomes two uppercase hex digits joined by colons, e.g. bytes 0x0A and
        // 0xFF give 0A:FF; no interface list, no wlan0, no hardware address or any exception all
        // give "".
        NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
            ?.hardwareAddress
            ?.joinToString(":") { String.format("%02X", it) } ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /**
     * The user-visible device name from system settings, or the model when none is set.
     */
    fun getDeviceName(): String =
        Settings.Global.getString(context.contentResolver, "device_name") ?: getDeviceModel()

    fun getAbis(): Array<String> = Build.SUPPORTED_ABIS

    fun isTablet(): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * A test-keys build or a su binary in one of the usual places.
     */
    fun isRooted(): Boolean {
        // Build.TAGS may be null, hence the comparison with true; a test-keys tag returns before
        // any file is checked.
        if (Build.TAGS?.contains("test-keys") == true) return true
        val paths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su")
        // Only existence is tested, not whether the file runs; one hit among the six paths is
        // enough.
        return paths.any { File(it).exists() }
    }

    /**
     * Build fields that the stock emulator images set.
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
                Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
}
