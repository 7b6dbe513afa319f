/*
 * String helpers for URLs and rule text: cutting around delimiters, finding the first regex match,
 * taking the last path segment, and formatting times and durations. Most of them return null
 * rather than throwing when a delimiter or match is missing.
 */
package com.norvanex.moduleadblock.ad.plug

import java.util.regex.Pattern

object UText {
    interface EqReturn {
    }

    @JvmStatic
    fun substringBetween(text: String, left: String, right: String?): String? {
        // Returns the text after the first left, up to the next right that follows it; for example
        // "a[b]c" with "[" and "]" gives "b". The result is null when any input is empty or either
        // delimiter is missing.
        if (StringUtils.isNullOrEmpty(text) || StringUtils.isNullOrEmpty(left) || StringUtils.isNullOrEmpty(right))
            return null
        val index = text.indexOf(left)
        if (index == -1) {
            return null
        }
        val index2 = text.indexOf(right!!, left.length + index)
        if (index2 == -1) {
            return null
        }
        return text.substring(index + left.length, index2)
    }

    @JvmStatic
    fun substringBeforeFirst(s: String?, before: String?): String? {
        if (s == null || before == null) return null

        val index = s.indexOf(before)
        // A delimiter at index 0 also gives null, not an empty string: "$x" with "$" returns null.
        if (index < 1) {
            return null
        }

        return s.substring(0, index)
    }

    @JvmStatic
    fun substringBeforeLast(s: String?, before: String?): String? {
        if (s == null || before == null) {
            return null
        }

        val index = s.lastIndexOf(before)
        // As above, a match found only at index 0 gives null.
        if (index < 1) {
            return null
        }

        return s.substring(0, index)
    }

    @JvmStatic
    fun substringAfterFirst(text: String, t1: String): String? {
        val indexOf = text.indexOf(t1)
        if (indexOf == -1) {
            return null
        }
        return text.substring(t1.length + indexOf)
    }

    @JvmStatic
    fun substringAfterLast(text: String, t1: String): String? {
        val indexOf = text.lastIndexOf(t1)
        if (indexOf == -1) {
            return null
        }
        return text.substring(indexOf + t1.length)
    }

    @JvmStatic
    fun regexFind(text: String?, regex: String?): String? {
        if (StringUtils.isBlankIgnoreSpaces(text)) {
            return null
        }
        if (StringUtils.isBlankIgnoreSpaces(regex)) {
            return null
        }
        // Only the first match is kept; an invalid pattern has its exception printed and null is
        // returned.
        var item: String? = null
        try {
            val p = Pattern.compile(regex)
            val m = p.matcher(text)
            while (m.find()) {
                item = m.group()
                break
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return item
    }

    fun getLastPathSegment(url: String): String? {
        try {
            var url = url
            if (url.contains("?"))
                url = url.substring(0, url.indexOf("?"))
            val index = url.lastIndexOf("/")
            return if (index != -1) {
                url.substring(index + 1)
            } else url
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Name after the last '/' of a path or URL (query dropped); null when nothing is left.
     */
    fun getFileName(path: String?): String? {
        if (StringUtils.isNullOrEmpty(path)) {
            return null
        }
        val name = getLastPathSegment(path!!)
        return if (StringUtils.isNullOrEmpty(name)) null else name
    }

    /**
     * Milliseconds as local "yyyyMMdd-HHmmss", safe to use in a file name.
     */
    fun formatTime(time: Long): String {
        return java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.getDefault()).format(java.util.Date(time))
    }

    /**
     * The rule text before its "$" options when that part holds part; null otherwise.
     */
    fun findPart(text: String, part: String): String? {
        // When "$" is absent or at index 0, substringBeforeFirst returns null and the whole text
        // is searched: "||ads.js$script" with "ads" gives "||ads.js".
        val rule = substringBeforeFirst(text, "$") ?: text
        return if (rule.contains(part)) rule else null
    }

    fun formatDuration(duration: Long): String {
        val seconds: Long
        val minutes: Long
        val hours: Long
        var result = ""
        // Splits milliseconds into total hours plus the minute and second remainders; the hour
        // part is left out when it is zero.
        seconds = duration / 1000 % 60
        minutes = duration / 1000 / 60 % 60
        hours = duration / 1000 / 60 / 60
        if (hours == 0L) {
            result = "$minutes:$seconds"
        } else {
            result = "$hours:$minutes:$seconds"
        }
        var rr = ""
        var i = 0
        // Pads one-digit parts with a zero: 3725000 gives "1:2:5" and then "01:02:05", and 65000
        // gives "01:05".
        result.split(":").toTypedArray().forEach { t ->
            var t = t
            if (t.length == 1) {
                t = "0$t"
            }
            rr += t
            if (i < result.split(":").toTypedArray().size - 1)
                rr += ":"
            i++
        }

        return rr
    }
}
