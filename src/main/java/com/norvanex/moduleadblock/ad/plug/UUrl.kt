/*
 * URL and file-name helpers built on UText: extension, domain, host and origin extraction, plus
 * checks of an extension against image and media lists.
 */
package com.norvanex.moduleadblock.ad.plug

object UUrl {
    @JvmStatic
    fun getFileExtension(path: String?): String? {
        if (path == null)
            return null
        var a: String? = path
        // Only the part before the last '?' is kept, and the extension is the text after the last
        // '.'. So "a/b.mp4?x=1" gives "mp4", while "h.com/path" gives null because that text holds
        // a '/'.
        if (path.contains("?"))
            a = UText.substringBeforeLast(path, "?")
        val now = UText.substringAfterLast(a!!, ".")
        if (StringUtils.isNullOrEmpty(now))
            return null
        if (now?.contains(".")!!) return null
        if (now.contains("/")) return null
        return now
    }

    fun extractDomain(url: String?): String? {
        // Finds the first name shaped like "example.com" that is followed by '/', '^', ':' or the
        // end, then strips that ending: "||ads.example.com^" gives "example.com", and no match
        // gives "".
        val temp = UText.regexFind(url,
                "[^|\\.|/][0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.[a-zA-Z]{1,10}(/|\$|\\^|:)")
        if (StringUtils.isNullOrEmpty(temp))
            return ""
        val res = temp!!.replace("/", "").replace("^", "").replace(":", "")
        if (res.length > 1) {
            if (res!!.substring(0, 1) == "^" || res!!.substring(0, 1) == "*")
                return ""
            else
                return res!!
        }
        return res
    }

    fun extractHost(_url: String): String {
        var url = _url
        if (StringUtils.isNullOrEmpty(url)) return ""

        if (url.contains("://"))
            url = UText.substringAfterFirst(url, "://") ?: url

        if (url.contains("/"))
            url = UText.substringBeforeFirst(url, "/") ?: url
        if (url.contains(":"))
            url = UText.substringBeforeFirst(url, ":") ?: url

        return url
    }

    fun getOrigin(url: String?): String? {
        if (url == null) return null
        val temp = url
        val index = temp?.indexOf("/", 8)
        if (index == -1) return temp

        return temp?.substring(0, index!!)
    }

    fun isImageExtension(hz: String): Boolean {
        val arrays = arrayOf("png", "jpg", "gif", "ico", "jpeg")
        for (a in arrays) {
            if (a.lowercase() == hz.lowercase())
                return true
        }

        return false
    }

    fun isMediaExtension(hz: String?): Boolean {
        if (StringUtils.isNullOrEmpty(hz)) return false

        val arrays = arrayOf("m3u8", "flac", "mp4", "3gp", "flv", "wmv", "av1", "avi", "wav", "mov", "ogg", "flac", "mky", "navi",
                "mpeg", "mpeg1", "mpeg2", "mpeg4", "mpg", "rm", "rmvb", "rmvp", "mkv", "f4v")
        for (a in arrays) {
            if (a == hz!!.lowercase())
                return true
        }

        return false
    }

}
