/*
 * Turns ad-block rule text into fixed-width numeric fingerprints, and pulls from a rule or URL the
 * parts worth fingerprinting. Regex finders pick out domains, IPs, ports and five-character path
 * segments, and extractKeywords picks out separator-bounded keywords. The encode functions and
 * ipToNumber then build digit strings or Longs from those parts. Each starts with a two-digit type
 * tag, followed by pieces from encodeLength and encodeChar, which each give exactly two digits.
 * The object holds no mutable state, and nothing needs to be called in any set order.
 */
package com.norvanex.moduleadblock.ad

import com.norvanex.moduleadblock.ad.plug.UText

import java.util.regex.Pattern

/**
 * 关键字快速匹配工具类
 */
object AdKeyUtils {
    // 规则类型常量
    const val TYPE_R = 0  // RULE
    const val TYPE_WR = 1  // WHITE_RULE
    const val TYPE_E = 2  // EXCEPT
    const val TYPE_WE = 3  // WHITE_EXCEPT
    
    // 资源类型常量
    const val TYPE_S_SCRIPT = "1"
    const val TYPE_S_SCRIPT_F = "2"
    const val TYPE_S_IMAGE = "3"
    const val TYPE_S_IMAGE_F = "4"
    const val TYPE_S_STYLESHEET = "5"
    const val TYPE_S_STYLESHEET_F = "6"
    const val TYPE_S_XMLHTTPREQUEST = "7"
    const val TYPE_S_XMLHTTPREQUEST_F = "8"
    const val TYPE_S_OBJECT = "9"
    const val TYPE_S_OBJECT_F = "A"
    const val TYPE_S_MEDIA = "D"
    const val TYPE_S_MEDIA_F = "E"
    const val TYPE_S_THIRD = "F"
    const val TYPE_S_THIRD_F = "G"
    const val TYPE_S_FONT = "H"
    const val TYPE_S_FONT_F = "I"
    const val TYPE_S_PING = "L"
    const val TYPE_S_PING_F = "M"
    const val TYPE_S_WEBSOCKET = "N"
    const val TYPE_S_WEBSOCKET_F = "O"
    const val TYPE_S_DOCUMENT = "P"
    const val TYPE_S_DOCUMENT_F = "Q"
    const val TYPE_S_OTHER = "R"
    const val TYPE_S_OTHER_F = "S"
    const val TYPE_S_SUBDOCUMENT = "B"
    const val TYPE_S_SUBDOCUMENT_F = "C"
    const val TYPE_S_FETCH = "J"
    const val TYPE_S_FETCH_F = "K"
    
    // 特殊规则类型
    const val IP = 10
    /**
     * These tags become the first two digits of an encoding: IP in ipToNumber, YUMING in
     * encodeDomain, and DUANKOU, JIE, ZUOXIEXIAN and YOUXIEXIAN in the matching encode*Rule
     * functions.
     */
    const val YUMING = 11
    const val DUANKOU = 12
    const val JIE = 13
    const val ZUOXIEXIAN = 14
    const val YOUXIEXIAN = 15
    
    // url地址开头
    const val HTTPX = 21
    /**
     * encodeUrlRule writes one of these as its prefix: HTTPX for a rule that starts with "||",
     * HTTPS or HTTP for an explicit scheme.
     */
    const val HTTPS = 22
    const val HTTP = 23
    
    /**
     * 将字符编码为两位数字
     */
    private fun encodeChar(s: String): String {
        // Always gives two digits. A digit d becomes "0d", lowercase letters and the listed
        // symbols have fixed codes, and every other character, including uppercase letters, '.'
        // and '/', shares "43". Such characters therefore cannot be told apart once encoded.
        return when (s) {
            "0" -> "0$s"
            "1" -> "0$s"
            "2" -> "0$s"
            "3" -> "0$s"
            "4" -> "0$s"
            "5" -> "0$s"
            "6" -> "0$s"
            "7" -> "0$s"
            "8" -> "0$s"
            "9" -> "0$s"
            ":" -> "38"
            "a" -> "10"
            "b" -> "11"
            "c" -> "12"
            "d" -> "13"
            "e" -> "14"
            "f" -> "15"
            "g" -> "16"
            "h" -> "17"
            "i" -> "18"
            "j" -> "19"
            "k" -> "20"
            "l" -> "21"
            "m" -> "22"
            "n" -> "23"
            "o" -> "24"
            "p" -> "25"
            "q" -> "26"
            "r" -> "27"
            "s" -> "28"
            "t" -> "29"
            "u" -> "30"
            "v" -> "31"
            "w" -> "32"
            "x" -> "33"
            "y" -> "34"
            "z" -> "35"
            "+" -> "36"
            "-" -> "37"
            "=" -> "42"
            "_" -> "41"
            "&" -> "40"
            "!" -> "39"
            else -> "43"  // 省略掉的字符
        }
    }
    
