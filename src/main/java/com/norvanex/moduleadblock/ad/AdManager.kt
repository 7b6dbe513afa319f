/*
 * Keeps ad-block rule files in memory and answers two questions for the browser: which request
 * rule applies to a URL loaded by a page, and which element-hiding selectors apply to a page. Rule
 * files sit in ruleFileList behind a read-write lock. Lookups merge every non-stopped file into
 * one deduplicated MergedRuleSnapshot, then narrow it per host into an LRU WebsiteRuleCache. Both
 * are tagged with ruleDataVersion, so any change bumps the version and stale copies are rebuilt on
 * next use. Subscriptions are stored as comma-joined JSON objects in the blockruleV2 setting.
 * Import and update paths write the rule text under FileUtils.ruleDir(), re-parse it through
 * AdFile and report progress by stage.
 */
package com.norvanex.moduleadblock.ad

import android.text.TextUtils
import block.BlockManagerHolder
import app.database.dao.DomBlockDao
import app.prefs.BookmarkPrefs
import app.prefs.BrowserSettings
import app.prefs.MmkvPrefs
import store.RuleBeansStore
import app.util.FileUtils
import app.util.HashUtils
import app.util.ToastUtils
import com.geek.thread.GeekThreadPools
import com.google.gson.Gson
import com.norvanex.moduleadblock.ad.plug.MiniRegex
import com.norvanex.moduleadblock.ad.plug.NetUtils
import com.norvanex.moduleadblock.ad.plug.StringUtils
import com.norvanex.moduleadblock.ad.plug.UFile
import com.norvanex.moduleadblock.ad.plug.UText
import com.norvanex.modulebase.R
import com.norvanex.modulebase.beans.AdRuleBeans
import com.norvanex.modulebase.globalvariable.BaseApplication
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock

object AdManager {
    /**
     * Preference flag that stops migrateManualRules from running again once a migration has fully
     * succeeded.
     */
    private const val LEGACY_MANUAL_RULE_MIGRATION_KEY = "adblock_manual_rule_migration_v2"
    /**
     * Most hosts kept in websiteRuleCache; the 49th distinct host evicts the least recently used
     * one.
     */
    private const val WEBSITE_CACHE_LIMIT = 48

    /**
     * Receives progress during import or update; stage is one of the STAGE_ constants, and step
     * and total are never negative because notifyProgress clamps them.
     */
    interface OnRuleProcessListener {
        fun onProgress(stage: Int, step: Int, total: Int, message: String)
    }

    /**
     * Outcome callback for a subscription update; each path of updateSubscriptionWithProgress ends
     * in exactly one of these two calls, though the success path may run on a pool thread.
     */
    interface OnUpdateListener {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Per-host flags computed by computePageControl from the matching page-control rules in the
     * white index.
     */
    private data class PageRuleControl(
        val allowAll: Boolean = false,
        val disableElemHide: Boolean = false,
        val disableGenericHide: Boolean = false,
        val disableGenericBlock: Boolean = false
    )

    /**
     * All rules merged from the active files, split into four indexes and stamped with the
     * ruleDataVersion it was built for.
     */
    private data class MergedRuleSnapshot(
        val version: Long,
        val block: RuleIndex,
        val white: RuleIndex,
        val element: RuleIndex,
        val elementWhite: RuleIndex
    )

    /**
     * The merged snapshot filtered down to rules whose gn domain list admits one host, plus that
     * host's page flags; version is checked before reuse.
     */
    private data class WebsiteRuleCache(
        val version: Long,
        val host: String,
        val block: RuleIndex,
        val white: RuleIndex,
        val element: RuleIndex,
        val elementWhite: RuleIndex,
        val pageControl: PageRuleControl
    )

    /**
     * Groups rules by their k value so a request only tests the rules filed under its own keys
     * plus those with k == 0; all keeps every added rule in insertion order.
     */
    private class RuleIndex {
        val all = ArrayList<AdReg>()
        private val keyed = LinkedHashMap<Long, MutableList<AdReg>>()
        private val zero = ArrayList<AdReg>()

        fun add(rule: AdReg) {
            all.add(rule)
            if (rule.k == 0L) {
                zero.add(rule)
            } else {
                keyed.getOrPut(rule.k) { ArrayList() }.add(rule)
            }
        }

        /**
         * Candidate order is the keyed lists in the order of keys, then the zero list, and a rule
         * whose signature was already seen is skipped. For keys [5, 9] where both lists hold a
         * rule with the same signature, it is returned once, from list 5. With no keys, only a
         * copy of the zero list is returned.
         */
        fun getCandidates(keys: List<Long>): List<AdReg> {
            if (keys.isEmpty()) {
                return ArrayList(zero)
            }
            val result = ArrayList<AdReg>()
            val seen = HashSet<String>()
            for (key in keys) {
                val list = keyed[key] ?: continue
                for (rule in list) {
                    val signature = AdUtils.ruleSignature(rule)
                    if (seen.add(signature)) {
                        result.add(rule)
                    }
                }
            }
            for (rule in zero) {
                val signature = AdUtils.ruleSignature(rule)
                if (seen.add(signature)) {
                    result.add(rule)
                }
            }
            return result
        }
    }

    const val STAGE_SOURCE = 1
    const val STAGE_PARSE = 2
    const val STAGE_SAVE = 3
    const val STAGE_FINISH = 4

    /**
     * Custom rules (file id 0) live in custom.txt inside the rule directory; the path is
     * recomputed on each access.
     */
    private val path_custom: String get() = FileUtils.ruleDir() + "/custom.txt"

    /**
     * This lock guards ruleFileList only; cacheLock guards ruleDataVersion, mergedRuleSnapshot and
     * websiteRuleCache.
     */
    private val readWriteLock = ReentrantReadWriteLock()
    private val readLock = readWriteLock.readLock()
    private val writeLock = readWriteLock.writeLock()
    /**
     * buildMergedSnapshot takes readLock while cacheLock is held, so code that holds the write
     * lock must release it before invalidateCaches, as addOrReplaceFile and removeSubscription do.
     */
    private val cacheLock = Any()

    private val ruleFileList = ArrayList<AdFile>()

