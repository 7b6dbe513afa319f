/*
 * Holds one rule source's ad-block rules in memory as four lists, chosen by each rule's w value (1
 * whitelist, 2 element, 3 whitelist element, anything else default), all guarded by one read/write
 * lock. On construction it reloads the JSON caches under tmPath when the source file's recorded
 * modification time and length still match, and otherwise reparses the source text file line by
 * line. parseAndAddRules inserts rules not yet present and queues their text in putTm. flushRules,
 * run on a thread pool by saveInBackground, then appends that text to the source and rewrites the
 * caches and source.meta. snapshot hands copies of the lists to readers, while import, clean and
 * deleteRule rebuild or change the lists and then invalidate AdManager's caches.
 */
package com.norvanex.moduleadblock.ad

import com.geek.thread.GeekThreadPools
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.norvanex.moduleadblock.ad.plug.UFile
import com.norvanex.modulebase.R
import com.norvanex.modulebase.globalvariable.BaseApplication
import app.prefs.BrowserSettings
import app.util.FileUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * ID 0 selects the custom rule file, and a positive ID selects the subscription with the same id.
 * With actionFlag false nothing is loaded, so the lists stay empty and tmPath stays blank until
 * getSourcePath fills it.
 */
class AdFile(val ID: Int, actionFlag: Boolean = true) {

    /**
     * Writers (init, flushRules, parseRulesFile callers, deleteRule, clean, insertRule) take the
     * write lock; snapshot takes the read lock. The lock is reentrant, so insertRule can lock
     * again while parseAndAddRules already holds it.
     */
    private val readWriteLock = ReentrantReadWriteLock()
    private val readLock: Lock = readWriteLock.readLock()
    private val writeLock: Lock = readWriteLock.writeLock()

    private val gson = GsonBuilder().create()

    /**
     * After a parse each list is sorted by k in ascending order.
     */
    private var defaultRules: MutableList<AdReg> = mutableListOf()
    private var whitelistRules: MutableList<AdReg> = mutableListOf()
    private var elementRules: MutableList<AdReg> = mutableListOf()
    private var whitelistElementRules: MutableList<AdReg> = mutableListOf()

    /**
     * Directory for r.json, wr.json, e.json, we.json and source.meta. It must end with "/" because
     * those file names are appended by plain concatenation.
     */
    var tmPath: String = ""
        private set
    /**
     * True when the matching subscription has state 1; it is only passed on through snapshot.
     */
    private var stop: Boolean = false

    /**
     * 尚未写入来源文件的新增规则文本。
     */
    private var putTm: String = ""

    init {
        if (actionFlag) {
            try {
                writeLock.lock()
                if (ID == 0) {
                    tmPath = FileUtils.ruleDir() + "/custom/"
                    val sourcePath = FileUtils.ruleDir() + "/custom.txt"
                    // A false result means the cache is missing, stale or unreadable, and the
                    // custom text file is reparsed.
                    if (!loadCachedRules(sourcePath)) {
                        parseRulesFile(sourcePath, null)
                    }
                } else if (ID > 0) {
                    // Subscriptions are written back only when some rule count changed, which
                    // happens only on a reparse.
                    var shouldPersistSubscription = false
                    val subscriptions = AdManager.loadSubscriptions()
                    if (subscriptions != null) {
                        for (beans in subscriptions) {
                            if (beans.id == ID) {
                                // Every subscription whose id matches is handled, so if several
                                // match, the last one decides tmPath and stop.
                                stop = beans.state == 1
                                tmPath = FileUtils.ruleDir() + "/" + beans.md5 + "/"
                                val sourcePath = FileUtils.ruleDir() + "/" + beans.name
                                if (!loadCachedRules(sourcePath)) {
                                    parseRulesFile(sourcePath, null)
                                    beans.ruleCount = countRules().toString()
                                    shouldPersistSubscription = true
                                }
                            }
                        }
                    }
                    if (shouldPersistSubscription) {
                        // The JSON array is stored without its outer brackets, so "[{a},{b}]" is
                        // saved as "{a},{b}".
                        val json = Gson().toJson(subscriptions)
                        BrowserSettings.setString(
                            "blockruleV2",
                            json.substring(1, json.length - 1)
                        )
                    }
                }
            } finally {
                writeLock.unlock()
            }
        }
        // Any rule text queued during loading is dropped; only later additions reach the source
        // file.
        putTm = ""
    }

