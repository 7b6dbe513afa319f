package com.norvanex.moduleadblock.ad

import com.norvanex.moduleadblock.ad.plug.UText
import com.norvanex.moduleadblock.ad.plug.UUrl
import java.util.Locale
import java.util.regex.Pattern

/*
 * 规则解析与请求构建
 *
 * A rule line becomes one AdReg: w 0 block, 1 white (@@), 2 element hiding (##), 3 element white
 * (#@#). Request options become the option letters of AdKeyUtils in g, $domain= goes to gn and
 * element-rule domains too ("|" separated, "~" excludes), $method= goes upper-cased to gm.
 */
object AdUtils {

    private val TYPE_OPTIONS = mapOf(
        "script" to AdKeyUtils.TYPE_S_SCRIPT,
        "image" to AdKeyUtils.TYPE_S_IMAGE,
        "stylesheet" to AdKeyUtils.TYPE_S_STYLESHEET,
        "css" to AdKeyUtils.TYPE_S_STYLESHEET,
        "xmlhttprequest" to AdKeyUtils.TYPE_S_XMLHTTPREQUEST,
        "xhr" to AdKeyUtils.TYPE_S_XMLHTTPREQUEST,
        "object" to AdKeyUtils.TYPE_S_OBJECT,
        "subdocument" to AdKeyUtils.TYPE_S_SUBDOCUMENT,
        "frame" to AdKeyUtils.TYPE_S_SUBDOCUMENT,
        "media" to AdKeyUtils.TYPE_S_MEDIA,
        "third-party" to AdKeyUtils.TYPE_S_THIRD,
        "3p" to AdKeyUtils.TYPE_S_THIRD,
        "first-party" to AdKeyUtils.TYPE_S_THIRD_F,
        "1p" to AdKeyUtils.TYPE_S_THIRD_F,
        "font" to AdKeyUtils.TYPE_S_FONT,
        "fetch" to AdKeyUtils.TYPE_S_FETCH,
        "ping" to AdKeyUtils.TYPE_S_PING,
        "websocket" to AdKeyUtils.TYPE_S_WEBSOCKET,
        "document" to AdKeyUtils.TYPE_S_DOCUMENT,
        "doc" to AdKeyUtils.TYPE_S_DOCUMENT,
        "other" to AdKeyUtils.TYPE_S_OTHER,
    )

    /** Negated form of each option letter ("~script" and the like). */
    private val NEGATED = mapOf(
        "1" to "2", "3" to "4", "5" to "6", "7" to "8", "9" to "A", "B" to "C", "D" to "E",
        "F" to "G", "G" to "F", "H" to "I", "J" to "K", "L" to "M", "N" to "O", "P" to "Q", "R" to "S",
    )

    private val ELEMENT_SEPARATORS = arrayOf("#@#", "##")
    private val UNSUPPORTED_ELEMENT_SEPARATORS = arrayOf("#?#", "#@?#", "#$#", "#@$#", "#%#", "#@%#")

    /**
     * Parses each line of text and hands every valid rule to callback. Blank lines, comments ("!"),
     * list headers ("[...]"), extended/scriptlet element rules and rules with options this engine
     * does not know are skipped.
     */
    fun parseEach(text: String, callback: (AdReg) -> Unit) {
        text.split("\n").forEach { raw ->
            val reg = parseLine(raw.trim())
            if (reg != null) {
                callback(reg)
            }
        }
    }

