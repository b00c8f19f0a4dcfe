/*
 * Groups three integer counts; as a data class, equality compares all three.
 */
package com.galmefen.encyclopedias.net.bean

data class TaskCompleteCountBean(
    val daytaskCount:Int,
    val subjectCount:Int,
    val total:Int
)