    @Volatile
    private var ruleDataVersion = 1L

    @Volatile
    private var mergedRuleSnapshot: MergedRuleSnapshot? = null

    /**
     * Access-ordered LinkedHashMap (third argument true), so reads refresh an entry and
     * removeEldestEntry drops the least recently used host once size passes the limit.
     */
    private val websiteRuleCache = object : LinkedHashMap<String, WebsiteRuleCache>(WEBSITE_CACHE_LIMIT, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, WebsiteRuleCache>?): Boolean {
            return size > WEBSITE_CACHE_LIMIT
        }
    }

    /**
     * The list is cleared and caches invalidated at once, but files are re-added on a pool thread,
     * so lookups made meanwhile see few or no rules. The custom file (id 0) is added first, then
     * each subscription in stored order; that order decides which duplicate survives in
     * buildMergedSnapshot.
     */
    fun reloadAllRules() {
        writeLock.lock()
        try {
            ruleFileList.clear()
        } finally {
            writeLock.unlock()
        }
        invalidateCaches()
        GeekThreadPools.executeWithGeekThreadPool {
            migrateManualRules()
            // 添加自定义规则
            addOrReplaceFile(AdFile(0))
            loadSubscriptions()?.forEach {
                addOrReplaceFile(AdFile(it.getId()))
            }
        }
    }

    /**
     * Clearing the map only frees memory; the version bump alone is enough to make every old entry
     * unusable.
     */
    fun invalidateCaches() {
        synchronized(cacheLock) {
            ruleDataVersion += 1
            mergedRuleSnapshot = null
            websiteRuleCache.clear()
        }
    }

    /**
     * host is the full URL and source is the bare host. rule is the pattern cut at its first ':'
     * or '/', or at '^' when that cut is missing or still holds '^'. A hit in source is accepted
     * only at position 0 or right after a '.'. In "cdn.ads.example.com", "ads.example.com" is
     * found at 4 after a '.', while a hit at 3 inside "badads.example.com" is skipped because 'd'
     * precedes it.
     */
    private fun matchesDomainAnchor(host: String, source: String, pattern: String): Boolean {
        var rule = UText.substringBeforeFirst(pattern, ":") ?: UText.substringBeforeFirst(pattern, "/")
        if (rule == null || rule.contains("^")) {
            rule = UText.substringBeforeFirst(pattern, "^") ?: pattern
        }

        // 只接受位于开头或紧跟在 "." 之后的匹配位置
        var index = source.indexOf(rule)
        while (index != -1 && index != 0) {
            if (source.substring(index - 1, index) == ".") {
                break
            }
            index = source.indexOf(rule, index + 1)
        }

        if (index == -1) {
            return false
        }

        // The index found in the bare host is applied to the URL with its scheme removed, which
        // begins with that host, so the wildcard match starts at the anchored label.
        val base = UText.substringAfterFirst(host, "://") ?: host
        if (index >= base.length) {
            return false
        }

        return MiniRegex.matchWildcard(base.substring(index), pattern, true)
    }

    /**
     * Returns true at once when the rule has neither g nor gm. Otherwise each character of g is a
     * test on the request, and the first failing test rejects the rule. Characters come in pairs
     * where the second negates the first; for example '1' needs type "1" and '2' rejects it.
     * Characters outside the listed set are ignored.
     */
    private fun matchesOptions(reg: AdReg, request: AdRequestItem, website: AdRequestWebsiteItem): Boolean {
        if (reg.g.isEmpty() && reg.gm.isEmpty()) {
            return true
        }

        // Requests count as third-party when the domains differ; if either domain is empty, the
        // hosts are compared instead.
        val isThirdParty = if (request.domain.isNotEmpty() && website.domain.isNotEmpty()) {
            request.domain != website.domain
        } else {
            request.host != website.host
        }

        // 每个字符代表一个请求选项，不满足即不匹配
        reg.g.forEach { option ->
            when (option) {
                '1' -> if (request.type() != "1") return false
                '2' -> if (request.type() == "1") return false
                '3' -> if (request.type() != "3") return false
                '4' -> if (request.type() == "3") return false
                '5' -> if (request.type() != "5") return false
                '6' -> if (request.type() == "5") return false
                '7' -> if (!request.matchesOption7()) return false
                '8' -> if (request.matchesOption7()) return false
                '9' -> if (request.type() != "9") return false
                'A' -> if (request.type() == "9") return false
                'B' -> if (!request.matchesOptionB()) return false
                'C' -> if (request.matchesOptionB()) return false
                'D' -> if (request.type() != "D") return false
                'E' -> if (request.type() == "D") return false
                'F' -> if (!isThirdParty) return false
                'G' -> if (isThirdParty) return false
                'H' -> if (request.type() != "H") return false
                'I' -> if (request.type() == "H") return false
                'J' -> if (!request.matchesOptionJ()) return false
                'K' -> if (request.matchesOptionJ()) return false
                'L' -> if (!request.matchesOptionL()) return false
                'M' -> if (request.matchesOptionL()) return false
                'N' -> if (!request.matchesOptionN()) return false
                'O' -> if (request.matchesOptionN()) return false
                'P' -> if (!request.matchesOptionP()) return false
                'Q' -> if (request.matchesOptionP()) return false
                'R' -> if (!request.matchesOptionR()) return false
                'S' -> if (request.matchesOptionR()) return false
            }
        }

        // gm is checked last, against the request's method, using the same include and exclude
        // list rules.
        return matchesDomainList(reg.gm, request.method)
    }

    /**
     * Items are split on '|'. A '~' item that equals the value rejects at once. If any plain item
     * exists, one of them must equal it. The value is trimmed and upper-cased but items are
     * compared as written, so "GET|~POST" with "get" gives "GET", which hits the plain item and
     * returns true. A blank list allows everything.
     */
    private fun matchesDomainList(optionValue: String, domain: String): Boolean {
        if (optionValue.isBlank()) {
            return true
        }

        val current = domain.trim().uppercase(Locale.ROOT)
        var whitelistExists = false
        var whitelistMatched = false
        optionValue.split("|").forEach { item ->
            if (item.isBlank()) {
                return@forEach
            }
            val exclude = item.startsWith("~")
            val target = if (exclude) item.substring(1) else item
            if (target.isBlank()) {
                return@forEach
            }
            val matched = current == target
            if (exclude) {
                if (matched) {
                    return false
                }
            } else {
                whitelistExists = true
                if (matched) {
                    whitelistMatched = true
                }
            }
        }
        return !whitelistExists || whitelistMatched
    }

