package com.jallelin.common.ccc.net

import app.ApiService

object RepositoryManager: IRepositoryManager {
    /**
     * Plain HashMap keyed by canonical class name, holding one Retrofit proxy per service
     * interface.
     */
    private val hashMap: HashMap<String, Any> = HashMap()

    override fun getApiService(): ApiService {
        return obtainService(ApiService::class.java)
    }

    override fun <T> obtainService(service: Class<T>): T {
        val canonicalName = service.canonicalName
        // A null canonical name is never stored, so such services get a new proxy on every call.
        return if (!hashMap.containsKey(canonicalName)) {
            val obj = RetrofitClient.instance.retrofit.create(service)
            // 匿名类等没有规范名的类型不缓存
            if (canonicalName != null) hashMap[canonicalName] = obj!!
            obj
        }else{
            hashMap[canonicalName] as T
        }
    }
}