    /**
     * Always gives two digits: 5 becomes "05", 42 stays "42", and any length over 99 is capped at
     * "99". An empty string gives "00".
     */
    private fun encodeLength(s: String): String {
        val length = s.length
        return when {
            length < 10 -> "0$length"
            length > 99 -> "99"
            else -> "$length"
        }
    }
    
    /**
     * 根据规则的字符长度来编码，规则长度小于2或者包含通配符应该不会进来
     */
    fun encodeWord(word: String): String {
        // Gives 12 digits: the length, then the last, second-to-last, middle, before-middle and
        // after-middle characters. For "ads": "03", s "28", d "13", middle index 1 d "13", a "10",
        // s "28", which gives "032813131028". A word shorter than 2 characters throws at the
        // second-to-last lookup.
        val sb = StringBuilder()
        // 规则的长度，小于10补0，超过99全部用99表示
        sb.append(encodeLength(word))
        // 最后一个字符
        sb.append(encodeChar(word.substring(word.length - 1)))
        // 倒数第二个字符
        sb.append(encodeChar(word.substring(word.length - 2, word.length - 1)))
        // 中间的字符
        val middle = word.length / 2
        sb.append(encodeChar(word.substring(middle, middle + 1)))
        // 中间字符的上一个
        if (middle == 0) {
            sb.append(encodeChar(word.substring(middle, middle + 1)))
        } else {
            sb.append(encodeChar(word.substring(middle - 1, middle)))
        }
        // 中间字符的下一个
        if (middle == word.length - 1) {
            // Only a two-character word gets here. Its middle index 1 is also the last index, so
            // the second-to-last character is used again.
            sb.append(encodeChar(word.substring(word.length - 2, word.length - 1)))
        } else {
            sb.append(encodeChar(word.substring(middle + 1, middle + 2)))
        }
        return sb.toString()
    }
    
    /**
     * 编码包含端口的规则
     */
    fun encodePortRule(text: String): String {
        // The result is the tag "12" plus the 12-digit word code, a 14-character string.
        val sb = StringBuilder()
        sb.append(DUANKOU)
        sb.append(encodeWord(text))
        // 前两位为规则类型，后面为规则编码
        return sb.toString()
    }
    
    /**
     * 编码包含域名的规则
     */
    fun encodeDomain(domain: String): Long {
        // For "baidu.com" the parts are "11", then "00" for two labels, then lengths "05" and
        // "03", then b "11", middle index 2 i "18", last u "30", and the second label's last
        // character m "22". The result is 1100050311183022. The first label must not be empty.
        val sb = StringBuilder()
        // 域名分割字符
        val keys = domain.split(".")
        // 规则类型->域名规则
        sb.append(YUMING)
        // 规则形式，域名分割可得到几个单词，是一段式（baidu.com）还是两段式（www.baidu.com）
        if (keys.size == 2) {
            // Exactly two labels give "00". A single label, or three or more, give "01".
            sb.append("00")
        } else {
            sb.append("01")
        }
        // 将第一段的长度作为数字放入，域名最大长度为63，不影响数字的两位放置
        sb.append(encodeLength(keys[0]))
        // 将第二段的长度作为数字放入
        if (keys.size > 1) {
            sb.append(encodeLength(keys[1]))
        } else {
            // With no second label, the first label's length is used twice, and below it also
            // takes the place of the last-character code.
            sb.append(encodeLength(keys[0]))
        }
        // 提取第一段的首位，二分之一位，末尾
        sb.append(encodeChar(keys[0].substring(0, 1)))
        sb.append(encodeChar(keys[0].substring(keys[0].length / 2, keys[0].length / 2 + 1)))
        sb.append(encodeChar(keys[0].substring(keys[0].length - 1, keys[0].length)))
        // 提取第二段的末尾，没有就先去长度
        if (keys.size > 1) {
            sb.append(encodeChar(keys[1].substring(keys[1].length - 1, keys[1].length)))
        } else {
            sb.append(encodeLength(keys[0]))
        }
        // Always 16 digits. The non-zero leading tag means no digit is lost in toLong, and the
        // value fits in a Long.
        return sb.toString().toLong()
    }
    
