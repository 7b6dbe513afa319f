package com.norvanex.moduleadblock.ad.plug

import com.geek.thread.GeekThreadPools
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/*
 * 规则源下载
 * */
object NetUtils {
    private const val TIMEOUT = 20000

    /**
     * Fetches the text at url on the calling thread; null on any failure or a non-2xx reply.
     */
    fun get(url: String): String? {
        return try {
            fetch(url)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fetches on a pool thread and calls back there with code 0 and the text, or -1 and an empty
     * text on failure.
     */
    fun getAsync(url: String, callback: (Int, String) -> Unit) {
        GeekThreadPools.executeWithGeekThreadPool {
            val text = get(url)
            if (text == null) {
                callback(-1, "")
            } else {
                callback(0, text)
            }
        }
    }

    private fun fetch(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            connection.instanceFollowRedirects = true
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code for $url")
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
