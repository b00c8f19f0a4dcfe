/*
 * Lets a request choose its server: a BaseUrl-Name header holding a full URL replaces the
 * request's scheme, host and port, while path and query stay and the header is stripped before
 * sending.
 */
package com.jallelin.common.ccc.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 动态切换基础域名
 * 通过额外的请求头标识 'BaseUrl-Name'，替换对应的 scheme、host、port
 * 同一个请求只允许带一个 'BaseUrl-Name' 请求头
 */
class BaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val headers = oldRequest.headers("BaseUrl-Name")
        // A request with more than one such header fails here instead of one being picked.
        if (headers.size > 1) throw IllegalArgumentException("Retrofit Header ‘BaseUrl-Name’ There can only be one!!!")
        val newHeaderValue = oldRequest.header("BaseUrl-Name")
        if (!newHeaderValue.isNullOrEmpty()) {
            val builder = oldRequest.newBuilder()
            builder.removeHeader("BaseUrl-Name")
            // toHttpUrl throws when the value is not a full http or https URL, so that call fails.
            val newBaseUrl = newHeaderValue.toHttpUrl()
            //指定 baseUrl 的 scheme、host、port
            val newFullUrl = oldRequest.url.newBuilder()
                .scheme(newBaseUrl.scheme)
                .host(newBaseUrl.host)
                .port(newBaseUrl.port)
                .build()
            return chain.proceed(builder.url(newFullUrl).build())
        }
        return chain.proceed(oldRequest)
    }
}