    /**
     * 编码包含url地址的规则
     */
    fun encodeJieRule(text: String): String {
        val sb = StringBuilder()
        sb.append(JIE)
        sb.append(encodeWord(text))
        // 前两位为规则类型，后面为规则编码
        return sb.toString()
    }
    
    /**
     * 编码包含左斜线的规则
     */
    fun encodeLeftSlashRule(text: String): String {
        val sb = StringBuilder()
        sb.append(ZUOXIEXIAN)
        sb.append(encodeWord(text))
        // 前两位为规则类型，后面为规则编码
        return sb.toString()
    }
    
    /**
     * 编码包含右斜线的规则
     */
    fun encodeRightSlashRule(text: String): String {
        val sb = StringBuilder()
        sb.append(YOUXIEXIAN)
        sb.append(encodeWord(text))
        // 前两位为规则类型，后面为规则编码
        return sb.toString()
    }
    
    /**
     * 编码包含url的规则
     */
    fun encodeUrlRule(text: String): String? {
        // The part of the text is taken from UText.findPart, first searching for "." and then for
        // "^". If neither search finds anything, the rule does not count as a URL rule and null is
        // returned.
        var r = UText.findPart(text, ".")
        if (r == null) {
            // 作为url规则，必须包含.或者^，否则返回
            r = UText.findPart(text, "^")
            if (r == null) {
                return null
            }
        }
        var subRule: String
        val sb = StringBuilder()
        // 起始位标注
        if (r.startsWith("||")) {
            subRule = r.substring(2)
            // After "||" no scheme is expected. Everything past the two bars is the part that gets
            // encoded.
            sb.append(HTTPX)
        } else {
            // 去除第一个|
            if (r.startsWith("|")) {
                r = r.substring(1)
            }
            // 去除协议
            if (r.startsWith("http://") || r.startsWith("|http://")) {
                subRule = r.substring(7)
                sb.append(HTTP)
            } else if (r.startsWith("https://") || r.startsWith("|https://")) {
                subRule = r.substring(8)
                sb.append(HTTPS)
            } else {
                return null
            }
        }
        // encodeWord needs at least two characters, and a rest with a wildcard or "^" is not
        // encoded either.
        if (subRule.length < 2) {
            return null
        }
        if (subRule.contains("*") || subRule.contains("^")) {
            return null
        }
        // For a rest of "ad.com" after "||", the result is "21" followed by encodeWord("ad.com"):
        // "06", m "22", o "24", middle index 3 c "12", the '.' "43", o "24". That gives
        // "21062224124324".
        return sb.append(encodeWord(subRule)).toString()
    }
    
