/*
 * Returns the AppApiService implementation obtained from RepositoryManager.
 */
package com.galmefen.encyclopedias.net

import com.jallelin.common.ccc.net.RepositoryManager

fun apiService() = RepositoryManager.obtainService(AppApiService::class.java)