    /**
     * Checks run from cheapest to costliest: options, then the rule's domain list, then the URL
     * pattern; a rule with an empty r matches any URL that passed the first two.
     */
    private fun matchesRule(reg: AdReg, childItem: AdRequestItem, webSite: AdRequestWebsiteItem): Boolean {
        if (!matchesOptions(reg, childItem, webSite)) {
            return false
        }

        if (!matchesDomainOption(reg, webSite)) {
            return false
        }

        if (reg.r.isEmpty()) {
            return true
        }

        // Regex rules are found anywhere in the URL; a pattern AdUtils cannot compile counts as no
        // match.
        if (AdUtils.isRegexRule(reg.r)) {
            val matcher = AdUtils.compilePattern(reg)?.matcher(childItem.url) ?: return false
            return matcher.find()
        }

        // Case is folded only when mc is not 1; the URL, host and pattern pass through the same
        // formatCase so they compare on equal terms.
        val canMatchCase = reg.mc == 1
        val formatUrl = AdUtils.formatCase(childItem.url, canMatchCase)
        val formatHost = AdUtils.formatCase(childItem.host, canMatchCase)
        val r1 = reg.r
        // A trailing '|' is removed for the prefix match and checked separately below as an end
        // anchor.
        val formatRegUrl = AdUtils.formatCase(r1, canMatchCase).let {
            if (it.endsWith("|")) it.substring(0, it.length - 1) else it
        }

        // "||" anchors to a host label, "|" and "http" are matched from the start (third argument
        // true), and anything else is passed with false.
        val match = when {
            formatRegUrl.startsWith("||") -> matchesDomainAnchor(formatUrl, formatHost, formatRegUrl.substring(2))
            formatRegUrl.startsWith("|") -> MiniRegex.matchWildcard(formatUrl, formatRegUrl.substring(1), true)
            formatRegUrl.startsWith("http") -> MiniRegex.matchWildcard(formatUrl, formatRegUrl, true)
            else -> MiniRegex.matchWildcard(formatUrl, formatRegUrl, false)
        }
        if (!match) {
            return false
        }

        // Only patterns ending in '|' need the URL tail check that follows.
        if (!r1.endsWith("|")) {
            return true
        }

        val csf = AdUtils.formatCase(r1.substring(0, r1.length - 1), canMatchCase)
        var endMatchRule = UText.substringAfterLast(csf, "*")
        if (endMatchRule == null || endMatchRule.contains("^")) {
            endMatchRule = UText.substringAfterLast(csf, "^") ?: csf.trimStart('|')
        }
        return formatUrl.endsWith(endMatchRule)
    }

    /**
     * Returns every matching candidate once per signature, in candidate order; the defaults apply
     * every rule kind with no imp restriction.
     */
    private fun collectMatchingRules(
        item: AdRequestItem,
        website: AdRequestWebsiteItem,
        index: RuleIndex,
        applyCs: Boolean = true,
        applyImp: Boolean = true,
        imp: Boolean? = null
    ): List<AdReg> {
        val matches = ArrayList<AdReg>()
        val seen = HashSet<String>()
        val candidates = index.getCandidates(item.keys)
        candidates.forEach { rule ->
            if (!passesFilters(rule, applyCs, applyImp, imp)) {
                return@forEach
            }
            if (!matchesRule(rule, item, website)) {
                return@forEach
            }
            val signature = AdUtils.ruleSignature(rule)
            if (seen.add(signature)) {
                matches.add(rule)
            }
        }
        return matches
    }

    /**
     * Stops at the first candidate that passes, so keyed rules win over zero-key rules and earlier
     * files win over later ones.
     */
    private fun findFirstMatchingRule(
        item: AdRequestItem,
        website: AdRequestWebsiteItem,
        index: RuleIndex,
        applyCs: Boolean = true,
        applyImp: Boolean = true,
        imp: Boolean? = null
    ): AdReg? {
        return index.getCandidates(item.keys).firstOrNull { rule ->
            passesFilters(rule, applyCs, applyImp, imp) && matchesRule(rule, item, website)
        }
    }

    /**
     * applyCs false drops generic rules, and applyImp false drops page-control rules. imp true
     * keeps only rules with imp == 1, imp false keeps only the others, and null keeps both.
     */
    private fun passesFilters(rule: AdReg, applyCs: Boolean, applyImp: Boolean, imp: Boolean?): Boolean {
        if (!applyCs && AdUtils.isGenericRule(rule)) {
            return false
        }
        if (!applyImp && AdUtils.isPageControlRule(rule)) {
            return false
        }
        if (imp == true && rule.imp != 1) {
            return false
        }
        if (imp == false && rule.imp == 1) {
            return false
        }
        return true
    }

    /**
     * Returns trimmed non-empty lines, or an empty list when custom.txt does not exist.
     */
    private fun readCustomRules(): List<String> {
        if (!UFile.exists(path_custom)) {
            return emptyList()
        }
        val fs = FileUtils.readStream(FileInputStream(File(path_custom)))!!
        return fs.split("\n").mapNotNull {
            val rule = it.trim()
            if (rule.isEmpty()) null else rule
        }
    }

    /**
     * An empty list writes an empty file rather than deleting it.
     */
    private fun writeCustomRules(rules: List<String>) {
        val text = if (rules.isEmpty()) {
            ""
        } else {
            rules.joinToString("\n")
        }
        UFile.write(path_custom, text)
    }

    /**
     * Strips a leading '~', cuts at the first '^' and lower-cases, so " ~Ads.Example.com^" becomes
     * "ads.example.com".
     */
    private fun normalizeDomain(domain: String): String {
        var value = domain.trim()
        if (value.startsWith("~")) {
            value = value.substring(1)
        }
        return value.substringBefore("^").lowercase(Locale.ROOT)
    }

