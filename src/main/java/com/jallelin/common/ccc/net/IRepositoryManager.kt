/*
 * Hands out API services: any service by class, or AppApiService directly.
 */
package com.jallelin.common.ccc.net

import androidx.annotation.NonNull
import com.galmefen.encyclopedias.net.AppApiService

interface IRepositoryManager{

    fun <T> obtainService(@NonNull service: Class<T>): T

    fun getApiService(): AppApiService
}
