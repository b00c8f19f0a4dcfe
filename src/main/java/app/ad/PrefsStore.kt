/*
 * Wraps SharedPreferences over two files. Most methods read and write typed values in the file
 * named "data", while the companion keeps one serialized object under a fixed key in a separate
 * login file. Readers check contains first, so a missing key gives null for Float, Long and
 * String, false or a default for Boolean, and 0 for Int. Every writer commits synchronously.
 * saveObject turns an object into bytes with Java serialization and then into uppercase hex;
 * loadObject reverses both steps, so hexEncode and hexDecode must stay inverse.
 */
package app.ad

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException

/**
 * 负责SharedPreferences业务存储（支持普通与登录数据两类存储）类
 */
class PrefsStore(private val appContext: Context) {

    private val TAG = PrefsStore::class.java.simpleName

    /**
     * 删除数据
     */
    fun remove(key: String?) {
        val appDataConfigs: SharedPreferences?
        try {
            // Any exception here is swallowed, so a failed removal returns silently; only the data
            // file is touched, never the login file.
            appDataConfigs = appContext.getSharedPreferences("data", Context.MODE_PRIVATE)

            if (appDataConfigs == null)
                return
            val editor = appDataConfigs.edit()

            editor.remove(key)

            editor.commit()
        } catch (e: Exception) {

        }
    }

    /**
     * 清空用户配置信息
     */
    fun clearDataFile() {
        // Wipes every key in the data file but leaves the login file and its stored object
        // untouched.
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        val editor = appDataConfigs.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * 清空登录配置信息
     */
    fun clearLoginFile() {
        // Wipes the login file, which holds the object written by saveObject, so loadObject
        // returns null afterwards.
        val loginConfigs = appContext.getSharedPreferences(LOGIN_DATA_SAVE_FILE,
                Context.MODE_PRIVATE)
        val editor = loginConfigs.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * 获取本地Boolean值（不存在返回false）
     */
    fun getBooleanOrFalse(key: String?): Boolean {
        val appDataConfigs = appContext.getSharedPreferences("data", Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            return appDataConfigs.getBoolean(key, false)
        }
        return false
    }

    /**
     * 获取本地Boolean值
     */
    fun getBooleanOr(key: String?, defaultValue: Boolean): Boolean {
        val appDataConfigs = appContext.getSharedPreferences("data", Context.MODE_PRIVATE)
        // A stored value always wins; defaultValue is returned only when the key is absent.
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            return appDataConfigs.getBoolean(key, defaultValue)
        }
        return defaultValue
    }

    /**
     * 获取本地浮点数
     */
    fun getFloat(key: String?): Float? {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            // An absent key gives null rather than 0.0, so callers can tell a missing value from a
            // stored zero.
            return appDataConfigs.getFloat(key, 0.0f)
        }
        return null
    }