    private fun matchesDomainOption(reg: AdReg, website: AdRequestWebsiteItem): Boolean {
        if (reg.gn.isBlank()) {
            return true
        }

        var whitelistExists = false
        var whitelistMatched = false
        reg.gn.split("|").forEach { item ->
            if (item.isBlank()) {
                return@forEach
            }
            val exclude = item.startsWith("~")
            val normalized = normalizeDomain(item)
            if (normalized.isEmpty()) {
                return@forEach
            }
            val matched = matchesHostPattern(website.host, normalized)
            if (exclude) {
                if (matched) {
                    return false
                }
            } else {
                whitelistExists = true
                if (matched) {
                    whitelistMatched = true
                }
            }
        }
        return !whitelistExists || whitelistMatched
    }

    /**
     * Without '*', the host must equal the pattern or end with "." plus it, so "ads.com" matches
     * "x.ads.com" but not "badads.com". With '*', each piece is escaped and '*' becomes ".*",
     * tested against the whole host or any subdomain of it. So "ads.*" fails on "x.ads.net"
     * directly but matches through the subdomain form.
     */
    private fun matchesHostPattern(host: String, pattern: String): Boolean {
        if (host.isBlank() || pattern.isBlank()) {
            return false
        }
        if (!pattern.contains("*")) {
            return host == pattern || host.endsWith(".$pattern")
        }

        val escaped = pattern.split("*").joinToString(".*") { Regex.escape(it) }
        val regex = Regex("^$escaped$")
        val subdomainRegex = Regex("^.*\\.$escaped$")
        return regex.matches(host) || subdomainRegex.matches(host)
    }

