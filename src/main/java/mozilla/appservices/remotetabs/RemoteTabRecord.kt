/*
 * Holds one tab's data; icon defaults to null and the other fields are required.
 */
package mozilla.appservices.remotetabs

data class RemoteTabRecord (
    var title: String, 
    var urlHistory: List<String>, 
    var icon: String? = null, 
    var lastUsed: Long, 
)
