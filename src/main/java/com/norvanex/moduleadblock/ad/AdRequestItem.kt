package com.norvanex.moduleadblock.ad

/**
 * 请求条目
 */

class AdRequestItem {
    var host = ""
    var domain = ""
    var url = ""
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

    /**
     * Starts empty rather than null, so callers can append directly.
     */
    var keys: ArrayList<Long> = ArrayList()

    var ftype = ""
    var method = ""
    /**
     * LinkedHashMap keeps headers in insertion order when iterated.
     */
    var headers: LinkedHashMap<String, String> = LinkedHashMap()
}