    /**
     * 返回规则包含的关键字，长度小于3或包含通配符的不返回
     */
    fun extractKeywords(rule: String): List<String> {
        // For each separator, in the order of this array, every place it occurs becomes a possible
        // keyword start. Keywords are grouped by separator, and the same text can appear more than
        // once.
        val keywords = mutableListOf<String>()
        val cs = arrayOf("?", "=", "!", "/", "_", "&", "(")
        for (c in cs) {
            var start = rule.indexOf(c)
            while (start != -1) {
                // 找到特殊字符，向后找，遇到特殊字符就结束，一个符号的结束需要向后移动2个字符以上
                var end = -1
                var go2at = start + 1
                while (go2at < rule.length) {
                    val ts = rule.substring(go2at, go2at + 1)
                    var go = false
                    for (c1 in cs) {
                        if (ts == c1) {
                            // A separator one position away never ends the keyword, because the
                            // length check below needs more than 2. A separator two positions away
                            // does not end it either, so the scan goes on to the first separator
                            // at least three positions ahead.
                            val move = go2at - start
                            if (move > 2) {
                                go = true
                            } else if (move == 1 && ts == c) {
                                go = true
                            }
                            break
                        }
                    }
                    if (go) {
                        if ((go2at + 1) - start > 2) {
                            // The end is exclusive, so both bounding separators are kept. In
                            // "a/ads/b" the keyword starting at '/' index 1 ends at the '/' at
                            // index 5, which gives "/ads/".
                            end = go2at + 1
                            break
                        }
                    }
                    go2at++
                }
                if (end != -1) {
                    keywords.add(rule.substring(start, end))
                }
                // The search moves on from the next place this separator occurs, so a closing
                // separator can also start the next keyword.
                start = rule.indexOf(c, start + 1)
            }
        }
        // 去除小于3个字符或包含通配符的规则
        var index = 0
        // Removing an item in place leaves index where it is, so the item that moves into that
        // slot is checked too.
        while (keywords.size > index) {
            if (keywords[index].length < 3 || keywords[index].contains("*") || keywords[index].contains(
                    "^"
                ) || keywords[index].contains("\\")
            ) {
                keywords.removeAt(index)
            } else {
                index++
            }
        }
        return keywords
    }
    
    /**
     * 找到当前规则最长的关键字
     */
    fun findLongestKeyword(rule: String): String? {
        // The comparison is strict, so when two keywords have the same length, the one found first
        // is kept.
        val keywords = extractKeywords(rule)
        if (keywords.isEmpty()) {
            return null
        }
        // 找到长度最长的关键字
        var longestKeyword = keywords[0]
        for (k in keywords) {
            if (k.length > longestKeyword.length) {
                longestKeyword = k
            }
        }
        return longestKeyword
    }
    
    // 静态正则表达式常量
    private val SEGMENT_REGEX = Pattern.compile("([0-9a-z-_]|\\.){5}/", Pattern.CASE_INSENSITIVE)
    private val SLASH_SEGMENT_REGEX = Pattern.compile("/([0-9a-z-_]|\\.){5}", Pattern.CASE_INSENSITIVE)
    
    // 域名正则表达式
    private val DOMAIN_REGEX = Pattern.compile("(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)", Pattern.CASE_INSENSITIVE)
    
    /**
     * 查找路径中的域名
     */
    fun findDomain(text: String): String? {
        // Group 2 is the domain without its bounding characters. For "||ads.example.com^" no match
        // can start at the "||", because "ads.example" is followed by '.'. The match found is
        // ".example.com^", so "example.com" is returned.
        val matcher = DOMAIN_REGEX.matcher(text)
        if (matcher.find()) {
            // 提取出域名规则
            return matcher.group(2)
        }
        return null
    }
    
    /**
     * 查找所有域名
     */
    fun findAllDomains(text: String): List<String> {
        val domains = mutableListOf<String>()
        // Each piece between slashes is matched separately, and pieces without a dot are skipped.
        // Inside a piece, "^" anchors at the start of that piece.
        val urlPath = text.split("/")
        for (p in urlPath) {
            if (!p.contains(".")) {
                continue
            }
            val matcher = DOMAIN_REGEX.matcher(p)
            while (matcher.find()) {
                matcher.group(2)?.let { domains.add(it) }
            }
        }
        return domains
    }
    
    // IP正则表达式
    private val IP_REGEX = Pattern.compile("(^|\\.|/|\\|\\|)((\\d{1,3}\\.){3}\\d{1,3})($|/|\\^|:)", Pattern.CASE_INSENSITIVE)
    
    /**
     * 查找路径中的IP
     */
    fun findIp(text: String): String? {
        val matcher = IP_REGEX.matcher(text)
        if (matcher.find()) {
            // 提取出ip规则
            return matcher.group(2)
        }
        return null
    }
    
