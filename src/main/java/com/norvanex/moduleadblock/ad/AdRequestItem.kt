/*
 * Mutable description of one request: its host, domain and URL, one flag per request kind, a list
 * of Long keys, a type code, the method and the headers; each matchesOption method returns one
 * flag unchanged.
 */
package com.norvanex.moduleadblock.ad

/**
 * 请求条目
 */

class AdRequestItem {
    var host = ""
    var domain = ""
    var url = ""
    /**
     * Nothing here derives it from url, so whoever fills the item sets both.
     */
    var urlLower = ""
    var isDocument: Boolean = false
    var isSubDocument: Boolean = false
    var isXmlHttpRequest: Boolean = false
    var isMainFrame: Boolean = false
    var isRedirect: Boolean = false
    var isWebSocket: Boolean = false
    var isPing: Boolean = false
    var isFetch: Boolean = false
    var isOther: Boolean = false

    var keys: ArrayList<Long> = ArrayList()

    var ftype = ""
    var method = ""
    var headers: LinkedHashMap<String, String> = LinkedHashMap()

    /** Resource type found for the request ("1" script, "3" image, "5" stylesheet, "9" object, "D" media, "H" font), "" when none. */
    fun type(): String = ftype

    fun matchesOption7(): Boolean = isXmlHttpRequest

    fun matchesOptionB(): Boolean = isSubDocument

    fun matchesOptionJ(): Boolean = isFetch

    fun matchesOptionL(): Boolean = isPing

    fun matchesOptionN(): Boolean = isWebSocket

    fun matchesOptionP(): Boolean = isDocument

    fun matchesOptionR(): Boolean = isOther
}
