/*
 * JNA struct the native side fills in to report how a call ended: code 0 means success, 1 means an
 * error described in error_buf, and 2 means a panic.
 */
package mozilla.appservices.remotetabs

import com.sun.jna.Structure

@Structure.FieldOrder("code", "error_buf")
internal open class RustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean {
        return code.toInt() == 0
    }

    fun isError(): Boolean {
        return code.toInt() == 1
    }

    fun isPanic(): Boolean {
        return code.toInt() == 2
    }
}