    private fun parseLine(line: String): AdReg? {
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")) {
            return null
        }
        if (UNSUPPORTED_ELEMENT_SEPARATORS.any { line.contains(it) }) {
            return null
        }
        for (separator in ELEMENT_SEPARATORS) {
            val index = line.indexOf(separator)
            if (index != -1) {
                return parseElementRule(line, index, separator)
            }
        }
        return parseRequestRule(line)
    }

    private fun parseElementRule(line: String, index: Int, separator: String): AdReg? {
        val selector = line.substring(index + separator.length).trim()
        if (selector.isEmpty() || selector.startsWith("+js(")) {
            return null
        }
        val reg = AdReg()
        reg.a = line
        reg.w = if (separator == "#@#") AdKeyUtils.TYPE_WE else AdKeyUtils.TYPE_E
        reg.e = selector
        reg.gn = line.substring(0, index).split(",")
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotEmpty() }
            .joinToString("|")
        return reg
    }

    private fun parseRequestRule(line: String): AdReg? {
        val reg = AdReg()
        reg.a = line
        var body = line
        if (body.startsWith("@@")) {
            reg.w = AdKeyUtils.TYPE_WR
            body = body.substring(2)
        }

        // Options follow the last "$", unless that "$" sits inside a /regex/.
        var pattern = body
        val dollar = body.lastIndexOf('$')
        if (dollar != -1 && !(body.startsWith("/") && body.lastIndexOf('/') > dollar)) {
            pattern = body.substring(0, dollar)
            if (!applyOptions(reg, body.substring(dollar + 1))) {
                return null
            }
        }
        if (pattern == "*") {
            pattern = ""
        }
        // A rule with neither a pattern nor any limit would match every request.
        if (pattern.isEmpty() && reg.g.isEmpty() && reg.gn.isEmpty() && reg.gm.isEmpty() && !isPageControlRule(reg)) {
            return null
        }
        reg.r = pattern
        reg.k = patternKey(pattern)
        return reg
    }

    /**
     * False when an option is unknown or not allowed on this kind of rule, so the rule is dropped.
     */
    private fun applyOptions(reg: AdReg, options: String): Boolean {
        val white = reg.w == AdKeyUtils.TYPE_WR
        val letters = StringBuilder()
        for (item in options.split(",")) {
            val option = item.trim()
            if (option.isEmpty()) {
                continue
            }
            val name = UText.substringBeforeFirst(option, "=") ?: option
            val value = UText.substringAfterFirst(option, "=") ?: ""
            val lower = name.lowercase(Locale.ROOT)
            when {
                lower == "domain" || lower == "from" -> reg.gn = value.split("|")
                    .map { it.trim().lowercase(Locale.ROOT) }
                    .filter { it.isNotEmpty() }
                    .joinToString("|")
                lower == "method" -> reg.gm = value.uppercase(Locale.ROOT)
                lower == "important" -> reg.imp = 1
                lower == "match-case" -> reg.mc = 1
                white && lower == "document" -> reg.doc = 1
                white && (lower == "elemhide" || lower == "ehide") -> reg.eh = 1
                white && (lower == "generichide" || lower == "ghide") -> reg.gh = 1
                white && lower == "genericblock" -> reg.gb = 1
                else -> {
                    val negated = lower.startsWith("~")
                    val letter = TYPE_OPTIONS[if (negated) lower.substring(1) else lower] ?: return false
                    letters.append(if (negated) NEGATED[letter] else letter)
                }
            }
        }
        reg.g = letters.toString()
        return true
    }

    /**
     * Key of a "||host..." rule: the first label of its host, which any URL the rule matches
     * carries as a whole label of its own host (see requestKeys). Other rules get 0 and are
     * checked for every request.
     */
    private fun patternKey(pattern: String): Long {
        if (!pattern.startsWith("||")) {
            return 0
        }
        val rest = pattern.substring(2)
        val dot = rest.indexOf('.')
        if (dot <= 0) {
            return 0
        }
        val label = rest.substring(0, dot)
        if (label.any { it == '*' || it == '^' || it == '|' || it == '/' || it == ':' }) {
            return 0
        }
        return AdKeyUtils.encodeDomain(label.lowercase(Locale.ROOT))
    }

    private fun requestKeys(host: String): ArrayList<Long> {
        val keys = ArrayList<Long>()
        host.lowercase(Locale.ROOT).split(".").forEach { label ->
            if (label.isNotEmpty()) {
                val key = AdKeyUtils.encodeDomain(label)
                if (!keys.contains(key)) {
                    keys.add(key)
                }
            }
        }
        return keys
    }

    fun ruleSignature(rule: AdReg): String {
        return "${rule.w}|${rule.r}|${rule.g}|${rule.gn}|${rule.e}|${rule.gm}|" +
            "${rule.imp}|${rule.mc}|${rule.doc}|${rule.eh}|${rule.gh}|${rule.gb}"
    }

    fun ruleKey(rule: AdReg): String {
        return ruleSignature(rule)
    }

    /**
     * Key an allow-list value is indexed under: the trimmed text, "" for null.
     */
    @JvmStatic
    fun getRuleKey(value: String?): String {
        return value?.trim() ?: ""
    }

    /**
     * File name a rule source URL is saved under.
     */
    @JvmStatic
    fun getFileName(url: String?): String? {
        return UText.getFileName(url)
    }

    fun selectorKey(rule: AdReg): String {
        return rule.e.trim()
    }

    fun isSameRule(a: AdReg, b: AdReg): Boolean {
        return a.k == b.k && ruleSignature(a) == ruleSignature(b)
    }

    /**
     * list is ordered by k; only the run of entries with the same k is compared.
     */
    fun findSameRule(list: List<AdReg>, ad: AdReg): AdReg? {
        var index = lowerBound(list, ad.k)
        while (index < list.size && list[index].k == ad.k) {
            if (isSameRule(list[index], ad)) {
                return list[index]
            }
            index++
        }
        return null
    }

    /** Inserts after the entries with the same k, keeping the list ordered by k. */
    fun insertInto(list: MutableList<AdReg>, ad: AdReg) {
        var index = lowerBound(list, ad.k)
        while (index < list.size && list[index].k == ad.k) {
            index++
        }
        list.add(index, ad)
    }

    fun removeFrom(list: MutableList<AdReg>, ad: AdReg) {
        val same = findSameRule(list, ad) ?: return
        list.remove(same)
    }

    private fun lowerBound(list: List<AdReg>, k: Long): Int {
        var low = 0
        var high = list.size
        while (low < high) {
            val mid = (low + high) ushr 1
            if (list[mid].k < k) low = mid + 1 else high = mid
        }
        return low
    }

    /**
     * Rules read back from JSON: strings Gson left null become "", and the list is ordered by k.
     */
    @Suppress("SENSELESS_COMPARISON")
    fun normalize(list: MutableList<AdReg>): MutableList<AdReg> {
        list.forEach { rule ->
            if (rule.r == null) rule.r = ""
            if (rule.g == null) rule.g = ""
            if (rule.gn == null) rule.gn = ""
            if (rule.e == null) rule.e = ""
            if (rule.a == null) rule.a = ""
            if (rule.gm == null) rule.gm = ""
        }
        list.sortBy { it.k }
        return list
    }

    /** Compiles the patterns of /regex/ rules ahead of matching. */
    fun prepareRules(rules: List<AdReg>): List<AdReg> {
        rules.forEach { rule ->
            if (isRegexRule(rule.r)) {
                compilePattern(rule)
            }
        }
        return rules
    }

    fun isRegexRule(r: String): Boolean {
        return r.length > 2 && r.startsWith("/") && r.endsWith("/")
    }

    /** Cached on the rule; null when the expression does not compile. */
    fun compilePattern(reg: AdReg): Pattern? {
        reg.regexPattern?.let { return it }
        return try {
            val flags = if (reg.mc == 1) 0 else Pattern.CASE_INSENSITIVE
            Pattern.compile(reg.r.substring(1, reg.r.length - 1), flags).also { reg.regexPattern = it }
        } catch (e: Exception) {
            null
        }
    }

    fun formatCase(text: String, canMatchCase: Boolean): String {
        return if (canMatchCase) text else text.lowercase(Locale.ROOT)
    }

    /** A rule not limited to any domain ("~" entries only exclude). */
    fun isGenericRule(rule: AdReg): Boolean {
        return rule.gn.split("|").none { it.isNotBlank() && !it.trim().startsWith("~") }
    }

    fun isPageControlRule(rule: AdReg): Boolean {
        return rule.doc == 1 || rule.eh == 1 || rule.gh == 1 || rule.gb == 1
    }

    /**
     * Trimmed rule text; with a site, text that is not already an element rule is taken as a CSS
     * selector and becomes "host##selector". Null for blank text.
     */
    fun normalizeRule(rule: String?, webSite: String?): String? {
        val text = rule?.trim() ?: return null
        if (text.isEmpty()) {
            return null
        }
        if (webSite.isNullOrBlank() || text.contains("##") || text.contains("#@#")) {
            return text
        }
        val host = UUrl.extractHost(webSite.trim()).lowercase(Locale.ROOT)
        return "$host##$text"
    }

    /**
     * As normalizeRule, but null unless the result parses to at least one rule.
     */
    fun convertRule(rule: String?, webSite: String?): String? {
        val text = normalizeRule(rule, webSite) ?: return null
        var valid = false
        parseEach(text) { valid = true }
        return if (valid) text else null
    }

    /**
     * canChangeUrl marks a top-level navigation (the page itself: document, main frame); onlyReg a
     * redirected request. rh, the request headers, also tells sub-frames, XHR, websocket and ping
     * requests and the resource type when the URL has no telling extension.
     */
    fun buildRequestItem(
        url: String,
        canChangeUrl: Boolean,
        onlyReg: Boolean,
        method: String?,
        rh: Map<String, String>?
    ): AdRequestItem {
        val item = AdRequestItem()
        item.url = url
        item.urlLower = url.lowercase(Locale.ROOT)
        item.host = UUrl.extractHost(url).lowercase(Locale.ROOT)
        item.domain = UUrl.extractDomain(item.host) ?: ""
        item.method = (method ?: "GET").uppercase(Locale.ROOT)
        item.isMainFrame = canChangeUrl
        item.isDocument = canChangeUrl
        item.isRedirect = onlyReg
        rh?.forEach { (key, value) -> item.headers[key] = value }

        val headers = HashMap<String, String>()
        rh?.forEach { (key, value) -> headers[key.lowercase(Locale.ROOT)] = value.lowercase(Locale.ROOT) }
        item.ftype = typeOfExtension(UUrl.getFileExtension(item.urlLower.substringBefore('#')))
        when (headers["sec-fetch-dest"]) {
            "script" -> item.ftype = AdKeyUtils.TYPE_S_SCRIPT
            "image" -> item.ftype = AdKeyUtils.TYPE_S_IMAGE
            "style" -> item.ftype = AdKeyUtils.TYPE_S_STYLESHEET
            "font" -> item.ftype = AdKeyUtils.TYPE_S_FONT
            "audio", "video", "track" -> item.ftype = AdKeyUtils.TYPE_S_MEDIA
            "object", "embed" -> item.ftype = AdKeyUtils.TYPE_S_OBJECT
            "iframe", "frame" -> item.isSubDocument = !canChangeUrl
            "document" -> item.isDocument = true
        }
        item.isXmlHttpRequest = headers["x-requested-with"] == "xmlhttprequest"
        item.isWebSocket = item.urlLower.startsWith("ws://") || item.urlLower.startsWith("wss://") ||
            headers["upgrade"] == "websocket"
        item.isPing = headers["content-type"] == "text/ping" || headers.containsKey("ping-to")
        item.isFetch = headers["sec-fetch-dest"] == "empty" && !item.isXmlHttpRequest && !item.isWebSocket
        item.isOther = item.ftype.isEmpty() && !item.isDocument && !item.isSubDocument &&
            !item.isXmlHttpRequest && !item.isWebSocket && !item.isPing && !item.isFetch
        item.keys = requestKeys(item.host)
        return item
    }

    private fun typeOfExtension(extension: String?): String {
        if (extension.isNullOrEmpty()) {
            return ""
        }
        return when {
            extension == "js" || extension == "mjs" -> AdKeyUtils.TYPE_S_SCRIPT
            extension == "css" -> AdKeyUtils.TYPE_S_STYLESHEET
            UUrl.isImageExtension(extension) || extension == "webp" || extension == "svg" -> AdKeyUtils.TYPE_S_IMAGE
            UUrl.isMediaExtension(extension) -> AdKeyUtils.TYPE_S_MEDIA
            extension == "woff" || extension == "woff2" || extension == "ttf" || extension == "otf" || extension == "eot" -> AdKeyUtils.TYPE_S_FONT
            extension == "swf" -> AdKeyUtils.TYPE_S_OBJECT
            else -> ""
        }
    }

    fun buildWebsiteItem(url: String): AdRequestWebsiteItem {
        val item = AdRequestWebsiteItem()
        item.url = url
        item.host = UUrl.extractHost(url).lowercase(Locale.ROOT)
        item.domain = UUrl.extractDomain(item.host) ?: ""
        return item
    }
}
