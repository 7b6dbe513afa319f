package com.norvanex.moduleadblock.ad

/**
 * Modified time and length of a rule source file, stored as "lastModified|length" beside its
 * parsed cache.
 */
data class SourceFileMeta(
    val lastModified: Long,
    val length: Long,
)
