package com.jallelin.common.ccc.net

import androidx.annotation.NonNull
import app.ApiService

interface IRepositoryManager{

    /**
     * Returns a Retrofit proxy for service; RepositoryManager caches one per canonical name.
     */
    fun <T> obtainService(@NonNull service: Class<T>): T

    fun getApiService(): ApiService
}
