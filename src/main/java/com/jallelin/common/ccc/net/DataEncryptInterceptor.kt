/*
 * Encrypts what a request sends while RetrofitClient.cryptoEnable is on. For GET and DELETE, the
 * query parameters are encrypted; for other methods, a non-multipart body that has a content type
 * is. In each case the content is turned into JSON, encrypted with CryptUtil and sent in place of
 * the original. Ignore-Crypts sends the request unchanged with that header kept, while
 * Ignore-Encrypt sends it unchanged with that header removed. Requests fitting no case, such as a
 * GET without a query or a body without a content type, go on as they came.
 */
package com.jallelin.common.ccc.net

import app.util.CryptUtil
import app.util.LogUtil
import com.alibaba.fastjson.JSON
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.net.URLDecoder

class DataEncryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val cryptsHeader = request.header("Ignore-Crypts")
            if (!cryptsHeader.isNullOrEmpty()) return chain.proceed(request)
            val encryptHeader = request.header("Ignore-Encrypt")
            if (!encryptHeader.isNullOrEmpty())
                return chain.proceed(request.newBuilder().removeHeader("Ignore-Encrypt").build())
            if (RetrofitClient.cryptoEnable) {
                val method = request.method.uppercase()
                val url = request.url
                if (method == "GET" || method == "DELETE") {
                    val encodedQuery = url.encodedQuery
                    if (!encodedQuery.isNullOrEmpty()) {
                        // The path stays; the query becomes one parameter param, the encrypted JSON
                        // of its parameters, as a form body becomes the data field.
                        val params = url.queryParameterNames.associateWith { url.queryParameter(it) }
                        val encrypt = CryptUtil.instance.encrypt(JSON.toJSONString(params), "CRYPT_KEY_PLACEHOLDER")
                        val newUrl = HttpUrl.Builder()
                            .scheme(url.scheme)
                            .host(url.host)
                            .port(url.port)
                            .encodedPath(url.encodedPath)
                            .addQueryParameter("param", encrypt)
                            .build()
                        return chain.proceed(request.newBuilder().url(newUrl).build())
                    }
                } else {
                    val requestBody = request.body
                    if (requestBody != null) {
                        val contentType = requestBody.contentType()
                        if (contentType != null) {
                            val type = contentType.type.lowercase()
                            // Multipart bodies are sent as they are, never wrapped again.
                            if (type != "multipart") {
                                // 新增加密参数
                                var paramJson: String? = null
                                val buffer = Buffer()
                                // The body is copied into memory to read it as UTF-8 text; only
                                // the rebuilt body is sent afterwards.
                                requestBody.writeTo(buffer)
                                val content = buffer.readUtf8()
                                // Exact match only; a content type with a charset parameter takes
                                // the other branch and is sent as it is, as one string.
                                if (contentType.toString() == "application/x-www-form-urlencoded") {
                                    val params = HashMap<String?, String?>()
                                    // Example: a=1&b=x%20y gives a→"1" and b→"x y". A pair without
                                    // = maps its key to null, a=b=c keeps only b, and a repeated
                                    // key keeps its last value. An empty body yields one empty key
                                    // with null.
                                    val paramsArr = content.split("&")
                                    for (keyValue in paramsArr) {
                                        val array = keyValue.split("=")
                                        val key = URLDecoder.decode(array[0], "UTF-8")
                                        val value =
                                            if (array.size > 1) URLDecoder.decode(array[1], "UTF-8") else null
                                        params[key] = value
                                    }
                                    paramJson = JSON.toJSONString(params)
                                } else {
                                    // Any other content type, JSON for instance, is encrypted as
                                    // the raw body text.
                                    paramJson = content
                                }
                                val encrypt = CryptUtil.instance.encrypt(paramJson, "CRYPT_KEY_PLACEHOLDER")
                                LogUtil.instance.log("OkHttp-encryption parameters", "$paramJson  ---->  $encrypt")
                                // The encrypted text becomes the single form field data, sent with
                                // the original method.
                                val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                                    .addFormDataPart("data", encrypt)
                                    .build()
                                return chain.proceed(request.newBuilder().method(request.method, formBody).build())
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A network failure of the sent request is the call's own; on any other failure the
            // original request goes on unencrypted.
            if (e is IOException) throw e
            e.printStackTrace()
        }
        // Reached for skipped cases and after a non-IO failure; the unchanged original request is
        // sent.
        return chain.proceed(request)
    }
}
