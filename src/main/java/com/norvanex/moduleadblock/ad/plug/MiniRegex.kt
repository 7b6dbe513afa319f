/*
 * Matches text against rule patterns where '*' stands for any run of characters and '^' for one
 * separator character. matchWildcard reads the rule one token at a time through firstToken and
 * hands '^' to matchAnchor, which checks the separator in matchSeparator and then resumes
 * matchWildcard after it. The identifyStartsWith flag says whether the next literal must sit at
 * the start of the text or may be found anywhere, and text left over after the rule ends still
 * counts as a match.
 */
package com.norvanex.moduleadblock.ad.plug

/*
 * 迷你正则引擎
 * */
object MiniRegex {

    /**
     * Returns the literal run before the first '*' or '^', or that character itself when it comes
     * first, and null for an empty rule: "ads*x" gives "ads", and "*x" gives "*".
     */
    fun firstToken(rule: String): String? {
        val SPCECIALSParrArrays = "*^".toCharArray()
        val word = StringBuilder()
        for (sub in rule.toCharArray()) {
            for (token in SPCECIALSParrArrays) {
                if (sub == token) {
                    return if (word.length > 0) {
                        word.toString()
                    } else {
                        token.toString()
                    }
                }
            }
            word.append(sub)
        }

        if (word.length == 0)
            return null
        return word.toString()
    }

    fun matchWildcard(con: String, rule: String, identifyStartsWith: Boolean): Boolean {
        val result = firstToken(rule)
        if (result == null) {
            return true
        }

        if (result == "*") {
            return matchWildcard(con, rule.substring(result.length), false)
        }

        if (result == "^")
            return matchAnchor(con, rule.substring(result.length), identifyStartsWith)

// 如果不是两个相同字符串
        if (identifyStartsWith) {
            if (con.length < result.length ||
                    con.substring(0, result.length) != result)
                return false
        } else {
            // Unanchored case: each occurrence of the literal is tried in turn, backtracking when
            // the rest fails. For "x.com/ad" with "com^", "com" is found at index 2, then '^'
            // takes the '/' and the empty rest matches.
            var idx = con.indexOf(result)
            while (idx != -1) {
                if (matchWildcard(con.substring(idx + result.length), rule.substring(result.length), true))
                    return true
                idx = con.indexOf(result, idx + result.length)
            }
            return false
        }
        return matchWildcard(con.substring(result.length),
                rule.substring(result.length), true)
    }

    fun matchAnchor(con: String, rule: String, identifyStartsWith: Boolean): Boolean {
        var sub = ""
        // Empty text gives false, so '^' never matches the end of the text.
        if (con.length < 1)
            return false
        if (identifyStartsWith) {
            sub = con.substring(0, 1)
            return matchSeparator(con, rule, sub.toCharArray()[0])
        } else {
            val chars = con.toCharArray()
            for (i in chars.indices) {
                if (matchSeparator(String(chars, i, chars.size - i), rule, chars[i]))
                    return true
            }
            return false
        }
    }

    fun matchSeparator(con: String, rule: String, con2: Char): Boolean {
        val SPLITER_CHARACTERS = "/:=+-&?."
        var res1 = SPLITER_CHARACTERS
        for (token in res1.toCharArray()) {
            if (token == con2) {
                // A '/' followed by a second '/' is consumed as one separator.
                if (con2 == res1.toCharArray()[0]) {
                    if (con.length > 1) {
                        if (con.substring(1, 2) == "/") {
                            return matchWildcard(con.substring(2), rule, true)
                        }
                    }
                }
                return matchWildcard(con.substring(1), rule, true)
            }
        }
        return false
    }
}
