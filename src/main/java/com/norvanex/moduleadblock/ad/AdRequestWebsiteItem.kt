/*
 * Serializable holder for one page's URL, host and domain, each empty until set.
 */
package com.norvanex.moduleadblock.ad

import java.io.Serializable

class AdRequestWebsiteItem : Serializable {
    var url = ""
    var host = ""
    var domain = ""
}
