/*
 * Builds and holds one process-wide Retrofit on an OkHttp client set up from a
 * RetrofitClientConfig. The companion stores the config, exposes flags read from it, and creates
 * the singleton on the first read of instance. The constructor builds the HTTP client first and
 * then the Retrofit that uses it, and both read the config at that moment. setRetrofitClientConfig
 * must therefore run before instance is first read; a later call changes cryptoEnable and
 * onServerExceptionListener but not the client already built.
 */
package com.jallelin.common.ccc.net

import com.jallelin.common.ccc.base.BaseApplication
import com.jallelin.common.ccc.net.exception.OnServerExceptionListener
import com.jallelin.common.ccc.net.fastjson.FastJsonConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitClient private constructor() {
    lateinit var retrofit: Retrofit
        private set
    private lateinit var httpClient: OkHttpClient

    init {
        initHttpClient()
        initRetrofit()
    }

    private fun initHttpClient() {
        // Interceptors run in the order added: base URL, encryption, decryption and body logging,
        // then any from the config. The cache holds up to 100 MiB (104,857,600 bytes) in the app
        // cache directory, and all three timeouts are 15 seconds.
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .proxy(Proxy.NO_PROXY)
            .cache(
                Cache(
                    BaseApplication.INSTANCE.cacheDir,
                    HTTP_RESPONSE_DISK_CACHE_MAX_SIZE
                )
            )
            .addInterceptor(BaseUrlInterceptor())
            .addInterceptor(DataEncryptInterceptor())
            .addInterceptor(DataDecryptInterceptor())
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))

        if (retrofitClientConfig?.interceptors != null) {
            for (interceptor in retrofitClientConfig!!.interceptors!!) {
                builder.addInterceptor(interceptor)
            }
        }


        httpClient = builder.build()
    }

    private fun initRetrofit() {
        // The scalars converter is registered before FastJson, so strings and primitives go to it
        // and every other type falls through to FastJson.
        retrofit = Retrofit.Builder()
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .baseUrl(retrofitClientConfig?.baseUrl ?: "https://api.github.com/")
            .build()
    }


    companion object {
        const val BASE_URL_NAME: String = "BaseUrl-Name"
        const val IGNORE_CRYPTS_KEY: String = "Ignore-Crypts"
        /**
         * Holds the header key with value y in the "Name: value" form.
         */
        const val IGNORE_CRYPTS: String = "$IGNORE_CRYPTS_KEY: y"
        const val IGNORE_ENCRYPT_KEY: String = "Ignore-Encrypt"


        const val IGNORE_DECRYPT_KEY: String = "Ignore-Decrypt"
        private const val HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 100L * 1024 * 1024
        private const val TIME_OUT = 15L
        private var retrofitClientConfig: RetrofitClientConfig? = null

        private var sharedInstance: RetrofitClient? = null

        val cryptoEnable: Boolean
            get() = retrofitClientConfig?.cryptoEnable ?: false

        val onServerExceptionListener: OnServerExceptionListener?
            get() = retrofitClientConfig?.serverExcListener


        @JvmStatic
        val instance: RetrofitClient
            get() {
                // The check outside the lock skips synchronization once the client exists; the
                // second check inside stops two threads that both saw null from building two
                // clients.
                if (sharedInstance == null) {
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = RetrofitClient()
                        }
                    }
                }
                return sharedInstance!!
            }

        fun setRetrofitClientConfig(retrofitClientConfig: RetrofitClientConfig) {
            this.retrofitClientConfig = retrofitClientConfig
        }
    }

}