    fun addRuleText(rule: String) {
        // saveInBackground runs once for each rule that was actually inserted; rules already
        // present trigger nothing.
        parseAndAddRules(rule) { saveInBackground() }
    }

    /**
     * Writes queued rule text to the source, refreshes the caches and meta, and for subscriptions
     * stores the new rule count. If no subscription matches, sourcePath stays blank, so nothing is
     * appended, but putTm is still cleared.
     */
    private fun flushRules() {
        try {
            writeLock.lock()
            var sourcePath = ""
            if (ID == 0) {
                sourcePath = FileUtils.ruleDir() + "/custom.txt"
            } else {
                var shouldPersistSubscription = false
                val subscriptions = AdManager.loadSubscriptions()
                if (subscriptions != null) {
                    for (beans in subscriptions) {
                        if (beans.id == ID) {
                            beans.ruleCount = countRules().toString()
                            sourcePath = FileUtils.ruleDir() + "/" + beans.name
                            shouldPersistSubscription = true
                        }
                    }
                }
                if (shouldPersistSubscription) {
                    val json = Gson().toJson(subscriptions)
                    BrowserSettings.setString(
                        "blockruleV2",
                        json.substring(1, json.length - 1)
                    )
                }
            }
            // Appending must come before writeSourceMeta so the stored time and length describe
            // the file after the append. Otherwise the next construction would see a mismatch and
            // reparse.
            appendToSource(sourcePath, putTm)
            saveRulesJson()
            if (!sourcePath.isBlank()) {
                writeSourceMeta(sourcePath)
            }
            putTm = ""
        } finally {
            writeLock.unlock()
        }
    }