    /**
     * 查找所有IP
     */
    fun findAllIps(text: String): List<String> {
        val ips = mutableListOf<String>()
        // Each match uses up its trailing delimiter, and a match can only begin where a prefix can
        // still be found.
        val matcher = IP_REGEX.matcher(text)
        while (matcher.find()) {
            matcher.group(2)?.let { ips.add(it) }
        }
        return ips
    }
    
    /**
     * 将IP地址转换为数字表示
     */
    fun ipToNumber(ip: String): Long {
        val ipParts = ip.split(".")
        val sb = StringBuilder()
        sb.append(IP)
        
        // 对每个IP段的第一个字符进行编码
        sb.append(encodeChar(ipParts[0].substring(0, 1)))
        sb.append(encodeChar(ipParts[1].substring(0, 1)))
        sb.append(encodeChar(ipParts[2].substring(0, 1)))
        sb.append(encodeChar(ipParts[3].substring(0, 1)))
        
        // 对前三个IP段的最后一个字符进行编码
        sb.append(encodeChar(ipParts[0].substring(ipParts[0].length - 1, ipParts[0].length)))
        sb.append(encodeChar(ipParts[1].substring(ipParts[1].length - 1, ipParts[1].length)))
        sb.append(encodeChar(ipParts[2].substring(ipParts[2].length - 1, ipParts[2].length)))
        
        return sb.toString().toLong()
    }
    
    /**
     * 查找路径中的端口
     */
    fun findPort(text: String): String? {
        // Matches a colon followed by 2 to 5 digits and then an end, '/', '^' or ':'.
        // "||a.com:8080/" gives "8080".
        val PORT_REGEX = Pattern.compile(":(\\d{2,5})($|/|\\^|:)", Pattern.CASE_INSENSITIVE)
        val matcher = PORT_REGEX.matcher(text)
        if (matcher.find()) {
            return matcher.group(1)
        }
        return null
    }
    
    /**
     * 查找所有端口
     */
    fun findAllPorts(text: String): List<String> {
        val ports = mutableListOf<String>()
        val PORT_REGEX = Pattern.compile(":(\\d{2,5})($|/|\\^|:)", Pattern.CASE_INSENSITIVE)
        val matcher = PORT_REGEX.matcher(text)
        // Each match uses up its trailing ':'. So ":80:90" gives only "80", because the second
        // number no longer has a colon in front of it.
        while (matcher.find()) {
            matcher.group(1)?.let { ports.add(it) }
        }
        return ports
    }
    
    /**
     * 查找路径片段
     */
    fun findPathSegment(text: String): String? {
        // Matches exactly five name characters or dots followed by '/'. In "x/abcdefg/" no match
        // starts at "abcde", because "f" follows, so the result is "cdefg/".
        val matcher = SEGMENT_REGEX.matcher(text)
        if (matcher.find()) {
            // 提取出关键的段落
            return matcher.group()
        }
        return null
    }
    
    /**
     * 查找所有路径片段
     */
    fun findAllPathSegments(text: String): List<String> {
        val segments = mutableListOf<String>()
        // Matches do not overlap. Each one uses up its slash, so "abcde/fghij/" gives both
        // "abcde/" and "fghij/".
        val matcher = SEGMENT_REGEX.matcher(text)
        while (matcher.find()) {
            segments.add(matcher.group())
        }
        return segments
    }
    
    /**
     * 查找以斜线开头的路径片段
     */
    fun findSlashPathSegment(text: String): String? {
        // The slash comes first here: in "x/abcdefg" the result is "/abcde". A longer name is cut
        // at five characters.
        val matcher = SLASH_SEGMENT_REGEX.matcher(text)
        if (matcher.find()) {
            return matcher.group()
        }
        return null
    }
    
    /**
     * 查找所有以斜线开头的路径片段
     */
    fun findAllSlashPathSegments(text: String): List<String> {
        val segments = mutableListOf<String>()
        // Matches do not overlap, and the slash belongs to the match that follows it.
        val matcher = SLASH_SEGMENT_REGEX.matcher(text)
        while (matcher.find()) {
            segments.add(matcher.group())
        }
        return segments
    }
}