    /**
     * Runs once, gated by a preference flag. Existing custom rules come first, then each
     * comma-separated segment of every legacy row converted with its host. A LinkedHashSet keeps
     * that order and drops duplicates.
     */
    private fun migrateManualRules() {
        if (BookmarkPrefs.getBoolean(LEGACY_MANUAL_RULE_MIGRATION_KEY, false)) {
            return
        }

        try {
            val mergedCustomRules = LinkedHashSet<String>()
            readCustomRules().forEach { rule ->
                val normalized = AdUtils.normalizeRule(rule, null)
                if (!normalized.isNullOrBlank()) {
                    mergedCustomRules.add(normalized)
                }
            }

            val legacyRules = DomBlockDao.getAll() ?: ArrayList()
            legacyRules.forEach { item ->
                val domain = item.getHost()
                val content = item.getName().orEmpty()
                content.split(",").forEach { segment ->
                    val converted = AdUtils.convertRule(segment, domain)
                    if (!converted.isNullOrBlank()) {
                        mergedCustomRules.add(converted)
                    }
                }
            }

            writeCustomRules(mergedCustomRules.toList())
            // The legacy table is cleared only after custom.txt was written, and the flag is set
            // last. Any exception leaves the flag unset, so the migration repeats on the next
            // reload.
            if (legacyRules.isNotEmpty()) {
                DomBlockDao.clear()
            }
            BookmarkPrefs.setBoolean(LEGACY_MANUAL_RULE_MIGRATION_KEY, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The lookup runs under cacheLock but the build runs outside it, so two threads may build the
     * same host at once; the later put wins.
     */
    private fun getWebsiteCache(website: AdRequestWebsiteItem): WebsiteRuleCache {
        val host = website.host
        synchronized(cacheLock) {
            websiteRuleCache[host]?.takeIf { it.version == ruleDataVersion }?.let { return it }
        }

        val snapshot = getMergedSnapshot()
        val cache = buildWebsiteCache(snapshot, website)
        // If the version changed during the build, the stored entry carries the old version and is
        // rejected on the next read.
        synchronized(cacheLock) {
            websiteRuleCache[host] = cache
        }
        return cache
    }

    /**
     * Double-checked: the volatile field is read without locking, then re-checked under cacheLock
     * so only one thread builds per version.
     */
    private fun getMergedSnapshot(): MergedRuleSnapshot {
        val snapshot = mergedRuleSnapshot
        if (snapshot != null && snapshot.version == ruleDataVersion) {
            return snapshot
        }
        synchronized(cacheLock) {
            val current = mergedRuleSnapshot
            if (current != null && current.version == ruleDataVersion) {
                return current
            }
            val built = buildMergedSnapshot(ruleDataVersion)
            mergedRuleSnapshot = built
            return built
        }
    }

    /**
     * File snapshots are copied under the read lock and processed after it is released, so
     * building the indexes never holds the lock.
     */
    private fun buildMergedSnapshot(version: Long): MergedRuleSnapshot {
        val snapshots = ArrayList<AdFileSnapshot>()
        readLock.lock()
        try {
            ruleFileList.forEach { snapshots.add(it.snapshot()) }
        } finally {
            readLock.unlock()
        }

        val block = RuleIndex()
        val white = RuleIndex()
        val element = RuleIndex()
        val elementWhite = RuleIndex()
        val blockSignatures = HashSet<String>()
        val whiteSignatures = HashSet<String>()
        val elementSignatures = HashSet<String>()
        val elementWhiteSignatures = HashSet<String>()

        val blockRules = ArrayList<AdReg>()
        val whiteRules = ArrayList<AdReg>()
        val elementRules = ArrayList<AdReg>()
        val elementWhiteRules = ArrayList<AdReg>()

        // Files whose snapshot is stopped add nothing; the rest are concatenated per category in
        // ruleFileList order.
        snapshots.forEach { snapshot ->
            if (snapshot.stop) return@forEach
            blockRules.addAll(snapshot.r)
            whiteRules.addAll(snapshot.wr)
            elementRules.addAll(snapshot.e)
            elementWhiteRules.addAll(snapshot.we)
        }

        // Each category is prepared by AdUtils, then deduplicated by signature, keeping the first
        // copy.
        addUniqueRules(block, AdUtils.prepareRules(blockRules), blockSignatures)
        addUniqueRules(white, AdUtils.prepareRules(whiteRules), whiteSignatures)
        addUniqueRules(element, AdUtils.prepareRules(elementRules), elementSignatures)
        addUniqueRules(elementWhite, AdUtils.prepareRules(elementWhiteRules), elementWhiteSignatures)

        return MergedRuleSnapshot(version, block, white, element, elementWhite)
    }

    private fun addUniqueRules(target: RuleIndex, source: List<AdReg>, seen: HashSet<String>) {
        source.forEach { rule ->
            val signature = AdUtils.ruleSignature(rule)
            if (seen.add(signature)) {
                target.add(rule)
            }
        }
    }

    /**
     * Only the rule's domain list is evaluated here; URL and option checks wait for each request.
     */
    private fun buildWebsiteCache(snapshot: MergedRuleSnapshot, website: AdRequestWebsiteItem): WebsiteRuleCache {
        val block = RuleIndex()
        val white = RuleIndex()
        val element = RuleIndex()
        val elementWhite = RuleIndex()

        indexMatchingRules(snapshot.block.all, website, block)
        indexMatchingRules(snapshot.white.all, website, white)
        indexMatchingRules(snapshot.element.all, website, element)
        indexMatchingRules(snapshot.elementWhite.all, website, elementWhite)

        // Page flags come only from the host's white rules.
        val pageControl = computePageControl(website, white)
        return WebsiteRuleCache(snapshot.version, website.host, block, white, element, elementWhite, pageControl)
    }

    private fun indexMatchingRules(source: List<AdReg>, website: AdRequestWebsiteItem, target: RuleIndex) {
        source.forEach { rule ->
            if (matchesDomainOption(rule, website)) {
                target.add(rule)
            }
        }
    }

    /**
     * A GET request for the page's own URL is built and tested against the page-control rules in
     * the white index, with each matching rule's flags combined by OR.
     */
    private fun computePageControl(website: AdRequestWebsiteItem, documentRules: RuleIndex): PageRuleControl {
        val request = AdUtils.buildRequestItem(website.url, true, false, "GET", null)
        var allowAll = false
        var disableElemHide = false
        var disableGenericHide = false
        var disableGenericBlock = false

        documentRules.getCandidates(request.keys).forEach { rule ->
            if (!AdUtils.isPageControlRule(rule)) {
                return@forEach
            }
            if (!matchesRule(rule, request, website)) {
                return@forEach
            }
            if (rule.doc == 1) {
                allowAll = true
            }
            if (rule.eh == 1) {
                disableElemHide = true
            }
            if (rule.gh == 1) {
                disableGenericHide = true
            }
            if (rule.gb == 1) {
                disableGenericBlock = true
            }
        }

        // allowAll implies the other three flags, and disabling element hiding also disables
        // generic hiding. A rule with only eh == 1 yields (false, true, true, false).
        if (allowAll) {
            disableElemHide = true
            disableGenericHide = true
            disableGenericBlock = true
        } else if (disableElemHide) {
            disableGenericHide = true
        }

        return PageRuleControl(allowAll, disableElemHide, disableGenericHide, disableGenericBlock)
    }

    /**
     * Returns null for a blank URL or one with no host, and an empty list when the page allows
     * everything or turns off element hiding. Otherwise element rules are filtered in three steps:
     * generic rules when generic hiding is off, those BlockManagerHolder ignores, and those
     * sharing a selectorKey with any matching element-white rule.
     */
    fun getMatchingRules(url: String): List<AdReg>? {
        if (url.isBlank()) {
            return null
        }
        var request = AdUtils.buildRequestItem(url, true, false, "GET", null)
        val website = AdUtils.buildWebsiteItem(url)
        if (website.host.isEmpty()) {
            return null
        }

        val cache = getWebsiteCache(website)
        if (cache.pageControl.allowAll || cache.pageControl.disableElemHide) {
            return ArrayList()
        }

        val blockedRules = collectMatchingRules(
            request,
            website,
            cache.element,
            applyCs = !cache.pageControl.disableGenericHide
        )
        if (blockedRules.isEmpty()) {
            return blockedRules
        }

        val blockedRegs = ArrayList<AdReg>()
        blockedRules.forEach { rule ->
            if (!BlockManagerHolder.getInstance().isRuleIgnored(rule.a) &&
                !BlockManagerHolder.getInstance().isSelectorIgnored(AdUtils.selectorKey(rule))
            ) {
                blockedRegs.add(rule)
            }
        }
        if (blockedRegs.isEmpty()) {
            return blockedRegs
        }

        val documentWhiteRules = collectMatchingRules(
            request,
            website,
            cache.elementWhite
        )
        if (documentWhiteRules.isEmpty()) {
            return blockedRegs
        }
        // Exceptions are compared by selectorKey, not by full signature, so an exception cancels
        // every hiding rule that uses the same selector.
        val excludedSignatures = HashSet<String>()
        documentWhiteRules.forEach { rule ->
            excludedSignatures.add(AdUtils.selectorKey(rule))
        }

        val filteredRegs = ArrayList<AdReg>()
        blockedRegs.forEach { rule ->
            if (!excludedSignatures.contains(AdUtils.selectorKey(rule))) {
                filteredRegs.add(rule)
            }
        }
        return filteredRegs
    }

    /**
     * Plain lookup with no URL rewriting, no method and no request headers.
     */
    fun findRule(url: String, webSite: String): AdReg? {
        return findRuleWithOptions(url, webSite, false, false, null, null)
    }

    /**
     * Returns null when webSite is blank or has no host. Order matters: block rules with imp == 1
     * are checked first and win even over an allow-all page or a white rule. Then allow-all, then
     * any non-page-control white rule, ends the search with null. Last come the other block rules,
     * with generic ones skipped when the page disables generic blocking.
     */
    fun findRuleWithOptions(
        url: String,
        webSite: String,
        canChangeUrl: Boolean,
        onlyReg: Boolean,
        method: String?,
        rh: Map<String, String>?
    ): AdReg? {
        if (webSite.isBlank()) {
            return null
        }

        var request = AdUtils.buildRequestItem(url, canChangeUrl, onlyReg, method, rh)
        val website = AdUtils.buildWebsiteItem(webSite)
        if (website.host.isEmpty()) {
            return null
        }

        val cache = getWebsiteCache(website)
        val blockRule = findFirstMatchingRule(request, website, cache.block, applyCs = true, applyImp = true, imp = true)
        if (blockRule != null) {
            return blockRule
        }
        if (cache.pageControl.allowAll) {
            return null
        }

        if (findFirstMatchingRule(request, website, cache.white, applyImp = false) != null) {
            return null
        }
        return findFirstMatchingRule(
            request,
            website,
            cache.block,
            applyCs = !cache.pageControl.disableGenericBlock,
            applyImp = true,
            imp = false
        )
    }

    // 添加或替换规则文件
    fun addOrReplaceFile(file: AdFile) {
        // changed is always true once the lock section finishes, so caches are always invalidated
        // after the list is updated.
        var changed = false
        writeLock.lock()
        try {
            // A file with an existing ID keeps its position in the list, so replacing it does not
            // change which duplicate rule survives a merge.
            val index = ruleFileList.indexOfFirst { it.ID == file.ID }
            if (index != -1) {
                // 替换已有规则
                ruleFileList[index] = file
            } else {
                // 添加新规则
                ruleFileList.add(file)
            }
            changed = true
        } finally {
            writeLock.unlock()
        }
        if (changed) {
            invalidateCaches()
        }
    }

    // 添加自定义规则
    fun addCustomRule(rule: String, webSite: String?): String? {
        // Returns null, writing nothing, when AdUtils cannot convert the rule; otherwise the
        // converted text is appended to file id 0, which is created and registered if missing.
        val converted = AdUtils.convertRule(rule, webSite) ?: return null
        val customRuleFile = getOrCreateCustomFile()
        customRuleFile.addRuleText(converted)
        return converted
    }

    fun deleteRule(reg: AdReg) {
        // f selects the owning file; rules whose file is not loaded are ignored.
        val ruleFile = findFile(reg.f) ?: return
        ruleFile.deleteRule(reg)
        if (reg.f == 0) {
            val customFile = File(path_custom)
            FileUtils.writeFile(customFile, FileUtils.readFile(customFile))
        }
    }

    /**
     * Returns false when the path does not exist. The file name comes from the path, or from a
     * timestamped "rule - ….txt" name, and the content is imported with the duplicate-name check
     * on.
     */
    fun importLocalFile(path: String, listener: OnRuleProcessListener?): Boolean {
        if (!UFile.exists(path)) {
            return false
        }
        notifyProgress(listener, STAGE_SOURCE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_local_file_ready))
        return importRuleContent(
            fileName = UText.getFileName(path) ?: ("rule - ${UText.formatTime(System.currentTimeMillis())}.txt"),
            updateUrl = "",
            fileContent = UFile.read(path),
            repeatCheck = true,
            listener = listener
        )
    }

    fun updateSubscription(i: Int, mcb: OnUpdateListener) {
        updateSubscriptionWithProgress(i, mcb, null)
    }

    /**
     * Only the first subscription with the id is used. A missing id or a URL not starting with
     * "http" fails at once. Otherwise the fetch is asynchronous and the result continues in
     * onSourceFetched.
     */
    fun updateSubscriptionWithProgress(i: Int, mcb: OnUpdateListener, listener: OnRuleProcessListener? = null) {
        // 遍历 loadSubscriptions() 查找匹配的订阅
        loadSubscriptions()?.forEach { beans ->
            if (beans.getId() == i) { // 找到匹配的 AdRuleBeans
                val u = beans.getUrl()
                if (u.isNotBlank() && u.startsWith("http")) {
                    notifyProgress(
                        listener,
                        STAGE_SOURCE,
                        0,
                        1,
                        BaseApplication.getAppContext().getString(R.string.ad_import_stage_loading_source_proxy)
                    )
                    NetUtils.getAsync(beans.getUrl()) { code, content ->
                        onSourceFetched(mcb, listener, beans, code, content)
                    }
                    return
                }
                mcb.onFailure()
                return
            }
        }
        // 没有找到对应订阅
        mcb.onFailure()
    }

    fun clearCustomFile() {
        findFile(0)?.clean()
    }

    // 查找规则文件
    fun findFile(i: Int): AdFile? {
        readLock.lock()
        try {
            return ruleFileList.find { it.ID == i }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * The setting holds JSON objects joined by commas without brackets, so they are wrapped in []
     * before parsing; an empty setting parses to an empty list.
     */
    fun loadSubscriptions(): ArrayList<AdRuleBeans>? {
        var directList = BrowserSettings.getString("blockruleV2", "")
        directList = "[$directList]"
        directList.let {
            val list = Gson().fromJson<ArrayList<AdRuleBeans>>(
                directList, AdRuleListTypeToken().type
            )
            // An id of -1 is replaced by position plus one, so the third entry gets 3. Every
            // entry's md5 is recomputed from its name; importSubscriptionContent uses it as a
            // directory name.
            for ((index, item) in list.withIndex()) {
                if (list[index].getId() == -1) {
                    list[index].setId(index + 1)
                }
                list[index].setMd5(HashUtils.md5(item.getName()))
                item.getPath()?.let { File(it).exists() }
            }
            return list
        }
    }

    /**
     * Each selector is followed by a comma, so two rules give "a,b,", and no rules give an empty
     * string.
     */
    fun getHideSelectors(url: String): String {
        val sb = StringBuilder("")
        getMatchingRules(url)?.forEach { adReg ->
            sb.append(adReg.e).append(",")
        }
        return sb.toString()
    }

    // 返回 JSON 数组字符串
    fun getHideSelectorsJson(url: String): String {
        val selectors =
            getMatchingRules(url).orEmpty().mapNotNull { rule ->
                rule.e.takeIf { it.isNotBlank() }
            }
        return Gson().toJson(selectors)
    }

    fun getCustomRulePath(): String {
        return path_custom;
    }

    /**
     * A subscription id with a blank tmPath yields null and is not registered; id 0 is always
     * created. After registering, the list is re-read so a file another thread registered first is
     * returned.
     */
    private fun getOrCreateFile(ruleId: Int): AdFile? {
        var ruleFile = findFile(ruleId)
        if (ruleFile == null) {
            ruleFile = AdFile(ruleId)
            // 非自定义规则且文件路径为空时返回 null
            if (ruleId != 0 && ruleFile.tmPath.isBlank()) {
                return null
            }
            // 添加或替换规则文件
            addOrReplaceFile(ruleFile)
            ruleFile = findFile(ruleId) ?: ruleFile
        }
        return ruleFile
    }

    private fun getOrCreateCustomFile(): AdFile {
        findFile(0)?.let { return it }
        val customRuleFile = AdFile(0)
        addOrReplaceFile(customRuleFile)
        return customRuleFile
    }

    /**
     * Same as importRuleContent with no progress listener.
     */
    fun importRules(
        fileName: String,
        updateUrl: String,
        fileContent: String?,
        repeatCheck: Boolean
    ): Boolean = importRuleContent(fileName, updateUrl, fileContent, repeatCheck, null)

    /**
     * With null content the text is fetched synchronously from updateUrl and the method calls
     * itself with it, returning false if the fetch gives null. Progress messages for fetching
     * appear only when updateUrl is not blank.
     */
    fun importRuleContent(
        fileName: String,
        updateUrl: String,
        fileContent: String? = null,
        repeatCheck: Boolean = true,
        listener: OnRuleProcessListener? = null
    ): Boolean {
        if (fileContent == null) {
            if (updateUrl.isNotBlank()) {
                notifyProgress(
                    listener,
                    STAGE_SOURCE,
                    0,
                    1,
                    BaseApplication.getAppContext().getString(R.string.ad_import_stage_loading_source_proxy)
                )
            }
            val text = NetUtils.get(updateUrl) ?: return false
            if (updateUrl.isNotBlank()) {
                notifyProgress(listener, STAGE_SOURCE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_source_ready))
            }
            return importRuleContent(
                fileName,
                updateUrl,
                text,
                repeatCheck,
                listener
            )
        }
        // A duplicate is rejected only when the file already exists and a stored subscription has
        // the same name; an existing file without such an entry is overwritten.
        val path = FileUtils.ruleDir() + "/${fileName}"
        if (repeatCheck && UFile.exists(path)) {
            // 去loadSubscriptions找是否有相同的名字
            val subscriptions = loadSubscriptions()
            subscriptions?.forEach { beans ->
                if (TextUtils.equals(beans.getName(), fileName)) {
                    ToastUtils.show(BaseApplication.getAppContext().getString(R.string.same_ad_exist))
                    return false
                }
            }
        }
        if (!UFile.write(path, fileContent)) {
            return false
        }

        // 保存成功后通知，然后添加到规则列表中
        notifyProgress(listener, STAGE_SOURCE, 1, 1, if (updateUrl.isBlank()) BaseApplication.getAppContext().getString(R.string.ad_import_stage_local_file_ready) else BaseApplication.getAppContext().getString(R.string.ad_import_stage_rule_content_ready))

        val allRuleList = loadSubscriptions()
        val adRuleBeans = AdRuleBeans()
        adRuleBeans.setRuleCount("")
        adRuleBeans.setName(fileName)
        adRuleBeans.setUrl(updateUrl)
        // The pattern has two spaces between the date and the time, and importSubscriptionContent
        // writes the same pattern.
        val sdf = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
        val date = Date(System.currentTimeMillis())
        val currentTime = sdf.format(date)
        adRuleBeans.setUpdateTime(currentTime)
        adRuleBeans.setState(0)
        // The new id is one above the highest stored id, so it is never one a stored list has.
        if (allRuleList == null) adRuleBeans.setId(1) else adRuleBeans.setId(
            (allRuleList.maxOfOrNull { it.getId() } ?: 0) + 1
        )
        adRuleBeans.setNote("")
        val c = "-1"
        adRuleBeans.setRuleCount(c)
        // Create new data
        val old = BrowserSettings.getString("blockruleV2", "")
        val newJson = Gson().toJson(
            adRuleBeans
        )
        if (TextUtils.isEmpty(old)) {
            BrowserSettings.setString("blockruleV2", newJson)
        } else {
            BrowserSettings.setString("blockruleV2", "$old,$newJson")
        }
        // The file is parsed and counted before RuleBeansStore saves the bean with the real count,
        // and registering it last invalidates caches so lookups pick up the new rules.
        val file = AdFile(adRuleBeans.getId(), false)
        file.`import`(listener)
        notifyProgress(listener, STAGE_SAVE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_saving_subscription))
        adRuleBeans.setRuleCount(file.countRules().toString())
        RuleBeansStore.save(adRuleBeans)
        addOrReplaceFile(file)
        notifyProgress(listener, STAGE_FINISH, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_completed))
        return true
    }

    /**
     * A code other than 0 fails the update; otherwise parsing moves to the pool thread so it does
     * not block the network callback.
     */
    private fun onSourceFetched(
        mcb: OnUpdateListener,
        listener: OnRuleProcessListener?,
        beans: AdRuleBeans,
        code: Int,
        content: String
    ) {
        if (code != 0) {
            mcb.onFailure()
            return
        }
        notifyProgress(listener, STAGE_SOURCE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_source_ready))
        GeekThreadPools.executeWithGeekThreadPool {
            importSubscriptionContent(beans, mcb, content, listener)
        }
    }