    private fun appendToSource(sourcePath: String, text: String) {
        if (sourcePath.isBlank()) {
            return
        }
        if (text.isEmpty()) {
            return
        }
        val file = File(sourcePath)
        UFile.mkdirs(file.parent)
        var content = text
        // 空文件开头不保留换行
        if ((!file.exists() || file.length() == 0L) && content.startsWith("\n")) {
            content = content.substring(1)
        }
        if (content.isEmpty()) {
            return
        }
        // The stream is opened with append set to true, so existing rules are kept.
        OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8).use { writer ->
            writer.write(content)
            writer.flush()
        }
    }

    /**
     * 将来源文件解析为规则，并按照 k 排序。
     */
    private fun parseRulesFile(sourcePath: String, listener: AdManager.OnRuleProcessListener? = null) {
        // Each ... Keys set holds AdUtils.ruleKey values for one type, so only the first rule with
        // a given key is kept; a duplicate line in the file adds nothing.
        UFile.prepareDir(tmPath)
        val newDefault = mutableListOf<AdReg>()
        val newWhite = mutableListOf<AdReg>()
        val newElement = mutableListOf<AdReg>()
        val newWhiteElement = mutableListOf<AdReg>()
        val defaultKeys = HashSet<String>()
        val whiteKeys = HashSet<String>()
        val elementKeys = HashSet<String>()
        val whiteElementKeys = HashSet<String>()
        val file = File(sourcePath)
        // The file is read once beforehand just to count lines, so progress can be reported as
        // curLine of totalLines under stage 2.
        val totalLines = countLines(file)

        listener?.onProgress(
            2,
            0,
            totalLines,
            BaseApplication.getAppContext().getString(R.string.ad_import_stage_parsing_rules)
        )

        if (file.exists()) {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { br ->
                var curLine = 0
                var line = br.readLine()
                while (line != null) {
                    curLine++
                    val rule = line.trim()
                    // Blank lines are skipped but still counted, so progress reaches totalLines.
                    if (rule.isNotEmpty()) {
                        try {
                            // A single line may produce several rules; each is tagged with this
                            // file's ID before its key is built.
                            AdUtils.parseEach(rule) { ad: AdReg ->
                                ad.f = ID
                                val key = AdUtils.ruleKey(ad)
                                when (ad.w) {
                                    1 -> if (whiteKeys.add(key)) newWhite.add(ad)
                                    2 -> if (elementKeys.add(key)) newElement.add(ad)
                                    3 -> if (whiteElementKeys.add(key)) newWhiteElement.add(ad)
                                    else -> if (defaultKeys.add(key)) newDefault.add(ad)
                                }
                            }
                        } catch (e: Exception) {
                            // A line that throws is logged and skipped, and parsing goes on with
                            // the next line.
                            e.printStackTrace()
                        }
                    }
                    listener?.onProgress(
                        2,
                        curLine,
                        totalLines,
                        BaseApplication.getAppContext().getString(R.string.ad_import_stage_parsing_rules)
                    )
                    line = br.readLine()
                }
            }
        }
        // The lists are replaced only after the whole file is read, so snapshot callers never see
        // a half-filled list.
        defaultRules = sortRules(newDefault)
        whitelistRules = sortRules(newWhite)
        elementRules = sortRules(newElement)
        whitelistElementRules = sortRules(newWhiteElement)
        saveRulesJson()
        // The meta is written after the caches, so a later isSourceUnchanged match means the
        // caches came from this exact file state.
        writeSourceMeta(sourcePath)
        listener?.onProgress(
            2,
            totalLines,
            totalLines,
            BaseApplication.getAppContext().getString(R.string.ad_import_stage_rules_parsed)
        )
        AdManager.invalidateCaches()
    }

    /**
     * Sorts the given list in place and returns it; an empty input gets a fresh list instead.
     */
    private fun sortRules(rules: MutableList<AdReg>): MutableList<AdReg> {
        if (rules.isEmpty()) {
            return mutableListOf()
        }
        if (rules.size > 1) {
            rules.sortBy { it.k }
        }
        return rules
    }

    /**
     * Only r.json is checked for existence; a missing wr.json, e.json or we.json simply loads as
     * an empty list. Any exception returns false, which makes the caller reparse.
     */
    private fun loadCachedRules(sourcePath: String): Boolean {
        return try {
            if (!UFile.exists(tmPath + "r.json")) {
                false
            } else if (!isSourceUnchanged(sourcePath)) {
                false
            } else {
                defaultRules = readRulesJson(File(tmPath + "r.json"))
                whitelistRules = readRulesJson(File(tmPath + "wr.json"))
                elementRules = readRulesJson(File(tmPath + "e.json"))
                whitelistElementRules = readRulesJson(File(tmPath + "we.json"))
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun readRulesJson(file: File): MutableList<AdReg> {
        if (!file.exists() || !file.isFile) {
            return mutableListOf()
        }
        val result = mutableListOf<AdReg>()
        // Reads the array one element at a time through the shared gson, without building the
        // whole array first. Null elements are skipped, and the result goes through
        // AdUtils.normalize.
        JsonReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { reader ->
            reader.beginArray()
            while (reader.hasNext()) {
                val rule = gson.fromJson<AdReg>(reader, AdReg::class.java)
                if (rule != null) {
                    result.add(rule)
                }
            }
            reader.endArray()
        }
        return AdUtils.normalize(result)
    }

    private fun isSourceUnchanged(sourcePath: String): Boolean {
        // If either the stored meta or the source file is missing, the answer is false, which
        // forces a reparse.
        val meta = readSourceMeta() ?: return false
        val current = buildFileMeta(File(sourcePath)) ?: return false
        return meta == current
    }

    /**
     * Expects a single line "lastModified|length", such as "12345|2048". A missing, empty, wrongly
     * split or non-numeric line yields null.
     */
    private fun readSourceMeta(): SourceFileMeta? {
        val file = sourceMetaFile
        if (!file.exists() || !file.isFile) {
            return null
        }
        val line = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { br ->
            br.readLine()?.trim().orEmpty()
        }
        if (line.isEmpty()) {
            return null
        }
        val fields = line.split("|")
        if (fields.size != 2) {
            return null
        }
        val lastModified = fields[0].toLongOrNull()
        val length = fields[1].toLongOrNull()
        if (lastModified == null || length == null) {
            return null
        }
        return SourceFileMeta(lastModified, length)
    }

    private fun writeSourceMeta(sourcePath: String) {
        val file = sourceMetaFile
        val meta = buildFileMeta(File(sourcePath))
        // When the source file does not exist, the meta file is deleted, so the next check fails
        // and the source is reparsed.
        if (meta == null) {
            UFile.deleteFile(file.absolutePath)
            return
        }
        UFile.writeText(file, "${meta.lastModified}|${meta.length}")
    }

    private fun buildFileMeta(file: File): SourceFileMeta? {
        if (!file.exists()) {
            return null
        }
        return SourceFileMeta(file.lastModified(), file.length())
    }

    private fun countLines(file: File): Int {
        if (!file.exists() || !file.isFile) {
            return 0
        }
        // Read errors count as 0 lines, which only affects progress totals.
        return try {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { br ->
                var lines = 0
                while (br.readLine() != null) {
                    lines++
                }
                lines
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns null when ID is not 0 and no subscription matches. tmPath is filled only if blank,
     * which covers instances built with actionFlag false.
     */
    private fun getSourcePath(): String? {
        if (ID == 0) {
            if (tmPath.isBlank()) {
                tmPath = FileUtils.ruleDir() + "/custom/"
            }
            return FileUtils.ruleDir() + "/custom.txt"
        }
        val subscriptions = AdManager.loadSubscriptions()
        if (subscriptions != null) {
            for (beans in subscriptions) {
                if (beans.id == ID) {
                    stop = beans.state == 1
                    if (tmPath.isBlank()) {
                        tmPath = FileUtils.ruleDir() + "/" + beans.md5 + "/"
                    }
                    beans.ruleCount = "-1"
                    return FileUtils.ruleDir() + "/" + beans.name
                }
            }
        }
        return null
    }

    /**
     * Rewrites all four cache files from the current lists; it returns false only if creating the
     * directory or a write escapes with an exception.
     */
    fun saveRulesJson(): Boolean {
        return try {
            UFile.mkdirs(tmPath)
            writeRulesJson(File(tmPath + "r.json"), defaultRules)
            writeRulesJson(File(tmPath + "wr.json"), whitelistRules)
            writeRulesJson(File(tmPath + "e.json"), elementRules)
            writeRulesJson(File(tmPath + "we.json"), whitelistElementRules)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun saveInBackground() {
        GeekThreadPools.executeWithGeekThreadPool { flushRules() }
    }

    /**
     * Sum of the four list sizes; this is what is stored as a subscription's ruleCount.
     */
    fun countRules(): Int {
        return defaultRules.size +
            whitelistRules.size +
            elementRules.size +
            whitelistElementRules.size
    }

    /**
     * The lists are new, but they hold the same AdReg objects as this file's own lists.
     */
    fun snapshot(): AdFileSnapshot {
        try {
            readLock.lock()
            return AdFileSnapshot(
                id = ID,
                stop = stop,
                r = mutableListOf<AdReg>().apply { addAll(defaultRules) },
                wr = mutableListOf<AdReg>().apply { addAll(whitelistRules) },
                e = mutableListOf<AdReg>().apply { addAll(elementRules) },
                we = mutableListOf<AdReg>().apply { addAll(whitelistElementRules) }
            )
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Serializes each rule separately into one JSON array, replacing the file. Exceptions are
     * caught and logged here, so callers are not told about them.
     */
    fun writeRulesJson(file: File, list: MutableList<AdReg>) {
        try {
            JsonWriter(OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)).use { writer ->
                writer.beginArray()
                list.forEach { rule ->
                    gson.toJson(rule, AdReg::class.java, writer)
                }
                writer.endArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same w mapping as parseRulesFile, so a rule is inserted into, searched for and
     * removed from the list it was parsed into.
     */
    private fun getRulesByType(type: Int): MutableList<AdReg> {
        return when (type) {
            1 -> whitelistRules
            2 -> elementRules
            3 -> whitelistElementRules
            else -> defaultRules
        }
    }

    /**
     * Changes only the in-memory list and the JSON caches; the source text file and source.meta
     * are left as they are.
     */
    fun deleteRule(ad: AdReg) {
        try {
            writeLock.lock()
            val list = getRulesByType(ad.w)
            AdUtils.removeFrom(list, ad)
            saveRulesJson()
            AdManager.invalidateCaches()
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Drops every rule of this file, empties its source text and rewrites the cache and meta.
     */
    fun clean() {
        try {
            writeLock.lock()
            defaultRules = mutableListOf()
            whitelistRules = mutableListOf()
            elementRules = mutableListOf()
            whitelistElementRules = mutableListOf()
            putTm = ""
            // getSourcePath also fills a blank tmPath, so saveRulesJson below writes to the right
            // directory.
            val sourcePath = getSourcePath()
            if (sourcePath != null) {
                UFile.write(sourcePath, "")
            }
            saveRulesJson()
            // After the source is emptied its new time and length are recorded, so the empty
            // caches are accepted on the next load.
            if (sourcePath != null) {
                writeSourceMeta(sourcePath)
            }
            AdManager.invalidateCaches()
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Reparses the source from scratch under the write lock and reports progress to listener;
     * nothing happens when no source path is found.
     */
    fun `import`(listener: AdManager.OnRuleProcessListener? = null) {
        try {
            writeLock.lock()
            val sourcePath = getSourcePath()
            if (sourcePath != null) {
                parseRulesFile(sourcePath, listener)
            }
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Adds the rule to the list for its w value through AdUtils.insertInto.
     */
    fun insertRule(ad: AdReg) {
        try {
            writeLock.lock()
            AdUtils.insertInto(getRulesByType(ad.w), ad)
        } finally {
            writeLock.unlock()
        }
    }


    /**
     * Each rule parsed from the text is checked against the list for its own type before being
     * inserted. listener is called while the write lock is held, so it must not wait on a thread
     * that needs this lock.
     */
    fun parseAndAddRules(rule: String, listener: () -> Unit) {
        try {
            writeLock.lock()
            AdUtils.parseEach(rule) { ad: AdReg ->
                val list = getRulesByType(ad.w)
                // Rules with k equal to 0 are compared one by one with isSameRule; the others use
                // AdUtils.findSameRule on the list.
                if (ad.k == 0L) {
                    if (list.isNotEmpty()) {
                        for (a in list) {
                            // This return skips only the current parsed rule; later rules from the
                            // same text are still checked.
                            if (AdUtils.isSameRule(a, ad)) return@parseEach
                        }
                    }
                    insertRule(ad)
                    // The trimmed input text is queued with a leading newline, and flushRules
                    // later appends it to the source file.
                    putTm += "\n" + rule.trim()
                    AdManager.invalidateCaches()
                    listener()
                } else {
                    var flag = false
                    if (AdUtils.findSameRule(list, ad) == null) {
                        insertRule(ad)
                        flag = true
                    }
                    if (flag) {
                        putTm += "\n" + rule.trim()
                        AdManager.invalidateCaches()
                        listener()
                    }
                }
            }
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * The meta file lives next to the JSON caches, so its location follows tmPath.
     */
    private val sourceMetaFile: File
        get() = File(tmPath + "source.meta")

}