    /**
     * 获取本地Int值
     */
    fun getInt(key: String?): Int {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            // Unlike getFloat and getLong, a missing key also gives 0 here, so it cannot be told
            // apart from a stored 0.
            return appDataConfigs.getInt(key, 0)
        }
        return 0
    }

    /**
     * 获取本地long值
     */
    fun getLong(key: String?): Long? {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            return appDataConfigs.getLong(key, 0)
        }
        return null
    }

    /**
     * 获取本地String值
     */
    fun getString(key: String?): String? {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            return appDataConfigs.getString(key, null)
        }
        return null
    }

    /**
     * 获取指定本地String值
     */
    fun getStringFrom(prefsName: String?, key: String?): String? {
        // Reads a String from any named file, such as LOGIN_DATA_SAVE_FILE, and returns null for a
        // missing key.
        val appDataConfigs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE)
        if (appDataConfigs != null && appDataConfigs.contains(key)) {
            return appDataConfigs.getString(key, null)
        }
        return null
    }

    /**
     * 数据存储
     */
    fun putAll(map: Map<String, Any?>) {
        // All entries go through one editor and one commit, so they are written together.
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null) {
            val edit = appDataConfigs.edit()
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value
                // Only String, Int, Boolean, Float and Long values are stored; a Double such as
                // 1.5, or a null value, is skipped rather than converted.
                if (value is String) {
                    edit.putString(entry.key, value)
                } else if (value is Int) {
                    edit.putInt(entry.key, value)
                } else if (value is Boolean) {
                    edit.putBoolean(entry.key, value)
                } else if (value is Float) {
                    edit.putFloat(entry.key, value)
                } else if (value is Long) {
                    edit.putLong(entry.key, value)
                } else {
                    continue
                }
            }
            edit.commit()
        }
    }

    /**
     * 数据存储
     */
    fun putBoolean(key: String?, value: Boolean?) {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null) {
            val edit = appDataConfigs.edit()
            edit.putBoolean(key, value!!)
            edit.commit()
        }
    }

    /**
     * 数据存储
     */
    fun putInt(key: String?, value: Int) {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null) {
            val edit = appDataConfigs.edit()
            edit.putInt(key, value)
            edit.commit()
        }
    }

    /**
     * 数据存储
     */
    fun putLong(key: String?, value: Long) {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)

        if (appDataConfigs != null) {
            val edit = appDataConfigs.edit()

            edit.putLong(key, value)

            edit.commit()
        }
    }

    /**
     * 数据存储
     */
    fun putString(key: String?, value: String?) {
        val appDataConfigs = appContext.getSharedPreferences("data",
                Context.MODE_PRIVATE)
        if (appDataConfigs != null) {
            val edit = appDataConfigs.edit()
            // Passing a null value to putString removes the key, so getString then returns null.
            edit.putString(key, value)
            edit.commit()
        }
    }

    /**
     * Holds the hex codec and the login-object store; these take a Context on each call instead of
     * using the instance's appContext.
     */
    companion object PrefsCodec {
        // 保留登录数据的文件
        const val LOGIN_DATA_SAVE_FILE = "login_data_save"

        // 登录数据存储键名
        private const val LOGIN_RESULT_KEY = "loginResult"

        /**
         * 十六进制解码（hex decode）
         *
         * @param raw Hex字符串
         * @return 解码获取byte[]字节数组，格式错误时返回null
         */
        fun hexDecode(raw: String?): ByteArray? {
            // Uppercasing first lets lowercase digits a-f pass the A-F range checks below.
            val hex = raw!!.uppercase()
            var begin = 0
            var end = hex.length - 1
            var startFound = false
            while (begin <= end) {
                // Trims characters with a code at or below space from both ends: begin moves
                // forward until it finds a non-blank, then end moves back. For example, "  0a  "
                // becomes "0A".
                if ((if (!startFound) hex[begin] else hex[end]).code <= ' '.code) {
                    if (!startFound) {
                        begin++
                    } else {
                        end--
                    }
                } else if (!startFound) {
                    startFound = true
                } else {
                    break
                }
            }
            // An empty or all-blank input leaves begin past end, so buffer is empty and an empty
            // array is returned.
            val buffer = hex.substring(begin, end + 1)
            // Each byte needs two hex digits, so an odd-length input such as "ABC" gives null.
            if (buffer.length % 2 != 0) {
                return null
            }
            val rawBytes = ByteArray(buffer.length / 2)
            var convertedHighBit: Int
            var convertedLowBit: Int
            var i = 0
            while (i < buffer.length) {
                convertedHighBit = buffer[i].code
                // The high digit is scaled by 16: '7' (code 55) gives 7 * 16 = 112, and 'C' (code
                // 67) gives 12 * 16 = 192.
                convertedHighBit = if (convertedHighBit in 48..57) { // [0-9]
                    (convertedHighBit - 48) * 0x10
                } else if (convertedHighBit in 65..70) { // [A-F]
                    (convertedHighBit - 65 + 10) * 0x10
                } else { // else huston we have a problem
                    return null
                }
                // Here i moves to the low digit, so i is odd when the byte is stored below, and i
                // / 2 still names the right slot: digits 2 and 3 go to index 1.
                convertedLowBit = buffer[++i].code
                convertedLowBit = if (convertedLowBit in 48..57) { // [0-9]
                    convertedLowBit - 48
                } else if (convertedLowBit in 65..70) { // [A-F]
                    convertedLowBit - 65 + 10
                } else { // else huston we have a problem
                    return null
                }
                // Sums above 127 wrap when narrowed to a byte: "C8" gives 192 + 8 = 200, which is
                // stored as -56.
                rawBytes[i / 2] = (convertedHighBit + convertedLowBit).toByte()
                i++
            }
            return rawBytes
        }

        /**
         * 十六进制编码（hex encode）
         *
         * @param buffer byte[]
         * @return Hex字符串，buffer为null时返回null
         */
        fun hexEncode(buffer: ByteArray?): String? {
            // An empty array gives an empty string, which hexDecode turns back into an empty
            // array.
            if (null == buffer) {
                return null
            }
            if (0 == buffer.size) {
                return ""
            }
            val result = StringBuffer(buffer.size)
            for (i in buffer.indices) {
                // Masking with 0xFF drops sign extension, so byte -56 becomes 200 and prints as
                // "c8" rather than "ffffffc8".
                val hex = Integer.toHexString(buffer[i].toInt() and 0xFF)
                // One-digit results, such as "a" for 10, get a leading zero so every byte takes
                // two characters and hexDecode's even-length rule holds.
                if (hex.length < 2) { //十六进制不够两位需要补0
                    result.append(0)
                }
                result.append(hex.uppercase())
            }
            return result.toString()
        }

        /**
         * 存储 loginResult 到SharedPreferences
         */
        fun saveObject(context: Context, obj: Any?) {
            // A serialization failure, such as NotSerializableException for an object that is not
            // Serializable, is an IOException and is caught below; in that case nothing is
            // committed.
            try {
                val sp = context.getSharedPreferences(LOGIN_DATA_SAVE_FILE,
                        Context.MODE_PRIVATE)
                val spe = sp.edit()

                // 保存对象
                val baos = ByteArrayOutputStream()
                // 然后将得到的字符数据装载到ObjectOutputStream
                val oos = ObjectOutputStream(baos)
                // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以恢复它
                oos.writeObject(obj)
                // 最后，用十六进制编码将字节数组转换成String
                val objHexString = hexEncode(baos.toByteArray())
                // 将String保存在SharedPreferences中

                spe.putString(LOGIN_RESULT_KEY, objHexString)
                // commit writes synchronously on the calling thread and replaces any earlier
                // loginResult.
                spe.commit()
            } catch (e: IOException) {

                e.printStackTrace()
            }

        }

        /**
         * 从SharedPreferences 获取 loginResult
         */
        fun loadObject(context: Context): Any? {
            try {
                val sp = context.getSharedPreferences(LOGIN_DATA_SAVE_FILE,
                        Context.MODE_PRIVATE)
                // Returns null when the key is missing or holds an empty string.
                if (sp.contains(LOGIN_RESULT_KEY)) {
                    val objHexString = sp.getString(LOGIN_RESULT_KEY, "")
                    //读取字节
                    if (!TextUtils.isEmpty(objHexString)) {
                        // Hex is turned back into bytes, then Java deserialization rebuilds the
                        // object; its class must still be loadable, or ClassNotFoundException is
                        // caught below.
                        val objBytes = hexDecode(objHexString)
                        val bais = ByteArrayInputStream(objBytes)
                        val ois = ObjectInputStream(bais)
                        return ois.readObject()
                    }
                }
            } catch (e: StreamCorruptedException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

            // Reached when nothing is stored or one of the caught exceptions occurred.
            return null
        }
    }
}