    /**
     * The fetched text is compared with the file on disk. It is re-parsed only when they differ or
     * the stored count is "0", and written only when they differ. The md5-named directory under
     * the rule directory is removed first so the re-import starts from scratch.
     */
    private fun importSubscriptionContent(
        beans: AdRuleBeans,
        mcb: OnUpdateListener,
        content: String,
        listener: OnRuleProcessListener?
    ) {
        val path = FileUtils.ruleDir() + "/${beans.getName()}"
        val os = UFile.read(path) ?: ""
        val ruleFile = getOrCreateFile(beans.getId())
        // A missing file object fails the update before anything is written.
        if (ruleFile == null) {
            mcb.onFailure()
            return
        }
        // 内容不一致时写回源文件并重新解析
        if (os != content || beans.getRuleCount() == "0") {
            if (os != content && !UFile.write(path, content)) {
                mcb.onFailure()
                return
            }
            UFile.deleteDir(FileUtils.ruleDir() + "/${beans.getMd5()}/")
            ruleFile.`import`(listener)
            beans.setRuleCount(ruleFile.countRules().toString())
        } else {
            notifyProgress(listener, STAGE_PARSE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_rules_unchanged))
        }
        notifyProgress(listener, STAGE_SAVE, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_saving_subscription))
        val sdf = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
        val date = Date(System.currentTimeMillis())
        beans.setUpdateTime(sdf.format(date))
        RuleBeansStore.save(beans)
        notifyProgress(listener, STAGE_FINISH, 1, 1, BaseApplication.getAppContext().getString(R.string.ad_import_stage_completed))
        mcb.onSuccess()
    }

    /**
     * Does nothing without a listener; negative step or total values are sent as 0.
     */
    private fun notifyProgress(
        listener: OnRuleProcessListener?,
        stage: Int,
        step: Int,
        total: Int,
        message: String
    ) {
        listener?.onProgress(stage, step.coerceAtLeast(0), total.coerceAtLeast(0), message)
    }

    /**
     * Returns "" for null, otherwise the title found in the rule file, falling back to the
     * subscription name when none is found.
     */
    fun getSubscriptionTitle(beans: AdRuleBeans?): String {
        if (beans == null) {
            return ""
        }
        return readRuleTitle(resolveRulePath(beans)).takeUnless { it.isNullOrBlank() } ?: beans.getName()
    }

    /**
     * A stored path is used only if that file exists; otherwise the file is expected in the rule
     * directory under the subscription name.
     */
    private fun resolveRulePath(beans: AdRuleBeans): String {
        val filePath = beans.getPath()
        if (!filePath.isNullOrBlank()) {
            val file = File(filePath)
            if (file.exists()) {
                return file.absolutePath
            }
        }
        return FileUtils.ruleDir() + "/${beans.getName()}"
    }

    /**
     * Returns null for a missing path, a directory or a read error. Only the first 80 lines are
     * scanned, and the first line that yields a title wins.
     */
    private fun readRuleTitle(path: String): String? {
        val file = File(path)
        if (!file.exists() || !file.isFile) {
            return null
        }
        return try {
            file.bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.take(RULE_TITLE_SCAN_LINE_LIMIT)
                    .mapNotNull { parseTitleLine(it) }
                    .firstOrNull()
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun parseTitleLine(line: String?): String? {
        if (line.isNullOrBlank()) {
            return null
        }
        // A byte-order mark becomes a space and is trimmed away, so a title on the first line of a
        // BOM-prefixed file is still found.
        val normalized = line.replace('\uFEFF', ' ').trim()
        val matched = RULE_TITLE_REGEX.find(normalized) ?: return null
        val title = matched.groupValues[1].trim().trim('"', '\'')
        return title.takeIf { it.isNotBlank() }
    }

    private const val RULE_TITLE_SCAN_LINE_LIMIT = 80
    /**
     * Accepts an optional run of '!' and spaces, "title" in any case, and an ASCII or full-width
     * colon. "! Title: My List" gives "My List", and parseTitleLine then strips quotes, so
     * "title：'X'" gives "X".
     */
    private val RULE_TITLE_REGEX =
        Regex("^(?:!+\\s*)?title\\s*[：:]\\s*(.+)$", RegexOption.IGNORE_CASE)


    /**
     * Removes the first stored entry with the id, then the loaded file with that id; caches are
     * invalidated only when a loaded file was removed.
     */
    fun removeSubscription(i: Int) {
        val subscriptions = loadSubscriptions()
        subscriptions?.let { list ->
            // 使用 Iterator 安全遍历并删除元素
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val beans = iterator.next()
                if (beans.getId() == i) { // 找到要删除的元素
                    iterator.remove() // 从列表中移除当前元素
                    break // 找到元素后退出循环
                }
            }
        }

        // 删除完成后，更新订阅列表
        val newList = Gson().toJson(subscriptions)
        // The outer brackets of the serialised array are cut off to restore the comma-joined
        // format used by loadSubscriptions and importRuleContent.
        val json = newList.substring(1, newList.length - 1)
        BrowserSettings.setString("blockruleV2", json)

        writeLock.lock()
        var removed = false
        try {
            for (index in ruleFileList.indices) {
                if (ruleFileList[index].ID == i) {
                    ruleFileList.removeAt(index)
                    removed = true
                    break
                }
            }
        } finally {
            writeLock.unlock()
        }
        if (removed) {
            invalidateCaches()
        }
    }

    /**
     * Builds a CSS selector from the first opening tag of an HTML snippet. The id wins over class,
     * and space-separated parts are joined with '#' or '.'. If the UText helpers return the text
     * between their markers, '<span class="ad banner">' gives "span.ad.banner" and '<div id="x"
     * class="a">' gives "div#x". Empty input or no tag name gives "".
     */
    @JvmStatic
    fun htmlToCssSelector(html: String): String {
        if (html == "") {
            return ""
        }
        val end = "${UText.substringBeforeFirst(html, ">")}>"
        // The tag name runs from '<' to the first space, or to '>' when the tag has no attributes.
        val tagName = UText.substringBetween(end, "<", " ") ?: UText.substringBetween(end, "<", ">") ?: return ""
        val rawOther = UText.substringBetween(end, "class=\"", "\"")
        val rawId = UText.substringBetween(end, "id=\"", "\"")
        if (rawId != null) {
            if (rawId.contains(" ")) {

                val splitId = rawId.split(" ")
                var id = "${tagName}"
                for (do1 in splitId) {
                    id = id + "#" + do1.replace(" ", "")
                }
                return id
            } else {
                return "${tagName}#${rawId}"
            }
        } else if (!StringUtils.isNullOrEmpty(rawOther)) {
            if (rawOther!!.contains(" ")) {
                val splitOther = rawOther.split(" ")
                var id = "${tagName}"
                for (do1 in splitOther) {
                    id = id + "." + do1.replace(" ", "")
                }
                return id
            } else {
                return "${tagName}.${rawOther.replace(" ", "")}"
            }
        } else {
            return "${tagName}"
        }
    }
}
