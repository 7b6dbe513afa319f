package com.norvanex.moduleadblock.ad.plug

import java.io.File

/*
 * 文件读写工具
 * */
object UFile {

    fun exists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * Writes the whole text as UTF-8, creating missing parent folders; false when the write fails.
     */
    fun write(path: String, text: String?): Boolean {
        return try {
            val file = File(path)
            mkdirs(file.parent)
            file.writeText(text ?: "", Charsets.UTF_8)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun writeText(file: File, text: String) {
        write(file.absolutePath, text)
    }

    /**
     * Null when the file is missing or can't be read.
     */
    fun read(path: String): String? {
        val file = File(path)
        if (!file.isFile) {
            return null
        }
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun mkdirs(path: String?) {
        if (path.isNullOrBlank()) {
            return
        }
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    // 准备缓存目录
    fun prepareDir(path: String) {
        mkdirs(path)
    }

    fun deleteFile(path: String) {
        val file = File(path)
        if (file.isFile) {
            file.delete()
        }
    }

    fun deleteDir(path: String) {
        File(path).deleteRecursively()
    }
}
