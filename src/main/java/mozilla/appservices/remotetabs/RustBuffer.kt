/*
 * Mirrors a native buffer struct of capacity, length and data pointer through JNA, with the
 * annotation fixing the field order to the native layout. The alloc and free methods go through
 * the native call wrappers, so a failed status becomes an exception.
 */
package mozilla.appservices.remotetabs

import com.sun.jna.Pointer
import com.sun.jna.Structure

import java.nio.ByteBuffer
import java.nio.ByteOrder

// This is a helper for safely working with byte buffers returned from the Rust code.
// It's basically a wrapper around a length and a data pointer.
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField
    var capacity: Int = 0

    @JvmField
    var len: Int = 0

    @JvmField
    var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * Returns null when data is null; otherwise it gives a big-endian view of len bytes, not
     * capacity.
     */
    fun asByteBuffer() : ByteBuffer? {
        return this.data?.getByteBuffer(0, this.len.toLong())?.also {
            it.order(ByteOrder.BIG_ENDIAN)
        }
    }

    companion object {
        internal fun alloc(size: Int): ByValue {
            val errorHandler = NullCallStatusErrorHandler
            return rustCallWithError(errorHandler) { status ->
                _UniFFILib.INSTANCE.ffi_tabs_rustbuffer_alloc(size, status).also {
                    // A null pointer from alloc is turned into an exception here, so callers such
                    // as FfiConverterString.lower can rely on a usable buffer.
                    if(it.data == null) {
                       throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
                    }
                }
            }
        }

        internal fun free(buf: RustBuffer.ByValue) {
            val errorHandler = NullCallStatusErrorHandler
            return rustCall(errorHandler) { status ->
                _UniFFILib.INSTANCE.ffi_tabs_rustbuffer_free(buf, status)
            }
        }
    }
}
