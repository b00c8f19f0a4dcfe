/*
 * create only passes fastjson's factory on; give its result to
 * Retrofit.Builder.addConverterFactory when building the client.
 */
package com.jallelin.common.ccc.net.fastjson

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import retrofit2.Converter

/**
 * Retrofit converter for the response beans and @Body request objects, backed by fastjson's own
 * Retrofit 2 converter (JSON in and out, UTF-8).
 */
object FastJsonConverterFactory {
    fun create(): Converter.Factory = Retrofit2ConverterFactory.create()
}
