/*
 * Holds the settings that RetrofitClient reads when it builds its HTTP client and Retrofit. They
 * are filled through a chained Builder, and its build call copies each field into the new config.
 */
package com.jallelin.common.ccc.net

import com.jallelin.common.ccc.net.exception.OnServerExceptionListener
import okhttp3.Interceptor

class RetrofitClientConfig private constructor(builder: Builder) {
    internal var baseUrl: String?
    internal var interceptors: ArrayList<Interceptor>?
    internal var serverExcListener: OnServerExceptionListener?
    internal var cryptoEnable: Boolean

    class Builder {
        internal var baseUrl: String? = null
        /**
         * Stays null until addInterceptor is called, which RetrofitClient treats as no extra
         * interceptors. build passes this same list, so later additions through the builder also
         * show up in the config.
         */
        internal var interceptors: ArrayList<Interceptor>? = null
        internal var serverExcListener: OnServerExceptionListener? = null
        internal var cryptoEnable = false

        fun url(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            if (interceptors == null) {
                interceptors = ArrayList()
            }
            interceptors!!.add(interceptor)
            return this
        }

        fun addOnServerExceptionListener(serverExcListener: OnServerExceptionListener): Builder {
            // Replaces any earlier listener, so only one is kept.
            this.serverExcListener = serverExcListener
            return this
        }

        fun setCryptoEnable(cryptoEnable: Boolean): Builder {
            this.cryptoEnable = cryptoEnable
            return this
        }

        fun build(): RetrofitClientConfig {
            return RetrofitClientConfig(this)
        }
    }

    init {
        baseUrl = builder.baseUrl
        interceptors = builder.interceptors
        cryptoEnable = builder.cryptoEnable
        serverExcListener = builder.serverExcListener
    }
}
