package com.norvanex.moduleadblock.ad

/**
 * Snapshot of one rule file: its rule, white rule, except and white except lists.
 */
data class AdFileSnapshot(
    val id: Int,
    val stop: Boolean,
    val r: List<AdReg>,
    val wr: List<AdReg>,
    val e: List<AdReg>,
    val we: List<AdReg>,
)
