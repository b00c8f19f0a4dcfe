/*
 * Decrypts response bodies shaped like {code, data, msg, expand}. The data and expand fields are
 * each decrypted with CryptUtil, parsed back into JSON values and written into the map. The map is
 * then re-serialized as the new body. A request carrying Ignore-Crypts or Ignore-Decrypt skips
 * this, with the marker header removed before sending. So does any response while
 * RetrofitClient.cryptoEnable is off.
 */
package com.jallelin.common.ccc.net

import app.util.CryptUtil
import app.util.LogUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.nio.charset.Charset

class DataDecryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val crypts = request.header("Ignore-Crypts")
        if (!crypts.isNullOrEmpty())
            return chain.proceed(request.newBuilder().removeHeader("Ignore-Crypts").build())
        val decrypt = request.header("Ignore-Decrypt")
        if (!decrypt.isNullOrEmpty())
            return chain.proceed(request.newBuilder().removeHeader("Ignore-Decrypt").build())

        val response = chain.proceed(request)
        try {
            if (!RetrofitClient.cryptoEnable) return response
            val body = response.body ?: return response
            val source = body.source()
            // Buffering the whole body and reading a clone leaves the original body unread, so the
            // same response can still be returned when nothing changes or a step fails.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer
            val contentType = body.contentType()
            val charset: Charset = contentType?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
            val bodyString = buffer.clone().readString(charset)
            val bodyMap = JSON.parseObject(bodyString, object : TypeReference<HashMap<String, Any?>>() {})
            // An absent or null field gives null here and is skipped; if neither is present,
            // changed stays false and the original response is returned.
            val dataJson = bodyMap["data"]?.toString()
            val expandJson = bodyMap["expand"]?.toString()
            var changed = false
            if (!dataJson.isNullOrEmpty()) {
                val result = CryptUtil.instance.decrypt(dataJson, "CRYPT_KEY_PLACEHOLDER")
                bodyMap["data"] = JSON.parse(result)
                changed = true
            }
            if (!expandJson.isNullOrEmpty()) {
                val result = CryptUtil.instance.decrypt(expandJson, "CRYPT_KEY_PLACEHOLDER")
                bodyMap["expand"] = JSON.parse(result)
                changed = true
            }
            if (changed) {
                val newBodyString = JSON.toJSONString(bodyMap)
                val newBody = newBodyString.toResponseBody()
                LogUtil.instance.log(
                    "OkHttp-successfully decrypted",
                    response.request.url.toString() + " --> " + bodyMap
                )
                return response.newBuilder().body(newBody).build()
            }
        } catch (e: Exception) {
            // Any failure, such as a body that is not JSON or a field that does not decrypt, gives
            // up on decryption and returns the untouched response.
            e.printStackTrace()
            return response
        }
        return response
    }
}
