/*
 * Holds a text entry and a selection flag that starts unchecked.
 */
package com.galmefen.encyclopedias.net.bean

class HomeBean(
    val content: String,
    var isCheck:Boolean=false
)
