/*
 * Serializable record of string and number fields; regexPattern is transient, so it is not written
 * out and is null after an instance is read back.
 */
package com.norvanex.moduleadblock.ad

import java.io.Serializable
import java.util.regex.Pattern

/*
 * 规则体
 */

class AdReg : Serializable {
    var r: String = ""
    var g: String = ""
    var gn: String = ""
    var e: String = ""
    var a: String = ""
    var gm: String = ""
    var w: Int = 0
    var f: Int = 0
    var p: Int = 0
    var imp: Int = 0
    var k: Long = 0
    var mc: Int = 0
    var gb: Int = 0
    var bf: Int = 0
    var eh: Int = 0
    var gh: Int = 0
    var doc: Int = 0

    @Transient
    var regexPattern // 正则表达式
            : Pattern? = null
}
